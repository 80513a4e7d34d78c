/*
 * Builds its own children in code: an EditText weighted to take the leftover width, and a Button
 * beside it. Three listeners feed one optional SearchViewListener. The TextWatcher reports every
 * change, and both the button and the keyboard action go through notifyStartSearching. With no
 * listener set, nothing is reported.
 */
package com.evrino.robot.listen.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.R;

/**
 * A search bar: a one-line text field and a search button. Each edit reports the text to
 * onRefreshAutoComplete; the button or the keyboard's search key reports it to onSearch. setText
 * fills the field without the cursor jumping back to the start.
 */
public class SearchView extends LinearLayout {
	private EditText etInput;
	private SearchViewListener mListener;

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		etInput = new EditText(context);
		etInput.setSingleLine();
		etInput.setHint(R.string.search_view_action);
		// Makes the keyboard offer a search key, which onEditorAction below recognises.
		etInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		addView(etInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button btnSearch = new Button(context);
		btnSearch.setText(R.string.search_view_action);
		addView(btnSearch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyStartSearching();
			}
		});
		etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					notifyStartSearching();
					// Returning true consumes the search action; other actions return false and
					// keep their default handling.
					return true;
				}
				return false;
			}
		});
		etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mListener != null) {
					// This also runs for setText, so filling the field from code reports the text
					// as well.
					mListener.onRefreshAutoComplete(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void notifyStartSearching() {
		if (mListener != null) {
			// The text is passed as typed, possibly empty, with no trimming.
			mListener.onSearch(etInput.getText().toString());
		}
	}

	public void setSearchViewListener(SearchViewListener listener) {
		mListener = listener;
	}

	public void setText(String text) {
		etInput.setText(text);
		// Moves the cursor to the end: after setText("abc") it sits at index 3.
		etInput.setSelection(etInput.getText().length());
	}

	public interface SearchViewListener {
		void onRefreshAutoComplete(String text);

		void onSearch(String text);
	}
}
