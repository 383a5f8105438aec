/*
 * Shows one patient's page for the doctor. Three tab buttons swap fragments into a shared
 * container: patient details, a records book filtered by a chosen relation, and order records. An
 * add icon opens the add-record screen, and two chat buttons open a private RongIM conversation
 * with the patient. Uid, name and id come from the launching Intent in onCreate, and every click
 * handler relies on them. Chat needs MyApp.token: when it is empty, getToken fetches one, connects
 * and then opens the conversation; otherwise the conversation opens at once.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almelix.mfragment.MyFragment_OrderRecord;
import com.almelix.mfragment.MyFragment_PeopleInfoTwo;
import com.almelix.mfragment.MyFragment_patientbook;
import com.almelix.rongyun.RongCloudEvent;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.HttpUtil;
import com.almelix.url.MyApp;
import com.loopj.android.http.JsonHttpResponseHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者的信息页
 *
 */
public class Activity_patient_informationOne extends BaseActivity implements
        View.OnClickListener {
    //返回按钮
    private ImageView patientinfo_back;
    //添加病历资料
    private ImageView patientinfo_add;
    /**
     * Container passed together with the three tab buttons to MyTools.changeThreeBackground on
     * every tab click.
     */
    private LinearLayout patientinfo_ll;
    //患者详细信息
    private Button bt_patientinfo;
    //资料本
    private Button bt_medicalrecord;
    //订单记录
    private Button bt_orderrecord;
    /**
     * Both buttons run the same handler, so either one opens the same private chat with this
     * patient.
     */
    private Button freetalk_bt, send_bt;
    /**
     * A new fragment instance is created and assigned on every click that shows it; none of these
     * fields is reused.
     */
    private MyFragment_PeopleInfoTwo infoTwo;
    private String Uid, patientName, id;
    private MyFragment_patientbook myFragment_patientbook;
    private MyFragment_OrderRecord fragment_OrderRecord;
    /**
     * Holds the relation chooser returned by builder.show().
     */
    private AlertDialog dialog;
    /**
     * Relations offered by the records dialog (self, spouse, child, parent, friend); the picked
     * string goes to MyFragment_patientbook.setUid.
     */
    private String[] content = {"自己", "爱人", "孩子", "父母", "朋友"};
    /**
     * Index of the last picked relation, kept across openings so the dialog preselects it again;
     * -1 preselects nothing the first time.
     */
    private int checkedItem = -1;

    //用于解决打开别人的 会话测试的时候 加载两次融云监听器的问题
    private boolean firstFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_patient_information);
        AppManager.getAppManager().addActivity(this);
        // initView must run after initDate because setDefaultFragment passes Uid to the details
        // fragment; the chat listeners set here read Uid only when clicked.
        findview();
        initDate();
        initView();
    }

    private void findview() {

        patientinfo_back = (ImageView) findViewById(R.id.patientinfo_back);
        patientinfo_add = (ImageView) findViewById(R.id.patientinfo_add);
        patientinfo_ll = (LinearLayout) findViewById(R.id.patientinfo_ll);
        bt_patientinfo = (Button) findViewById(R.id.bt_patientinfo);
        bt_medicalrecord = (Button) findViewById(R.id.bt_medicalrecord);
        bt_orderrecord = (Button) findViewById(R.id.bt_orderrecord);
        freetalk_bt = (Button) findViewById(R.id.freetalk_bt);
        send_bt = (Button) findViewById(R.id.send_bt);
        freetalk_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty token means the chat client is not logged in yet, so a token is
                // fetched first; Uid must be a decimal integer string or parseInt throws
                // NumberFormatException.
                if (MyApp.token==null||MyApp.token.equals("")) {
                    showDialog(Activity_patient_informationOne.this, "");
                    getToken(Integer.parseInt(Uid));
                }else{
                    setContent(Integer.parseInt(Uid), patientName);
                }

            }
        });
        send_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApp.token==null||MyApp.token.equals("")) {
                    showDialog(Activity_patient_informationOne.this, "");
                    getToken(Integer.parseInt(Uid));
                }else{
                    setContent(Integer.parseInt(Uid), patientName);
                }
            }
        });
    }

    private void initView() {
        setDefaultFragment();
        patientinfo_back.setOnClickListener(this);
        bt_patientinfo.setOnClickListener(this);
        bt_medicalrecord.setOnClickListener(this);
        bt_orderrecord.setOnClickListener(this);
        patientinfo_add.setOnClickListener(this);

    }

    /**
     * Reads the extras "Uid", "name" and "id"; each stays null if the caller did not put it.
     */
    private void initDate() {
        Intent intent = getIntent();
        Uid = intent.getStringExtra("Uid");
        patientName = intent.getStringExtra("name");
        id = intent.getStringExtra("id");
    }

    @Override
    public void onClick(View v) {

        // Only the order-record branch commits this transaction; the details and records branches
        // build their own.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (v.getId()) {
            case R.id.patientinfo_back://返回
                finish();
                break;
            case R.id.patientinfo_add://添加病历资料
                Intent intent = new Intent(Activity_patient_informationOne.this, Activity_AddPatient.class);
                intent.putExtra("Uid", Uid + "");
                intent.putExtra("patientName", patientName);
                startActivity(intent);
                break;
            case R.id.bt_patientinfo://患者详细信息
                // The index 0, 1 or 2 matches the clicked button's position among the three
                // buttons passed.
                MyTools.changeThreeBackground(this, patientinfo_ll, bt_patientinfo, bt_medicalrecord, bt_orderrecord,
                        0);
                setDefaultFragment();
                break;
            case R.id.bt_medicalrecord://查看资料本
                MyTools.changeThreeBackground(this, patientinfo_ll, bt_patientinfo, bt_medicalrecord, bt_orderrecord,
                        1);
                // This branch does not change the fragment itself; the records fragment replaces
                // the container only after a relation is picked in the dialog.
                showDialog();
                break;
            case R.id.bt_orderrecord:
                MyTools.changeThreeBackground(this, patientinfo_ll, bt_patientinfo, bt_medicalrecord, bt_orderrecord,
                        2);
                fragment_OrderRecord = new MyFragment_OrderRecord();
                fragment_OrderRecord.setUid(Uid);
                transaction.replace(R.id.id_fragment_title, fragment_OrderRecord, "bt_medicalrecord");
                // Each tab switch adds a back-stack entry, so repeated taps accumulate entries.
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            default:
                break;
        }

    }

    /**
     * Runs from initView so the details tab shows when the page opens, and again from its button;
     * the first call is also put on the back stack.
     */
    private void setDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        infoTwo = new MyFragment_PeopleInfoTwo();
        infoTwo.setUid(Uid);
        transaction.replace(R.id.id_fragment_title, infoTwo, "infoTwo");
        transaction.addToBackStack(null);
        transaction.commit();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the page directly, whatever fragment entries are stacked; the
        // event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }

    private void showDialog() {
        //创建AlertDialog.Builder对象
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //设置标题
        builder.setTitle("选择");
        // The dialog cannot be cancelled and has no buttons, so it closes only when an item is
        // picked.
        builder.setCancelable(false);
        //调用setSingleChoiceItems()方法，实现单选
        builder.setSingleChoiceItems(content, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, picking "父母" stores 3 and passes "父母" with Uid to the new records
                // fragment.
                checkedItem = which;
                String msg = content[which];
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                myFragment_patientbook = new MyFragment_patientbook();
                myFragment_patientbook.setUid(Uid, msg);
                transaction.replace(R.id.id_fragment_title, myFragment_patientbook, "myFragment_patientbook");
                transaction.addToBackStack(null);
                transaction.commit();
                dialog.dismiss();

            }
        });
        dialog = builder.show();
    }

    /**
     * The conversation target is the numeric id as a string; a name "Li" gives the title "与Li会话".
     */
    private void setContent(int targetId, String name) {
        RongIM.getInstance().startConversation(Activity_patient_informationOne.this, Conversation.ConversationType.PRIVATE,
                String.valueOf(targetId), "与" + name + "会话");
    }

    /**
     * The token is requested for the logged-in doctor's ID, not for the id argument. The id is
     * used only as the conversation target after connecting. The stored MyApp.token lets later
     * clicks skip this request; a token the connect refuses is dropped.
     */
    public void getToken(final int id) {
        // The URL ends with the logged-in doctor's ID, taken from MyApp.model.
        String url = MyApp.URL_getToken + MyApp.model.DoctorID;
        HttpUtil.get(url, Activity_patient_informationOne.this,
                returnDialog(), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // The code is compared as a string; a reply missing "code" or "token"
                            // throws JSONException and ends in the catch below.
                            if (response.getString("code").equals("200")) {
                                //token 获取成功后才能进行连接
                                MyApp.token = response.getString("token").toString();

                                RongIM.connect(MyApp.token, new RongIMClient.ConnectCallback() {
                                    @Override
                                    public void onSuccess(String userId) {
                                        // firstFlag belongs to this activity instance, so
                                        // setOtherListener runs at most once here even if a later
                                        // tap connects again after the token was cleared.
                                        if (firstFlag) {
                                            firstFlag = false;
                                            RongCloudEvent.getInstance().setOtherListener();
                                        }
                                        // id is the captured argument, the patient's Uid passed
                                        // from the click handler.
                                        setContent(id, patientName);
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        // 连接失败的 token 不留, 下次会话重新获取
                                        MyApp.token = null;
                                        Toast.makeText(Activity_patient_informationOne.this, "对不起,请稍后重试", 500).show();
                                    }

                                    @Override
                                    public void onTokenIncorrect() {
                                        // 连接失败的 token 不留, 下次会话重新获取
                                        MyApp.token = null;
                                        Toast.makeText(Activity_patient_informationOne.this, "对不起,请稍后重试", 500).show();
                                    }

                                });

                            } else {
                                // For any code other than "200" no token is stored, so the next
                                // chat tap requests one again.
                                Toast.makeText(Activity_patient_informationOne.this, "对不起,请稍后重试", 500).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Activity_patient_informationOne.this, "对不起,请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                        // Runs once the HTTP reply is handled, which may be before the connect
                        // callbacks above arrive.
                        closeDialog();
                    }


                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // A transport or HTTP failure stores no token, so the next chat tap
                        // retries.
                        Toast.makeText(Activity_patient_informationOne.this, "对不起,请稍后重试", 500).show();
                        closeDialog();
                    }


                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }


                });

    }

}
