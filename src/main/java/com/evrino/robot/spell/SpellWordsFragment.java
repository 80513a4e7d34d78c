/*
 * Lists the words of one unit with a check state per row, and lets the user add the checked words
 * to a plan or step to the next unit. The grade, version, title, book and unit keys come from the
 * argument Bundle. initData loads the matching SpellWord rows through LocalWordsHelper into
 * SpellWordAdapter. The adapter's position-keyed check map is shared by the row click handler, the
 * select-all toggle, the add-plan count and addWordsPlan. Adding first counts the checked entries,
 * then asks for confirmation in an AlertDialog that shows the count, then writes each checked word
 * through WordsHelper.InsertWordsPlan. Next unit reloads the book's unit list and shows the entry
 * that follows the current one.
 */
package com.evrino.robot.spell;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.robot.R;
import com.evrino.robot.database.LocalWordsHelper;
import com.evrino.robot.database.WordsHelper;
import com.evrino.robot.spell.adapter.SpellWordAdapter;
import com.evrino.robot.spell.modul.SpellWord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpellWordsFragment extends Fragment implements
	View.OnClickListener {

	private TextView tv_addPlan;
	private TextView tv_nextUnit;
	private View view;
    /**
     * These fields identify the unit shown; getNextUnit replaces currentUnit when it advances.
     */
    private String    currentGrade;
    private String    currentVersion;
    private String    currentTitle;
    private String    currentBook;
    private String    currentUnit;


    // title
	private LinearLayout layout_left;
    private ImageView left_img;
    private TextView back_title;
    private TextView center_title;
    private TextView right_tv;

    // adapter
    private SpellWordAdapter wordAdapter;


    private TextView t_words_unit;
    private CheckBox       c_words_selector;
    private LinearLayout   layout_words_selector;
    private ListView l_book_words;


    public  SpellWordsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.spell_words_activity, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads the keys that SpellUnitFragment stores before it replaces itself with this
		// fragment.
		Bundle bundle = getArguments();
        currentGrade = bundle.getString("grade");
		currentVersion = bundle.getString("version");
		currentTitle = bundle.getString("title");
		currentBook = bundle.getString("book");
		currentUnit = bundle.getString("unit");
		// initView must create wordAdapter before initData fills it, and initEvent needs the views
		// from both init calls.
		initTitle();
		// 初始化控件
		initView();
		initData();
		initEvent();
	}

	private void initData() {
        LocalWordsHelper Helper = new LocalWordsHelper(getContext());
        List<SpellWord> words = Helper.getWords(currentGrade, currentVersion, currentTitle,
				currentBook, currentUnit);
        Helper.Close();
		// An empty result leaves the adapter and the unit label as they were, so the previous
		// words stay on screen.
		if (words.size() > 0) {
			wordAdapter.setDataAndUpdateUI(words);
			t_words_unit.setText(currentUnit);
		}
	}

	private void initEvent() {
		tv_addPlan.setOnClickListener(this);
		tv_nextUnit.setOnClickListener(this);
		layout_words_selector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select-all flips the checkbox and passes the same new state to configCheckMap
				// for every row, then redraws.
				if (c_words_selector.isChecked()) {
					c_words_selector.setChecked(false);
                    wordAdapter.configCheckMap(false);
                    wordAdapter.updateUI();
				} else {
					c_words_selector.setChecked(true);
                    wordAdapter.configCheckMap(true);
                    wordAdapter.updateUI();
				}
			}
		});
		layout_left.setOnClickListener(this);
        l_book_words.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Boolean isChecked = false;
                // A position with no entry yet is stored as false; an existing entry is inverted.
                if (wordAdapter.getCheckMap().get(position) == null) {
                    wordAdapter.getCheckMap().put(position, false);
                } else {
                    wordAdapter.getCheckMap().put(
                            position,
                            !wordAdapter.getCheckMap().get(position)
                    );
                }
                // Select-all is shown checked unless some key from 0 to size-1 is false; for
                // example, {0:true, 1:false, 2:true} unchecks it at key 1 and stops.
                c_words_selector.setChecked(true);
                for (int i = 0; i < wordAdapter.getCheckMap().size(); i++) {
                    isChecked = wordAdapter.getCheckMap().get(i);
                    if (!isChecked) {
                        c_words_selector.setChecked(false);
                        break;
                    }
                }
                wordAdapter.updateUI();
            }
        });
	}

	private void initView() {
		tv_addPlan = (TextView) view.findViewById(R.id.tv_addPlan);
		tv_nextUnit = (TextView) view.findViewById(R.id.tv_nextUnit);
		left_img = (ImageView) view.findViewById(R.id.left_img);
		l_book_words = (ListView) view.findViewById(R.id.l_book_words);
		
		t_words_unit = (TextView) view.findViewById(R.id.t_words_unit);
		c_words_selector = (CheckBox) view.findViewById(R.id.c_words_selector);
		layout_words_selector = (LinearLayout) view.findViewById(R.id.layout_words_selector);
		wordAdapter = new SpellWordAdapter(getContext());
		l_book_words.setAdapter(wordAdapter);
	}

	private void initTitle() {
		layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
		back_title = (TextView) view.findViewById(R.id.back_title);
		left_img = (ImageView) view.findViewById(R.id.left_img);
		center_title = (TextView) view.findViewById(R.id.center_title);
		
		left_img.setVisibility(View.VISIBLE);
		back_title.setVisibility(View.VISIBLE);
		back_title
				.setText(getResources().getString(R.string.Unit));
		center_title.setText(getResources().getString(R.string.Words));
	}

	private void addWordsPlan() {
		List<SpellWord> sendList = new ArrayList<>();
        Map<Integer, Boolean> map = wordAdapter.getCheckMap();
		// Walks every adapter position rather than only the map keys, skipping positions with no
		// entry or a false entry.
		int count = wordAdapter.getCount();
        WordsHelper wordsHelper = new WordsHelper(getContext());
		for (int i = 0; i < count; i++) {
			if (map.get(i) != null) {
				if (map.get(i)) {
					SpellWord word = (SpellWord) wordAdapter.getItem(i);
					sendList.add(word);
                    // Each checked word is inserted as its own plan row with all seven of its
                    // fields.
                    wordsHelper.InsertWordsPlan(word.getGrade(),
							word.getVersion(), word.getTitle(), word.getBook(),
                            word.getUnit(), word.getEnglish(), word.getChinese());
				}
			}
		}
        wordsHelper.Close();
		// The success toast is shown once, after all inserts and after the helper is closed.
		Toast.makeText(getContext(), getResources().getString(R.string.spell_addSuccess),
				Toast.LENGTH_SHORT).show();
	}

	private void getNextUnit() {
        LocalWordsHelper Helper = new LocalWordsHelper(getContext());
        // The unit list is fetched again for the same four book keys, so the order matches the one
        // SpellUnitFragment showed.
        List<String> Units = Helper.getUnits(currentGrade, currentVersion, currentTitle, currentBook);
        Helper.Close();

        String nextUnit = null;

		// Finds the entry after the current unit; for example, [U1, U2, U3] with U2 gives U3,
		// while U3 gives null, which shows the spell_noMore toast.
		for (int i = 0; i < Units.size(); i++) {
			if (Units.get(i).equals(currentUnit)) {
				if (i < Units.size() - 1) {
                    nextUnit = Units.get(i + 1);
                }
			}
		}
        if (nextUnit != null) {
			currentUnit = nextUnit;
			// Reloads the words for the new unit, then marks select-all as checked.
			initData();
			c_words_selector.setChecked(true);
		} else {
			Toast.makeText(getContext(), getResources().getString(R.string.spell_noMore),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
			case R.id.layout_left:
				// Pops back to SpellUnitFragment, which added this fragment with addToBackStack.
				getFragmentManager().popBackStack();
				break;
			case R.id.tv_addPlan:
                Map<Integer, Boolean> map = wordAdapter.getCheckMap();
				int selectedCount = 0;
				// Counts true entries for keys 0 to size-1; with none checked, the click does
				// nothing.
				for (int i = 0; i < map.size(); i++) {
					if (map.get(i)) {
						selectedCount++;
					}
				}
				if (selectedCount > 0) {
					showDialog();
				}
				break;
			case R.id.tv_nextUnit:
				getNextUnit();
				break;
			default:
				break;
		}
	}
	
	private void showDialog() {
        Map<Integer, Boolean> map = wordAdapter.getCheckMap();
		int selectedCount = 0;
		// The count is recomputed for the message; for example, 3 checked words give tips_1 + "3"
		// + tips_2.
		for (int i = 0; i < map.size(); i++) {
			if (map.get(i)) {
				selectedCount++;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getResources().getString(R.string.Note));
		builder.setMessage(new StringBuilder()
				.append(getResources().getString(R.string.spell_addplan_tips_1))
				.append(selectedCount)
				.append(getResources().getString(R.string.spell_addplan_tips_2))
				.toString());
		builder.setPositiveButton(getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button writes to the plan; the negative button just
						// dismisses the dialog.
						addWordsPlan();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
