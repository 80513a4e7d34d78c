/*
 * Turns any list into tag views for FlowTagLayout, each showing String.valueOf of its item. It
 * starts with an empty list. setDataAndUpdateUI swaps in the caller's list and notifies at once on
 * the calling thread, and FlowTagLayout answers by rebuilding all its tags.
 */
package com.evrino.robot.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrino.robot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds a FlowTagLayout: one tag per item, showing the item's text, such as "1-20".
 */
public class XimalayaSelectionsAdapter<T> extends BaseAdapter {
	private Context mContext;
	private List<T> mDataList = new ArrayList<T>();

	public XimalayaSelectionsAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of item_ximalaya_selection must be a TextView, as the cast below assumes.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ximalaya_selection, parent, false);
		}
		((TextView) convertView).setText(String.valueOf(mDataList.get(position)));
		return convertView;
	}

	public void setDataAndUpdateUI(List<T> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}
}
