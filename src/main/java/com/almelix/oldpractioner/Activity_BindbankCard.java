/*
 * Lets the doctor view and bind a bank card. On opening, initData shows the loading dialog and
 * httpGetData fetches the card already bound to MyApp.model.DoctorID, prefilling the three fields
 * from it. The Finish button runs a chain of checks in onClick, and only when every check passes
 * does httpBindData send the name, bank and card number. A true Status from the bind request
 * closes the activity. Each request closes the loading dialog in both its success and failure
 * callbacks.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡信息
 */
public class Activity_BindbankCard extends BaseActivity implements View.OnClickListener {
    private ImageView bindbank_back;//返回
    private EditText input_name_et;//姓名
    private EditText input_bankname_et;//开户银行
    private EditText input_bankcard_et;//卡号
    /**
     * The field named finish does not hide Activity.finish(), because Java keeps field and method
     * names apart, so finish() calls still close the activity.
     */
    private Button finish; //完成按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindbank_card);
        AppManager.getAppManager().addActivity(this);
        initView();
        initData();
    }

    private void initView() {
        bindbank_back = (ImageView)findViewById(R.id.bindbank_back);
        input_name_et = (EditText)findViewById(R.id.input_name_et);
        input_bankname_et = (EditText)findViewById(R.id.input_bankname_et);
        input_bankcard_et = (EditText)findViewById(R.id.input_bankcard_et);
        finish = (Button)findViewById(R.id.finish);

        // 添加监听
        finish.setOnClickListener(this);
        bindbank_back.setOnClickListener(this);
    }

    private void initData() {
        // Unlike the bind path, the load request is sent without a network check; its callbacks
        // close this dialog.
        showDialog(this,"");
        //网络请求地址
        String mUrl = MyApp.URL_BangDingbranks+"&DoctorID="+MyApp.model.DoctorID;
        httpGetData(mUrl);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bindbank_back: //返回
                finish();
                break;
            case R.id.finish: //绑定银行
                String name = input_name_et.getText().toString().trim();
                String bankname = input_bankname_et.getText().toString().trim();
                String bankcard = input_bankcard_et.getText().toString().trim();
                // Checks run in order: name, bank, card, card format, then network. The first one
                // that fails shows its toast, and break leaves the switch without sending. Input
                // is trimmed first, so "   " counts as empty.
                if(name.equals("")){
                    Toast.makeText(this,"请输入姓名",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(bankname.equals("")){
                    Toast.makeText(this,"请输入开户银行",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(bankcard.equals("")){
                  Toast.makeText(this,"请输入卡号",Toast.LENGTH_SHORT).show();
                    break;
                }
                // The bind request is sent only when MyTools.checkBankCard accepts the number.
                if(!MyTools.checkBankCard(bankcard)){
                    Toast.makeText(this,"请输入正确的卡号",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(!MyTools.checkNetWorkStatus(this)){
                    Toast.makeText(this,"请检查网络",Toast.LENGTH_SHORT).show();
                    break;
                }
                // 绑定银行卡地址
                showDialog(this,"");
                    // Name and bank name go through MyTools.encode before entering the query,
                    // while the card number is appended as typed. The server's parameter names are
                    // "brankname" and "brankid".
                    String mUrl = MyApp.URL_BangDingbrank+"&DoctorID="+MyApp.model.DoctorID+
                            "&name="+MyTools.encode(name)+"&brankname="+MyTools.encode(bankname)+"&brankid="+bankcard;
                    httpBindData(mUrl);
                break;
        }
    }



    // 获取绑定的信息
    private void httpGetData(String mUrl) {
        HttpUtils httpUtils = new HttpUtils();
        // Appends the current time in milliseconds as "notimes", so each load request has a
        // different URL.
        httpUtils.send(HttpRequest.HttpMethod.GET, mUrl + "&notimes="
                + new Date().getTime(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jobj = new JSONObject(responseInfo.result);
                    // Results is read as an object (null when it is not one) before Status is
                    // checked; a false Status shows the failure toast. The dialog closes either way.
                    JSONObject result= jobj.optJSONObject("Results");
                    if(jobj.getBoolean("Status")){
                        // The response keys are "brankname" and "brankID". Each value fills its
                        // EditText only when non-empty, so empty server values leave the field
                        // blank for the user to type.
                        String name = result.getString("name");
                        String bankname = result.getString("brankname");
                        String bankcard = result.getString("brankID");
                        if(!name.equals("")){
                            input_name_et.setText(name);
                        }
                        if(!bankname.equals("")){
                            input_bankname_et.setText(bankname);
                        }
                        if(!bankcard.equals("")){
                            input_bankcard_et.setText(bankcard);
                        }
                    }else {
                        Toast.makeText(Activity_BindbankCard.this,"绑定银行卡失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                closeDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(Activity_BindbankCard.this, "连接服务器失败!请稍后重试",
                        Toast.LENGTH_SHORT).show();
                closeDialog();
            }
        }, "YOUR_APP_KEY");
    }

    //绑定银行卡
    private void httpBindData(String mUrl) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, mUrl, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jobj = new JSONObject(responseInfo.result);
                    // Results is read as a plain string and shown as the toast in both outcomes.
                    // Only a true Status also finishes the activity.
                    String result= jobj.getString("Results");
                        if(jobj.getBoolean("Status")){
                            Toast.makeText(Activity_BindbankCard.this,result,Toast.LENGTH_SHORT).show();
                            finish();
                        }else{
                            Toast.makeText(Activity_BindbankCard.this,result,Toast.LENGTH_SHORT).show();
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after finish() has been requested above, so the dialog does not
                // outlive the activity.
                closeDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Uses the same connection-failure message as the load request; the form stays
                // open so the user can retry.
                Toast.makeText(Activity_BindbankCard.this, "连接服务器失败!请稍后重试",
                        Toast.LENGTH_SHORT).show();
                closeDialog();
            }
        }, "YOUR_APP_KEY");
    }







}
