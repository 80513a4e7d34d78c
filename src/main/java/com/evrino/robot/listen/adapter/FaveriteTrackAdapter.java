/*
 * Backs a list of FaveriteTrack rows, each showing a 1-based number, the track name, and download
 * and delete buttons. The row whose track id equals the id given to setSelectItem shows a play
 * icon in place of its number and blue text. Clicks on either button reach the
 * FaveriteTrackCallback through onClick, and each button carries its row position as its tag so
 * the callback can find the item. The AdapterInterface methods wrap each list change and its
 * notifyDataSetChanged in a Runnable handed to ThreadUtils.runOnUIThread with the adapter's
 * Handler.
 */
package com.evrino.robot.listen.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.interfaces.AdapterInterface;
import com.evrino.robot.listen.modul.FaveriteTrack;
import com.evrino.robot.listen.util.ThreadUtils;

import java.util.Collection;
import java.util.List;

/**
 * 描述：我喜爱的
 */
public class FaveriteTrackAdapter extends BaseAdapter implements AdapterInterface, OnClickListener {
    /**
     * onClick calls this without a null check, so it must be non-null whenever a row button can be
     * clicked.
     */
    private FaveriteTrackCallback trackCallback;
    private Context mContext;
	private List<FaveriteTrack> trackList;
	/**
	 * getView compares this with each track's id to pick the highlighted row. Only setSelectItem
	 * changes it.
	 */
	private String trackid = "";
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the adapter, so the
	 * adapter must be created on a thread that has one.
	 */
	private Handler handler = new Handler();
	 
	public FaveriteTrackAdapter(Context context, List<FaveriteTrack> list,FaveriteTrackCallback trackCallback) {
		this.mContext = context;
		this.trackList = list;
		this.trackCallback = trackCallback;
	}

	public List<FaveriteTrack> getTrackList() {
		return trackList;
	}

	public void setTrackList(List<FaveriteTrack> trackList) {
		this.trackList = trackList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view never calls getView or getItem.
		return trackList == null ? 0 : trackList.size();
	}

	@Override
	public Object getItem(int position) {
		return trackList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no recycled view to reuse. The holder is kept in
		// the view's tag so the child lookups run once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_faverite, parent, false);
			holder = new ViewHolder();
			holder.content = (ViewGroup) convertView;
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.img_playIcn = (ImageView) convertView.findViewById(R.id.img_playIcn);
			holder.tv_track_name = (TextView) convertView.findViewById(R.id.tv_track_name);
			holder.img_download = (ImageView) convertView.findViewById(R.id.img_download);
			holder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FaveriteTrack track = trackList.get(position);
		// Every bind first resets the normal look, because a recycled view may still show the
		// highlight from the row it showed before.
		holder.tv_number.setVisibility(View.VISIBLE);
		holder.img_playIcn.setVisibility(View.GONE);
		holder.tv_track_name.setText(track.getName());
		// The shown number is 1-based: position 0 shows "1" and position 4 shows "5".
		holder.tv_number.setText((position + 1) + "");
		holder.tv_track_name.setTextColor(mContext.getResources().getColor(R.color.black));

		// equals is called on the track's id, so each track needs a non-null id.
		if (track.getTrackid().equals(trackid)) {
			holder.tv_number.setVisibility(View.GONE);
			holder.img_playIcn.setVisibility(View.VISIBLE);
			holder.tv_track_name.setTextColor(mContext.getResources().getColor(R.color.title_blue));
		}
		
		// The listener and position tag are set again on every bind, because a recycled button now
		// stands for a different row.
		holder.img_download.setOnClickListener(this);
		holder.img_download.setTag(position);
		
		holder.img_delete.setOnClickListener(this);
		holder.img_delete.setTag(position);
		return convertView;
	}

	/**
	 * This only stores the id. Rows change on their next getView, for example after updateUI.
	 */
	public void setSelectItem(String trackid) {
		this.trackid = trackid;
	}

	public class ViewHolder {
		public ViewGroup content;
		public TextView tv_number;
		public ImageView img_playIcn;
		public TextView tv_track_name;
		public ImageView img_download;
		public ImageView img_delete;
	}

	/**
	 * Pads 0 to 9 to two digits and leaves other values as they are: 7 gives "07", 12 gives "12"
	 * and -3 gives "-3".
	 */
	public String unitFormat(int i) {
		String retStr = null;
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = "" + i;
		return retStr;

	}

	@Override
	public void updateUI() {
		ThreadUtils.runOnUIThread(handler, new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void addDataAndUpdateUI(final List<?> dataList) {
		ThreadUtils.runOnUIThread(handler, new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				if (trackList != null) {
					// This appends to the list the adapter holds, which is the same object passed
					// to the constructor or setter. The new rows follow the existing ones.
					trackList.addAll((Collection<FaveriteTrack>) dataList);
					notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void setDataAndUpdateUI(final List<?> dataList) {
		ThreadUtils.runOnUIThread(handler, new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// Nothing happens while the list is null. The current list is emptied before the
				// new one replaces it, so anyone still holding the old list sees it empty; the
				// list the adapter already holds is kept as it is.
				if (trackList != null) {
					if (trackList != dataList)
						trackList.clear();
					trackList = (List<FaveriteTrack>) dataList;
					notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void clearDataAndUpdateUI() {
		ThreadUtils.runOnUIThread(handler, new Runnable() {
			@Override
			public void run() {
				if (trackList != null) {
					// This empties the shared list object itself, so any other holder of that list
					// sees it empty.
					trackList.clear();
					notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this one listener. The view id chooses the callback method, and any
		// other id is ignored.
		switch (v.getId()) {
		case R.id.img_delete:
			trackCallback.trackDelete(v);
			break;
		case R.id.img_download:
			trackCallback.trackDownload(v);
			break;
		default:
			break;
		}
	}
	
	public interface FaveriteTrackCallback{
		public void trackDownload(View v);
		public void trackDelete(View v);
	}
}
