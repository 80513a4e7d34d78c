/*
 * Shows robots from a list of maps, one row per map: the "strcid" value as the name, and an icon
 * chosen by comparing the "camera_sts" value with the str_videoenable string. Each new row is
 * sized to a quarter of the height reported by FileController. A ViewHolder in the row tag lets
 * recycled rows reuse their views. The map list is given at construction and kept by reference, so
 * the AdapterInterface methods, run through ThreadUtils.runOnUIThread with this adapter's Handler,
 * change the caller's list directly before notifyDataSetChanged.
 */
package com.evrino.robot.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.interfaces.AdapterInterface;
import com.evrino.robot.listen.util.ThreadUtils;
import com.evrino.robot.util.FileController;

import java.util.List;
import java.util.Map;

import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;

public class RobotChangeListAdapter extends BaseAdapter implements AdapterInterface{

    private List<Map<String, Object>> mDatas;
    private LayoutInflater mInflater;
    private Context mContext;
    private FileController fileController;
    private Handler handler = new Handler();
    
    public RobotChangeListAdapter(Context context, List<Map<String, Object>> datas){
    	mDatas = datas;
    	mContext = context;
    	mInflater = LayoutInflater.from(mContext);
    	fileController = FileController.getInstance();
    }
    
    @Override
    public int getCount() {
        
        // mDatas is read without a null check, so a list must be passed to the constructor.
        return mDatas.size();
    }

    
    @Override
    public Object getItem(int position) {
    
        return mDatas.get(position);
    }

    
    @Override
    public long getItemId(int position) {
    
        return position;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.robot_listitem, parent, false);
            // Row height is a quarter of ScreenHeight's result; if that returns 1920, each row is
            // 480 pixels high and four rows fill that height. The params are set only when a row
            // is inflated, so recycled rows keep them.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, fileController.ScreenHeight(mContext)/4);
            convertView.setLayoutParams(params);
            holder.robot_name = (TextView)convertView.findViewById(R.id.tv_robot_name);
            holder.robot_sts = (ImageView)convertView.findViewById(R.id.img_robot_status);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        String name = (String)mDatas.get(position).get("strcid");
        holder.robot_name.setText(name);
        // A match loads the wifi icon; any other value, including one of a type other than String,
        // shows the offline icon.
        if(mDatas.get(position).get("camera_sts").equals(mContext.getResources().getString(R.string.str_videoenable))){
            holder.robot_sts.setImageResource(R.drawable.ic_img_wifi_4);
        }else{
            holder.robot_sts.setImageResource(R.drawable.ic_img_offline);
        }
        return convertView;
    }
    
    private boolean isConnect(int index){
        return SSUDPClientGroup.clientArrayList.get(index).isConnected;
    }
    
    class ViewHolder{
        TextView robot_name;
        ImageView robot_sts;
    }

    @Override
    public void updateUI(){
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
                    mDatas.addAll((List<Map<String, Object>>) dataList);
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
                if (dataList != null) {
                    // Clearing before addAll means that passing this adapter's own list leaves it
                    // empty.
                    mDatas.clear();
                    mDatas.addAll((List<Map<String, Object>>) dataList);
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
                // Empties the list given to the constructor, so the caller holding it sees it
                // emptied too.
                mDatas.clear();
                notifyDataSetChanged();
            }
        });
    }

}
