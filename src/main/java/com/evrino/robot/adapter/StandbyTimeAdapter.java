/*
 * Lists standby-time choices, each row showing a RobotStandbyTime title and a check image. The
 * check is visible only on rows whose body value equals current_select_time. The selection is held
 * in the adapter and read on every getView, so after setCurrent_select_time the list must be
 * refreshed, for instance with updateUI, before the check moves. The list can be replaced with
 * setStandbyTimes or changed through the add, set and clear methods, which run a Runnable through
 * ThreadUtils.runOnUIThread with this adapter's Handler and do nothing while the current list is
 * null.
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
import com.evrino.robot.modul.RobotStandbyTime;

import java.util.List;

/**   
 * 待机时间的适配器
 */
public class StandbyTimeAdapter extends BaseAdapter implements AdapterInterface {

    private Context mContext;
    private List<RobotStandbyTime> standby_time;
    /**
     * -1 marks no selection: with bodies such as 30 and 60, no row matches as long as no body is
     * -1, so every check image is hidden.
     */
    private int current_select_time = -1;
    /**
     * Built with no arguments, so it is bound to the looper of the thread that creates the
     * adapter.
     */
    private Handler handler = new Handler();

    public void setCurrent_select_time(int current_select_time) {
        this.current_select_time = current_select_time;
    }

    public int getCurrent_select_time() {
        return current_select_time;
    }

    public StandbyTimeAdapter(Context mContext, List<RobotStandbyTime> stanbyTimes) {
        this.mContext = mContext;
        this.standby_time = stanbyTimes;

    }

    public List<RobotStandbyTime> getStandbyTimes() {
        return standby_time;
    }

    /**
     * Replaces the reference without refreshing, so call updateUI or notifyDataSetChanged after
     * it.
     */
    public void setStandbyTimes(List<RobotStandbyTime> stanbyTimes) {
        this.standby_time = stanbyTimes;
    }

    @Override
    public int getCount() {
        return standby_time == null ? 0 : standby_time.size();
    }

    @Override
    public RobotStandbyTime getItem(int position) {
        return standby_time.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 单元格的ViewHolder类
     */
    public class ViewHolder {
        public ViewGroup content;

        public TextView tv_stanbybody;
        public ImageView img_standbybody_select;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_standbytime, parent, false);

            holder = new ViewHolder();
            holder.content = (ViewGroup) convertView;
            holder.tv_stanbybody = (TextView) convertView.findViewById(R.id.tv_stanbybody);
            holder.img_standbybody_select = (ImageView) convertView.findViewById(R.id.img_standbybody_select);
            convertView.setTag(holder);
        } else {
            // 通过tag找到缓存的布局
            holder = (ViewHolder) convertView.getTag();
        }

        RobotStandbyTime robotStandbyTime = standby_time.get(position);
        holder.tv_stanbybody.setText(robotStandbyTime.getStandbyTime_title());
        // Both visibility cases are set each time, so a recycled row that showed the check hides
        // it when its new item is not selected. With current_select_time 60, only a row whose body
        // is 60 shows the image.
        if(robotStandbyTime.getStandbyTime_body() == current_select_time){
            holder.img_standbybody_select.setVisibility(View.VISIBLE);
        }else{
            holder.img_standbybody_select.setVisibility(View.GONE);
        }

        // 返回contentView到列表（ListView）
        return convertView;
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
                if (standby_time != null) {
                    // Appends after the existing choices in the list currently held, which may be
                    // the very list the caller passed in.
                    standby_time.addAll((List<RobotStandbyTime>) dataList);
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
                // The old list is cleared before the reference is replaced, so a caller holding it
                // sees it emptied. If dataList is that same list, it ends up empty. With a null
                // current list nothing is set, so setStandbyTimes must supply a list first.
                if (standby_time != null) {
                    standby_time.clear();
                    standby_time = (List<RobotStandbyTime>) dataList;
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
                if (standby_time != null) {
                    // Clears the held list object in place, so a caller still holding it sees it
                    // empty.
                    standby_time.clear();
                    notifyDataSetChanged();
                }
            }
        });
    }
}
