/*
 * Lists the words stored in the local plan table and lets the user tick any subset of them. The
 * ticked words can then be deleted from the table or sent as one request through the shared UDP
 * queue. The inner adapter owns the word list and a map from row position to checked state. Row
 * checkboxes, list taps and the select-all row all write that map, and changeUISTATUS reads it
 * back to enable or grey out the two action buttons, show the checked count and sync the
 * select-all box. onResume reloads the data each time the screen returns and starts with every
 * word checked.
 */
package com.evrino.robot.spell;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.database.WordsHelper;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.spell.adapter.AdapterInterface;
import com.evrino.robot.spell.modul.SpellWord;
import com.evrino.robot.spell.util.Constant;
import com.evrino.robot.listen.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

public class SpellPlanActivity extends BaseActivity implements View.OnClickListener {


    ListView list_plan_words;
    /**
     * Activity-side list last read by initData; the adapter copies the elements into its own list
     * with addAll, so the two are separate list objects.
     */
    List<SpellWord> words = new ArrayList<SpellWord>();

    SpellWordPlanAdapter wordsAdapter;
    TextView tv_spell_plan_cancel;
    TextView tv_spell_plan_start;
    TextView tv_spell_plan_delete;
    TextView tv_spell_plan_count;
    LinearLayout layout_all_check;

    private TextView back_title;
    private TextView center_title;
    private TextView right_tv;
    private ImageView left_img;
    private LinearLayout layout_left;
    private ImageView right_img;

    private ProgressDialogHelper progressDialogHelper = null;
    private CheckBox cb_check;
    private boolean isCheckedAll = true;
    /**
     * Shared queue instance set in initGLink; sendSpellWords hands each request to it.
     */
    PrivateUdpQueue privateQueueModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spell_plan);

        initGLink();
        initTitle();
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the plan from WordsHelper each time the activity comes to the foreground, not
        // only on creation.
        initData();
        // Everything starts selected: the select-all box and every map entry from 0 up to the
        // adapter's current word count minus one are set to true.
        cb_check.setChecked(true);
        wordsAdapter.configCheckMap(true);
        wordsAdapter.notifyDataSetChanged();
        // Buttons are enabled only when the map has entries, so an empty plan leaves them grey and
        // unclickable.
        if(wordsAdapter.getCheckMap().size()>0){
            changeUISTATUS(true);
        }else{
            changeUISTATUS(false);
        }
    }

    private void initEvent() {
        tv_spell_plan_cancel.setOnClickListener(this);
        tv_spell_plan_start.setOnClickListener(this);
        layout_all_check.setOnClickListener(this);
        tv_spell_plan_delete.setOnClickListener(this);
        layout_left.setOnClickListener(this);
        tv_spell_plan_cancel.setOnClickListener(this);
        list_plan_words.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap anywhere on a row flips that row's map entry; getView stores false for
                // each row it draws, so a drawn row has an entry to flip. When the redrawn
                // checkbox changes state, its listener updates the buttons and the count.
                wordsAdapter.getCheckMap().put(position, !wordsAdapter.getCheckMap().get(position));
                wordsAdapter.updateUI();
            }
        });
    }

    private void initView() {
        cb_check = (CheckBox) findViewById(R.id.cb_check);
        layout_all_check = (LinearLayout) findViewById(R.id.layout_all_check);
        tv_spell_plan_cancel = (TextView) findViewById(R.id.tv_spell_plan_cancel);
        tv_spell_plan_start = (TextView) findViewById(R.id.tv_spell_plan_start);
        tv_spell_plan_delete = (TextView) findViewById(R.id.tv_spell_plan_delete);
        tv_spell_plan_count = (TextView) findViewById(R.id.tv_spell_plan_count);
        list_plan_words = (ListView) findViewById(R.id.list_plan_words);
        wordsAdapter = new SpellWordPlanAdapter(this);
        // Row drawing and all check state go through this adapter instance from here on.
        list_plan_words.setAdapter(wordsAdapter);
    }

    private void initGLink() {
        // Kept for sendSpellWords, which enqueues its request on this shared instance.
        privateQueueModel = PrivateUdpQueue.getInstance();
    }

    private void initTitle() {
        layout_left = (LinearLayout) findViewById(R.id.layout_left);
        back_title = (TextView) findViewById(R.id.back_title);
        left_img = (ImageView) findViewById(R.id.left_img);
        center_title = (TextView) findViewById(R.id.center_title);
        left_img.setVisibility(View.VISIBLE);
        back_title.setVisibility(View.VISIBLE);
        back_title.setText(getResources().getString(R.string.learning_function_title));
        center_title.setText(getResources().getString(R.string.spell_plan));
    }

    private void initData() {
        WordsHelper helper = new WordsHelper(this);
        words = helper.getWordsPlan();
        // The helper is closed right after the read; setDataAndUpdateUI then replaces both the
        // adapter's words and its check map, so old positions do not carry over to the new list.
        helper.Close();
        wordsAdapter.setDataAndUpdateUI(words);
    }

    /**
     * Builds the payload from checked rows in list order, queues it, then shows a wait dialog that
     * the response callback dismisses. Example: with rows 0 to 2 and map {0:true, 1:false,
     * 2:true}, rows 0 and 2 are sent in that order.
     */
    private List<SpellWord> sendSpellWords() {
        List<SpellWord> sendList = new ArrayList<SpellWord>();
        Map<Integer, Boolean> map = wordsAdapter.getCheckMap();
        int count = wordsAdapter.getCount();

        for (int i = 0; i < count; i++) {
            // The null check makes positions with no map entry count as unchecked.
            if (map.get(i) != null && map.get(i)) {
                SpellWord spellWord = (SpellWord) wordsAdapter.getItem(i);
                sendList.add(spellWord);
            }
        }

        // Prints the same payload string that is passed to PrivateUdpSend below.
        System.out.println(Constant.SEND_PLAN_WORDS(sendList));

        PrivateUdpSend spell_task = new PrivateUdpSend(this,
                Constant.SEND_PLAN_WORDS(sendList),
                new PrivateUdpSend.RequestListener() {
                    @Override
                    public void onComplete(String response) {
                        // Dismisses only if a dialog has been assigned; the field is set after
                        // addRequest returns.
                        if (progressDialogHelper != null) {
                            progressDialogHelper.dismiss();
                        }

                        // A response containing the text Error gets no toast, but the dialog is
                        // still dismissed above.
                        if (!response.contains("Error")) {
                            Toast.makeText(SpellPlanActivity.this, "拼写成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        privateQueueModel.addRequest(spell_task);
        // Kept in a field so the response callback can close it.
        progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
        return sendList;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_all_check:
                // The select-all row flips the box and writes the same state to every map entry,
                // so one tap selects or clears all words.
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
            case R.id.layout_left:
                finish();
                break;
            case R.id.tv_spell_plan_cancel:
                finish();
                break;
            case R.id.tv_spell_plan_delete:
                deleteSpellWords();
                // Buttons are made unclickable after a delete, so nothing can be sent or deleted
                // until a row is ticked again.
                changeUISTATUS(false);
                break;
            case R.id.tv_spell_plan_start:
                sendSpellWords();
                break;
        }

    }

    /**
     * Removes each checked word from the plan table by its SpellWord. It then reloads the list
     * from the database instead of editing the adapter's list, and clears the checks.
     */
    private void deleteSpellWords() {
        List<SpellWord> sendList = new ArrayList<SpellWord>();
        Map<Integer, Boolean> map = wordsAdapter.getCheckMap();
        int count = wordsAdapter.getCount();

        WordsHelper helper = new WordsHelper(this);
        for (int i = 0; i < count; i++) {
            if (map.get(i) != null && map.get(i)) {
                SpellWord spellWord = (SpellWord) wordsAdapter.getItem(i);
                helper.deleteWordsPlan(spellWord);
            }
        }
        helper.Close();
        initData();
        wordsAdapter.configCheckMap(false);
    }

    /**
     * status sets only the colour and clickability of delete and start; the count text and the
     * select-all box are recomputed from the map on every call, whatever the status.
     */
    public void changeUISTATUS(boolean status) {
        if (status) {
            tv_spell_plan_delete.setTextColor(getResources().getColor(R.color.red));
            tv_spell_plan_start.setTextColor(getResources().getColor(R.color.bg_style_color));
        } else {
            tv_spell_plan_delete.setTextColor(getResources().getColor(R.color.DarkGray));
            tv_spell_plan_start.setTextColor(getResources().getColor(R.color.DarkGray));
        }
        tv_spell_plan_delete.setClickable(status);
        tv_spell_plan_start.setClickable(status);
        // checkCount returns a String because an int passed to setText would be taken as a
        // resource id.
        tv_spell_plan_count.setText(wordsAdapter.checkCount());

        // The select-all box ends checked only if every entry from 0 to size minus one is true.
        // Example: {0:true, 1:false} unchecks it at i = 1.
        cb_check.setChecked(true);
        for (int i = 0; i < wordsAdapter.getCheckMap().size(); i++) {
            if (!wordsAdapter.getCheckMap().get(i)) {
                cb_check.setChecked(false);
                break;
            }
        }
        // Redraws so the rows match the map.
        wordsAdapter.updateUI();
    }

    /**
     * Non-static inner class, so its row listeners can call the activity's changeUISTATUS. Check
     * state lives in isCheckMap keyed by row position rather than on the SpellWord objects, so any
     * change to the word list has to keep the map in step.
     */
    public class SpellWordPlanAdapter extends BaseAdapter implements AdapterInterface {
        private Context mContext;
        /**
         * Handler passed to ThreadUtils.runOnUIThread by every update method.
         */
        private Handler handler = new Handler();
        List<SpellWord> words = new ArrayList<SpellWord>();
        private LayoutInflater layoutInflater;

        public SpellWordPlanAdapter(Context context) {
            this.layoutInflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        /**
         * Counts the true entries for keys 0 to size minus one; the keys are row positions that
         * configCheckMap and getView write from 0 upward.
         */
        public String checkCount() {
            int count = 0;
            for (int i = 0; i < isCheckMap.size(); i++) {
                if (isCheckMap.get(i)) {
                    count++;
                }
            }
            return "" + count;
        }

        /**
         * Sets the given state for positions below the current word count only; entries at higher
         * positions keep their values.
         */
        public void configCheckMap(boolean bool) {

            for (int i = 0; i < words.size(); i++) {
                isCheckMap.put(i, bool);
            }
        }

        private Map<Integer, Boolean> isCheckMap = new HashMap<>();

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
            // setWords may store null, so a null list counts as empty.
            return words == null ? 0 : words.size();
        }

        @Override
        public Object getItem(int position) {
            return this.words.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and looks up views only for a new row; a recycled row gets its views back
            // from the tag holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_word_plan, parent, false);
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
            holder.cbCheck.setVisibility(View.VISIBLE);

            // A new listener is attached before the setChecked below. The programmatic setChecked
            // on a recycled row therefore writes back this row's own map value, instead of firing
            // a listener bound to the row's previous position.
            holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isCheckMap.put(position, isChecked);
                    // Enables the buttons if any entry is true and disables them otherwise.
                    // Example: {0:false, 1:true} calls changeUISTATUS(false) at i = 0, then
                    // changeUISTATUS(true) at i = 1, and stops.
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
            // A row never seen before defaults to unchecked, which also gives list taps an entry
            // to flip.
            if (isCheckMap.get(position) == null) {
                isCheckMap.put(position, false);
            }
            holder.cbCheck.setChecked(isCheckMap.get(position));

            return convertView;
        }

        private class ViewHolder {
            public CheckBox cbCheck;
            public ViewGroup content;
            public TextView english;
            public TextView chinese;
        }

        @Override
        public void updateUI() {
            // Every data change and redraw goes through runOnUIThread, because
            // notifyDataSetChanged has to run on the UI thread.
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
                @Override
                public void run() {
                    if (dataList != null) {
                        // Appends without touching the check map; the new rows get false entries
                        // when they are drawn.
                        words.addAll((Collection<? extends SpellWord>) dataList);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void setDataAndUpdateUI(final List<?> dataList) {
            ThreadUtils.runOnUIThread(handler, new Runnable() {
                @Override
                public void run() {
                    if (dataList != null) {
                        words.clear();
                        // Clearing the map together with the words keeps stale positions from
                        // marking rows of the new list as checked.
                        isCheckMap.clear();
                        words.addAll((Collection<? extends SpellWord>) dataList);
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
                    words.clear();
                    notifyDataSetChanged();
                }
            });
        }
    }
}
