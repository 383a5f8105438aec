/*
 * Shows one relation's medical record list for a patient and opens a record's detail when tapped.
 * setUid, with or without a relation, must run before the view is built. initView writes the
 * relation into the header and initData puts it in the request URL. loadBook parses "Results" into
 * prolist and binds a BookAdapter. A tap reads the tapped entry's Id from that same prolist, so
 * rows and ids stay aligned.
 */
package com.almelix.mfragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.patientbook;
import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.adapter.DataAdapter;
import com.almelix.fengbase.adapter.DataViewHolder;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.oldpractioner.Activity_BingLiXiangQing_info;
import com.almelix.oldpractioner.R;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;
import com.almelix.view.ProgressDialogFragment;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者的病历本: 某一关系 (自己, 爱人, 孩子, 父母, 朋友) 的病历, 点击查看详情
 */
public class MyFragment_patientbook extends Fragment {

	private String uid;
	/**
	 * Shown in the header and sent, encoded, as the relation query value.
	 */
	private String relation;
	private Context context;
	private TextView patientbook_relation;
	private ListView patientbook_lv;
	private List<patientbook> prolist;
	private ProgressDialogFragment dialogFragment;

	/**
	 * 患者本人的病历
	 */
	public void setUid(String uid) {
		// The one-argument form fixes the relation to "自己".
		setUid(uid, "自己");
	}

	/**
	 * Both values are only stored; they take effect when onCreateView runs.
	 */
	public void setUid(String uid, String relation) {
		this.uid = uid;
		this.relation = relation;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_patientbook,
				container, false);
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		patientbook_relation = (TextView) view.findViewById(R.id.patientbook_relation);
		patientbook_lv = (ListView) view.findViewById(R.id.patientbook_lv);
		// With no setUid call, relation is null and the header reads "病历本 (null)".
		patientbook_relation.setText("病历本 (" + relation + ")");
		patientbook_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, Activity_BingLiXiangQing_info.class);
				// Looks up the tapped entry's Id by position in prolist. This matches because the
				// adapter shows that same list in order.
				intent.putExtra("id", prolist.get(position).Id);
				startActivity(intent);
			}
		});
		dialogFragment = ProgressDialogFragment.getInstance();
	}

	private void initData() {
		if (!MyTools.checkNetWorkStatus(context)) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			// The relation is Chinese text, so it is percent-encoded; uid is appended as is.
			String url = MyApp.URL_patientbook + "&Uid=" + uid + "&relation=" + Uri.encode(relation);
			dialogFragment.show(getFragmentManager(), "PatientBook");
			loadBook(url);
		}
	}

	private void loadBook(String url) {
		HttpUtils httpUtils = new HttpUtils();
		// The timestamp suffix makes each request URL distinct.
		httpUtils.send(HttpRequest.HttpMethod.GET, url + "&notimes=" + new Date().getTime(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String array = json.getString("Results");
					// Only the exact text "[]" triggers the toast; other empty arrays bind an
					// empty adapter.
					if (!array.equals("[]")) {
						prolist = JsonUtil.deserializeList(array, patientbook.class);
						patientbook_lv.setAdapter(new BookAdapter(context, prolist));
					} else {
						Toast.makeText(context, "没有病历", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both the success branch and a caught JSON error, so the dialog always
				// closes.
				dialogFragment.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
				dialogFragment.dismiss();
			}
		}, "Demo_098ace89cefdd");
	}

	private class BookAdapter extends DataAdapter<patientbook> {

		public BookAdapter(Context context, List<patientbook> data) {
			super(context, data);
		}

		@Override
		public int[] getFindViewByIDs() {
			return new int[] { R.id.patientbook_title, R.id.patientbook_type, R.id.patientbook_time };
		}

		@Override
		public View getLayout(int position, DataViewHolder holder) {
			return getResourceView(R.layout.patientbook_item);
		}

		@Override
		public void renderData(int position, DataViewHolder vh) {
			patientbook book = getItemT(position);
			((TextView) vh.getView(R.id.patientbook_title)).setText(book.title);
			((TextView) vh.getView(R.id.patientbook_type)).setText(book.type);
			((TextView) vh.getView(R.id.patientbook_time)).setText(book.Createtime);
		}
	}

}
