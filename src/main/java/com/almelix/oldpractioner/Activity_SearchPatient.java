/*
 * Lets a doctor find patients by name or add one by scanning a code. A search-key press builds a
 * query URL from the input and MyApp.model.DoctorID, shows a dialog and calls loadSearchList,
 * which fills proList and binds a fresh adapter over it. Tapping a row reads proList at that
 * position and opens the patient's details. The scan button starts CaptureActivity, and its
 * RESULT_OK return drives httpAddLinePatient, which finishes this screen with RESULT_OK when the
 * server reports success. Each request shows the dialog before sending, and both of its callbacks
 * close it.
 */
package com.almelix.oldpractioner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.selhuanzhe;
import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.adapter.DataAdapter;
import com.almelix.fengbase.adapter.DataViewHolder;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找患者界面
 */
public class Activity_SearchPatient extends BaseActivity implements
	View.OnClickListener {
    private EditText search_et;
    private ListView searchpatient_lv;

    /**
     * Replaced on each search that finds patients; the adapter and the row-click handler both read
     * this same list, so row positions line up with its indexes.
     */
    private List<selhuanzhe> proList;
    private ImageView search_back;
    private ImageView search_zxing;
    private mySheachListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity__search_patient);
	AppManager.getAppManager().addActivity(this);
	initView();
	register();
	initDate();
    }

    private void initView() {
	search_back = (ImageView) findViewById(R.id.search_back);
	search_zxing = (ImageView) findViewById(R.id.search_zxing);
	searchpatient_lv = (ListView) findViewById(R.id.searchpatient_lv);
	search_et = (EditText) findViewById(R.id.search_et);
	search_back.setOnClickListener(this);
	search_zxing.setOnClickListener(this);
    }

    private void initDate() {

	searchpatient_lv.setOnItemClickListener(new MyItemClicklListener());
    }

    /**
     * proList is set whenever this runs, because rows only exist after loadSearchList has assigned
     * the list and bound the adapter.
     */
    private class MyItemClicklListener implements AdapterView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	    selhuanzhe shz = proList.get(position);
	    Intent intent = new Intent(Activity_SearchPatient.this,
		    Activity_patient_informationOne.class);
	    // Uid is turned into a string by concatenation, so the detail screen receives both extras
	    // as strings.
	    intent.putExtra("Uid", shz.Uid + "");
	    intent.putExtra("name", shz.name);
	    startActivity(intent);
	}
    }

    private void register() {
	search_et
		.setOnEditorActionListener(new TextView.OnEditorActionListener() {

		    @Override
		    public boolean onEditorAction(TextView v, int actionId,
			    KeyEvent event) {
			// Only the IME search action is consumed; any other action returns false so the system
			// handles it as usual.
			boolean isSearch = false;
			// 判断是否点击了搜索按钮
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			    isSearch = true;
			    // Empty input shows a prompt instead of sending, and the key press is still
			    // consumed; text made only of spaces is not empty and is sent.
			    if (!search_et.getText().toString().equals("")) {
				String search_text = search_et.getText()
					.toString();
				if (MyTools.checkNetWorkStatus(Activity_SearchPatient.this)) {
				    // The name goes through MyTools.encode before it joins the query, and the
				    // doctor's ID is sent as Did, e.g. text "Li" gives URL_searchpatient +
				    // "&name=" + encoded "Li" + "&Did=" + DoctorID.
				    String url = MyApp.URL_searchpatient + "&name=" + MyTools.encode(search_text) + "&Did="
					    + MyApp.model.DoctorID;
				    showDialog(Activity_SearchPatient.this, "");
				    loadSearchList(url);
				} else {
				    Toast.makeText(Activity_SearchPatient.this, "请检查网络", Toast.LENGTH_SHORT).show();
				}
			    } else {
				Toast.makeText(Activity_SearchPatient.this,
					"请输入搜索内容", 500).show();
			    }
			}
			return isSearch;
		    }
		});
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	    case R.id.search_back:
		finish();
		break;
	    case R.id.search_zxing:
		Intent intent = new Intent(Activity_SearchPatient.this,
			CaptureActivity.class);
		// onActivityResult does not check this request code, so any RESULT_OK return is handled as
		// a scan.
		startActivityForResult(intent, 0);
		break;
	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (resultCode == RESULT_OK) {
	    // The scanner's "result" extra is sent unchanged as Uid, with DoctorID and type=0, to
	    // URL_addhuanzhe.
	    String result = data.getStringExtra("result");
	    if (MyTools.checkNetWorkStatus(this)) {
		String url = MyApp.URL_addhuanzhe + "&DoctorID="+MyApp.model.DoctorID+"&Uid="+ result+"&type=0" ;
		showDialog(Activity_SearchPatient.this, "");
		httpAddLinePatient(url);
	    }else {
		Toast.makeText(Activity_SearchPatient.this, "请检查网络", 500).show();
	    }
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadSearchList(String url) {
	HttpUtils httpUtils = new HttpUtils();
	httpUtils.send(HttpRequest.HttpMethod.GET, url,
		new RequestCallBack<String>() {
		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject jobj = null;
			try {
			    jobj = new JSONObject(responseInfo.result);
			    // The list arrives as a string under "Results"; the literal "[]" means no match,
			    // which shows a not-found toast and clears the input for a new try.
			    String array = jobj.getString("Results");
			    if (array != null && !array.equals("[]")) {
				// A new adapter is built on every hit because its constructor hands proList to the
				// base adapter as it is at that moment.
				proList = JsonUtil.deserializeList(array,
					selhuanzhe.class);
				adapter = new mySheachListAdapter(
					Activity_SearchPatient.this);
				searchpatient_lv.setAdapter(adapter);
			    } else {
				Toast.makeText(Activity_SearchPatient.this,
					"查无此人", Toast.LENGTH_SHORT).show();
				search_et.setText("");
			    }
			} catch (JSONException e) {
			    e.printStackTrace();
			    Toast.makeText(Activity_SearchPatient.this, "连接服务器失败!请稍后再试",
				    Toast.LENGTH_SHORT).show();
			}
			// Runs after both the parsed path and the JSON-error path, so the dialog opened before
			// the request is closed either way.
			closeDialog();
		    }

		    @Override
		    public void onFailure(HttpException error, String msg) {
			Toast.makeText(Activity_SearchPatient.this, "连接服务器失败!请稍后再试",
				Toast.LENGTH_SHORT).show();
			closeDialog();
		    }
		}, "YOUR_APP_KEY");
    }

    private void httpAddLinePatient(String url) {
	HttpUtils httpUtils = new HttpUtils();
	httpUtils.send(HttpRequest.HttpMethod.GET, url,
		new RequestCallBack<String>() {
		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject jobj = null;
			try {
			    jobj = new JSONObject(responseInfo.result);
			    String array = jobj.getString("Results");
			    // The "Results" message is shown whatever the status. Only "true" returns
			    // RESULT_OK and closes this screen, "false" adds a failure toast, and any other
			    // value leaves the screen open.
			    String result = jobj.getString("Status");
			    Toast.makeText(Activity_SearchPatient.this, array, Toast.LENGTH_SHORT).show();
			    if (result.equals("true")) {
				setResult(RESULT_OK);
				finish();
			    } else if(result.equals("false")){
				Toast.makeText(Activity_SearchPatient.this, "搜索失败", Toast.LENGTH_SHORT).show();
			    }
			} catch (JSONException e) {
			    e.printStackTrace();
			    Toast.makeText(Activity_SearchPatient.this, "连接服务器失败!请稍后再试",
				    Toast.LENGTH_SHORT).show();
			}
			closeDialog();
		    }

		    @Override
		    public void onFailure(HttpException error, String msg) {
			Toast.makeText(Activity_SearchPatient.this, "连接服务器失败!请稍后再试",
				Toast.LENGTH_SHORT).show();
			closeDialog();
		    }
		}, "YOUR_APP_KEY");
    }

    private class mySheachListAdapter extends DataAdapter<selhuanzhe> {

	public mySheachListAdapter(Context c) {
	    super(c, proList);
	}

	@Override
	public int[] getFindViewByIDs() {
	    // renderData reads the row's views from the holder by these same IDs.
	    return new int[] { R.id.name_tv, R.id.sex_tv, R.id.carrers,
		    R.id.age_tv };
	}

	@Override
	public View getLayout(int position, DataViewHolder vh) {

	    return getResourceView(R.layout.patient_information);
	}

	@Override
	public void renderData(int position, DataViewHolder vh) {
	    selhuanzhe hz = getItemT(position);
	    TextView name = (TextView) vh.getView(R.id.name_tv);
	    TextView sex = (TextView) vh.getView(R.id.sex_tv);
	    TextView vocation = (TextView) vh.getView(R.id.carrers);
	    TextView age = (TextView) vh.getView(R.id.age_tv);
	    name.setText(hz.name);
	    // sex must be a numeric string or parseInt throws; 1 shows male, 2 shows female, and any
	    // other number sets no sex text.
	    int type = Integer.parseInt(hz.sex);
	    switch (type) {
		case 1:
		    sex.setText("男");
		    break;
		case 2:
		    sex.setText("女  ");
		    break;
	    }
	    // Age gets the years suffix, e.g. 35 is shown as "35岁".
	    age.setText(hz.Age + "岁");
	}
    }
}
