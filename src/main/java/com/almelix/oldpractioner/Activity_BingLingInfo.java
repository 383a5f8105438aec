/*
 * Shows a paged, pull-to-refresh list of cases for one department id taken from the launching
 * intent. The "type" extra picks the endpoint: "bl_my_ku" adds the doctor id and shows the add
 * button, and "bl_gg_ku" hides it. Pull-down and a RESULT_OK return reset to page 1 and replace
 * prolist, while pull-up advances pageNum and appends to it. loadImgList's success handler decides
 * which to do from mIsStart, then rebuilds or refreshes the adapter. Tapping a row or its image
 * grid opens a detail screen for the case Id through startActivityForResult, so a RESULT_OK from
 * that screen reloads the list.
 */
package com.almelix.oldpractioner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.adapter.PatientBook_GridView_Adapter;
import com.almelix.bean.mycase;
import com.almelix.fengbase.adapter.DataAdapter;
import com.almelix.fengbase.adapter.DataViewHolder;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshListView;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.HttpUtil;
import com.almelix.url.MyApp;
import com.almelix.view.My_GridView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_BingLingInfo extends BaseActivity{
	private PullToRefreshListView bingliinfo_lv;
	private ImageView bingliinfo_back,addyian_bt;
	private TextView bingliinfo_name;
	private String type,typename;
	/**
	 * Holds the full request URL with the page number already embedded, so it must be rebuilt
	 * every time pageNum changes, before loadImgList is called.
	 */
	private String myUrl="";//网络请求URL
	private List<mycase> prolist;
	/**
	 * 1-based page index sent as "&page="; the failure handler rolls it back after a failed
	 * pull-up.
	 */
	private int pageNum=1;
	private String id;
	/**
	 * Pattern for the pull-to-refresh "last updated" label: month-day, then hour:minute.
	 */
	private SimpleDateFormat mDateFormat=new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * True means the next response replaces the list (first load, pull-down or the reload after a
	 * result). False means it is appended (pull-up).
	 */
	private boolean mIsStart=true;
	private ListView mListview;
	/**
	 * Set by the scroll listener to the first visible position plus one. After a pull-up replaces
	 * the adapter, it is used to scroll back near where the user was.
	 */
	public int current;
	private MyListAdapter mAdapter;
	/**
	 * Time of the last ACTION_DOWN on an image grid; ItemOnTouch compares ACTION_UP against it.
	 */
	long mExitTime=0;//触屏时间
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binglinginfo);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}
	private void initView() {
		bingliinfo_name=(TextView)findViewById(R.id.bingliinfo_name);
		bingliinfo_lv=(PullToRefreshListView)findViewById(R.id.bingliinfo_lv);
		bingliinfo_back=(ImageView)findViewById(R.id.bingliinfo_back);
		addyian_bt=(ImageView)findViewById(R.id.addyian_bt);
		// The refresh listener goes on the wrapper view, but the adapter and the item and scroll
		// listeners go on this inner ListView.
		mListview = bingliinfo_lv.getRefreshableView();
		prolist=new ArrayList<mycase>();
		
		bingliinfo_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addyian_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Activity_BingLingInfo.this,Activity_XingJianYiAn.class);
				intent.putExtra("id", id);
				// Request code 0 is not checked later; any RESULT_OK coming back reloads the list
				// in onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
		initListView();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers a reload. The steps match pull-down: start mode, page 1, URL
		// rebuilt for the current type, list cleared.
		if (resultCode==RESULT_OK) {
			showDialog(this, "");
			mIsStart=true;
			pageNum=1;
			if (type.equals("bl_my_ku")) {
				myUrl=MyApp.URL_mycase+"&DoctorID="+MyApp.model.DoctorID+"&keshiID="+id+"&page="+pageNum;
			}else if (type.equals("bl_gg_ku")) {
				myUrl=MyApp.URL_PubCase+"&keshiID="+id+"&page="+pageNum;
			}
			if (prolist!=null) {
				prolist.clear();
			}
			// Setting mAdapter to null makes the success handler build a new adapter around the
			// list that the response assigns to prolist, instead of notifying the old one.
			if (mAdapter!=null) {
				mAdapter.notifyDataSetChanged();
				mAdapter=null;
			}
			loadImgList(myUrl);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initListView() {
		// Enables pull-up, which drives the load-more branch below.
		bingliinfo_lv.setPullLoadEnabled(true);
		//======滑动监听以及点到item监听
		mListview.setOnItemClickListener(new myItemClicklistener());
		mListview.setOnScrollListener(new myScrollerListenertwo());
		bingliinfo_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			//下拉刷新执行的动作
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart=true;
				pageNum=1;
				if (type.equals("bl_my_ku")) {
					myUrl=MyApp.URL_mycase+"&DoctorID="+MyApp.model.DoctorID+"&keshiID="+id+"&page="+pageNum;
				}else if (type.equals("bl_gg_ku")) {
					myUrl=MyApp.URL_PubCase+"&keshiID="+id+"&page="+pageNum;
				}
				if (prolist!=null) {
					prolist.clear();
				}
				if (mAdapter!=null) {
					mAdapter.notifyDataSetChanged();
					mAdapter=null;
				}
				loadImgList(myUrl);
			}
			
			//上拉加载更多执行的动作
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Append mode. pageNum is advanced before the request, for example from 2 to 3; if
				// the request fails, onFailure steps it back to 2.
				mIsStart=false;
				pageNum++;
				if (type.equals("bl_my_ku")) {
					myUrl=MyApp.URL_mycase+"&DoctorID="+MyApp.model.DoctorID+"&keshiID="+id+"&page="+pageNum;
				}else if (type.equals("bl_gg_ku")) {
					myUrl=MyApp.URL_PubCase+"&keshiID="+id+"&page="+pageNum;
				}
				Log.i("test", myUrl);
				loadImgList(myUrl);
			}
		});
		//下拉刷新显示的标签
		setLastUpdateTime();
	}

	private void initData() {
		Intent intent=getIntent();
		// type must be non-null, because equals is called on it here, in the refresh handlers and
		// in both click handlers.
		type=intent.getStringExtra("type");
		id=intent.getStringExtra("id");
		typename=intent.getStringExtra("typename");
		if (typename!=null&&!typename.equals("")) {
			bingliinfo_name.setText(typename);
		}
		if (type.equals("bl_my_ku")) {
			myUrl=MyApp.URL_mycase+"&DoctorID="+MyApp.model.DoctorID+"&keshiID="+id+"&page="+pageNum;
			addyian_bt.setVisibility(View.VISIBLE);
			((View) addyian_bt.getParent()).setVisibility(View.VISIBLE);
		}else if (type.equals("bl_gg_ku")) {
			myUrl=MyApp.URL_PubCase+"&keshiID="+id+"&page="+pageNum;
			addyian_bt.setVisibility(View.GONE);
		}
		// When offline, only a toast appears and no request is sent; the list stays empty until
		// the user pulls.
		if (!MyTools.checkNetWorkStatus(this)) {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		}else{
			showDialog(this, "");
			loadImgList(myUrl);
		}
	}
	/**
	 * 设置下拉刷新显示的标签时间
	 */
	private void setLastUpdateTime(){
		String text=formatDateTime(System.currentTimeMillis());
		bingliinfo_lv.setLastUpdatedLabel(text);
	}
	private String formatDateTime(long time) {
		// A time of 0 produces an empty label instead of a formatted date.
		if (0==time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	private void loadImgList(String url) {
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(Activity_BingLingInfo.this, "获取数据失败", Toast.LENGTH_SHORT).show();	
				// 失败的上拉加载不算翻页
				if (!mIsStart) {
					pageNum--;
				}
				// Both indicators are completed, which ends whichever refresh started this
				// request.
				bingliinfo_lv.onPullDownRefreshComplete();
				bingliinfo_lv.onPullUpRefreshComplete();
				closeDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status is compared as a string. For "true" with an empty Results, and for
					// "false", a "no data" toast is shown.
					if (response.getString("Status").equals("true")) {
						String results = response.getString("Results");
						if (results!=null&&!results.equals("")) {
							if (mIsStart) {
								// In start mode the whole list is replaced by the deserialized
								// page. If the page is empty, the adapter is neither created nor
								// notified.
								prolist=JsonUtil.deserializeList(results, mycase.class);
								if (prolist!=null&&!prolist.isEmpty()) {
									if (mAdapter==null) {
										mAdapter = new MyListAdapter(Activity_BingLingInfo.this);
										mListview.setAdapter(mAdapter);
									}else{
										mAdapter.notifyDataSetChanged();
									}
								}
								bingliinfo_lv.onPullDownRefreshComplete();
								
							}else{
								List<mycase> templist=JsonUtil.deserializeList(results, mycase.class);
								if (templist.isEmpty()) {
									Toast.makeText(Activity_BingLingInfo.this, "无更多数据", Toast.LENGTH_SHORT).show();
								}else{
									prolist.addAll(templist);
								}
								if (prolist!=null) {
									// In append mode a new adapter is set on every pull-up.
									// setAdapter puts the ListView back at the top, so
									// setSelection(current) moves it back to the saved position.
									mAdapter = new MyListAdapter(Activity_BingLingInfo.this);
									mListview.setAdapter(mAdapter);
									mListview.setSelection(current);
								}
								bingliinfo_lv.onPullUpRefreshComplete();
							}
						}else{
							Toast.makeText(Activity_BingLingInfo.this, "没有数据", Toast.LENGTH_SHORT).show();
							bingliinfo_lv.onPullDownRefreshComplete();
							bingliinfo_lv.onPullUpRefreshComplete();
						}
					}else if (response.getString("Status").equals("false")) {
						Toast.makeText(Activity_BingLingInfo.this, "没有数据", Toast.LENGTH_SHORT).show();
						bingliinfo_lv.onPullDownRefreshComplete();
						bingliinfo_lv.onPullUpRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}
		});
	}
	/**
	 * Binds each mycase to an item_bingli_list row. getFindViewByIDs lists the four view ids that
	 * renderData then fetches from the holder.
	 */
	private class MyListAdapter extends DataAdapter<mycase>{

		public MyListAdapter(Context c) {
			super(c, prolist);
		}

		@Override
		public int[] getFindViewByIDs() {
			return new int[]{R.id.title,R.id.bingli_item_content,R.id.bingli_item_grid,R.id.name};
		}

		@Override
		public View getLayout(int position, DataViewHolder holder) {
			return getResourceView(R.layout.item_bingli_list);
		}

		@Override
		public void renderData(int position, DataViewHolder vh) {
			mycase p = getItemT(position);
			TextView title=(TextView) vh.getView(R.id.title);
			TextView bingli_item_content=(TextView)vh.getView(R.id.bingli_item_content);
			TextView name=(TextView)vh.getView(R.id.name);
			My_GridView bingli_item_grid=(My_GridView)vh.getView(R.id.bingli_item_grid);
			bingli_item_content.setText(p.content);
			title.setText(p.title);
			name.setText(p.CreateName);
			// The touch listener carries this case's Id, so tapping the image grid opens the same
			// detail screen as tapping the row.
			bingli_item_grid.setOnTouchListener(new ItemOnTouch(p.Id));
			// When img is an empty string, the grid's adapter is cleared, so no images show for
			// that case.
			if (!p.img.equals("")) {
				bingli_item_grid.setAdapter(new PatientBook_GridView_Adapter(Activity_BingLingInfo.this, p.img));
			}else{
				bingli_item_grid.setAdapter(null);
			}
		}
	}
	/**
	 * Treats a press-and-release on an image grid shorter than 1500 ms as a tap that opens the
	 * case detail. onTouch returns false, so the event is not consumed.
	 */
	class ItemOnTouch implements View.OnTouchListener{
		int Id;
		public ItemOnTouch(int Id) {
			this.Id=Id;
		}
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mExitTime=0;
				mExitTime=System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				if (System.currentTimeMillis()-mExitTime<1500) {
					Intent intent=null;
					if(type.equals("bl_my_ku")){
						intent=new Intent(Activity_BingLingInfo.this,Activity_BingLixiangqing.class);
					}else if (type.equals("bl_gg_ku")) {
						intent=new Intent(Activity_BingLingInfo.this,Activity_binglixiangqingtwo.class);
					}
					intent.putExtra("id", Id);
					startActivityForResult(intent, 0);
				}
				break;
			}
			return false;
		}
	}
	private class myItemClicklistener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			Intent intent=null;
			mycase mcase=prolist.get(position);
			int id=mcase.Id;
			if(type.equals("bl_my_ku")){
				intent=new Intent(Activity_BingLingInfo.this,Activity_BingLixiangqing.class);
			}else if (type.equals("bl_gg_ku")) {
				intent=new Intent(Activity_BingLingInfo.this,Activity_binglixiangqingtwo.class);
			}
			intent.putExtra("id", id);
			startActivityForResult(intent, 0);
		}
	}
	private class myScrollerListenertwo implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.i("Activity_WenxianTwo", "firstVisibleItem"+firstVisibleItem);
			Log.i("Activity_WenxianTwo", "visibleItemCount"+visibleItemCount);
			Log.i("Activity_WenxianTwo", "totalItemCount"+totalItemCount);
			
			// visibleItemCount cancels out, so current is firstVisibleItem + 1; for example, with
			// item 4 at the top, current becomes 5.
			current = firstVisibleItem+visibleItemCount-visibleItemCount+1;
		}
	}
}
