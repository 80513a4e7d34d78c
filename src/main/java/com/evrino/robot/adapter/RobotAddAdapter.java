/*
 * Backs a list of discovered robots for adding: each row shows the robot's cid and a pairing
 * badge. The badge turns green with white text once isPair() is true; otherwise it uses a rounded
 * background with a text color list parsed from XML. Rows come from the public arr list, which
 * addDevice, getArr or direct access can change. None of these refresh the list, so the caller
 * must call notifyDataSetChanged afterwards.
 */
package com.evrino.robot.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.modul.Robot;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 添加机器人的适配器
 */
public class RobotAddAdapter extends BaseAdapter 
{
	private Context context;
	private LayoutInflater inflater;
	
	public ArrayList<Robot> getArr() {
		return arr;
	}

	public ArrayList<Robot> arr ;
	
	public RobotAddAdapter(Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		arr = new ArrayList<Robot>();
	}
	
	/**
	 * 向设备列表添加一个设备项
	 * @param rbt 设备项
	 * @param isFirst 是否排在第一项
	 */
	public void addDevice(Robot rbt, boolean isFirst)
	{	
		// Inserting at index 0 shifts every existing robot down one row, so a list [A, B] given C
		// becomes [C, A, B].
		if (isFirst){
			arr.add(0 ,rbt);
		}else{
			arr.add(rbt);
		}
	}
	
	
	
	@Override
	public int getCount()
	{
		return arr.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return arg0;
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if ( null == convertView ) 
		{
			convertView = inflater.inflate(R.layout.ble_add_list, null);
		}
		
		TextView edit = (TextView) convertView.findViewById(R.id.cid_name);
		TextView tv_pairing_status = (TextView) convertView.findViewById(R.id.tv_pairing_status);

		edit.setText(arr.get(position).getCid());
		
		// Both branches set the background, text and color, so a recycled row never keeps the
		// badge of the robot it showed before.
		if(arr.get(position).isPair()){
			tv_pairing_status.setBackground(context.getResources().getDrawable(R.drawable.btn_spell_text_green));
			tv_pairing_status.setText(context.getResources().getString(R.string.setting_device_pairing_complete));
			tv_pairing_status.setTextColor(context.getResources().getColor(R.color.white));

		}else{
			tv_pairing_status.setBackground(context.getResources().getDrawable(R.drawable.round_rectangle_bg));
			tv_pairing_status.setText(context.getResources().getString(R.string.setting_device_pairing_uncomplete));
			
			
			try {
				XmlPullParser xrp = context.getResources().getXml(R.drawable.normal_text_color);
				ColorStateList csl = ColorStateList.createFromXml(context.getResources(), xrp);
				tv_pairing_status.setTextColor(csl);
			} catch (Exception e) {
			e.printStackTrace();
			}
		}
		return convertView;	    
	}
}
