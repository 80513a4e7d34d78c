/*
 * Shows custom question-and-answer pairs in a list. getView binds each CustomQUES entry's input
 * and output text into a recycled row. The AdapterInterface methods change the backing list and
 * refresh the list view. Each data change is posted through ThreadUtils with a Handler created
 * when the adapter is built, so the change and its notifyDataSetChanged run together in one
 * Runnable. The list passed to the constructor is kept by reference, so the caller and the adapter
 * share the same object.
 */
package com.evrino.robot.speak.adapter;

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
import com.evrino.robot.speak.modul.CustomQUES;

import java.util.Collection;
import java.util.List;

public class CustomSpeakListAdapter extends BaseAdapter implements AdapterInterface {
    private Context mContext;
    /**
     * Backing list, held by reference. getCount and getView read it, and the update methods clear
     * or extend it in place, so it must be mutable.
     */
    private List<CustomQUES> mDatas;
    private LayoutInflater mInflater;

    public CustomSpeakListAdapter(Context context, List<CustomQUES> datas) {
        super();
        this.mDatas = datas;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }
    @Override
    public int getCount() {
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
        ViewHolder holder = null;
        // Only a fresh row is inflated and has its view lookups cached in a ViewHolder tag; a
        // recycled convertView reuses the tag it already carries.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_speak_custom,parent, false);
            holder.tv_question=(TextView)convertView.findViewById(R.id.tv_question);
            holder.tv_answer=(TextView)convertView.findViewById(R.id.tv_answer);
            holder.img_adapter_answer=(ImageView)convertView.findViewById(R.id.img_adapter_answer);
            holder.img_adapter_question=(ImageView)convertView.findViewById(R.id.img_adapter_question);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CustomQUES custom = mDatas.get(position);
        holder.tv_question.setText(custom.getInput());
        holder.tv_answer.setText(custom.getOutput());
        // For a locale whose country code is CN, the method only logs and leaves the item images
        // untouched. Any other country, such as US, gets the English question and answer icons.
        if (mContext.getResources().getConfiguration().locale.getCountry().equals("CN")){
            System.out.println("中文");
        }else {
            holder.img_adapter_question.setImageResource(R.drawable.ic_img_speak_question_en);
            holder.img_adapter_answer.setImageResource(R.drawable.ic_img_speak_answer_en);
        }

        return convertView;
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs the adapter, so the adapter
     * must be constructed on a thread that has one, normally the main thread.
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
                if (dataList != null) {
                    // The unchecked cast assumes the incoming list holds CustomQUES items. A null
                    // list is ignored and triggers no refresh.
                    mDatas.addAll((Collection<? extends CustomQUES>) dataList);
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
                    // Clearing before adding replaces the contents while keeping the same list
                    // object that the caller passed to the constructor.
                    mDatas.clear();
                    mDatas.addAll((Collection<? extends CustomQUES>) dataList);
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
                // Unlike the set and add paths, this needs no argument, so it always empties the
                // shared list and refreshes.
                mDatas.clear();
                notifyDataSetChanged();
            }
        });

    }

    class ViewHolder {
        TextView tv_question, tv_answer;
        ImageView img_adapter_answer, img_adapter_question;
    }
}
