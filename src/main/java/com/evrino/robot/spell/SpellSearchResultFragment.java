/*
 * Runs the query passed in its arguments against the local word store and lists the matches with
 * every row unchecked. The user can then copy the checked words into the study plan. Row taps
 * write to the adapter's position-keyed check map, and the add button counts the true entries,
 * opening the confirmation dialog only when at least one is set. Confirming inserts each checked
 * word into WordsHelper's plan with all its fields. The back link and a tap on the query text both
 * pop back to the search screen.
 */
package com.evrino.robot.spell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class SpellSearchResultFragment extends Fragment implements View.OnClickListener {
    private View view;
    private Context mContext;
    private TextView tv_search_input;
    private TextView tv_search_back;
    private String searchHistory = "";
    List<SpellWord> words;
    private TextView tv_addPlan;
    private ListView list_searchWords;
    private LinearLayout layout_search_result;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.spell_fragment_search_result, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // The key matches the one SpellSearchFragment.Search puts in the bundle, so the arguments
        // are expected to be set.
        searchHistory = getArguments().getString("searchHistory");

        // initData must come first, because initView hands words to the adapter and reads
        // words.size().
        initData();
        initView();
        initEvent();
    }

    private void initEvent() {
        tv_addPlan.setOnClickListener(this);
        tv_search_input.setOnClickListener(this);
        tv_search_back.setOnClickListener(this);
        list_searchWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position with no entry is set to false; otherwise its state is flipped.
                // Example: an entry of true becomes false, and a second tap makes it true again.
                if (mAdapter.getCheckMap().get(position) == null) {
                    mAdapter.getCheckMap().put(position, false);
                } else {
                    mAdapter.getCheckMap().put(position, !mAdapter.getCheckMap().get(position));
                }
                mAdapter.updateUI();
            }
        });
    }

    private TextView tv_noResult;

    private void initData() {
        // Matches are read through LocalWordsHelper, while addWordsPlan writes the plan through
        // WordsHelper.
        LocalWordsHelper wordsHelper = new LocalWordsHelper(getContext());
        words = wordsHelper.getSearchWords(searchHistory);
        wordsHelper.Close();
    }

    SpellWordAdapter mAdapter;

    private void initView() {
        layout_search_result = (LinearLayout) view.findViewById(R.id.layout_search_result);
        tv_search_input = (TextView) view.findViewById(R.id.tv_search_input);
        tv_search_back = (TextView) view.findViewById(R.id.tv_search_back);
        tv_search_input.setText(searchHistory);
        list_searchWords = (ListView) view.findViewById(R.id.list_searchWords);
        tv_noResult = (TextView) view.findViewById(R.id.tv_noResult);
        mAdapter = new SpellWordAdapter(getContext());
        mAdapter.setDataAndUpdateUI(words);
        mAdapter.configCheckMap(false);
        list_searchWords.setAdapter(mAdapter);

        // The no-result text shows only when the match list is empty.
        if (words.size() > 0) {
            tv_noResult.setVisibility(View.GONE);
        } else {
            tv_noResult.setVisibility(View.VISIBLE);
        }

        tv_addPlan = (TextView) view.findViewById(R.id.tv_addPlan);
    }

    /**
     * Recounts the checked entries for the message text. Example: {0:true, 1:false, 2:true} gives
     * 2.
     */
    private void showDialog() {
        Map<Integer, Boolean> map = mAdapter.getCheckMap();
        int count = 0;
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i)) {
                count++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("确定将这" + count + "个单词加入学习计划？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button writes to the plan; cancel just closes the dialog.
                addWordsPlan();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();  //创建对话框
        dialog.show();
    }

    /**
     * Walks the adapter's rows in order and inserts each checked word by grade, version, title,
     * book, unit, English and Chinese. The toast is shown once, after all the inserts.
     */
    private void addWordsPlan() {
        List<SpellWord> sendList = new ArrayList<SpellWord>();
        Map<Integer, Boolean> map = mAdapter.getCheckMap();
        int count = mAdapter.getCount();
        WordsHelper helper = new WordsHelper(getContext());
        for (int i = 0; i < count; i++) {
            // The null check makes positions without an entry count as unchecked.
            if (map.get(i) != null && map.get(i)) {
                SpellWord spellWord = (SpellWord) mAdapter.getItem(i);
                sendList.add(spellWord);
                helper.InsertWordsPlan(spellWord.getGrade(), spellWord.getVersion(), spellWord.getTitle(), spellWord.getBook(), spellWord.getUnit(), spellWord.getEnglish(), spellWord.getChinese());
            }
        }
        helper.Close();
        Toast.makeText(getContext(), "添加成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the back link and the query text return to the search fragment by popping the
            // transaction that Search added.
            case R.id.tv_search_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.tv_search_input:
                getFragmentManager().popBackStack();
                break;
            case R.id.tv_addPlan:
                Map<Integer, Boolean> map = mAdapter.getCheckMap();
                int count = 0;
                for (int i = 0; i < map.size(); i++) {
                    if (map.get(i)) {
                        count++;
                    }
                }
                // The dialog opens only if at least one row is checked; otherwise the tap does
                // nothing.
                if (count > 0) {
                    showDialog();
                }
                break;
        }
    }
}
