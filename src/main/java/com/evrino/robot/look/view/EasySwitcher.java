package com.evrino.robot.look.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.R;

import java.util.ArrayList;

/**
 * A small drop-down over the video: the top row shows the selected entry; tapping it opens the
 * list of entries under it (and calls onShowList) or closes it again. Tapping an entry selects
 * it, closes the list and calls onSelectItem. updateSelectItem only changes what is shown: the top
 * row's text and the entry drawn in the app colour.
 */
public class EasySwitcher extends LinearLayout {
	private TextView selectView;
	private LinearLayout listLayout;
	private ArrayList<String> items = new ArrayList<String>();
	private EasySwitcherCallbackImpl callback;

	public EasySwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(0x88000000);
		selectView = newRow(context);
		addView(selectView);
		listLayout = new LinearLayout(context);
		listLayout.setOrientation(VERTICAL);
		listLayout.setVisibility(View.GONE);
		addView(listLayout);
		selectView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listLayout.getVisibility() == View.VISIBLE) {
					closeSwitchList();
				} else {
					listLayout.setVisibility(View.VISIBLE);
					if (callback != null) {
						callback.onShowList();
					}
				}
			}
		});
	}

	private TextView newRow(Context context) {
		TextView row = new TextView(context);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setGravity(Gravity.CENTER);
		row.setTextColor(Color.WHITE);
		return row;
	}

	public void setEasySwitcherCallback(EasySwitcherCallbackImpl callback) {
		this.callback = callback;
	}

	/**
	 * Lists the entries; the first is shown as selected.
	 */
	public void initData(ArrayList<String> data) {
		items = data;
		listLayout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			final int position = i;
			TextView row = newRow(getContext());
			row.setText(data.get(i));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateSelectItem(position);
					closeSwitchList();
					if (callback != null) {
						callback.onSelectItem(position, items.get(position));
					}
				}
			});
			listLayout.addView(row);
		}
		updateSelectItem(0);
	}

	public void updateSelectItem(int position) {
		if (position >= 0 && position < items.size()) {
			selectView.setText(items.get(position));
			for (int i = 0; i < listLayout.getChildCount(); i++) {
				((TextView) listLayout.getChildAt(i)).setTextColor(i == position
						? getResources().getColor(R.color.title_blue) : Color.WHITE);
			}
		}
	}

	public void closeSwitchList() {
		listLayout.setVisibility(View.GONE);
	}

	public interface EasySwitcherCallbackImpl {
		void onShowList();

		void onSelectItem(int position, String name);
	}
}
