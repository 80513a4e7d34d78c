/*
 * Lists speech history entries, each row showing an entry's text and date, and forwards long
 * presses on the text to a callback supplied by the owner. The backing list can be swapped through
 * setList or through the AdapterInterface methods. Those methods run their change and
 * notifyDataSetChanged together in a Runnable posted through ThreadUtils with a Handler made at
 * construction. getCount tolerates a null list and then reports zero rows.
 */
package com.evrino.robot.speak.adapter;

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
import com.evrino.robot.speak.modul.SpeachMD;

import java.util.Collection;
import java.util.List;

public class SpeachListAdapter extends BaseAdapter implements AdapterInterface {

    private List<SpeachMD> list;

    public List<SpeachMD> getList() {
        return list;
    }

    public void setList(List<SpeachMD> speachlist) {
        // Replaces the reference without notifying, so the list view only redraws after updateUI
        // or another refresh.
        this.list = speachlist;
    }

    /**
     * Receives the long-pressed text view. It must be non-null, because every long press calls it.
     */
    private LongClickCallback longClickCallback;

    public SpeachListAdapter(Context mContext,
                             List<SpeachMD> speachlist,
                             LongClickCallback longClickCallback) {
        this.mContext = mContext;
        this.list = speachlist;
        this.longClickCallback = longClickCallback;
    }

    @Override
    public int getCount() {
        // The null check lets the adapter start or be reset with no list. getItem and getView are
        // only reached for positions below this count.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private Context mContext;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated and its views cached in a tag only once per new view. The root
            // is kept as content because the layout root is a ViewGroup.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_speak_history, parent, false);
            holder = new ViewHolder();
            holder.content = (ViewGroup) convertView;
            holder.tv_chatcontent = (TextView) convertView
                    .findViewById(R.id.tv_chatcontent);
            holder.tv_sendtime = (TextView) convertView
                    .findViewById(R.id.tv_sendtime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SpeachMD entity = list.get(position);
        holder.tv_chatcontent.setText(entity.getText());
        // Storing the position as the view's tag lets the callback find the pressed entry via
        // v.getTag(). This matters because the same view is reused for other positions, so the tag
        // is rewritten on every bind.
        holder.tv_chatcontent.setTag(Integer.valueOf(position));
        holder.tv_chatcontent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickCallback.longClick(v);
                // Returning true consumes the long press, so no normal click is performed
                // afterwards.
                return true;
            }
        });
        holder.tv_sendtime.setText(entity.getDate());

        return convertView;
    }

    public class ViewHolder {
        public TextView tv_sendtime;
        public TextView tv_chatcontent;
        public ViewGroup content;
    }

    public interface LongClickCallback {
        public void longClick(View v);
    }

    /**
     * Created with the constructing thread's Looper, so the adapter must be built on a thread that
     * has one.
     */
    private Handler handler = new Handler();
    @Override
    public void updateUI() {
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
                // Only appends when a list already exists. The incoming items are assumed to be
                // SpeachMD.
                if (list != null) {
                    list.addAll((Collection<? extends SpeachMD>) dataList);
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
                if (list != null) {
                    // The old list is emptied before the field is pointed at the passed list.
                    // Afterwards the adapter shares the caller's list object, and a null argument
                    // leaves zero rows.
                    list.clear();
                }
                list = (List<SpeachMD>) dataList;
                notifyDataSetChanged();
            }
        });
    }
    @Override
    public void clearDataAndUpdateUI() {
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                // With no list there is nothing to clear, so no refresh is posted either.
                if (list != null) {
                    list.clear();
                    notifyDataSetChanged();
                }
            }
        });
    }
}
