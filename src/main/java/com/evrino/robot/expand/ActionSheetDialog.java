/*
 * builder() inflates the sheet layout and creates the Dialog, so it must run before any other
 * setter, which would otherwise reach null fields. Items are only collected by addSheetItem;
 * show() turns each collected item into a row and then shows the dialog.
 */
package com.evrino.robot.expand;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices at the bottom of the screen, full width, with a cancel row under them.
 * Call builder() first; the setters chain. Tapping an item closes the sheet and then calls its
 * listener with the item's index, counted from 0 in the order the items were added.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout lLayout_content;
	/**
	 * Rows are built from this list in show(), so an item's position here is the index its
	 * listener receives.
	 */
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.action_sheet, null);
		// Asks for the full screen width, so the sheet spans the screen even when its rows are
		// narrow.
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		txt_title = (TextView) view.findViewById(R.id.sheet_title);
		lLayout_content = (LinearLayout) view.findViewById(R.id.sheet_content);
		// Cancel only dismisses; no item listener runs.
		view.findViewById(R.id.sheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.propmt_dialog_style);
		dialog.setContentView(view);
		// Bottom gravity with a MATCH_PARENT width and a WRAP_CONTENT height pins the sheet to the
		// bottom edge at full width and only as tall as its rows.
		dialog.getWindow().setGravity(Gravity.LEFT | Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		// Makes the title visible whatever the layout gives it, so the title shows only once it is
		// set.
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		// Each row is 48 dp tall, converted to pixels; at a density of 2.0 that is 96 px.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				context.getResources().getDisplayMetrics());
		for (int i = 0; i < sheetItemList.size(); i++) {
			// A final copy of i for the click handler, so each row reports its own position: the
			// third added item reports 2.
			final int index = i;
			final SheetItem item = sheetItemList.get(i);
			TextView textView = new TextView(context);
			textView.setText(item.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			// The enum holds a hex colour string; Green gives "#1E9E57".
			textView.setTextColor(Color.parseColor(item.color.getName()));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is dismissed before the listener runs, so the listener works with
					// a sheet that is already closing.
					dialog.dismiss();
					// An item added with a null listener only closes the sheet.
					if (item.itemClickListener != null) {
						item.itemClickListener.onClick(index);
					}
				}
			});
			lLayout_content.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		/**
		 * Green is the only colour an item can take.
		 */
		Green("#1E9E57");

		private String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
