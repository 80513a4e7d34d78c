/*
 * Lists Track items from the Ximalaya open SDK, each showing a cover, title, play count, formatted
 * duration, and download and favourite buttons. Covers load through FinalBitmap. A row's favourite
 * icon turns green when any entry of faveriteTracks has an id equal to the track's data id as a
 * string. Button clicks reach the TrackCallback through onClick, with the row position in the
 * view's tag. The AdapterInterface methods wrap each change to trackList and its
 * notifyDataSetChanged in a Runnable handed to ThreadUtils.runOnUIThread with the adapter's
 * Handler.
 */
package com.evrino.robot.listen.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.interfaces.AdapterInterface;
import com.evrino.robot.listen.modul.FaveriteTrack;
import com.evrino.robot.listen.util.ThreadUtils;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class XimalayTrackAdapter extends BaseAdapter implements AdapterInterface, OnClickListener {
    private Context mContext;
    private List<Track> trackList;
    private FinalBitmap mFinalBitmap;
    private TrackCallback trackCallback;
    /**
     * This is only read in getView. After replacing it through the setter, the icons change on the
     * next rebind, for example after updateUI.
     */
    List<FaveriteTrack> faveriteTracks = new ArrayList<FaveriteTrack>();
    private Handler handler = new Handler();

    public XimalayTrackAdapter(Context context, List<Track> list, TrackCallback trackCallback) {
        this.mContext = context;
        this.trackList = list;
        this.trackCallback = trackCallback;
        // The launcher icon serves both as the placeholder while a cover loads and as the image
        // when loading fails.
        mFinalBitmap = FinalBitmap.create(context);
        mFinalBitmap.configLoadfailImage(R.drawable.ic_launcher);
        mFinalBitmap.configLoadingImage(R.drawable.ic_launcher);
    }

    public List<FaveriteTrack> getFaveriteTracks() {
        return faveriteTracks;
    }

    public void setFaveriteTracks(List<FaveriteTrack> faveriteTracks) {
        this.faveriteTracks = faveriteTracks;
    }

    public List<Track> getTrackList() {
        return trackList;
    }

    public void setTrackList(List<Track> trackList) {
        this.trackList = trackList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView and getItem are not reached.
        return trackList == null ? 0 : trackList.size();
    }

    @Override
    public Object getItem(int position) {
        return trackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ximalaya_tracks, parent, false);
            holder = new ViewHolder();
            holder.content = (ViewGroup) convertView;
            holder.cover = (ImageView) convertView.findViewById(R.id.imageview);
            holder.download = (ImageView) convertView.findViewById(R.id.download);
            holder.faverite = (ImageView) convertView.findViewById(R.id.faverite);
            holder.title = (TextView) convertView.findViewById(R.id.trackname);
            holder.playcount = (TextView) convertView.findViewById(R.id.playcount);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Track track = trackList.get(position);
        // The duration is formatted by duration2time below, for example 3725 becomes "01:02:05".
        holder.duration.setText(duration2time(track.getDuration()));
        holder.title.setText(track.getTrackTitle());
        holder.download.setOnClickListener(this);
        // The position tag is what the callback uses to find the track. It is set on every bind
        // because recycled buttons change rows.
        holder.download.setTag(position);

        holder.faverite.setOnClickListener(this);
        holder.faverite.setTag(position);
        // The icon is reset to grey before the search, because a recycled row may still be green
        // from its last track.
        holder.faverite.setImageResource(R.drawable.ic_img_faverite_grey);
        for (int i = 0; i < faveriteTracks.size(); i++) {
            // A track with data id 12345 matches a favourite whose id is "12345". Each favourite
            // id must be non-null, since equals is called on it.
            if(faveriteTracks.get(i).getTrackid().equals(trackList.get(position).getDataId()+"")){
                holder.faverite.setImageResource(R.drawable.ic_img_faverite_green);
            }
        }

        // The cover is requested again on every bind. The loading image shows in the slot until
        // the new cover arrives.
        mFinalBitmap.display(holder.cover, track.getCoverUrlMiddle());
        holder.playcount.setText(track.getPlayCount() + "");
        return convertView;
    }

    public class ViewHolder {
        public ViewGroup content;
        public ImageView cover;
        public ImageView download;
        public ImageView faverite;
        public TextView title;
        public TextView playcount;
        public TextView duration;
    }

    /**
     * The value is split as seconds. For example, 0 or less gives "00:00", and 75 gives "01:15".
     */
    public String duration2time(int i) {
        String retStr = "00:00";
        if (i <= 0) {
            retStr = "00:00";
        } else {
            int minute = i / 60;
            if (minute < 60) {
                int second = i % 60;
                retStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                int hour = minute / 60;
                // Above 99 hours, which means 360000 or more, the text is capped at "99:59:59".
                if (hour > 99) {
                    retStr = "99:59:59";
                } else {
                    minute = minute % 60;
                    // The seconds are what is left after whole hours and minutes. For 3725: hour
                    // 1, minute 62 % 60 = 2, second 3725 − 3600 − 120 = 5.
                    int second = i - hour * 3600 - minute * 60;
                    retStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
                }
            }
        }
        return retStr;
    }

    /**
     * Pads 0 to 9 to two digits: 5 gives "05" and 42 gives "42". Other values are printed as they
     * are.
     */
    public String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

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
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (trackList != null) {
                    // This appends to the list object the adapter holds, which is the same one
                    // passed to the constructor or setter.
                    trackList.addAll((Collection<Track>) dataList);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setDataAndUpdateUI(final List<?> dataList) {
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // Nothing happens while the list is null. The current list is emptied before the
                // new one replaces it, so anyone still holding the old list sees it empty; the
                // list the adapter already holds is kept as it is.
                if (trackList != null) {
                    if (trackList != dataList)
                        trackList.clear();
                    trackList = (List<Track>) dataList;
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
                if (trackList != null) {
                    // This empties the held list object, so any other holder of that list sees it
                    // empty.
                    trackList.clear();
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The view id chooses the callback, and unknown ids do nothing. trackCallback must be
        // non-null by the time a button is clicked.
        switch (v.getId()) {
            case R.id.faverite:
                trackCallback.trackFaverite(v);
                break;
            case R.id.download:
                trackCallback.trackDownload(v);
                break;
            default:
                break;
        }
    }

    public interface TrackCallback {
        void trackFaverite(View v);

        void trackDownload(View v);
    }

}
