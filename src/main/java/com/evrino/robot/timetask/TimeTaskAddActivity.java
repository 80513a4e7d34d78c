/*
 * Lets the user build or edit one timed if-then task. The condition is picked in SceneIfActivity
 * and the action in SceneThenActivity; each is shown in a swipe-to-delete list, and the pair is
 * sent as one request through the shared UDP queue. onCreate wires the views, then picks new
 * versus update from whether the launching intent carries extras, and seeds the working lists from
 * the passed IftttModel or from a placeholder. Each side keeps two lists: ifModel and thenModel go
 * out to the picker screens, while ifActionModels and thenActionModels feed the adapters and
 * supply the entries that are saved. Picker results return through onActivityResult, which
 * replaces the shown entry and switches that side's header icon to its selected image.
 */
package com.evrino.robot.timetask;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.timetask.adapter.AddIfAdapter;
import com.evrino.robot.timetask.adapter.AddThenAdapter;
import com.evrino.robot.timetask.modul.IfActionModel;
import com.evrino.robot.timetask.modul.IftttModel;
import com.evrino.robot.timetask.modul.ThenActionModel;
import com.evrino.robot.timetask.util.TimeTaskConstent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

public class TimeTaskAddActivity extends BaseActivity implements View.OnClickListener {

    private TextView center_title, back_title;
    private ImageView left_img, right_img;
    private LinearLayout layout_left;
    SwipeMenuListView list_scene_if_choise, list_scene_then_choise;
    LinearLayout layout_scene_if, layout_scene_then, layout_setting_if_then;
    /**
     * Entries shown in the two swipe lists. Only index 0 of each is sent on save. Both stay null
     * for a new task until a picker returns, and the save check treats null like empty.
     */
    private List<ThenActionModel> thenActionModels;
    private List<IfActionModel> ifActionModels;
    private AddIfAdapter addIfAdapter;
    private AddThenAdapter addThenAdapter;
    PrivateUdpQueue privateQueueModel;
    /**
     * Holds NEW or UPDATE. It picks between the update and insert request text when saving.
     */
    private int new_or_update;
    private IfActionModel ifActionModel;
    private ThenActionModel thenActionModel;
    private IftttModel iftttModel;
    private ProgressDialogHelper progressDialogHelper = null;
    /**
     * Lists handed to the picker screens as their starting selection. For the if side it holds
     * either the stored condition or a placeholder with id "01".
     */
    private List<IfActionModel> ifModel;
    private List<ThenActionModel> thenModel;
    private ImageView sh_add_scene_if_unselected, sh_add_scene_then_unselected;
    /**
     * Plain static ints used as markers. Only their equality with new_or_update matters.
     */
    private static int NEW = 1, UPDATE = 2;
    private Intent parentIntent;


    /**
     * The init calls must stay in this order. initView and initTitle look up the views that
     * initEvent, the swipe setup and clearIfData/clearThenData then use, so running those first
     * would hit null views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetask_add_new);
        initView();
        initTitle();
        initEvent();
        initGLink();
        initIfSwipeMenuCreator();
        initThenSwipeMenuCreator();
        parentIntent = getIntent();
        Bundle bundle = parentIntent.getExtras();
        // Any extras at all mark the screen as UPDATE, even when no "iftttModel" entry is present.
        // In that case iftttModel stays null and the branch below falls back to the fresh
        // placeholders.
        if (bundle != null) {
            iftttModel = (IftttModel) bundle.getSerializable("iftttModel");
            new_or_update = UPDATE;
        } else {
            new_or_update = NEW;
        }

        // With a stored task, the false path copies its condition and action into the shown lists.
        // Otherwise both sides start unselected.
        if (iftttModel != null) {
            clearIfData(false);
            clearThenData(false);
        } else {
            clearIfData(true);
            clearThenData(true);
        }
    }

    /**
     * Keeps the process-wide request queue that the save action posts to.
     */
    private void initGLink() {
        privateQueueModel = PrivateUdpQueue.getInstance();
    }

    /**
     * Sets up the action list: one swipe button that deletes, and a tap on a row that reopens the
     * action picker.
     */
    private void initThenSwipeMenuCreator() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Each swiped row gets one delete item 90dp wide, so index 0 in the click handler
                // below is always that item.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        list_scene_then_choise.setMenuCreator(creator);
        list_scene_then_choise.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                ThenActionModel model = thenActionModels.get(position);
                switch (index) {
                    case 0:
                        // Removes the swiped action and refreshes the list. clearThenData(true)
                        // then resets thenModel to an empty list and restores the unselected icon,
                        // whether or not other actions remain.
                        thenActionModels.remove(position);
                        addThenAdapter.setDataAndUpdateUI(thenActionModels);
                        clearThenData(true);
                        layout_setting_if_then.postInvalidate();
                        break;
                }
            }
        });

        list_scene_then_choise.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
        //点击侧滑栏之外的单项布局会回调这个函数
        list_scene_then_choise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Reopens the action picker with the current thenModel, the same request the header
            // click makes, so the result comes back through onActivityResult.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(TimeTaskAddActivity.this, SceneThenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("thenModel", (Serializable) thenModel);
                intent.putExtras(bundle);
                startActivityForResult(intent, TimeTaskConstent.SCENE_THEN_ACTIVITY_REQUESTCODE);
            }
        });
    }

    /**
     * 生成ListView item中滑出的那个菜单
     */
    private void initIfSwipeMenuCreator() {
        // 生成 ListView Item中滑出的那个菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        list_scene_if_choise.setMenuCreator(creator);
        // Same delete handling as the action list, applied to conditions. clearIfData(true) resets
        // ifModel to a single placeholder with id "01" and shows the unselected icon.
        list_scene_if_choise.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                IfActionModel model = ifActionModels.get(position);
                switch (index) {
                    case 0:
                        ifActionModels.remove(position);
                        addIfAdapter.setDataAndUpdateUI(ifActionModels);
                        clearIfData(true);
                        layout_setting_if_then.postInvalidate();
                        break;
                }
            }
        });

        list_scene_if_choise.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
        //点击侧滑栏之外的单项布局会回调这个函数
        list_scene_if_choise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(TimeTaskAddActivity.this, SceneIfActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ifModel", (Serializable) ifModel);
                intent.putExtras(bundle);
                startActivityForResult(intent, TimeTaskConstent.SCENE_IF_ACTIVITY_REQUESTCODE);
            }
        });
    }

    /**
     * Rebuilds ifModel from scratch. With init true it holds one placeholder whose id is "01".
     * With init false it holds the condition from iftttModel, which must be non-null.
     */
    private void clearIfData(boolean init) {
        ifModel = new ArrayList<>();
        if (init) {
            IfActionModel newifActionModel = new IfActionModel();
            newifActionModel.setId("01");
            ifModel.add(newifActionModel);
            sh_add_scene_if_unselected.setBackgroundResource(R.drawable.sh_add_scene_if_unselected);
        } else {
            // replaceIfChoiseItem runs while ifModel is still empty, so its matching loop does
            // nothing. It only sets the shown list to this one condition, and the condition is
            // appended to ifModel afterwards.
            ifActionModel = iftttModel.getIfActionModel();
            replaceIfChoiseItem();
            ifModel.add(ifActionModel);
        }
    }

    /**
     * With init true only thenModel is cleared, and thenActionModels keeps whatever it held. With
     * init false both lists get the stored action, and replaceThenChoiseItem makes them the same
     * list object.
     */
    private void clearThenData(boolean init) {
        thenModel = new ArrayList<>();
        if (init) {
            sh_add_scene_then_unselected.setBackgroundResource(R.drawable.sh_add_scene_then_unselected);
        } else {
            thenActionModels = new ArrayList<>();
            thenActionModel = iftttModel.getThenActionModel();
            thenActionModels.add(thenActionModel);
            replaceThenChoiseItem();
        }
    }

    /**
     * Shows the back arrow, the back label and a confirm image on the right. The confirm image is
     * the save button handled in onClick.
     */
    private void initTitle() {
        left_img = (ImageView) findViewById(R.id.left_img);
        layout_left = (LinearLayout) findViewById(R.id.layout_left);
        back_title = (TextView) findViewById(R.id.back_title);
        center_title = (TextView) findViewById(R.id.center_title);
        right_img = (ImageView) findViewById(R.id.right_img);
        right_img.setVisibility(View.VISIBLE);
        left_img.setVisibility(View.VISIBLE);
        back_title.setVisibility(View.VISIBLE);
        center_title.setText(getResources().getString(R.string.timtast_edit));
        back_title.setText(getResources().getString(R.string.tast_function_title));
        right_img.setImageResource(R.drawable.ic_img_success);
    }

    /**
     * All four click targets share onClick, which tells them apart by view id.
     */
    private void initEvent() {
        layout_scene_if.setOnClickListener(this);
        layout_scene_then.setOnClickListener(this);
        layout_left.setOnClickListener(this);
        right_img.setOnClickListener(this);
    }

    /**
     * The adapters are attached before either model list is assigned, so they start with null
     * data. They are refreshed through setDataAndUpdateUI whenever the lists change.
     */
    private void initView() {
        layout_scene_if = (LinearLayout) findViewById(R.id.layout_scene_if);
        layout_scene_then = (LinearLayout) findViewById(R.id.layout_scene_then);
        layout_setting_if_then = (LinearLayout) findViewById(R.id.layout_setting_if_then);
        list_scene_if_choise = (SwipeMenuListView) findViewById(R.id.list_scene_if_choise);
        list_scene_then_choise = (SwipeMenuListView) findViewById(R.id.list_scene_then_choise);

        addIfAdapter = new AddIfAdapter(this);
        list_scene_if_choise.setAdapter(addIfAdapter);
        addIfAdapter.setDataAndUpdateUI(ifActionModels);
        sh_add_scene_if_unselected = (ImageView) findViewById(R.id.sh_add_scene_if_unselected);

        addThenAdapter = new AddThenAdapter(this);
        list_scene_then_choise.setAdapter(addThenAdapter);
        addThenAdapter.setDataAndUpdateUI(thenActionModels);
        sh_add_scene_then_unselected = (ImageView) findViewById(R.id.sh_add_scene_then_unselected);
    }


    /**
     * The back area finishes the screen without saving. The two scene headers open the pickers
     * with the current lists, and the confirm image validates and sends the task.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                finish();
                break;
            case R.id.layout_scene_if:
                Intent intent = new Intent();
                intent.setClass(TimeTaskAddActivity.this, SceneIfActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ifModel", (Serializable) ifModel);
                intent.putExtras(bundle);
                startActivityForResult(intent, TimeTaskConstent.SCENE_IF_ACTIVITY_REQUESTCODE);
                break;
            case R.id.layout_scene_then:
                Intent intent2 = new Intent();
                intent2.setClass(TimeTaskAddActivity.this, SceneThenActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("thenModel", (Serializable) thenModel);
                intent2.putExtras(bundle2);
                startActivityForResult(intent2, TimeTaskConstent.SCENE_THEN_ACTIVITY_REQUESTCODE);
                break;
            case R.id.right_img:
                // Saving needs at least one condition and one action. A null list or an empty one
                // shows the same setup toast and stops here.
                if (thenActionModels != null && ifActionModels != null) {
                    if (ifActionModels.size() < 1 ||thenActionModels.size() < 1) {
                        Toast.makeText(TimeTaskAddActivity.this, getResources().getString(R.string.timetask_toast_setup), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(TimeTaskAddActivity.this, getResources().getString(R.string.timetask_toast_setup), Toast.LENGTH_SHORT).show();
                    return;
                }
                String ifttt_send_txt = "";
                // Update mode writes the first entry of each list back into the loaded IftttModel.
                // New mode builds a fresh model. Either way, TimeTaskConstent turns the model into
                // the request text.
                if (new_or_update == UPDATE) {
                    iftttModel.setIfActionModel(ifActionModels.get(0));
                    iftttModel.setThenActionModel(thenActionModels.get(0));
                    ifttt_send_txt = TimeTaskConstent.update_IFTTT_MOMENT_TASK(iftttModel);
                } else {
                    iftttModel = new IftttModel();
                    iftttModel.setIfActionModel(ifActionModels.get(0));
                    iftttModel.setThenActionModel(thenActionModels.get(0));
                    ifttt_send_txt = TimeTaskConstent.insert_IFTTT_MOMENT_TASK(iftttModel);
                }
                // The listener runs when the request completes. It closes the wait dialog if one
                // exists, and finishes the screen unless the response text contains "Error", in
                // which case it shows a toast and the user stays to retry.
                PrivateUdpSend ifttt_send = new PrivateUdpSend(TimeTaskAddActivity.this, ifttt_send_txt,
                        new PrivateUdpSend.RequestListener() {
                            @Override
                            public void onComplete(String response) {
                                if (progressDialogHelper != null) {
                                    progressDialogHelper.dismiss();
                                }
                                if (!response.contains("Error")) {
                                    finish();
                                } else {
                                    Toast.makeText(TimeTaskAddActivity.this, TimeTaskAddActivity.this.getResources().getString(R.string.timetask_ifttt_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                // The request is queued first and the wait dialog is created just after.
                // progressDialogHelper therefore holds the dialog from this save for the callback
                // to dismiss.
                privateQueueModel.addRequest(ifttt_send);
                progressDialogHelper = ProgressDialogHelper.Show(TimeTaskAddActivity.this, TimeTaskAddActivity.this.getString(R.string.progress_wait));
                break;
        }
    }

    /**
     * dp to px
     */
    private int dp2px(int dpVal) {
        // Converts using the screen's density and truncates toward zero. For example, 90dp at
        // density 2.0 gives 180px, and at density 1.5 gives 135px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }

    /**
     * Dispatches on resultCode rather than requestCode. Each picker is told apart by the result
     * code it returns, and any other code, such as a cancel, leaves the lists untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case TimeTaskConstent.SCENE_IF_ACTIVITY_RESULTCODE:
                // The condition picker returns one IfActionModel, but the action picker returns a
                // whole list under "thenModel".
                ifActionModel = (IfActionModel) data.getExtras().getSerializable("ifActionModel");
                replaceIfChoiseItem();
                break;
            case TimeTaskConstent.SCENE_THEN_ACTIVITY_RESULTCODE:
                thenActionModels = (List<ThenActionModel>) data.getExtras().getSerializable("thenModel");
                replaceThenChoiseItem();
                break;
        }
    }

    /**
     * Makes thenModel and thenActionModels the same list, so the next picker launch starts from
     * what is now shown.
     */
    private void replaceThenChoiseItem() {
        thenModel = thenActionModels;
        addThenAdapter.setDataAndUpdateUI(thenActionModels);
        sh_add_scene_then_unselected.setBackgroundResource(R.drawable.sh_add_scene_then_selected);
    }

    /**
     * Always shows exactly one condition, the current ifActionModel. The loop also swaps that
     * model into ifModel at the index whose id matches. For example, with ifModel holding only the
     * "01" placeholder and a returned model with id "01", i is 0: clearIfData(true) rebuilds
     * ifModel as [placeholder], the remove and add leave [returned model], and the loop ends at
     * size 1. If no id matches, ifModel is left unchanged.
     */
    private void replaceIfChoiseItem() {
        ifActionModels = new ArrayList<>();
        for (int i = 0; i < ifModel.size(); i++) {
            if (ifActionModel.getId().equals(ifModel.get(i).getId())) {
                clearIfData(true);
                ifModel.remove(i);
                ifModel.add(i, ifActionModel);
            }
        }
        ifActionModels.add(ifActionModel);
        addIfAdapter.setDataAndUpdateUI(ifActionModels);
        sh_add_scene_if_unselected.setBackgroundResource(R.drawable.sh_add_scene_if_selected);
    }
}
