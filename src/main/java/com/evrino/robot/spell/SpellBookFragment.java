/*
 * Book selection screen for spelling: a grade spinner and a list of books for the chosen grade,
 * both filled from LocalWordsHelper. onActivityCreated reads the grade argument, then sets up the
 * title bar, the list and adapter, the data, and the listeners in that order, since each step uses
 * views found by the earlier ones. Changing the grade reloads the books for that grade. Tapping a
 * book stores it as history through WordsHelper and pops this fragment off the back stack. The
 * search icon swaps in SpellSearchFragment inside the activity's frame.
 */
package com.evrino.robot.spell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.evrino.robot.spell.adapter.SpellBookAdapter;
import com.evrino.robot.spell.modul.SpellBook;
import com.evrino.robot.spell.view.NiceSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择书籍界面
 */

public class SpellBookFragment extends Fragment implements NiceSpinner.GradeChangeListener, View.OnClickListener {

    private List<SpellBook> listBooks;

    /**
     * Grade whose books are shown. It starts from the grade argument and changes whenever the
     * spinner reports a new grade.
     */
    private String currentGrade;

    private NiceSpinner n_choose_grade;

    private SpellBookAdapter bookAdapter;

    /**
     * Only read by getChoiseGradeViewPositon, which compares entries by reference.
     */
    private ArrayList<View> mViewArray = new ArrayList<>();

    private ListView l_book_book;

    /**
     * Fields of the last tapped book, filled just before insertHistory writes them.
     */
    private String mHistoryBook;
    private String mHistoryVersion;
    private String mHistoryGrade;
    private String mHistoryTitle;

    private ImageView left_img, right_img;
    private TextView back_title, center_title;
    private LinearLayout layout_left;
    private TextView right_tv;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the init methods look up every child view through it after
        // onCreateView returns.
        view = inflater.inflate(R.layout.choise_book_activity, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must have been set by whoever created the fragment. A missing grade key
        // leaves currentGrade null.
        currentGrade = this.getArguments().getString("grade");
        initTitle();
        initView();
        initData();
        initEvent();
    }

    private void initTitle() {
        layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
        back_title = (TextView) view.findViewById(R.id.back_title);
        left_img = (ImageView) view.findViewById(R.id.left_img);
        right_img = (ImageView) view.findViewById(R.id.right_img);
        center_title = (TextView) view.findViewById(R.id.center_title);

        left_img.setVisibility(View.VISIBLE);
        right_img.setImageResource(R.drawable.ic_img_search_white);
        right_img.setVisibility(View.VISIBLE);

        back_title.setVisibility(View.VISIBLE);
        back_title.setText(getResources().getString(R.string.robot_function_title));
        center_title.setText(getResources().getString(R.string.spell_book));
    }

    private void initView() {
        n_choose_grade = (NiceSpinner) view.findViewById(R.id.n_choose_grade);
        l_book_book = (ListView) view.findViewById(R.id.l_book_title);
        bookAdapter = new SpellBookAdapter(getContext());
        l_book_book.setAdapter(bookAdapter);
    }

    private void initData() {
        LocalWordsHelper helper = new LocalWordsHelper(getContext());

        List<String> grades = helper.getGrade();
        ArrayList<String> dataset = new ArrayList<String>();
        // The current grade is placed first in the spinner data, ahead of the full grade list from
        // the helper, and only then are its books loaded. With no grade, listBooks stays null and
        // the adapter receives null.
        if (currentGrade != null) {
            dataset.add(currentGrade);
            listBooks = helper.getBooks(currentGrade);
        }
        dataset.addAll(grades);
        // The helper is closed after both reads, before the spinner and adapter are filled.
        helper.Close();
        n_choose_grade.attachDataSource(dataset);
        bookAdapter.setDataAndUpdateUI(listBooks);
    }

    private void insertHistory() {
        WordsHelper helper = new WordsHelper(getContext());
        helper.InsertHistory(mHistoryGrade, mHistoryVersion, mHistoryTitle, mHistoryBook);
        helper.Close();
    }

    private void initEvent() {
        n_choose_grade.setGradeChangeListener(this);

        l_book_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the book from the adapter's getBooks at the clicked position.
                SpellBook spellbook = bookAdapter.getBooks().get(position);
                mHistoryGrade = spellbook.getGrade();
                mHistoryVersion = spellbook.getVersion();
                mHistoryBook = spellbook.getBook();
                mHistoryTitle = spellbook.getTitle();
                insertHistory();
                // Once the history row is written, the fragment removes itself from the back
                // stack.
                SpellBookFragment.this.getFragmentManager().popBackStack();
            }
        });

        layout_left.setOnClickListener(this);
        right_img.setOnClickListener(this);
    }


    /**
     * Finds a view's index by reference identity, not equals. A result of -1 means the view is not
     * in mViewArray.
     */
    private int getChoiseGradeViewPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView)
                return i;
        }
        return -1;
    }


    @Override
    public void onClick(View v) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // The transaction with slide animations is built for every click but committed only for
        // the search icon. The back area pops the stack instead.
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out);

        switch (v.getId()) {
            case R.id.layout_left:
                getFragmentManager().popBackStack();
                break;
            case R.id.right_img:
                SpellSearchFragment searchFragment = new SpellSearchFragment();
                // Replacing the pickwords_frame content and adding it to the back stack under
                // spell_book_Fragment lets Back return to this screen.
                ft.replace(R.id.pickwords_frame, searchFragment, "spell_search_Fragment");
                ft.addToBackStack("spell_book_Fragment");
                ft.commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onGradeChange(String grade) {
        // Spinner callback: the new grade becomes current and the books reload through getNewBook.
        currentGrade = grade;
        getNewBook();
    }

    private void getNewBook() {
        LocalWordsHelper helper = new LocalWordsHelper(getContext());
        // Loads from a fresh helper and closes it, then hands the list to the adapter, which
        // refreshes the rows.
        listBooks = helper.getBooks(currentGrade);
        helper.Close();
        bookAdapter.setDataAndUpdateUI(listBooks);
    }
}
