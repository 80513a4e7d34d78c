/*
 * Shows the unit list of the textbook in use and navigates from it to other screens. On every
 * resume it reads the last history record through WordsHelper, or falls back to the Constant
 * defaults, then loads that book's unit names through LocalWordsHelper and binds them to the list
 * together with the book labels. Tapping a unit replaces the pickwords_frame container with
 * SpellWordsFragment and passes the four book fields plus the unit as arguments. The choose-book
 * label and the search icon also swap in fragments on the back stack, while the back area finishes
 * the activity. View lookups rely on view being set in onCreateView, and initView must run before
 * onResume because initData writes into the views and adapter it creates.
 */
package com.evrino.robot.spell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.database.LocalWordsHelper;
import com.evrino.robot.database.WordsHelper;
import com.evrino.robot.spell.adapter.SpellUnitAdapter;
import com.evrino.robot.spell.modul.SpellHistory;
import com.evrino.robot.spell.util.Constant;

import java.util.List;

public class SpellUnitFragment extends Fragment implements
	View.OnClickListener{

	/**
	 * Unit names of the current book; getUnits refills this on each resume, and it is then handed
	 * to the adapter.
	 */
	private List<String> mCurrentUnits;
	/**
	 * The four mHistory fields identify the textbook whose units are shown; they come from the
	 * last history record or from the Constant defaults and are forwarded in fragment arguments.
	 */
	private String mHistoryGrade;
	private String mHistoryVersion;
	private String mHistoryTitle;
	private String mHistoryBook;
	/**
	 * Root view inflated in onCreateView; every findViewById call goes through it, so the lookups
	 * only work after that call.
	 */
	private View view;
	
	private TextView t_book_version;
	private TextView t_book_title;
	private TextView t_book_grade;
	private ListView l_book_unit;
	
	private TextView t_choise_book;
	private LinearLayout layout_left;
	private ImageView left_img;
	private TextView back_title;
	private TextView center_title;
	private ImageView right_img;
	private TextView right_tv;
	
	private SpellUnitAdapter unitAdapter;
	public  SpellUnitFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		view = inflater.inflate(R.layout.pickwords_unit, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initEvent uses layout_left and right_img from initTitle, and
		// t_choise_book and l_book_unit from initView, so it must run last.
		initTitle();
		// 初始化控件
		initView();
		initEvent();
	}
	
	private void initEvent() {
		t_choise_book.setOnClickListener(this);
		l_book_unit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The unit name is read from the adapter by the tapped row's position.
                String unit = unitAdapter.getUnits().get(position);

                android.support.v4.app.FragmentManager fm = SpellUnitFragment.this.getActivity()
                        .getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The arguments are enter, exit, popEnter and popExit, so popping back plays the
                // reverse slides.
                ft.setCustomAnimations(R.anim.slide_right_in,
                        R.anim.slide_left_out, R.anim.slide_left_in,
                        R.anim.slide_right_out);

                SpellWordsFragment spellWordsFragment = new SpellWordsFragment();
                Bundle bundle = new Bundle();
                // These keys must match the ones SpellWordsFragment reads in onActivityCreated:
                // grade, version, title, book and unit.
                bundle.putString("grade", mHistoryGrade);
                bundle.putString("version", mHistoryVersion);
                bundle.putString("title", mHistoryTitle);
                bundle.putString("book", mHistoryBook);
                bundle.putString("unit", unit);
                spellWordsFragment.setArguments(bundle);
                ft.replace(R.id.pickwords_frame, spellWordsFragment,
						"pick_book_Fragment");
				// Adding to the back stack lets a pop return here, and onResume then reloads the
				// units.
				ft.addToBackStack("spell_unit_Fragment");
                ft.commit();
            }
        });
		layout_left.setOnClickListener(this);
		right_img.setOnClickListener(this);
		
	}

	private void initView() {
		t_book_version = (TextView) view.findViewById(R.id.t_book_version);
		t_book_title = (TextView) view.findViewById(R.id.t_book_title);
		t_book_grade = (TextView) view.findViewById(R.id.t_book_grade);
		t_choise_book = (TextView) view.findViewById(R.id.t_choise_book);
		l_book_unit = (ListView) view.findViewById(R.id.l_book_unit);
		unitAdapter = new SpellUnitAdapter(getContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The data is rebuilt each time the fragment returns to the foreground, for example after
		// a replacing fragment is popped off the back stack.
		initData();	
	}

	private void initData() {

        WordsHelper wordsHelper = new WordsHelper(getContext());
        // A null result means no history is stored, and the Constant defaults are used instead.
        SpellHistory history = wordsHelper.getLastHistory();
		if (history != null) {
			mHistoryGrade = history.getGrade();
			mHistoryVersion = history.getVersion();
			mHistoryTitle = history.getTitle();
			mHistoryBook = history.getBook();
		} else {
			setDefaultData();
		}
		wordsHelper.Close();
		// getUnits must run before setViewData, because setViewData hands mCurrentUnits to the
		// adapter.
		getUnits();
		setViewData();
	}
	
	private void initTitle() {
		layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
		back_title = (TextView) view.findViewById(R.id.back_title);
		left_img = (ImageView) view.findViewById(R.id.left_img);
		right_img = (ImageView) view.findViewById(R.id.right_img);
		center_title = (TextView) view.findViewById(R.id.center_title);
		
		left_img.setVisibility(View.VISIBLE);
		back_title.setVisibility(View.VISIBLE);

		right_img.setVisibility(View.VISIBLE);
		// The right icon is the search entry; onClick opens SpellSearchFragment for it.
		right_img.setImageResource(R.drawable.ic_img_search_white);
		
		back_title.setText(getResources().getString(R.string.learning_function_title));
		center_title.setText(getResources().getString(R.string.Unit));
	}

	// 设置默认的教材信息
	private void setDefaultData() {
		mHistoryGrade = Constant.GRADE;
		mHistoryVersion = Constant.VERSION;
		mHistoryTitle = Constant.TITLE;
		mHistoryBook = Constant.BOOK;
	}

	// 获取当前使用教材的章节信息
	private void getUnits() {
		// Fetches the unit list for exactly the four current book keys, opening and closing the
		// helper around this single query.
		LocalWordsHelper wordHelper = new LocalWordsHelper(getContext());
		mCurrentUnits = wordHelper.getUnits(mHistoryGrade, mHistoryVersion,
				mHistoryTitle, mHistoryBook);
		wordHelper.Close();
	}

	// 根据已选教材刷新章节信息
	private void setChooseBookReturnData() {
		getUnits();
		setViewData();
	}

	private void setViewData() {
		t_book_version.setText(mHistoryVersion);
		// Joins title and book with a dash, for example "English" and "Book 1" give "English-Book
		// 1"; StringBuilder writes a null part as "null".
		t_book_title.setText(new StringBuilder()
				.append(mHistoryTitle).append("-").append(mHistoryBook)
				.toString());
		t_book_grade.setText(mHistoryGrade);
		
		// The adapter receives the fresh list and is reattached to the ListView on every refresh.
		unitAdapter.setDataAndUpdateUI(mCurrentUnits);
		l_book_unit.setAdapter(unitAdapter);
	}

	@Override
	public void onClick(View v) {
		// A transaction is built for every click but is only committed in the choose-book and
		// search cases.
		android.support.v4.app.FragmentManager fm = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_right_in,
				R.anim.slide_left_out, R.anim.slide_left_in,
				R.anim.slide_right_out);
		switch (v.getId()) {
		case R.id.t_choise_book:
				SpellBookFragment pickBookFragment = new SpellBookFragment();
				Bundle bundle = new Bundle();
				// Only the grade is passed to the book picker.
				bundle.putString("grade", mHistoryGrade);
				pickBookFragment.setArguments(bundle);
				ft.replace(R.id.pickwords_frame, pickBookFragment,
						"spell_book_Fragment");
				ft.addToBackStack("spell_unit_Fragment");				
				ft.commit();
			break;
		case R.id.layout_left:
			// The back area finishes the host activity instead of popping the back stack.
			getActivity().finish();
			break;
		case R.id.right_img:
				SpellSearchFragment searchFragment = new SpellSearchFragment();
				ft.replace(R.id.pickwords_frame, searchFragment,
						"spell_search_Fragment");
				ft.addToBackStack("spell_unit_Fragment");
				ft.commit();	
			break;
		default:
			break;
		}
	}

	private void insertHistory() {
		// Saves the current grade, version, title and book as a history row, closing the helper
		// after the single insert.
		WordsHelper wordHelper = new WordsHelper(getContext());
		wordHelper.InsertHistory(mHistoryGrade, mHistoryVersion, mHistoryTitle,
				mHistoryBook);
		wordHelper.Close();
	}

}
