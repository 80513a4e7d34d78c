/*
 * Builds one child view per adapter item and wraps them into rows. setAdapter registers a
 * DataSetObserver, so each notifyDataSetChanged throws away every tag and the selection, and
 * reloadData rebuilds them. onMeasure and onLayout run the same wrapping walk: the first sizes the
 * group and the second places the children, so the two must stay in step. The click handling on
 * each child reads tagCheckMode and selected at tap time, so the mode can change without a reload.
 */
package com.evrino.robot.listen.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out one tag per adapter item in rows, left to right, wrapping at the right edge, and
 * rebuilds them when the adapter's data changes. In check mode 0 a tap reports the tag to the
 * OnTagClickListener; in mode 1 a tap selects that one tag (or clears it when it was selected)
 * and reports the selection to the OnTagSelectListener.
 */
public class FlowTagLayout extends ViewGroup {
	/**
	 * Any other mode value takes the single-select path in the tag click handler.
	 */
	public static final int FLOW_TAG_CHECKED_NONE = 0;
	private int tagCheckMode = FLOW_TAG_CHECKED_NONE;
	private ListAdapter adapter;
	private OnTagClickListener onTagClickListener;
	private OnTagSelectListener onTagSelectListener;
	/**
	 * Index of the selected tag, or -1 for none.
	 */
	private int selected = -1;
	private int spacing;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reloadData();
		}
	};

	public FlowTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setTagCheckedMode(int tagMode) {
		this.tagCheckMode = tagMode;
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		this.onTagClickListener = onTagClickListener;
	}

	public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
		this.onTagSelectListener = onTagSelectListener;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// The adapter must not be null, since its observer is registered here.
		adapter.registerDataSetObserver(observer);
		reloadData();
	}

	private void reloadData() {
		removeAllViews();
		selected = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// No view is recycled: each reload asks the adapter for a fresh view per item.
			final View child = adapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tagCheckMode == FLOW_TAG_CHECKED_NONE) {
						if (onTagClickListener != null) {
							onTagClickListener.onItemClick(FlowTagLayout.this, child, position);
						}
						return;
					}
					// With tag 2 selected, tapping 2 gives -1 and tapping 4 gives 4.
					selected = selected == position ? -1 : position;
					List<Integer> selectedList = new ArrayList<Integer>();
					for (int j = 0; j < getChildCount(); j++) {
						getChildAt(j).setSelected(j == selected);
					}
					if (selected >= 0) {
						selectedList.add(selected);
					}
					if (onTagSelectListener != null) {
						onTagSelectListener.onItemSelect(FlowTagLayout.this, selectedList);
					}
				}
			});
			addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 check keeps the first tag of a row on that row even when it is wider than
			// maxWidth. With maxWidth 300, spacing 8 and widths 120, 120, 100, x goes to 128 and
			// then 256. Since 256 + 100 > 300, the third tag wraps to the next row.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + spacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// Width is always the spec's size. Height is the rows, plus the spacing between them, plus
		// padding.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxWidth) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + spacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}

	public interface OnTagClickListener {
		void onItemClick(FlowTagLayout parent, View view, int position);
	}

	public interface OnTagSelectListener {
		void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
	}
}
