/*
 * The layout is inflated in onCreateView, the text view is found in onActivityCreated, and each
 * onResume reads the latest history row and formats the score line. The text therefore tracks any
 * book chosen while the page was away.
 */
package com.evrino.robot.spell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.database.WordsHelper;
import com.evrino.robot.spell.modul.SpellHistory;
import com.evrino.robot.spell.util.Constant;

/**
 * The study score: the textbook chosen last (tbl_history), or the Constant defaults that SpellUnitFragment
 * uses when none has been chosen.
 */
public class SpellScoreFragment extends Fragment {
	private View view;
	private TextView tv_score_book;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.spell_score_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_score_book = (TextView) view.findViewById(R.id.tv_score_book);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A helper is opened and closed on every resume, and it is closed before the text is set.
		WordsHelper wordsHelper = new WordsHelper(getContext());
		SpellHistory history = wordsHelper.getLastHistory();
		wordsHelper.Close();
		if (history != null) {
			// Version, title, book and grade fill the spell_score_book placeholders in that order;
			// the fallback below fills them the same way.
			tv_score_book.setText(getString(R.string.spell_score_book, history.getVersion(),
					history.getTitle(), history.getBook(), history.getGrade()));
		} else {
			tv_score_book.setText(getString(R.string.spell_score_book, Constant.VERSION,
					Constant.TITLE, Constant.BOOK, Constant.GRADE));
		}
	}
}
