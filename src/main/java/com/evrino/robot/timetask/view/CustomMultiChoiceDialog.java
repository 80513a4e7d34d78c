/*
 * Builds a checklist dialog from the custom_dialog layout: create inflates it, hides the message
 * view and wires the list, the select-all box and both buttons to the Builder's checkedItems
 * array, which is the one record of what is ticked; list clicks and the select-all box write it
 * and keep each other in step.
 */
package com.evrino.robot.timetask.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.expand.CustomDialog;

/**
 * A dialog with a title, a list of items to tick and up to two buttons. The Builder ticks a copy
 * of the array it is given, so getCheckedItems holds the user's choice and a cancelled dialog
 * leaves the caller's array as it was. The positive button runs its listener, which reads
 * getCheckedItems, and then closes the dialog.
 */
public class CustomMultiChoiceDialog extends Dialog {

	public CustomMultiChoiceDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String[] items;
		/**
		 * Same length as items and owned by the Builder; list clicks and select-all write it,
		 * getCheckedItems hands it out.
		 */
		private boolean[] checkedItems;
		private DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener;
		private boolean showSelectAll;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * checked may be shorter than items; the rest start unticked. showSelectAll adds a
		 * "select all" box above the list.
		 */
		public Builder setMultiChoiceItems(String[] items, boolean[] checked,
				DialogInterface.OnMultiChoiceClickListener listener, boolean showSelectAll) {
			this.items = items;
			// items must not be null. Example: three items with checked {true} give {true, false,
			// false}; extra entries in a longer checked array are ignored, and a null checked
			// leaves all unticked.
			this.checkedItems = new boolean[items.length];
			for (int i = 0; checked != null && i < checked.length && i < items.length; i++) {
				checkedItems[i] = checked[i];
			}
			this.multiChoiceClickListener = listener;
			this.showSelectAll = showSelectAll;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Returns the live array, not a copy, so it reflects later ticks; it is null until
		 * setMultiChoiceItems has run.
		 */
		public boolean[] getCheckedItems() {
			return checkedItems;
		}

		/**
		 * setMultiChoiceItems must be called first: items and checkedItems are read here without a
		 * null check.
		 */
		public CustomMultiChoiceDialog create() {
			final CustomMultiChoiceDialog dialog = new CustomMultiChoiceDialog(context, R.style.propmt_dialog_style);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			layout.findViewById(R.id.dialog_message).setVisibility(View.GONE);
			final ListView list = (ListView) layout.findViewById(R.id.dialog_list);
			final CheckBox selectAll = (CheckBox) layout.findViewById(R.id.dialog_select_all);
			list.setVisibility(View.VISIBLE);
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			list.setAdapter(new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_multiple_choice, items));
			// Copies the starting ticks into the list, whose own checked state starts empty.
			for (int i = 0; i < items.length; i++) {
				list.setItemChecked(i, checkedItems[i]);
			}
			selectAll.setVisibility(showSelectAll ? View.VISIBLE : View.GONE);
			// With no items allChecked returns true, so the box starts ticked.
			selectAll.setChecked(allChecked());
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// In multiple-choice mode the ListView has already flipped this row's checked
					// state when this runs, so the array just copies it.
					checkedItems[position] = list.isItemChecked(position);
					// Unticking any row clears the box; ticking the last unticked row sets it.
					selectAll.setChecked(allChecked());
					if (multiChoiceClickListener != null) {
						multiChoiceClickListener.onClick(dialog, position, checkedItems[position]);
					}
				}
			});
			selectAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The box has already toggled itself, so its new state is copied to every row;
					// multiChoiceClickListener is not told about these changes.
					for (int i = 0; i < items.length; i++) {
						checkedItems[i] = selectAll.isChecked();
						list.setItemChecked(i, checkedItems[i]);
					}
				}
			});
			CustomDialog.setButton(dialog, (Button) layout.findViewById(R.id.dialog_negative),
					negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			CustomDialog.setButton(dialog, (Button) layout.findViewById(R.id.dialog_positive),
					positiveButtonText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							// The caller's listener runs before dismiss so it can read
							// getCheckedItems; with no listener the button still closes the
							// dialog.
							if (positiveButtonClickListener != null) {
								positiveButtonClickListener.onClick(d, which);
							}
							d.dismiss();
						}
					}, DialogInterface.BUTTON_POSITIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private boolean allChecked() {
			for (boolean b : checkedItems) {
				if (!b) {
					return false;
				}
			}
			return true;
		}
	}
}
