/*
 * Shows AudioFloder entries as rows with the file name and a size rounded down to B, KB or MB. The
 * rows come from mDatas, which starts as an empty LinkedList and is changed only through the
 * AdapterInterface methods. Each of those methods wraps its change and notifyDataSetChanged in a
 * Runnable handed to ThreadUtils.runOnUIThread with the adapter's Handler.
 */
package com.evrino.robot.listen.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.interfaces.AdapterInterface;
import com.evrino.robot.listen.modul.AudioFloder;
import com.evrino.robot.listen.util.ThreadUtils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class LocalAudioAdapter extends BaseAdapter implements AdapterInterface {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * If setDataAndUpdateUI is given null, this stays null. After that, the add, set and clear
	 * methods skip their work and getCount reports 0.
	 */
	private List<AudioFloder> mDatas = new LinkedList<AudioFloder>();
	
	private Handler handler = new Handler();

	public LocalAudioAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public AudioFloder getItem(int position) {
		// The index is not checked. It must be below getCount.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_music_local, parent, false);
			holder = new ViewHolder();
			holder.content = (ViewGroup) convertView;
			holder.title = (TextView) convertView.findViewById(R.id.tv_name_mp3);
			holder.size = (TextView) convertView.findViewById(R.id.tv_size_mp3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AudioFloder audio = mDatas.get(position);
		Long filesize = audio.getFilesize();
		String size ="";
		// The size is cut down with integer division: 512 gives "512B", 1536 gives "1KB" and
		// 5000000 gives 5000000/1024/1024 = "4MB". The unboxing here needs a non-null size.
		if(filesize<1024){
			size = filesize+"B";
		}else if (filesize>=1024*1024) {
			size = filesize/1024/1024+"MB";
		}else{
			size = filesize/1024+"KB";
		}
		
		holder.title.setText(audio.getName());
		holder.size.setText(size);
		return convertView;
	}
	
	public class ViewHolder {
		public ViewGroup content;
		public TextView title;
		public TextView size;
	}

	@Override
	public void updateUI() {
		ThreadUtils.runOnUIThread(handler, new Runnable() {
			@Override
			public void run() {
				LocalAudioAdapter.this.notifyDataSetChanged();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addDataAndUpdateUI(final List<?> dataList) {
		ThreadUtils.runOnUIThread(handler, new Runnable() {
			@Override
			public void run() {
				if (mDatas != null) {
					mDatas.addAll((Collection<AudioFloder>) dataList);
					LocalAudioAdapter.this.notifyDataSetChanged();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setDataAndUpdateUI(final List<?> dataList) {
		ThreadUtils.runOnUIThread(handler, new Runnable() {
			@Override
			public void run() {
				if (mDatas != null) {
					// The new list replaces the reference without clearing the old one. Later add
					// and clear calls then act on the caller's list.
					mDatas = (List<AudioFloder>) dataList;
					LocalAudioAdapter.this.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void clearDataAndUpdateUI() {
		ThreadUtils.runOnUIThread(handler, new Runnable() {
			@Override
			public void run() {
				if (mDatas != null) {
					// This empties the held list object. When the list came from
					// setDataAndUpdateUI, that object is the caller's list.
					mDatas.clear();
					LocalAudioAdapter.this.notifyDataSetChanged();
				}
			}
		});
	}

}
