/*
 * The layout is inflated in onCreateView and its views are found in onActivityCreated. onResume
 * then reads the plan through WordsHelper and closes the helper. It turns each word into a two-key
 * map for a SimpleAdapter and sets the count. An empty plan shows a count of 0 and an empty list.
 */
package com.evrino.robot.spell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.database.WordsHelper;
import com.evrino.robot.spell.modul.SpellWord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The study progress: the words of the study plan (tbl_wordsplan), with their count.
 */
public class SpellSituationFragment extends Fragment {
	private View view;
	private TextView tv_situation_count;
	private ListView lv_situation_words;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.spell_situation_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_situation_count = (TextView) view.findViewById(R.id.tv_situation_count);
		lv_situation_words = (ListView) view.findViewById(R.id.lv_situation_words);
	}

	/**
	 * Reloaded on every resume, like ThreeFragment, so the page follows the plan.
	 */
	@Override
	public void onResume() {
		super.onResume();
		WordsHelper wordsHelper = new WordsHelper(getContext());
		// Read in full and closed right away, so no database handle stays open while the page is
		// shown.
		List<SpellWord> words = wordsHelper.getWordsPlan();
		wordsHelper.Close();

		List<Map<String, Object>> list_words = new ArrayList<Map<String, Object>>();
		for (SpellWord word : words) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The keys "english" and "chinese" must match the from-array below, which maps them to
			// text1 and text2.
			map.put("english", word.getEnglish());
			map.put("chinese", word.getChinese());
			list_words.add(map);
		}
		tv_situation_count.setText(getString(R.string.spell_situation_count, words.size()));
		// A new adapter is set on every resume and replaces the one before.
		lv_situation_words.setAdapter(new SimpleAdapter(getContext(), list_words, android.R.layout.simple_list_item_2,
				new String[]{"english", "chinese"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}
}
