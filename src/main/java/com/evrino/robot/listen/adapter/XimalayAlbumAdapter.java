/*
 * Binds Ximalaya albums to list rows: getView reads the held list by position each time a row is
 * drawn. The list is kept by reference, not copied, and getAlbumList returns that same object. The
 * four AdapterInterface methods change nothing at once. Each posts a Runnable to the handler, so
 * the edit and its refresh run later on the handler's thread, in the order the calls were made.
 */
package com.evrino.robot.listen.adapter;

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
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.Collection;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Shows Ximalaya albums with cover, title and track count. Data changes are posted through the
 * handler.
 */
public class XimalayAlbumAdapter extends BaseAdapter implements AdapterInterface {
	private Context mContext;
	private List<Album> albumList;
	private FinalBitmap mFinalBitmap;
	/**
	 * Built without a Looper argument, so it posts to the thread that created the adapter.
	 */
	private Handler handler = new Handler();

	public XimalayAlbumAdapter(Context context, List<Album> list) {
		this.mContext = context;
		this.albumList = list;
		mFinalBitmap = FinalBitmap.create(context);
	}

	public List<Album> getAlbumList() {
		return albumList;
	}

	@Override
	public int getCount() {
		return albumList == null ? 0 : albumList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so the view lookups run only
		// once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ximalaya_album, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.img_album_cover);
			holder.title = (TextView) convertView.findViewById(R.id.tv_album_title);
			holder.counts = (TextView) convertView.findViewById(R.id.tv_album_counts);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Album album = albumList.get(position);
		holder.title.setText(album.getAlbumTitle());
		// An album with 12 tracks shows 共12集.
		holder.counts.setText("共" + album.getIncludeTrackCount() + "集");
		mFinalBitmap.display(holder.cover, album.getCoverUrlLarge());
		return convertView;
	}

	public class ViewHolder {
		public ImageView cover;
		public TextView title;
		public TextView counts;
	}

	@Override
	public void updateUI() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void addDataAndUpdateUI(final List<?> dataList) {
		handler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// With a null list the added items are dropped and no refresh happens. The items
				// must be Album objects, since the unchecked cast is only tested when getView
				// reads them.
				if (albumList != null) {
					albumList.addAll((Collection<Album>) dataList);
					notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void setDataAndUpdateUI(final List<?> dataList) {
		handler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// Keeps the caller's list itself, so later adds and clears also change that list.
				albumList = (List<Album>) dataList;
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void clearDataAndUpdateUI() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (albumList != null) {
					albumList.clear();
					notifyDataSetChanged();
				}
			}
		});
	}
}
