/*
 * Backs a ListView of SpellWord rows, each showing English, Chinese and a checkbox from the
 * item_word layout. Checkbox state lives in isCheckMap, keyed by row position. getView reads that
 * map, and getCheckMap hands out the live map so callers can edit it and redraw. The
 * AdapterInterface methods post their list changes and notifyDataSetChanged through ThreadUtils
 * with this adapter's Handler. Only setDataAndUpdateUI rebuilds the map, marking every new row
 * checked.
 */
package com.evrino.robot.spell.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.spell.modul.SpellWord;
import com.evrino.robot.listen.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpellWordAdapter extends BaseAdapter implements AdapterInterface {
	///////////////////////
	// 定义成员变量
	///////////////////////
	List<SpellWord> words = new ArrayList<>();
	/**
	 * Keys are row positions, not words. Entries are dropped when the list is replaced.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<>();
	private Handler handler = new Handler();
	private LayoutInflater layoutInflater;
	private Context mContext;

	///////////////////////
	// 内部类
	///////////////////////
	private class ViewHolder {
		public ViewGroup content;
		public TextView english;
		public TextView chinese;
		public CheckBox cbCheck;
	}

	/////////////////////////
	// Getting && Setting
	/////////////////////////
	public void configCheckMap(boolean isUse) {
		// Writes isUse for positions 0 to size-1 only; keys beyond the current size are left as
		// they are.
		for(int i = 0 ; i <words.size();i++) {
			isCheckMap.put(i, isUse);
		}
	}

	public Map<Integer, Boolean> getCheckMap() {
		// Returns the map itself, so edits made by callers show on the next getView.
		return isCheckMap;
	}

	public List<SpellWord> getWords() {
		return words;
	}

	public void setWords(List<SpellWord> words) {
		this.words = words;
	}

	///////////////////////
	// 构造函数
	///////////////////////
	public SpellWordAdapter(Context context) {
		super();
		layoutInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		return words == null ? 0 : words.size();
	}

	@Override
	public Object getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_word, parent, false);
			holder = new ViewHolder();
			holder.content = (ViewGroup) convertView;
			holder.cbCheck = (CheckBox)convertView.findViewById(R.id.cbCheckBox2);
			holder.english = (TextView) convertView.findViewById(R.id.t_word_english2);
			holder.chinese = (TextView) convertView.findViewById(R.id.t_word_chinese2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String english = words.get(position).getEnglish();
		String chinese = words.get(position).getChinese();

		holder.english.setText(english);
		holder.chinese.setText(chinese);
		// 未配置选中状态的位置按未选中处理
		Boolean checked = isCheckMap.get(position);
		holder.cbCheck.setChecked(checked != null && checked);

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
				if (dataList != null) {
					// Appended rows get no map entries. After setting 3 words and adding 2,
					// positions 3 and 4 draw unchecked while 0 to 2 stay checked.
					words.addAll((List<SpellWord>) dataList);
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
					words.clear();
					words.addAll((List<SpellWord>) dataList);
					// Clearing before configCheckMap drops keys left from a longer previous list;
					// configCheckMap(true) then marks each new position checked.
					isCheckMap.clear();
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
				// The check map is not cleared here, so if words are added later, positions 0
				// onward show whatever values the map already held for them.
				words.clear();
				notifyDataSetChanged();
			}
		});
	}
}
