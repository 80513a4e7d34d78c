/*
 * List adapter over unit names held as plain strings, each shown in one text view of item_unit.
 * setDataAndUpdateUI copies a new list into the held one through ThreadUtils.runOnUIThread with
 * this adapter's handler and then refreshes the view. getUnits returns the live list, so a caller
 * changing it must also call notifyDataSetChanged.
 */
package com.evrino.robot.spell.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.listen.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

///////////////////////////////
// 教材章节ListView 的Adapter
///////////////////////////////
public class SpellUnitAdapter extends BaseAdapter
{
	private List<String> units = new ArrayList<String>();
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter.
	 */
	private Handler handler = new Handler();
	private Context mContext;

	public SpellUnitAdapter(Context context)
	{
		super();
		mContext = context;
	}

	public List<String> getUnits() {
		return units;
	}

	@Override
	public int getCount()
	{
		return units.size();
	}

	@Override
	public Object getItem(int position)
	{
		return units.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Rows are reused, but the text view is looked up again on every bind.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_unit, parent, false);
		}
		((TextView) convertView.findViewById(R.id.t_unit_name)).setText(units.get(position));
		return convertView;
	}

	public void setDataAndUpdateUI(final List<String> dataList) {
		ThreadUtils.runOnUIThread(handler, new Runnable() {
			@Override
			public void run() {
				// A null list is ignored and the old units stay shown; otherwise the contents are
				// copied, so later changes to dataList do not show here.
				if(dataList != null) {
					units.clear();
					units.addAll(dataList);
					notifyDataSetChanged();
				}
			}
		});
	}
}
