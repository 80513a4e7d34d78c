/*
 * Makes a TextView act as a drop-down: a ListPopupWindow anchored to the view lists the strings of
 * dataset, and both its item handler and the view's click handler read that same field, so
 * attachDataSource must run before a tap can open anything.
 */
package com.evrino.robot.spell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the chosen grade; a tap drops down the list given to attachDataSource. Picking an entry
 * shows it and hands it to the GradeChangeListener. The first entry is shown at the start.
 */
public class NiceSpinner extends TextView {
	/**
	 * Starts empty, so taps do nothing until attachDataSource replaces it.
	 */
	private ArrayList<String> dataset = new ArrayList<String>();
	private ListPopupWindow popupWindow;
	private GradeChangeListener gradeChangeListener;

	public NiceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		popupWindow = new ListPopupWindow(context);
		popupWindow.setAnchorView(this);
		popupWindow.setModal(true);
		popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup closes first, before the shown text and the listener change.
				popupWindow.dismiss();
				String grade = dataset.get(position);
				setText(grade);
				if (gradeChangeListener != null) {
					gradeChangeListener.onGradeChange(grade);
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!dataset.isEmpty()) {
					popupWindow.show();
				}
			}
		});
	}

	public void attachDataSource(ArrayList<String> dataset) {
		// Keeps the caller's list itself, so positions from the popup index into that list.
		this.dataset = dataset;
		popupWindow.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, dataset));
		// Sets the first entry without calling the listener.
		setText(dataset.isEmpty() ? "" : dataset.get(0));
	}

	public void setGradeChangeListener(GradeChangeListener gradeChangeListener) {
		this.gradeChangeListener = gradeChangeListener;
	}

	public interface GradeChangeListener {
		void onGradeChange(String grade);
	}
}
