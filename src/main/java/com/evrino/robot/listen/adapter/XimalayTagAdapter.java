/*
 * Binds Ximalaya tags to list rows, one name per row, from a list held by reference. Every change
 * made through the AdapterInterface methods is posted to the handler of the thread that built the
 * adapter. So it lands after the call returns and in call order, with notifyDataSetChanged run on
 * that same thread.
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
import com.ximalaya.ting.android.opensdk.model.tag.Tag;

import java.util.Collection;
import java.util.List;

/**
 * Shows one Ximalaya tag name per row. Data changes are posted through the handler.
 */
public class XimalayTagAdapter extends BaseAdapter implements AdapterInterface {
	private Context mContext;
	private List<Tag> tagList;
	private Handler handler = new Handler();

	public XimalayTagAdapter(Context context, List<Tag> list) {
		this.mContext = context;
		this.tagList = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return tagList == null ? 0 : tagList.size();
	}

	@Override
	public Object getItem(int position) {
		return tagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Tag names are trimmed before display, so " rock " shows as "rock". A row is inflated
		// only when none is recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ximalaya_name, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_ximalaya_name)).setText(tagList.get(position).getTagName().trim());
		return convertView;
	}

	@Override
	public void updateUI() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void addDataAndUpdateUI(final List<?> dataList) {
		handler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// With a null list the added items are ignored and the refresh is skipped.
				if (tagList != null) {
					tagList.addAll((Collection<Tag>) dataList);
					notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void setDataAndUpdateUI(final List<?> dataList) {
		handler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// The given list is stored itself and is edited by later adds and clears.
				tagList = (List<Tag>) dataList;
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void clearDataAndUpdateUI() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (tagList != null) {
					tagList.clear();
					notifyDataSetChanged();
				}
			}
		});
	}
}
