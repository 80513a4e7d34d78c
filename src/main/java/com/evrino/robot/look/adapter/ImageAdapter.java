/*
 * Feeds a photo grid from a list of DownloadMD entries, each cell drawn by ImageDownLoader from a
 * robot path under REMOTE_PATH and a local copy under the client's photo folder. openEdit shows
 * the checkboxes. A tap then toggles the photo's file name in a set and hands that set to the
 * context. closeEdit hides the boxes and empties the set. Selection is kept by name, not by
 * position, so it survives view recycling.
 */
package com.evrino.robot.look.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.evrino.robot.Global;
import com.evrino.robot.R;
import com.evrino.robot.look.modul.DownloadMD;
import com.evrino.robot.look.util.ImageDownLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import www.glinkwin.com.glink.common.FilePathManager;

/**
 * 照片墙：机器人上的照片（下载到本地 camphoto 目录后显示）和本地拍的照片。
 * In edit mode a tap selects or unselects a photo by file name and tells the context.
 */
public class ImageAdapter extends BaseAdapter {
	/** 机器人上照片的目录 */
	private static final String REMOTE_PATH = "/mnt/UDISK/sdmmc/usr/camphoto/";

	private Context mContext;
	private List<DownloadMD> mList;
	/**
	 * Selected photos by file name; the same set object is handed out by the getter and by
	 * selectSet.
	 */
	private Set<String> mSeletedImg = new HashSet<String>();
	private boolean alowSelected = false;
	private selectCountListener mListener;
	private String localDir;

	public interface selectCountListener {
		void selectSet(Set<String> mSeletedImg);
	}

	private class ViewHolder {
		ImageView img;
		CheckBox check;
	}

	/** context must implement selectCountListener */
	public ImageAdapter(Context context, List<DownloadMD> list) {
		mContext = context;
		mList = list;
		// The cast throws at once if the context does not implement selectCountListener.
		mListener = (selectCountListener) context;
		// Worked out once here from the global client, so the folder stays as it was at
		// construction.
		localDir = FilePathManager.getCamPhotoPath(Global.getInstance().getSsudpClient().clientCfg.strcid);
	}

	public Set<String> getmSeletedImg() {
		return mSeletedImg;
	}

	public boolean isAlowSelected() {
		return alowSelected;
	}

	public void openEdit() {
		alowSelected = true;
		notifyDataSetChanged();
	}

	/** 退出编辑，清空已选 */
	public void closeEdit() {
		alowSelected = false;
		mSeletedImg.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_wall, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_photo_thumb);
			holder.check = (CheckBox) convertView.findViewById(R.id.cb_photo_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DownloadMD downloadMD = mList.get(position);
		final String name = downloadMD.getFilename();
		holder.check.setVisibility(alowSelected ? View.VISIBLE : View.GONE);
		// Checked state comes from the set on every bind, so a recycled cell never keeps an old
		// tick.
		holder.check.setChecked(mSeletedImg.contains(name));
		ImageDownLoader.getInstance().showImage(REMOTE_PATH + name, localDir + "/" + name,
				downloadMD.getFilesize(), holder.img);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!alowSelected) {
					// Outside edit mode a tap neither selects nor is reported.
					return;
				}
				// remove returns false when the name was absent, so one call toggles: selected
				// becomes unselected, and the reverse.
				if (!mSeletedImg.remove(name)) {
					mSeletedImg.add(name);
				}
				notifyDataSetChanged();
				mListener.selectSet(mSeletedImg);
			}
		});
		return convertView;
	}
}
