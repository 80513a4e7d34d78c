/*
 * Lists AudioFloder files for upload, and each row shows a selection box, the name, the size, and
 * upload progress or result. Selection is kept apart from the data as a set of file paths taken
 * from getDir. getView reads the set, and getmSeletedMP3 hands it out so the owner can add or
 * remove paths. Upload state comes from each item's begin, complete and error flags and its
 * progress value. Nothing in the adapter refreshes the rows, so the owner calls
 * notifyDataSetChanged after changing items or the set.
 */
package com.evrino.robot.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.listen.modul.AudioFloder;
import com.evrino.robot.look.view.DownloadProcess;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyMusicUploadAdapter extends BaseAdapter {

    protected List<AudioFloder> mDatas ;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * This holds paths rather than positions, so a selection stays with its file when the list is
     * reordered or filtered. A path is either in the set or not, so duplicates cannot occur.
     */
    private Set<String> mSeletedMP3 = new HashSet<String>();

    public Set<String> getmSeletedMP3() {
        return mSeletedMP3;
    }

    public List<AudioFloder> getmDatas() {
        return mDatas;
    }

    public MyMusicUploadAdapter(Context context, List<AudioFloder> mMP3s) {
        mDatas = mMP3s;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public int getCount() {
        return mDatas.size();
    }

    @Override
    public AudioFloder getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            // With a null root, the layout's own root size attributes are not applied to the row.
            convertView = mInflater.inflate(R.layout.item_music_upload, null);
            viewHolder = new ViewHolder();
            viewHolder.content = (ViewGroup) convertView;

            viewHolder.checkedIv = (ImageButton) convertView.findViewById(R.id.listview_item_checked_iv);
            viewHolder.img_upload_complete = (ImageView) convertView.findViewById(R.id.img_upload_complete);
            viewHolder.ly_progress = (LinearLayout) convertView.findViewById(R.id.ly_progress);
            viewHolder.tv_process = (TextView) convertView.findViewById(R.id.tv_process);
            viewHolder.dp_process = (DownloadProcess) convertView.findViewById(R.id.dp_process);

            viewHolder.tv_name_mp3 = (TextView) convertView.findViewById(R.id.tv_name_mp3);
            viewHolder.tv_size_mp3 = (TextView) convertView.findViewById(R.id.tv_size_mp3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is reset to its idle state first, because a recycled row may still show
        // another file's check mark, progress or result icon.
        viewHolder.checkedIv.setImageResource(R.drawable.checkbox_default);
        viewHolder.tv_name_mp3.setText("");
        viewHolder.tv_size_mp3.setText("");
        viewHolder.tv_process.setVisibility(View.GONE);
        viewHolder.dp_process.setVisibility(View.GONE);
        viewHolder.img_upload_complete.setVisibility(View.GONE);

        viewHolder.tv_name_mp3.setText(mDatas.get(position).getName().toString());
        Long filesize = mDatas.get(position).getFilesize();
        String size ="";
        // Same rounding as elsewhere: 800 gives "800B", 2048 gives "2KB" and 3145728 gives "3MB".
        // Values are cut down, never rounded up.
        if(filesize<1024){
            size = filesize+"B";
        }else if (filesize >= 1024*1024) {
            size = filesize/1024/1024+"MB";
        }else{
            size = filesize/1024+"KB";
        }
        viewHolder.tv_size_mp3.setText(size);

        String filePath = mDatas.get(position).getDir();
        // Only the unchecked look was set above. A path found in the set switches the box to
        // checked.
        if (mSeletedMP3.contains(filePath))
            viewHolder.checkedIv.setImageResource(R.drawable.checkbox_checked);

        // While an upload runs, the progress value is shown both as text and in the
        // DownloadProcess bar.
        if (mDatas.get(position).isBeginUpload()) {
            viewHolder.img_upload_complete.setVisibility(View.GONE);
            viewHolder.tv_process.setVisibility(View.VISIBLE);
            viewHolder.dp_process.setVisibility(View.VISIBLE);
            viewHolder.tv_process.setText(mDatas.get(position).getUploadProgress()+"");
            viewHolder.dp_process.setProcess(mDatas.get(position).getUploadProgress());
        }

        // Completion hides the progress views shown by the step above and puts the success icon in
        // the result slot.
        if (mDatas.get(position).isUploadComplete()) {
            viewHolder.img_upload_complete.setImageResource(R.drawable.ic_img_success_green);
            viewHolder.tv_process.setVisibility(View.GONE);
            viewHolder.dp_process.setVisibility(View.GONE);
            viewHolder.img_upload_complete.setVisibility(View.VISIBLE);
        }

        // This check comes last, so an item flagged as both complete and failed shows the fail
        // icon.
        if(mDatas.get(position).isUploadError()){
            viewHolder.img_upload_complete.setImageResource(R.drawable.ic_img_fail_green);
            viewHolder.tv_process.setVisibility(View.GONE);
            viewHolder.dp_process.setVisibility(View.GONE);
            viewHolder.img_upload_complete.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        public ViewGroup content;
        ImageButton checkedIv;
        LinearLayout ly_progress;
        DownloadProcess dp_process;
        TextView tv_process;
        TextView tv_name_mp3;
        TextView tv_size_mp3;
        ImageView img_upload_complete;
    }
}
