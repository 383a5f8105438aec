/*
 * Shows a patient's orders with this doctor as type, time and price. setUid must run before the
 * view is built, because onCreateView calls initData straight away. initData checks the network,
 * shows the progress dialog and calls loadRecord. The callback parses "Results" into the list and
 * binds a RecordAdapter, or toasts when the array is empty. Every path that showed the dialog
 * dismisses it, including JSON errors and network failure.
 */
package com.almelix.mfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.orderrecord;
import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.adapter.DataAdapter;
import com.almelix.fengbase.adapter.DataViewHolder;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.oldpractioner.R;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;
import com.almelix.view.ProgressDialogFragment;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者在本医生处的订单记录: 类型, 时间, 价格
 */
public class MyFragment_OrderRecord extends Fragment {

	/**
	 * Sent as the Uid query value; if setUid was never called the URL carries "null".
	 */
	private String uid;
	private Context context;
	private ListView orderrecord_lv;
	private List<orderrecord> prolist;
	private ProgressDialogFragment dialogFragment;
	/**
	 * Indexed by the order's type code, so code "2" shows 电话咨询; the order must match codes 0 to 4.
	 */
	private String[] types = { "免费咨询", "图文咨询", "电话咨询", "私人医生", "门诊预约" };

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept from onCreate and used for toasts and the adapter.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orderrecord,
				container, false);
		orderrecord_lv = (ListView) view.findViewById(R.id.orderrecord_lv);
		// The dialog is fetched before initData, which may show it.
		dialogFragment = ProgressDialogFragment.getInstance();
		initData();
		return view;
	}

	private void initData() {
		// With no network, only a toast shows; no request and no dialog follow.
		if (!MyTools.checkNetWorkStatus(context)) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			String url = MyApp.URL_OrderRecord + "&Uid=" + uid + "&DoctorID=" + MyApp.model.DoctorID;
			dialogFragment.show(getFragmentManager(), "OrderRecord");
			loadRecord(url);
		}
	}

	private void loadRecord(String url) {
		HttpUtils httpUtils = new HttpUtils();
		// Appends the current time in milliseconds, so every request URL differs.
		httpUtils.send(HttpRequest.HttpMethod.GET, url + "&notimes=" + new Date().getTime(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String array = json.getString("Results");
					// Only the exact text "[]" counts as empty. Any other empty spelling is parsed
					// to an empty list and bound without the toast.
					if (!array.equals("[]")) {
						prolist = JsonUtil.deserializeList(array, orderrecord.class);
						orderrecord_lv.setAdapter(new RecordAdapter(context, prolist));
					} else {
						Toast.makeText(context, "没有订单记录", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed body or missing "Results" is only logged. The dismiss below
					// still runs because it sits outside the try.
					e.printStackTrace();
				}
				dialogFragment.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
				dialogFragment.dismiss();
			}
		}, "Demo_098ace89cefdd");
	}

	private class RecordAdapter extends DataAdapter<orderrecord> {

		public RecordAdapter(Context context, List<orderrecord> data) {
			super(context, data);
		}

		@Override
		public int[] getFindViewByIDs() {
			return new int[] { R.id.orderrecord_type, R.id.orderrecord_time, R.id.orderrecord_price };
		}

		@Override
		public View getLayout(int position, DataViewHolder holder) {
			return getResourceView(R.layout.orderrecord_item);
		}

		@Override
		public void renderData(int position, DataViewHolder vh) {
			orderrecord record = getItemT(position);
			String type = "";
			// Accepts exactly one digit from 0 to 4, guarding both parseInt and the array index.
			// "5", "12" or "" leave the type blank.
			if (record.type.matches("[0-4]")) {
				type = types[Integer.parseInt(record.type)];
			}
			((TextView) vh.getView(R.id.orderrecord_type)).setText(type);
			((TextView) vh.getView(R.id.orderrecord_time)).setText(record.Createtime);
			((TextView) vh.getView(R.id.orderrecord_price)).setText("￥" + record.Dprice);
		}
	}

}
