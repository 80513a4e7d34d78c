/*
 * Backs a list of IfActionModel condition rows using the timetask_list_if_item layout. getView
 * reuses recycled rows through a ViewHolder and fills the icon, title and detail text from the
 * model at each position. ifModel is the backing list shared by all methods. setIfModel swaps the
 * reference without a redraw. The AdapterInterface methods change the list and call
 * notifyDataSetChanged inside runnables passed to ThreadUtils.runOnUIThread.
 */
package com.evrino.robot.timetask.adapter;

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
import com.evrino.robot.timetask.modul.IfActionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器
 */
public class SceneIfAdapter extends BaseAdapter implements AdapterInterface {
    /**
     * Handler() binds to the Looper of the constructing thread, so the adapter must be created on
     * a thread that has one.
     */
    private Handler handler = new Handler();
    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Starts empty rather than null, so the add and clear methods work before setIfModel is
     * called.
     */
    List<IfActionModel> ifModel = new ArrayList<IfActionModel>();

    private class ViewHolder {
        public TextView tv_if_item;
        public TextView tv_title;
        public ImageView img_if_item;
        public ViewGroup content;
    }

    public SceneIfAdapter(Context mContext) {
        layoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }


    public List<IfActionModel> getIfModel() {
        return ifModel;
    }

    /**
     * Stores the caller's list by reference and does not notify the view; updateUI must follow. A
     * null list is reported as zero rows.
     */
    public void setIfModel(List<IfActionModel> ifModel) {
        this.ifModel = ifModel;
    }


    @Override
    public int getCount() {
        return ifModel == null ? 0 : ifModel.size();
    }

    @Override
    public Object getItem(int position) {
        return ifModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows inflate and look up views. Recycled rows get their ViewHolder back from
        // the tag set here.
        if (convertView == null) {
            convertView = (LayoutInflater.from(mContext)).inflate(R.layout.timetask_list_if_item, parent, false);
            holder = new ViewHolder();
            holder.content = (ViewGroup) convertView;
            holder.tv_if_item = (TextView) convertView.findViewById(R.id.tv_if_item);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.img_if_item = (ImageView) convertView.findViewById(R.id.img_if_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (ifModel.get(position).getId().equals("01")) {
            holder.img_if_item.setBackgroundResource(R.drawable.ic_img_timetask_starttime);
        } else {
            holder.img_if_item.setBackgroundResource(R.drawable.ic_img_timetask_starttime);
        }
        // getTitle calls equals on the id, so each model needs a non-null id.
        holder.tv_title.setText(getTitle(ifModel.get(position).getId()));
        if (ifModel.get(position).getName() != null) {
            // Reset to VISIBLE because a recycled row may have been hidden for an earlier item
            // without a name.
            holder.tv_if_item.setVisibility(View.VISIBLE);
            if (ifModel.get(position).getLimitEndTime() != null) {
                // With name "A" and limit end time "B", the row shows "A -- B". Without an end
                // time, it shows only the name.
                holder.tv_if_item.setText(ifModel.get(position).getName() + " -- " + ifModel.get(position).getLimitEndTime());
            } else {
                holder.tv_if_item.setText(ifModel.get(position).getName());
            }
        } else {

            holder.tv_if_item.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Id "01" maps to the start_time resource string. Any other id returns the fixed literal
     * "door" rather than a resource string, so that title is not localized.
     */
    private String getTitle(String id) {
        if (id.equals("01")) {
            return mContext.getResources().getString(R.string.start_time);
        } else {
            return "door";
        }
    }

    /**
     * 更新UI
     */
    @Override
    public void updateUI() {
        // Only redraws from the current list, for use after changes made through getIfModel or
        // setIfModel.
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * update the data show in the list,for the updata UI forever at same view
     */
    @Override
    public void addDataAndUpdateUI(final List<?> dataList) {
        // Appends, and a null dataList is ignored. The unchecked cast means elements of another
        // type fail only when getView reads them.
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                if (dataList != null) {
                    ifModel.addAll((List<IfActionModel>) dataList);
                    notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * update the data show in the list,for the updata UI at once
     */
    @Override
    public void setDataAndUpdateUI(final List<?> dataList) {
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                if (dataList != null) {
                    // Clearing before copying means that passing the list from getIfModel ends
                    // with an empty adapter. dataList is read when the runnable runs, and null
                    // keeps the current rows.
                    ifModel.clear();
                    ifModel.addAll((List<IfActionModel>) dataList);
                    notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * clear the data show in the list,for the updata UI at once
     */
    @Override
    public void clearDataAndUpdateUI() {
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                // Empties the shared list in place, so a list obtained from getIfModel or given to
                // setIfModel is emptied as well.
                ifModel.clear();
                notifyDataSetChanged();
            }
        });
    }
}
