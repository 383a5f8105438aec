/*
 * Edits one field of the logged-in doctor's profile. The Intent extras "title", "hint" and "name"
 * set the heading, the hint and the starting text, and the title string also decides which query
 * parameter upData sends and which MyApp.model field is updated afterwards. Saving checks for
 * non-empty input and a network connection, then sends a GET to MyApp.URL_DocRenZheng with the
 * doctor Id. A reply containing "Results" stores the value, returns RESULT_OK and closes the page;
 * any other outcome keeps it open with a toast.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善个人信息--各项输入页面
 *
 */
public class Activity_perfectInfo extends BaseActivity implements View.OnClickListener {
    private ImageView perfectinfo_back;
    private EditText perfectinfo_input;
    private Button perfectinfo_save;
    private TextView perfectinfo_title;
    /**
     * Must equal one of the five titles compared in upData and onSuccess for a field to be sent
     * and stored.
     */
    private String title;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_info);
        AppManager.getAppManager().addActivity(this);
        // initView must come first because initData writes into the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        perfectinfo_input = (EditText) findViewById(R.id.perfectinfo_input);
        perfectinfo_title = (TextView) findViewById(R.id.perfectinfo_title);
        perfectinfo_save = (Button) findViewById(R.id.perfectinfo_save);
        perfectinfo_back = (ImageView) findViewById(R.id.perfectinfo_back);
        perfectinfo_save.setOnClickListener(this);
        perfectinfo_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.perfectinfo_back:
                finish();
                break;
            case R.id.perfectinfo_save:
                // The progress dialog is shown before validation, so every early exit below closes
                // it again.
                showDialog(this, "");
                // trim removes only leading and trailing whitespace; upData later removes spaces
                // inside the text too.
                String content = perfectinfo_input.getText().toString().trim();
                if (content.equals("")) {
                    Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                    closeDialog();
                    break;
                }
                if (!MyTools.checkNetWorkStatus(this)) {
                    Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
                    closeDialog();
                    break;
                }
                upData(content);
                break;
        }
    }

    private void initData() {
        Intent intent = this.getIntent();
        title = intent.getStringExtra("title");
        String hint = intent.getStringExtra("hint");
        String name = intent.getStringExtra("name");
        perfectinfo_title.setText(title);
        perfectinfo_input.setHint(hint);
        // The "name" extra must be present; the value "未填写" leaves the input empty so the hint
        // shows instead.
        if (!name.equals("未填写")) {
            // For the expertise field, stored HTML paragraphs are stripped, e.g. "<p>骨科</p>"
            // becomes "骨科".
            if (title.equals("修改擅长") && name.startsWith("<p>")) {
                name = name.replaceAll("<p>", "").replaceAll("</p>", "");
            }
            perfectinfo_input.setText(name);
        }
    }

    private void upData(final String content) {
        // Every space is removed from the value that is sent and stored, e.g. "Li Ming" becomes
        // "LiMing".
        final String contents = content.replace(" ", "");
        if (title.equals("设置姓名")) {
            url = MyApp.URL_DocRenZheng + "&ID=" + MyApp.model.Id + "&name=" + MyTools.encode(contents);

        } else if (title.equals("修改擅长")) {
            url = MyApp.URL_DocRenZheng + "&ID=" + MyApp.model.Id + "&illness=" + MyTools.encode(contents);
        } else if (title.equals("设置身份证")) {
            url = MyApp.URL_DocRenZheng + "&ID=" + MyApp.model.Id + "&CarId=" + MyTools.encode(contents);
        } else if (title.equals("设置邮箱")) {
            url = MyApp.URL_DocRenZheng + "&ID=" + MyApp.model.Id + "&Email=" + MyTools.encode(contents);
            // The email is checked after its URL is built but before any request; an invalid
            // address clears the input and returns without sending.
            if (!MyTools.isEmail(contents)) {
                Toast.makeText(this, "邮箱格式错误", Toast.LENGTH_SHORT).show();
                perfectinfo_input.setText("");
                closeDialog();
                return;
            }
        } else if (title.equals("修改介绍")) {
            url = MyApp.URL_DocRenZheng + "&ID=" + MyApp.model.Id + "&Brief=" + MyTools.encode(contents);
        }

        // The doctor Id and the encoded value travel as query parameters of a GET request.
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // A reply without "Results" throws here, so the model is not updated
                            // and the page stays open with the failure toast.
                            json.getString("Results");

                            // The updated model field matches the parameter that was sent, so a
                            // caller reading MyApp.model after RESULT_OK sees the new value.
                            if (title.equals("设置姓名")) {
                                MyApp.model.name = contents;
                            } else if (title.equals("修改擅长")) {
                                MyApp.model.illness = contents;
                            } else if (title.equals("设置身份证")) {
                                MyApp.model.CarID = contents;
                            } else if (title.equals("修改介绍")) {
                                MyApp.model.Brief = contents;
                            } else if (title.equals("设置邮箱")) {
                                MyApp.model.Email = contents;
                            }
                            setResult(RESULT_OK);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Activity_perfectInfo.this, "连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
                            closeDialog();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Shows the message text supplied by the HTTP library and leaves the page
                        // open for another try.
                        Toast.makeText(Activity_perfectInfo.this, msg, Toast.LENGTH_SHORT).show();
                        closeDialog();

                    }
                }, "Demo_098ace89cefdd");

    }

}
