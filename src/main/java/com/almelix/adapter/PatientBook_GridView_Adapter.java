/*
 * Shows a consultation's images in a grid. The comma-separated path string passed in is split once
 * into urlarray, and each cell loads MyApp.URL_GBase plus its path through the shared ImageLoader.
 * Tapping a cell opens a dialog that loads the same full URL into an image view and sizes its
 * window to the display's pixel width and height. builder keeps only the latest dialog.
 */
package com.almelix.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.almelix.oldpractioner.R;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PatientBook_GridView_Adapter extends BaseAdapter {
	Context context;
	private String url;
	private String[] urlarray;
	private Dialog builder;

	public PatientBook_GridView_Adapter(Context context, String url) {
		this.context = context;
		this.url = url;
		urlarray = getImgData(url);
	}

	@Override
	public int getCount() {
		// Both branches return urlarray.length; an empty path string yields 0 cells.
		if (urlarray.length == 0) {
			return 0;
		} else {
			return urlarray.length;
		}
	}

	/**
	 * split drops trailing empty pieces, so "a,b," gives 2 paths; "" gives none. A null string throws here, while
	 * the constructor is running.
	 */
	private String[] getImgData(String str) {
		String string[] = str.equals("") ? new String[0] : str.split(",");
		return string;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.bingli_iten_gridview_img, null);
			holder = new ViewHolder();
			holder.mImageView = (ImageView) v.findViewById(R.id.img);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// The image is requested on every bind, reused cell or not, so a recycled ImageView gets
		// this position's picture, with the loading drawable shown until it arrives.
		ImageLoader.getInstance().displayImage(
				MyApp.URL_GBase + urlarray[position], holder.mImageView,
				MyTools.createOptions(R.drawable.loading));
		// A new listener per bind captures this position, so tapping a recycled cell opens its
		// current image.
		holder.mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog2(MyApp.URL_GBase + urlarray[position]);
			}
		});
		return v;
	}

	private class ViewHolder {
		ImageView mImageView;
	}

	private void showDialog2(String url) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_show_img, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.show_img_iv);
		ImageLoader.getInstance().displayImage(url, imageView,
				MyTools.createOptions(R.drawable.loading));
		builder = new Dialog(context, R.style.MyCustomDialog);
		// The attributes object is taken from the dialog's window, and setParams writes the
		// display size into it before show().
		ViewGroup.LayoutParams parmars = builder.getWindow().getAttributes();
		builder.setContentView(view);
		setParams(parmars);
		builder.show();
	}

	private void setParams(ViewGroup.LayoutParams parmars) {
		// Example: a display reporting 1080 by 1920 pixels gives the dialog width 1080 and height
		// 1920.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		parmars.height = dm.heightPixels;
		parmars.width = dm.widthPixels;
	}
}
