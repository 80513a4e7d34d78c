/*
 * Shows a list of tracks, each row with its title, its size in megabytes and a check box whose
 * ticked state comes from a map keyed by row position. The list and the map change only through
 * the methods here, and the four update methods post their work through ThreadUtils with this
 * adapter's Handler before calling notifyDataSetChanged. configCheckMap, setDataAndUpdateUI and
 * addDataAndUpdateUI keep the map as long as the list. clearDataAndUpdateUI empties the list but
 * keeps the map, whose old entries then affect the next add.
 */
package com.evrino.robot.listen.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.spell.adapter.AdapterInterface;
import com.evrino.robot.listen.util.ThreadUtils;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XimalayaBatchTrackAdapter extends BaseAdapter implements AdapterInterface
{
    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
     * adapter must be built on a thread that has one.
     */
    private Handler handler = new Handler();

    List<Track> tracks = new ArrayList<Track>();
    /**
     * Ticks are keyed by row index, not by track, so a tick stays with its position if the list is
     * reordered or shortened.
     */
    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    public XimalayaBatchTrackAdapter(Context context, List<Track> tracks)
    {
        layoutInflater = LayoutInflater.from(context);
        mContext = context;

        // The caller's list is held, not copied, so later adds and clears in the update methods
        // change that same list.
        this.tracks = tracks;
    }

    /**
     * Replaces the map with one entry per current track, all set to the given value. getView
     * unboxes the entry for every shown position; rows added later get theirs from
     * addDataAndUpdateUI.
     */
    public void configCheckMap(boolean bool) {
        isCheckMap = new HashMap<Integer, Boolean>();
        for (int i = 0; i < tracks.size(); i++) {
            isCheckMap.put(i, bool);
        }
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public Map<Integer, Boolean> getCheckMap() {
        return isCheckMap;
    }

    public int getCount() {
        // A null list reports no rows, so the list view asks for no positions and getItem and
        // getView are not reached.
        return (tracks == null) ? 0 : tracks.size();
    }

    public Object getItem(int position) {
        return tracks.get(position);
    }

    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever rows are inserted ahead of a row.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself; the parent is passed
            // only so the layout params are resolved.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_ximalaya_batch_track, parent, false);
            holder = new ViewHolder();
            holder.content = (ViewGroup) convertView;
            holder.tv_track_name = (TextView) convertView
                    .findViewById(R.id.tv_track_name);
            holder.tv_track_size = (TextView) convertView
                    .findViewById(R.id.tv_track_size);
            holder.cbCheckBox = (CheckBox) convertView
                    .findViewById(R.id.cbCheckBox);

            // The holder rides on the view's tag, so a recycled row reuses its looked-up children
            // instead of searching again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The format uses the default locale and keeps at most two decimals.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);

        holder.tv_track_name.setText(tracks.get(position).getTrackTitle());
        // A download size of 1572864 bytes gives 1572864/1024/1024 = 1.5, shown as "1.5M" in an
        // English locale; 1048576 bytes gives "1M".
        holder.tv_track_size.setText(nf.format(tracks.get(position).getDownloadSize()/1024.0/1024.0)+"M");
        holder.cbCheckBox.setChecked(isCheckMap.get(position));
        return convertView;
    }

    private class ViewHolder {
        public ViewGroup content;
        public TextView tv_track_name;
        public TextView tv_track_size;
        public CheckBox cbCheckBox;
    }

    @Override
    public void updateUI() {
        // Only redraws; neither the list nor the check map is touched.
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
                if(dataList != null)
                {
                    tracks.addAll((List<Track>)dataList);
                    // The added rows get their entries, ticked as after a load.
                    for (int i = isCheckMap.size(); i < tracks.size(); i++) {
                        // With 10 map entries and 15 tracks after addAll, keys 10 to 14 are set
                        // true. After a clear the map keeps its old size, so adding 4 tracks to a
                        // map of 10 adds no keys and rows 0 to 3 keep their earlier ticks.
                        isCheckMap.put(i, true);
                    }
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
                if(dataList != null)
                {
                    // The held list is changed in place, so whoever passed it in sees the change.
                    // Given the list it already holds, it keeps it as it is.
                    if (tracks != dataList) {
                        tracks.clear();
                        tracks.addAll((List<Track>)dataList);
                    }
                    // Every row, old or new, starts ticked after a set.
                    configCheckMap(true);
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
                // The check map is not reset here, so its entries outlive the rows they belonged
                // to.
                tracks.clear();
                notifyDataSetChanged();
            }
        });
    }
}
