/*
 * Binds Ximalaya categories to list rows, one name per row, from a list kept by reference rather
 * than copied. getView reuses a recycled row and only resets its text. The AdapterInterface
 * methods each post their edit and refresh to the handler, which is bound to the thread that built
 * the adapter. So they take effect after the call returns, in the order the calls were made.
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
import com.ximalaya.ting.android.opensdk.model.category.Category;

import java.util.Collection;
import java.util.List;

/**
 * Shows one Ximalaya category name per row. Data changes are posted through the handler.
 */
public class XimalayCategoryAdapter extends BaseAdapter implements AdapterInterface {
	private Context mContext;
	private List<Category> categoryList;
	private Handler handler = new Handler();

	public XimalayCategoryAdapter(Context context, List<Category> list) {
		this.mContext = context;
		this.categoryList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as no rows.
		return categoryList == null ? 0 : categoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout must contain tv_ximalaya_name, which is looked up again on every
			// bind.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ximalaya_name, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_ximalaya_name)).setText(categoryList.get(position).getCategoryName());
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
				// Adding to a null list does nothing, not even a refresh. The items must be
				// Category objects.
				if (categoryList != null) {
					categoryList.addAll((Collection<Category>) dataList);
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
				// Later adds and clears edit this caller-supplied list directly.
				categoryList = (List<Category>) dataList;
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void clearDataAndUpdateUI() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (categoryList != null) {
					categoryList.clear();
					notifyDataSetChanged();
				}
			}
		});
	}
}
