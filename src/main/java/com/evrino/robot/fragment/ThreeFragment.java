/*
 * Shows the saved spelling plan as a swipeable list, lets rows be checked, and either deletes the
 * checked words or sends them as one request. onResume reloads the plan from WordsHelper into
 * SpellWordPlanAdapter, which keeps a row-position-to-checked map next to its own copy of the
 * words. Swipe deletes, row taps, the select-all box and the delete and send buttons all read or
 * rewrite that map and then refresh the list. Sending builds a payload with
 * Constant.SEND_PLAN_WORDS, queues it on the PrivateUdpQueue singleton and shows a progress dialog
 * that the request's completion callback dismisses.
 */
package com.evrino.robot.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.evrino.robot.R;
import com.evrino.robot.database.WordsHelper;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.spell.PickWordsActivity;
import com.evrino.robot.spell.SpellHistoryActivity;
import com.evrino.robot.spell.SpellPlanActivity;
import com.evrino.robot.spell.adapter.AdapterInterface;
import com.evrino.robot.spell.modul.SpellWord;
import com.evrino.robot.spell.util.Constant;
import com.evrino.robot.listen.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

public class ThreeFragment extends Fragment implements View.OnClickListener {
    View view;

    private Context mContext;

    private boolean isCheckedAll = true;

    SwipeMenuListView list_plan_words;

    SpellWordPlanAdapter wordsAdapter;
    /**
     * Holds the list last loaded by initData; the adapter copies its elements into its own list,
     * so changing this field later does not change what the list view shows.
     */
    List<SpellWord> words = new ArrayList<SpellWord>();

    TextView tv_spell_plan_cancel;
    TextView tv_spell_plan_start;
    TextView tv_spell_plan_delete;
    TextView tv_spell_plan_count;
    TextView tv_planCounts;

    RelativeLayout layout_spell_plan_bottom_2;

    LinearLayout layout_spell_plan_title_1;
    RelativeLayout layout_spell_plan_title_2;
    LinearLayout layout_history;
    LinearLayout layout_words;
    ImageView img_planEdit;
    ImageView img_planStart;
    LinearLayout layout_all_check;
    private CheckBox cb_check;

    private static final int MSG_TOAST = 1;
    private static final int MSG_ACTION_CCALLBACK = 2;
    private static final int MSG_CANCEL_NOTIFY = 3;
    /**
     * Keeps the most recent dialog so the send callback can dismiss it; a second send before the
     * first completes replaces this reference.
     */
    private ProgressDialogHelper progressDialogHelper = null;

    /**
     * Shared request queue; every send from this fragment goes through it rather than being
     * started here.
     */
    PrivateUdpQueue privateQueueModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.spell_main, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mContext = this.getActivity();
        initGLink();
        initTitle();
        initView();
        initEvent();
        initSwipeMenuCreator();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initGLink()
    {
        privateQueueModel = PrivateUdpQueue.getInstance();
    }


    private void initData()
    {
        WordsHelper wordsHelper = new WordsHelper(getContext());
        words = wordsHelper.getWordsPlan();
        wordsHelper.Close();
        wordsAdapter.setDataAndUpdateUI(words);
        tv_planCounts.setText(words.size() + "");
    }

    private void initSwipeMenuCreator() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        list_plan_words.setMenuCreator(creator);

        // step 2. listener item click event
        list_plan_words.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                WordsHelper wordsHelper = new WordsHelper(mContext);
                wordsHelper.deleteWordsPlan((SpellWord) wordsAdapter.getItem(position));
                wordsHelper.Close();
                initData();
            }
        });

        list_plan_words.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        list_plan_words.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (wordsAdapter.isCheck_flag()) {
                    wordsAdapter.getCheckMap().put(position, !wordsAdapter.getCheckMap().get(position));
                    wordsAdapter.updateUI();
                }
            }
        });

    }

    /**
     * applyDimension multiplies by the display density, and the cast truncates; on a 2.0-density
     * screen dp2px(90) gives 180 px, and on 1.5 it gives 135.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void initView() {

        layout_words = (LinearLayout) view.findViewById(R.id.layout_words);
        layout_history = (LinearLayout) view.findViewById(R.id.layout_history);

        img_planEdit = (ImageView) view.findViewById(R.id.img_planEdit);
        img_planStart = (ImageView) view.findViewById(R.id.img_planStart);

        cb_check = (CheckBox) view.findViewById(R.id.cb_check);
        layout_all_check = (LinearLayout) view.findViewById(R.id.layout_all_check);

        layout_spell_plan_title_2 = (RelativeLayout) view.findViewById(R.id.layout_spell_plan_title_2);
        layout_spell_plan_bottom_2 = (RelativeLayout) view.findViewById(R.id.layout_spell_plan_bottom_2);

        layout_spell_plan_title_1 = (LinearLayout) view.findViewById(R.id.layout_spell_plan_title_1);
        tv_spell_plan_cancel = (TextView) view.findViewById(R.id.tv_spell_plan_cancel);
        tv_spell_plan_start = (TextView) view.findViewById(R.id.tv_spell_plan_start);
        tv_spell_plan_delete = (TextView) view.findViewById(R.id.tv_spell_plan_delete);
        tv_spell_plan_count = (TextView) view.findViewById(R.id.tv_spell_plan_count);
        tv_planCounts = (TextView) view.findViewById(R.id.tv_planCounts);
        list_plan_words = (SwipeMenuListView) view.findViewById(R.id.list_plan_words);

        // The adapter takes the fragment's context, so its Handler is created on the thread
        // running onActivityCreated.
        wordsAdapter = new SpellWordPlanAdapter(getContext());
        list_plan_words.setAdapter(wordsAdapter);

    }

    private void initEvent() {
        layout_words.setOnClickListener(this);
        layout_history.setOnClickListener(this);

        img_planEdit.setOnClickListener(this);
        img_planStart.setOnClickListener(this);

        tv_spell_plan_cancel.setOnClickListener(this);
        tv_spell_plan_start.setOnClickListener(this);
        layout_all_check.setOnClickListener(this);

        tv_spell_plan_delete.setOnClickListener(this);
    }

    private void initTitle() {
        TextView tv_title = (TextView) view.findViewById(R.id.center_title);
        tv_title.setText(getResources().getString(R.string.learning_function_title));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_words:
                intent.setClass(getActivity(), PickWordsActivity.class);
                startActivity(intent);
                break;

            case R.id.layout_history:
                intent.setClass(getActivity(), SpellHistoryActivity.class);
                startActivity(intent);
                break;

            case R.id.img_planEdit:
                intent.setClass(getActivity(), SpellPlanActivity.class);
                startActivity(intent);
                break;

            case R.id.img_planStart:
                // Marks every row checked first, so this button always sends the whole plan
                // regardless of what was checked.
                wordsAdapter.configCheckMap(true);
                sendSpellWords();
                break;

            case R.id.tv_spell_plan_cancel:
                // Leaves check mode: restores the first title bar, hides the second title bar and
                // the bottom bar, hides the row checkboxes and marks every row checked again.
                layout_spell_plan_title_1.setVisibility(View.VISIBLE);
                layout_spell_plan_title_2.setVisibility(View.GONE);
                layout_spell_plan_bottom_2.setVisibility(View.GONE);
                isCheckedAll = true;
                wordsAdapter.setCheck_flag(false);
                wordsAdapter.configCheckMap(true);
                wordsAdapter.notifyDataSetChanged();
                break;

            case R.id.tv_spell_plan_delete:
                // Deletes first and only then greys out and disables the delete and send buttons,
                // because deleteSpellWords reloads the data and unchecks all rows.
                deleteSpellWords();
                changeUISTATUS(false);
                break;

            case R.id.tv_spell_plan_start:
                sendSpellWords();
                break;

            case R.id.layout_all_check:
                // Flips the select-all box and writes the same value into every row entry, then
                // refreshes so the row checkboxes follow.
                if (cb_check.isChecked()) {
                    cb_check.setChecked(false);
                    wordsAdapter.configCheckMap(false);
                    wordsAdapter.updateUI();
                } else {
                    cb_check.setChecked(true);
                    wordsAdapter.configCheckMap(true);
                    wordsAdapter.updateUI();
                }
                break;

            default:
                break;
        }
    }

    // 删除单词
    private void deleteSpellWords() {
        // Walks positions 0 up to the row count and deletes each word whose entry is true, reusing
        // one helper for all deletes before closing it.
        Map<Integer, Boolean> map = wordsAdapter.getCheckMap();
        int counts = wordsAdapter.getCount();
        WordsHelper wordsHelper = new WordsHelper(mContext);
        for (int i = 0; i < counts; i++) {
            // Rows without an entry are skipped, as are unchecked rows.
            if (map.get(i) != null) {
                if (map.get(i)) {
                    SpellWord word = (SpellWord) wordsAdapter.getItem(i);
                    wordsHelper.deleteWordsPlan(word);
                }
            }
        }
        wordsHelper.Close();
        // Reload and then uncheck all entries, so no position still points at a deleted word.
        initData();
        wordsAdapter.configCheckMap(false);
    }

    // 发送单词
    private List<SpellWord> sendSpellWords() {
        // Collects the checked words in row order; with no rows checked the list is empty and the
        // request is still sent.
        List<SpellWord> sendList = new ArrayList<SpellWord>();
        Map<Integer, Boolean> map = wordsAdapter.getCheckMap();
        int counts = wordsAdapter.getCount();
        for (int i = 0; i < counts; i++) {
            if (map.get(i) != null) {
                if (map.get(i)) {
                    SpellWord word = (SpellWord) wordsAdapter.getItem(i);
                    sendList.add(word);
                }
            }
        }
        // SEND_PLAN_WORDS is called twice, once for the log line and once for the request body.
        System.out.println(Constant.SEND_PLAN_WORDS(sendList));
        PrivateUdpSend spell_task = new PrivateUdpSend(mContext, Constant.SEND_PLAN_WORDS(sendList),
                new PrivateUdpSend.RequestListener() {

                    @Override
                    public void onComplete(String response) {
                        if (progressDialogHelper != null) {
                            progressDialogHelper.dismiss();
                        }
                        // A response containing "Error" only dismisses the dialog; any other
                        // response also shows a success toast.
                        if (!response.contains("Error")) {
                            Toast.makeText(mContext, "拼写成功", Toast.LENGTH_SHORT).show();
                        }
                    }
        });
        privateQueueModel.addRequest(spell_task);
        // The dialog is shown after the request is queued, and the callback's null check covers a
        // completion that arrives before this assignment.
        progressDialogHelper = ProgressDialogHelper.Show(mContext, getString(R.string.progress_wait));
        // The returned list is ignored by both callers in this class.
        return sendList;
    }

    public void changeUISTATUS(boolean status) {
        // true makes the delete and send labels red and theme-coloured and clickable; false greys
        // them and turns clicks off.
        if (status) {
            tv_spell_plan_delete.setTextColor(getResources().getColor(R.color.red));
            tv_spell_plan_start.setTextColor(getResources().getColor(R.color.bg_style_color));
        } else {
            tv_spell_plan_delete.setTextColor(getResources().getColor(R.color.DarkGray));
            tv_spell_plan_start.setTextColor(getResources().getColor(R.color.DarkGray));
        }
        tv_spell_plan_delete.setClickable(status);
        tv_spell_plan_start.setClickable(status);
        // checkCount returns a String, so setText shows it as text rather than treating an int as
        // a resource id.
        tv_spell_plan_count.setText(wordsAdapter.checkCount());

        // Assumes all selected, then clears the select-all box at the first false among keys 0 up
        // to the map size; for {0:true, 1:false} it ends unchecked.
        cb_check.setChecked(true);
        for (int i = 0; i < wordsAdapter.getCheckMap().size(); i++) {
            if (wordsAdapter.getCheckMap().get(i) == false) {
                cb_check.setChecked(false);
                break;
            }
        }
        wordsAdapter.updateUI();
    }

    /**
     * List adapter for the plan that also owns the check state; its data methods post their work
     * through ThreadUtils with this adapter's Handler before calling notifyDataSetChanged.
     */
    public class SpellWordPlanAdapter extends BaseAdapter implements AdapterInterface {
        private LayoutInflater layoutInflater;
        private Context mContext;
        private Handler handler = new Handler();
        /**
         * This adapter's own list; setDataAndUpdateUI and addDataAndUpdateUI copy into it instead
         * of keeping the caller's list.
         */
        List<SpellWord> words = new ArrayList<SpellWord>();
        /**
         * Keyed by row position, not by word, so it is only meaningful for the list it was built
         * against.
         */
        private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
        /**
         * Check mode: while false the row checkboxes are hidden and row taps change nothing.
         */
        private boolean check_flag = false;

        public SpellWordPlanAdapter(Context context) {
            this.layoutInflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        public boolean isCheck_flag() {
            return check_flag;
        }

        public void setCheck_flag(boolean check_flag) {
            this.check_flag = check_flag;
        }

        /**
         * Counts true entries for keys 0 up to the map size; with {0:true, 1:false, 2:true} it
         * returns "2".
         */
        public String checkCount() {
            int counts = 0;
            for (int i = 0; i < isCheckMap.size(); i++) {
                if (isCheckMap.get(i)) {
                    counts = counts + 1;
                }
            }
            return counts + "";
        }

        public void configCheckMap(boolean bool) {
            // Writes entries for 0 to words.size()-1 only and removes nothing, so keys beyond the
            // current list keep their old values.
            for (int i = 0; i < words.size(); i++) {
                isCheckMap.put(i, bool);
            }
        }

        public Map<Integer, Boolean> getCheckMap() {
            return isCheckMap;
        }

        public List<SpellWord> getWords() {
            return words;
        }

        public void setWords(List<SpellWord> words) {
            this.words = words;
        }

        @Override
        public int getCount() {
            // Guards against a null list set through setWords; getItem and getView have no such
            // guard.
            return words == null ? 0 : words.size();
        }

        @Override
        public Object getItem(int position) {
            return words.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates a row only when no recycled view is offered and caches its child views in a
            // ViewHolder on the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_word_plan, parent, false);

                holder = new ViewHolder();
                holder.content = (ViewGroup) convertView;
                holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheckBox);
                holder.english = (TextView) convertView.findViewById(R.id.t_word_english);
                holder.chinese = (TextView) convertView.findViewById(R.id.t_word_chinese);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String english = words.get(position).getEnglish();
            String chinese = words.get(position).getChinese();

            holder.english.setText(english);
            holder.chinese.setText(chinese);
            if (check_flag) {
                holder.cbCheck.setVisibility(View.VISIBLE);
            } else {
                holder.cbCheck.setVisibility(View.GONE);

            }

            // A new listener is attached on every bind before setChecked below, so it always
            // writes to this row's position; when a recycled checkbox's state differs, setChecked
            // fires it, which writes the same value back and reruns changeUISTATUS.
            holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isCheckMap.put(position, isChecked);
                    // Stops at the first checked entry and enables the buttons; each unchecked
                    // entry before it disables them again, so for {0:false, 1:false, 2:true} the
                    // calls are false, false, then true.
                    for (int i = 0; i < isCheckMap.size(); i++) {
                        if (isCheckMap.get(i)) {
                            changeUISTATUS(true);
                            break;
                        } else {
                            changeUISTATUS(false);
                        }
                    }
                }
            });

            // setDataAndUpdateUI gives every row an entry, so map keys run 0..n-1; the loops that
            // unbox get(i) rely on that. A row without one gets false here.
            if (isCheckMap.get(position) == null) {
                isCheckMap.put(position, false);
            }
            holder.cbCheck.setChecked(isCheckMap.get(position));

            return convertView;

        }

        @Override
        public void updateUI() {
            // Only asks for a redraw; the check map and word list are not touched.
            ThreadUtils.runOnUIThread(handler, new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void addDataAndUpdateUI(final List<?> dataList) {
            ThreadUtils.runOnUIThread(handler, new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    if (dataList != null) {
                        // Appends without adding check entries; the new rows get false when
                        // getView first binds them.
                        words.addAll((List<SpellWord>) dataList);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void setDataAndUpdateUI(final List<?> dataList) {
            // A null list leaves the current words and check state untouched.
            ThreadUtils.runOnUIThread(handler, new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    if (dataList != null) {
                        words.clear();
                        // Check state is keyed by position, so it is dropped whenever the word
                        // list is replaced, and every row starts again unchecked.
                        isCheckMap.clear();
                        words.addAll((List<SpellWord>) dataList);
                        // Runs after addAll so that entries exist for every new position.
                        configCheckMap(false);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void clearDataAndUpdateUI() {
            ThreadUtils.runOnUIThread(handler, new Runnable() {
                @Override
                public void run() {
                    // Leaves isCheckMap as it is, so entries for the cleared rows stay until the
                    // next setDataAndUpdateUI.
                    words.clear();
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Cached child views of one row, stored in the row view's tag so a recycled row skips
         * findViewById.
         */
        private class ViewHolder {
            public TextView chinese;
            public TextView english;
            public CheckBox cbCheck;
            public ViewGroup content;
        }
    }

}
