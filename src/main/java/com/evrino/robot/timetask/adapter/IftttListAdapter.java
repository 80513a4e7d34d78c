/*
 * Backs one of the main task lists of IftttModel entries, each pairing an if-condition with a
 * then-action. The tag given to the constructor picks both the row layout (today, soon or past)
 * and how the condition is shown. Today rows drop the start of the name. Today and soon rows show
 * repeat days that getRepeatText builds from a comma-separated flag string, and past rows hide the
 * repeat line. iftttModels is the backing list shared by getView and the AdapterInterface methods,
 * which change it and call notifyDataSetChanged inside runnables passed to
 * ThreadUtils.runOnUIThread.
 */
package com.evrino.robot.timetask.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.interfaces.AdapterInterface;
import com.evrino.robot.listen.util.ThreadUtils;
import com.evrino.robot.timetask.TimeTaskList;
import com.evrino.robot.timetask.modul.IftttModel;
import com.evrino.robot.timetask.util.DaysOfWeek;
import com.evrino.robot.timetask.util.TimeTaskConstent;
import com.evrino.robot.timetask.view.SlideSwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页定时任务列列表适配器
 */
public class IftttListAdapter extends BaseAdapter implements AdapterInterface {
    /**
     * Handler() binds to the Looper of the constructing thread, so construction must happen on a
     * thread that has one.
     */
    private Handler handler = new Handler();
    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Starts empty rather than null, so the add and clear methods work before setIftttModels is
     * called.
     */
    List<IftttModel> iftttModels = new ArrayList<IftttModel>();
    /**
     * Set only in the constructor. Because every row of one adapter uses the same layout, a
     * recycled view always matches the layout getView expects.
     */
    private int tag;

    private class ViewHolder {
        public TextView tv_if_selected;
        public TextView tv_if_repeat;
        public TextView tv_then_selected;
        public SlideSwitchView btn_ifttt_switch;
        public ViewGroup content;
    }

    public IftttListAdapter(Context mContext, int tag) {
        layoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.tag = tag;
    }


    public List<IftttModel> getIftttModels() {
        return iftttModels;
    }

    /**
     * Keeps the caller's list by reference and does not redraw; call updateUI after it. A null
     * list gives zero rows in getCount.
     */
    public void setIftttModels(List<IftttModel> iftttModel) {
        this.iftttModels = iftttModel;
    }


    @Override
    public int getCount() {
        return iftttModels == null ? 0 : iftttModels.size();
    }

    @Override
    public Object getItem(int position) {
        return iftttModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Reads the first seven comma-separated entries as flags for days 0 to 6 and sets each day
     * whose entry equals "1". For example, "1,0,0,0,0,0,1" sets days 0 and 6. The string needs at
     * least seven entries, or the loop indexes past the array. A null string leaves the passed
     * DaysOfWeek as it was. The passed object is modified, then rendered through its
     * toString(Context, boolean).
     */
    public String getRepeatText(DaysOfWeek mNewDaysOfWeek, String reaptDay) {
        if (reaptDay != null) {
            String[] st = reaptDay.split(",");
            for (int i = 0; i < 7; i++) {
                if (st[i].equals("1")) {
                    mNewDaysOfWeek.set(i, true);
                }
            }
        }
        return mNewDaysOfWeek.toString(mContext, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The layout is chosen only when inflating. Recycled views are reused as they are, which
        // relies on tag never changing.
        if (convertView == null) {

            if (tag == TimeTaskList.TAG_TODAY) {
                convertView = (LayoutInflater.from(mContext)).inflate(R.layout.item_today_ifttlist, parent, false);
            } else if (tag == TimeTaskList.TAG_SOON) {
                convertView = (LayoutInflater.from(mContext)).inflate(R.layout.item_soon_ifttlist, parent, false);
            } else {
                convertView = (LayoutInflater.from(mContext)).inflate(R.layout.item_past_ifttlist, parent, false);
            }
            holder = new ViewHolder();
            holder.content = (ViewGroup) convertView;
            holder.tv_if_selected = (TextView) convertView.findViewById(R.id.tv_if_selected);
            holder.tv_if_repeat = (TextView) convertView.findViewById(R.id.tv_if_repeat);
            holder.tv_then_selected = (TextView) convertView.findViewById(R.id.tv_then_selected);
            holder.btn_ifttt_switch = (SlideSwitchView) convertView.findViewById(R.id.btn_ifttt_switch);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both getIfActionModel and getThenActionModel are used without null checks, so each entry
        // must carry both models.
        IftttModel iftttModel = iftttModels.get(position);

        if (tag == TimeTaskList.TAG_TODAY) {
            // Drops the first 11 characters of the name, so today rows need names at least that
            // long. A name of exactly 11 characters shows as empty.
            holder.tv_if_selected.setText(iftttModel.getIfActionModel().getName().substring(11));
            // A fresh DaysOfWeek per row keeps days set for one row from carrying into the next.
            DaysOfWeek mNewDaysOfWeek = new DaysOfWeek(0);
            holder.tv_if_repeat.setText(getRepeatText(mNewDaysOfWeek, iftttModel.getIfActionModel().getRepeatDate()));
        } else if (tag == TimeTaskList.TAG_SOON) {
            holder.tv_if_selected.setText(iftttModel.getIfActionModel().getName());
            DaysOfWeek mNewDaysOfWeek = new DaysOfWeek(0);
            holder.tv_if_repeat.setText(getRepeatText(mNewDaysOfWeek, iftttModel.getIfActionModel().getRepeatDate()));
        } else {
            holder.tv_if_selected.setText(iftttModel.getIfActionModel().getName());
            // Since one adapter uses one tag, rows hidden here are only ever reused for other past
            // rows.
            holder.tv_if_repeat.setVisibility(View.GONE);
        }
        // Every row's switch is set on; nothing from the model decides its state here.
        holder.btn_ifttt_switch.setChecked(true);
        // Only the TTS action writes the result line, as the tts_output label, a colon and the
        // action text; other actions leave it empty.
        if (iftttModel.getThenActionModel().getId().equals(TimeTaskConstent.IFTTT_OUTPUT_TTS)) {
            // For example, an action text "hi" shows as the tts_output label, then ":hi".
            holder.tv_then_selected.setText(mContext.getResources().getString(R.string.tts_output) + ":" + iftttModel.getThenActionModel().getAction());
        } else {
            holder.tv_then_selected.setText("");
        }
        return convertView;
    }

    /**
     * 更新UI
     */
    @Override
    public void updateUI() {
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                // Only redraws from the current list, for use after changes made through
                // getIftttModels or setIftttModels.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * update the data show in the list,for the updata UI forever at same view
     */
    @Override
    public void addDataAndUpdateUI(final List<?> dataList) {
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                if (dataList != null) {
                    // Appends, and a null dataList is ignored. The cast is unchecked, so elements
                    // of the wrong type only fail when getView reads them.
                    iftttModels.addAll((List<IftttModel>) dataList);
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
                // dataList is read when the runnable runs, and a null dataList keeps the current
                // rows.
                if (dataList != null) {
                    // Clears before copying, so passing the list from getIftttModels would leave
                    // the adapter empty.
                    iftttModels.clear();
                    iftttModels.addAll((List<IftttModel>) dataList);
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
                // Clears the shared list in place, so any reference obtained from getIftttModels
                // or passed to setIftttModels is emptied too.
                iftttModels.clear();
                notifyDataSetChanged();
            }
        });
    }
}
