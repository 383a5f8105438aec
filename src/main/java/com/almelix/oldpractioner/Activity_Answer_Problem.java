/*
 * Shows one consultation question fetched from the server and lets the doctor either close it or
 * open a private chat with the patient. The question id comes from the launching Intent, and
 * initData passes it to getInfoFromUrl, whose callback fills the views and stores Uid and
 * patientName. The chat button later reads those two fields. If MyApp.token is empty, the chat
 * button goes through getToken and a RongIM connect before opening the conversation; otherwise it
 * opens the conversation directly. The close button sends the id to a close endpoint and, when the
 * server confirms, returns RESULT_OK and finishes. Each request opens the shared loading dialog
 * first and closes it in its own callbacks.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.adapter.PatientBook_GridView_Adapter;
import com.almelix.bean.oneconsult;
import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.rongyun.RongCloudEvent;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.HttpUtil;
import com.almelix.url.MyApp;
import com.almelix.view.My_GridView;
import com.loopj.android.http.JsonHttpResponseHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Answer_Problem extends BaseActivity implements View.OnClickListener {

    private TextView problem_answer_time_tv; //问题时间
    private TextView patientname_tv; //患者名字
    private TextView patientsex_tv; //患者性别
    private TextView patientage_tv; //患者年龄
    private TextView patientacareers_tv; //患者职业
    private Button patientConsultInfo_officeType; //问诊科室
    private Button online_close_bt; //关闭问题
    private Button online_talk_bt; //会话
    private My_GridView consultbook_img_grid; // gridView
    private TextView patientConsultInfo_type; //问诊方式
    private TextView patientConsultInfo_consult; //问诊状态
    private TextView patientConsultInfo_time; //问诊时间
    private TextView patientConsultInfo_content; //问诊内容
    private ImageView answer_problem_back; //返回图标
    private LinearLayout fragment_bookconsult_ll;//布局
    /**
     * Question id taken from the "id" extra; it is used in both the detail URL and the close URL.
     */
    private String id;


    /**
     * Filled from the detail response's "Results" array, but only its first element is displayed.
     */
    private List<oneconsult> prolist;
    /**
     * Set only in the detail callback from consult.UID, then parsed with Integer.parseInt when the
     * chat button is clicked.
     */
    private String Uid;// rong 用户id
    private String patientName; //患者姓名
    /**
     * Makes RongCloudEvent.setOtherListener run only on the first successful connect within this
     * activity instance.
     */
    private boolean firstFlag = true;//第一次连接
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity__answer__problem);
        AppManager.getAppManager().addActivity(this);
        // initView must run before initData, because initData and its callback write into the
        // views bound there.
        initView();
        initData();
    }

    private void initView() {
        problem_answer_time_tv = (TextView) findViewById(R.id.problem_answer_time_tv);
        patientname_tv = (TextView) findViewById(R.id.patientname_tv);
        patientsex_tv = (TextView) findViewById(R.id.patientsex_tv);
        patientage_tv = (TextView) findViewById(R.id.patientage_tv);
        patientConsultInfo_officeType = (Button) findViewById(R.id.patientConsultInfo_officeType);
        online_close_bt = (Button) findViewById(R.id.online_close_bt);
        online_talk_bt = (Button) findViewById(R.id.online_talk_bt);
        consultbook_img_grid = (My_GridView) findViewById(R.id.consultbook_img_grid);
        patientacareers_tv = (TextView) findViewById(R.id.patientacareers_tv);
        patientConsultInfo_type = (TextView) findViewById(R.id.patientConsultInfo_type);
        patientConsultInfo_consult = (TextView) findViewById(R.id.patientConsultInfo_consult);
        patientConsultInfo_time = (TextView) findViewById(R.id.patientConsultInfo_time);
        patientConsultInfo_content = (TextView) findViewById(R.id.patientConsultInfo_content);
        fragment_bookconsult_ll = (LinearLayout) findViewById(R.id.fragment_bookconsult_ll);
        answer_problem_back = (ImageView) findViewById(R.id.answer_problem_back);
        // 点击事件
        answer_problem_back.setOnClickListener(this);
        online_talk_bt.setOnClickListener(this);
        online_close_bt.setOnClickListener(this);
    }

    /**
     * The loading dialog opened here is closed on no network or in the detail request's callbacks.
     */
    private void initData(){
        showDialog(this, "");
        Intent intent = getIntent();
        // Inserted into the label as is; if the extra is missing, string concatenation shows
        // "null".
        String service_time = intent.getStringExtra("time");
        id = intent.getStringExtra("id");
        // 网络访问地址
        String mUrl = MyApp.URL_oneconsult+"&id="+id;
        // 设置问题剩余时间
        problem_answer_time_tv.setText("问题关闭剩余时间("+service_time+"小时)");
        // With no network, no request is made, so the details layout is never set visible by the
        // detail callback.
        if(!MyTools.checkNetWorkStatus(this)){
            Toast.makeText(this,"请检查网络",Toast.LENGTH_SHORT).show();
            closeDialog();
        }else {
            getInfoFromUrl(mUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.answer_problem_back: // 返回
                finish();
                break;
            case R.id.online_talk_bt: // 会话
                // A null or empty cached token means RongIM has not been connected here yet, so
                // getToken connects first and then opens the chat itself.
                if(MyApp.token == null || MyApp.token.equals("")){
                    showDialog(this,"");
                    getToken(Integer.parseInt(Uid));
                }else {
                    setContent(Integer.parseInt(Uid), patientName);
                }
                break;
            case R.id.online_close_bt: // 关闭问题
                if(!MyTools.checkNetWorkStatus(this)){
                    Toast.makeText(this,"请检查网络",Toast.LENGTH_SHORT).show();
                }else {
                    showDialog(this,"");
                    // The close endpoint takes the id as "ID" in upper case, unlike "id" in the
                    // detail URL.
                    String closeProblem = MyApp.URL_BackQue+"&ID="+id;
                    closeProblem(closeProblem);
                }
                break;
        }
    }

    /**
     * 关闭问题
     * @param closeProblem
     */
    private void closeProblem(String closeProblem) {
        HttpUtil.get(closeProblem, this, returnDialog(), new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(Activity_Answer_Problem.this, "连接服务器失败!请稍后再试",
                        Toast.LENGTH_SHORT).show();
                closeDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Status is compared as the string "true". A success also needs Results to be
                    // non-null and not "[]". When Status is "true" but Results is "[]", no toast
                    // is shown and the screen stays open. Any other Status shows Results as the
                    // message.
                    if(response.getString("Status").equals("true")){
                        String result= response.getString("Results");
                        if(result != null && !result.equals("[]")){
                            Toast.makeText(Activity_Answer_Problem.this, "关闭问题成功",
                                    Toast.LENGTH_SHORT).show();
                            // RESULT_OK tells the activity that started this one for a result that
                            // the question was closed.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }else {
                        Toast.makeText(Activity_Answer_Problem.this, response.getString("Results"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every parsed response, including after finish() was called above.
                closeDialog();
            }
        });
    }

    /**
     * 数据交互
     * @param url
     */
    private void getInfoFromUrl(String url) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The body must be a JSON object with a "Results" string, which JsonUtil turns
                    // into a list of oneconsult.
                    JSONObject jobj = new JSONObject(responseInfo.result);
                    String result= jobj.getString("Results");
                    if(result != null) {
                        prolist = JsonUtil.deserializeList(result,
                                oneconsult.class);
                    }
                    oneconsult consult = prolist.get(0);
                    patientName = consult.name; //设置姓名
                    patientname_tv.setText(patientName);
                    String sexNum = consult.sex;
                    String sex = "";
                    // Kept so the chat button can use the patient's id after this callback.
                    Uid = consult.UID;
                    // Sex codes: "1" is male and "2" is female; any other code leaves sex empty.
                    if(sexNum.equals("1")){
                        sex = "男";
                    }else if(sexNum.equals("2")){
                        sex = "女";
                    }
                    //设置性别
                    patientsex_tv.setText("/"+sex);
                    //设置年龄
                    patientage_tv.setText("/"+consult.age+"岁");
                    //设置职业
                    if(!consult.careers.equals("")){
                        patientacareers_tv.setText("/"+consult.careers);
                    }
                    //设置时间
                    patientConsultInfo_time.setText(consult.Createtime);
                    //设置类型
                    if(consult.type.equals("0")){
                        patientConsultInfo_type.setText("免费咨询");
                    }
                    //设置科室
                    patientConsultInfo_officeType.setText(MyTools.getkeshi(Integer.parseInt(consult.keshiId)));
                    //图片处理
                    consultbook_img_grid.setAdapter(new PatientBook_GridView_Adapter(
                            Activity_Answer_Problem.this, consult.img));
                    //设置咨询处理
                    if(consult.state.equals("0")){
                        patientConsultInfo_consult.setText("未处理");
                    }else if(consult.state.equals("1")){
                        patientConsultInfo_consult.setText("已处理");
                    }
                //设置内容
                patientConsultInfo_content.setText(consult.content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog closes and the layout is shown even after a JSONException, so some
                // fields may stay unfilled.
                closeDialog();
                fragment_bookconsult_ll.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Shows the library's failure message for a long duration; the layout stays
                // hidden.
                Toast.makeText(getApplicationContext(), msg,
                        Toast.LENGTH_LONG).show();
                closeDialog();
                System.out.println("-----onFailure---");
            }
        }, "YOUR_APP_KEY");
    }


    /**
     * 打开与某人的会话
     *
     * @param userid
     * @param name
     */
    private void setContent(int userid, String name) {
        // The conversation target is the patient's numeric id as a string, and the title reads
        // "与<name>会话".
        RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE,
                String.valueOf(userid), "与" + name + "会话");
    }

    /**
     * 获取token
     */
    public void getToken(final int id) {
        // The token is requested for the logged-in doctor's DoctorID, while the id parameter is
        // the patient to chat with after connecting.
        String url = MyApp.URL_getToken + MyApp.model.DoctorID;
        HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The "code" field is compared as the string "200". The token is cached in
                    // MyApp.token, so later chat clicks skip this request.
                    if (response.getString("code").equals("200")) {
                        MyApp.token = response.getString("token").toString();
                        // The connect result arrives asynchronously. Only onSuccess opens the
                        // chat, and the error and bad-token callbacks do nothing.
                        RongIM.connect(MyApp.token, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onSuccess(String userId) {
                                if (firstFlag) {
                                    firstFlag = false;
                                    RongCloudEvent.getInstance().setOtherListener();
                                }
                                setContent(id, patientName);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }

                            @Override
                            public void onTokenIncorrect() {

                            }
                        });
                    } else {
                        Toast.makeText(Activity_Answer_Problem.this, "对不起!请稍后重试", 500).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closes the dialog as soon as the token response is handled, before the RongIM
                // connect reports back.
                closeDialog();
            }

            // onStart and onFinish only call the superclass.
            @Override
            public void onStart() {//请求开始时执行
                super.onStart();
            }

            @Override
            public void onFinish() {//请求结束时执行
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(Activity_Answer_Problem.this, "对不起,请稍后重试", 500).show();
                closeDialog();
            }
        });
    }


}
