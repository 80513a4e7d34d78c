/*
 * Shows a list of Robot entries, each row with the cid as title, the name as subtitle and a fixed
 * start-time icon. A ViewHolder stored in the row's tag lets recycled rows skip findViewById. The
 * list can be swapped with setRobots or changed through the AdapterInterface methods. Each of
 * those runs a Runnable through ThreadUtils.runOnUIThread that edits the list and then calls
 * notifyDataSetChanged in the same step.
 */
package com.evrino.robot.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.interfaces.AdapterInterface;
import com.evrino.robot.listen.util.ThreadUtils;
import com.evrino.robot.modul.Robot;

import java.util.ArrayList;
import java.util.List;

public class RobotAddListAdapter extends BaseAdapter implements AdapterInterface {

	private  LayoutInflater layoutInflater;
	private Context mContext;
	/**
	 * Built with no arguments, so it is bound to the looper of the thread that creates the
	 * adapter; every runOnUIThread call is given this handler.
	 */
	private Handler handler = new Handler();

	List<Robot> robot = new ArrayList<Robot>();


	public RobotAddListAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		this.mContext = context;
	}


	public List<Robot> getRobots() {
		return robot;
	}

	/**
	 * Keeps the caller's list itself, so later add, set and clear calls change that same list
	 * object.
	 */
	public void setRobots(List<Robot> robot) {
		this.robot = robot;
	}

	@Override
	public int getCount() {
		return robot == null ? 0:robot.size();
	}

	@Override
	public Object getItem(int position) {
		return robot.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			// 创建布局并从XML中加载
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.timetask_list_if_item, parent, false);
			// 使用ViewHolder减少findViewById调用(findViewById调用会导致先逐层然后横向地遍历x整个视图层，会浪费性能)
			// 将布局中的各个关键组件存储到viewHolder的实例中。
			holder = new ViewHolder();
			holder.content = (ViewGroup) convertView;
			holder.tv_if_item = (TextView) convertView
					.findViewById(R.id.tv_if_item);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.img_if_item = (ImageView) convertView
					.findViewById(R.id.img_if_item);
			// 通过setTag将viewHolder嵌入到contentView,以便于复用
			convertView.setTag(holder);
		} else {
			// 通过tag找到缓存的布局
			holder = (ViewHolder) convertView.getTag();
		}
		String cid=robot.get(position).getCid();
		String name=robot.get(position).getName();
		holder.tv_title.setText(cid);
		holder.tv_if_item.setText(name);

		holder.img_if_item.setBackgroundResource(R.drawable.ic_img_timetask_starttime);

		// 返回contentView到列表（ListView）
		return convertView;
	}

	// 单元格的ViewHolder类

	private class ViewHolder {
		public ViewGroup content;
		public TextView tv_if_item;
		public TextView tv_title;
		public ImageView img_if_item;
	}

	@Override
	public void updateUI(){
		//更新界面必须在主线程进行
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
			@Override
			public void run() {
				if (dataList != null) {
					// Appends after the current rows, so with 3 robots shown and 2 passed, the
					// list shows 5.
					robot.addAll((List<Robot>) dataList);
					notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void setDataAndUpdateUI(final List<?> dataList) {
		ThreadUtils.runOnUIThread(handler, new Runnable() {
			@Override
			public void run() {
				// If dataList is the adapter's own list, clear() empties it before addAll, so the
				// result is an empty list.
				if (dataList != null) {
					robot.clear();
					robot.addAll((List<Robot>) dataList);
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
				// Unlike add and set, clearing takes no argument to check and always notifies.
				robot.clear();
				notifyDataSetChanged();
			}
		});
	}
}
