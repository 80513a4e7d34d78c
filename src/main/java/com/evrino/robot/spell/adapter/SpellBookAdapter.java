/*
 * Feeds SpellBook records to a ListView, one row per entry of the books list, showing title, book,
 * version and grade from the item_book layout. getView inflates a row once and caches its four
 * text views in a ViewHolder stored as the view's tag, so recycled rows skip findViewById. Each
 * AdapterInterface method posts a Runnable through ThreadUtils with this adapter's Handler. That
 * Runnable both changes books and calls notifyDataSetChanged, so the count the list reads changes
 * together with the notification.
 */
package com.evrino.robot.spell.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.spell.modul.SpellBook;
import com.evrino.robot.listen.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

///////////////////////////////
// 单词本ListView 的Adapter
///////////////////////////////
public class SpellBookAdapter extends BaseAdapter implements AdapterInterface
{
	///////////////////////
	// 定义成员变量
	///////////////////////
    List<SpellBook> books = new ArrayList<>();
	/**
	 * Bound to the Looper of whichever thread constructs the adapter, since a no-argument Handler
	 * takes the current thread's Looper.
	 */
	private Handler handler = new Handler();
	private LayoutInflater layoutInflater;
	private Context mContext;

	///////////////////////
	// 内部类
	///////////////////////
	private class ViewHolder
	{
		public ViewGroup content;
		public TextView title;
		public TextView version;
		public TextView book;
		public TextView grade;
	}

	/////////////////////////
	// Getting && Setting
	/////////////////////////
    public List<SpellBook> getBooks() {
        return books;
    }

    public void setBooks(List<SpellBook> books) {
        this.books = books;
    }

    ///////////////////////
    // 构造函数
    ///////////////////////
	public SpellBookAdapter(Context context)
	{
		super();
		layoutInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount()
	{
		// A null list, possible after setBooks(null), counts as zero rows.
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position)
	{
		return books.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are plain positions, so they hold only until the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SpellBookAdapter.ViewHolder holder;
		// A null convertView means the ListView has no row to recycle, so a new one is inflated
		// and tagged with its holder; otherwise the holder is read back from the tag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_book, parent, false);
			holder = new SpellBookAdapter.ViewHolder();
			holder.content = (ViewGroup) convertView;
			holder.title = (TextView) convertView.findViewById(R.id.t_book_title);
			holder.version = (TextView) convertView.findViewById(R.id.t_book_version);
			holder.book = (TextView) convertView.findViewById(R.id.t_book_book);
			holder.grade = (TextView) convertView.findViewById(R.id.t_book_grade);
			convertView.setTag(holder);
		} else
		{
			holder = (SpellBookAdapter.ViewHolder) convertView.getTag();
		}

        String title = books.get(position).getTitle();
        String book = books.get(position).getBook();
		String version = books.get(position).getVersion();
		String grade = books.get(position).getGrade();

        holder.title.setText(title);
        holder.book.setText(book);
        holder.version.setText(version);
        holder.grade.setText(grade);

		return convertView;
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
			@Override
			public void run() {
				if(dataList != null) {
					books.addAll((List<SpellBook>)dataList);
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
				// A null list is ignored entirely, leaving the current rows in place and sending
				// no notification.
				if(dataList != null) {
					books.clear();
					books.addAll((List<SpellBook>)dataList);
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
				// Unlike the set and add paths, clearing needs no input and always notifies.
				books.clear();
				notifyDataSetChanged();
			}
		});
	}
}
