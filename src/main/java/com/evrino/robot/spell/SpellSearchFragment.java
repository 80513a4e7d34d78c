/*
 * Shows the stored search history under a search box and turns a submitted or tapped query into a
 * results screen. getData reads the history from WordsHelper into the field searchHistory and into
 * the adapter rows in the same order, so a tapped row index can be looked up in searchHistory.
 * Search records the query in history first, then swaps SpellSearchResultFragment into the host
 * frame on the back stack and passes the query under the key searchHistory. The delete link clears
 * the history and rebuilds the adapter. The soft keyboard is toggled when the view is ready and
 * hidden when the view is torn down.
 */
package com.evrino.robot.spell;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.database.WordsHelper;
import com.evrino.robot.listen.view.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpellSearchFragment extends Fragment implements SearchView.SearchViewListener, View.OnClickListener {
    private View view;
    private ListView list_searchHistory;
    private SearchView main_search_layout;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.spell_fragment_search, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard using the search view's window token, so it does not stay open once
        // this screen's view is gone.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(main_search_layout.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // initView must run first, because initEvent attaches listeners to the views it looks up.
        initView();
        initEvent();

        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it to show.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void initEvent() {
        main_search_layout.setSearchViewListener(this);
        list_searchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes searchHistory, which getData filled in the same order as
                // the adapter rows.
                String search_text = searchHistory.get(position);
                Search(search_text);
                // Also copies the chosen text into the text field and the search box.
                setSearchText(search_text);
            }
        });

        tv_spellhistory_delete.setOnClickListener(this);
    }

    private TextView tv_spellhistory_delete;
    private SimpleAdapter mAdapter;

    private void initView() {
        tv_spellhistory_delete = (TextView) view.findViewById(R.id.tv_spellhistory_delete);
        list_searchHistory = (ListView) view.findViewById(R.id.list_searchHistory);
        main_search_layout = (SearchView) view.findViewById(R.id.main_search_layout);
        // Focus goes to the search box so typed input lands there once the keyboard opens.
        main_search_layout.requestFocus();
        // Each row map holds one entry under search_history, bound to the text view of the item
        // layout.
        mAdapter = new SimpleAdapter(getContext(), getData(), R.layout.item_list_searchhistory,
                new String[]{"search_history"}, new int[]{R.id.tv_item_list_searchHistory});
        list_searchHistory.setAdapter(mAdapter);
    }

    String text = "";

    public void setSearchText(String text) {
        this.text = text;
        main_search_layout.setText(text);
    }

    private List<String> searchHistory;

    /**
     * Also replaces searchHistory as a side effect, so row positions and that list stay aligned
     * whenever the adapter is rebuilt through here.
     */
    private List<? extends Map<String, ?>> getData() {
        WordsHelper wordsHelper = new WordsHelper(getContext());
        searchHistory = wordsHelper.getSearchHistory();
        List<Map<String, Object>> list_history = new ArrayList<Map<String, Object>>();
        wordsHelper.Close();

        for (String search_txt : searchHistory) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("search_history", search_txt);
            list_history.add(map);
        }
        return list_history;
    }

    @Override
    public void onRefreshAutoComplete(String text) {

    }

    @Override
    public void onSearch(String text) {
        this.text = text;
        // Blank or whitespace-only input is stored in text but starts no search.
        if (!text.toString().trim().equals("")) {
            Search(text);
        }
    }

    private void Search(String text) {
        WordsHelper wordsHelper = new WordsHelper(getContext());
        // History is written before the transaction, so the query is recorded even if the user
        // backs out of the results.
        wordsHelper.InsertSearchHistory(text);
        wordsHelper.Close();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Enter and exit animations, followed by the pair used when the back stack is popped.
        ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
        SpellSearchResultFragment spellSearchResultFragment = new SpellSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("searchHistory", text);
        spellSearchResultFragment.setArguments(bundle);
        // Replaces this fragment and goes on the back stack, so back returns here; the results
        // fragment reads the query from the searchHistory argument.
        ft.replace(R.id.pickwords_frame, spellSearchResultFragment, "listen_ximalaya_search_result_fragment");
        ft.addToBackStack("listen_ximalaya_tracks_fragment");
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_spellhistory_delete:
                WordsHelper wordsHelper = new WordsHelper(getContext());
                wordsHelper.deleteSearchHistory();
                wordsHelper.Close();
                // Rebuilds the adapter through getData, which also refreshes searchHistory,
                // instead of editing the old adapter's data.
                mAdapter = new SimpleAdapter(getContext(), getData(), R.layout.item_list_searchhistory,
                        new String[]{"search_history"}, new int[]{R.id.tv_item_list_searchHistory});
                list_searchHistory.setAdapter(mAdapter);
                break;
            default:
                break;
        }
    }
}
