/*
 * Backs a list of ThenActionModel action rows. getView inflates timetask_then_select_item for new
 * rows and keeps their views in a ViewHolder. It picks the icon and title from each row's id and
 * the detail line from its action text. thenModel is the single backing list shared by the binding
 * and the AdapterInterface methods. Those methods change it and call notifyDataSetChanged inside a
 * runnable passed to ThreadUtils.runOnUIThread, while setThenModel only swaps the reference.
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
import com.evrino.robot.timetask.modul.ThenActionModel;
import com.evrino.robot.timetask.util.TimeTaskConstent;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加，修改时，后部分动作列表适配器
 */
public class AddThenAdapter extends BaseAdapter implements AdapterInterface {
    /**
     * Handler() binds to the Looper of the constructing thread, so the adapter has to be created
     * on a thread that has one.
     */
    private Handler handler = new Handler();
    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Starts as an empty list rather than null, so adding or clearing works before setThenModel is
     * ever called.
     */
    List<ThenActionModel> thenModel = new ArrayList<ThenActionModel>();

    private class ViewHolder {
        public TextView tv_then_item;
        public TextView tv_then_title;
        public ImageView img_then_item;
        public ViewGroup content;
    }

    public AddThenAdapter(Context mContext) {
        layoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }

    public List<ThenActionModel> getThenModel() {
        return thenModel;
    }

    /**
     * Keeps the caller's list by reference and triggers no redraw; call updateUI afterwards. A
     * null list makes getCount report zero rows.
     */
    public void setThenModel(List<ThenActionModel> thenModel) {
        this.thenModel = thenModel;
    }


    @Override
    public int getCount() {
        return thenModel == null ? 0 : thenModel.size();
    }

    @Override
    public Object getItem(int position) {
        return thenModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and their views looked up once. Recycled rows take the ViewHolder
        // back from the tag set below.
        if (convertView == null) {
            convertView = (LayoutInflater.from(mContext)).inflate(R.layout.timetask_then_select_item, parent, false);
            holder = new ViewHolder();
            holder.content = (ViewGroup) convertView;
            holder.tv_then_item = (TextView) convertView.findViewById(R.id.tv_then_item);
            holder.tv_then_title = (TextView) convertView.findViewById(R.id.tv_then_title);
            holder.img_then_item = (ImageView) convertView.findViewById(R.id.img_then_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The id is compared with equals, so every model must carry a non-null id.
        String id = thenModel.get(position).getId();
        // Only ids "10", IFTTT_OUTPUT_TTS, "12" and "13" set a background. Any other id sets none,
        // so a recycled row keeps the icon of the item it showed before.
        if (id.equals("10")) {
            holder.img_then_item.setBackgroundResource(R.drawable.ic_img_timetask_story);
        } else if (id.equals(TimeTaskConstent.IFTTT_OUTPUT_TTS)) {
            holder.img_then_item.setBackgroundResource(R.drawable.ic_img_timetask_speech);
        } else if (id.equals("12")) {
            holder.img_then_item.setBackgroundResource(R.drawable.ic_img_timetask_music);
        } else if (id.equals("13")) {
            holder.img_then_item.setBackgroundResource(R.drawable.ic_img_timetask_speech);
        }

        // Icon and title are chosen separately. For example, id "13" gets the speech icon but
        // falls through getTitle to the change_modul title.
        holder.tv_then_title.setText(getTitle(thenModel.get(position).getId()));
        // A null action writes an empty string, so a recycled row does not keep the previous
        // item's text.
        if (thenModel.get(position).getAction() != null) {
            holder.tv_then_item.setText(thenModel.get(position).getAction());
        } else {
            holder.tv_then_item.setText("");
        }
        return convertView;
    }

    /**
     * Checks run in the order "10", IFTTT_OUTPUT_TTS, "12". Every other id, including unknown
     * ones, yields change_modul.
     */
    private String getTitle(String id) {
        if (id.equals("10")) {
            return mContext.getResources().getString(R.string.play_story);
        } else if (id.equals(TimeTaskConstent.IFTTT_OUTPUT_TTS)) {
            return mContext.getResources().getString(R.string.play_tts);
        } else if (id.equals("12")) {
            return mContext.getResources().getString(R.string.play_music);
        } else {
            return mContext.getResources().getString(R.string.change_modul);
        }
    }

    /**
     * 更新UI
     */
    @Override
    public void updateUI() {
        // Only redraws from the current list, for use after changes made through getThenModel or
        // setThenModel.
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
        // Appends to the existing rows, and a null dataList is ignored. The cast is unchecked, so
        // elements of another type only fail when getView reads them.
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                if (dataList != null) {
                    thenModel.addAll((List<ThenActionModel>) dataList);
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
        // dataList is read only when the runnable runs, so changes the caller makes to it before
        // then are included. A null dataList keeps the current rows.
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                if (dataList != null) {
                    // Clears before copying, so passing the list from getThenModel would leave the
                    // adapter empty.
                    thenModel.clear();
                    thenModel.addAll((List<ThenActionModel>) dataList);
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
        // Empties the shared list in place, so a list obtained from getThenModel or passed to
        // setThenModel is emptied too.
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                thenModel.clear();
                notifyDataSetChanged();
            }
        });
    }
}
