/*
 * Shows the device's timed tasks in three swipe lists (today, upcoming and past) and lets the user
 * open, add or delete them. Each time the screen resumes, it sends a fetch request through the
 * shared UDP request queue. It parses the reply into task models, and separate splits them into
 * three lists that back three adapters. Swiping a row shows a delete button that sends a delete
 * command with the task id: on a reply without "Error" the row is removed locally, otherwise
 * everything is fetched again. Tapping a row or the add area opens TimeTaskAddActivity, and the
 * three header labels switch which list is visible.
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

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.timetask.adapter.IftttListAdapter;
import com.evrino.robot.timetask.modul.IftttModel;
import com.evrino.robot.timetask.util.TimeTaskConstent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

/**
 * Keeps the full task list from the device plus three date-based sublists. The sublists are
 * replaced as a whole on each load and shrunk in place on each confirmed delete.
 */
public class TimeTaskList extends BaseActivity implements View.OnClickListener {
    /**
     * These tags tell the adapters and showIftttView which list is meant. showIftttView treats any
     * value other than TAG_SOON or TAG_PAST as today.
     */
    public static int TAG_TODAY = 1;
    public static int TAG_SOON = 2;
    public static int TAG_PAST = 3;

    private ImageView left_img, right_img;
    private LinearLayout layout_task_add;
    private TextView center_title;

    private TextView tv_scene_ifttt_today_choise;
    private TextView tv_scene_ifttt_soon_choise;
    private TextView tv_scene_ifttt_past_choise;
    private IftttListAdapter iftttListTodayAdapter;
    private IftttListAdapter iftttListSoonAdapter;
    private IftttListAdapter iftttListPastAdapter;
    /**
     * Shared queue from PrivateUdpQueue.getInstance(). Every load and delete request of this
     * screen is added here, and its answer arrives through the request's listener.
     */
    PrivateUdpQueue privateQueueModel;

    private SwipeMenuListView list_scene_ifttt_today_choise;
    private SwipeMenuListView list_scene_ifttt_soon_choise;
    private SwipeMenuListView list_scene_ifttt_past_choise;

    /**
     * One reference shared by the load dialog and the delete dialogs. Each reply dismisses
     * whichever dialog it points to at that moment, if any.
     */
    private ProgressDialogHelper progressDialogHelper = null;

    /**
     * Full task list from the last load. The three lists below each hold a subset of it, rebuilt
     * by separate on every successful reply.
     */
    private List<IftttModel> iftttModels;
    private List<IftttModel> ifttt_today_Models;
    private List<IftttModel> ifttt_soon_Models;
    private List<IftttModel> ifttt_past_Models;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetask_taskmain_fragment);

        // Order matters here. The queue and views must exist before listeners and swipe menus are
        // attached to them, and initData, called from onResume after onCreate, uses both.
        initGLink();
        initTitle();
        initView();
        setListener();
        initIfSwipeMenuCreator();
        testData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate also refreshes the lists when the user comes back
        // from TimeTaskAddActivity after adding or changing a task.
        initData();
    }

    private void initGLink() {
        privateQueueModel = PrivateUdpQueue.getInstance();
    }

    private void initIfSwipeMenuCreator() {

        // One creator serves all three lists, so every row gets the same single delete item. That
        // is why index 0 is the only case the click handlers act on.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        list_scene_ifttt_today_choise.setMenuCreator(creator);
        list_scene_ifttt_soon_choise.setMenuCreator(creator);
        list_scene_ifttt_past_choise.setMenuCreator(creator);

        // listener item click event
        list_scene_ifttt_today_choise
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(final int position, SwipeMenu menu,
                                                int index) {
                        // The row and id are captured now. The list is only changed when the
                        // device answers.
                        final IftttModel item = ifttt_today_Models.get(position);
                        // The id goes into the delete command built by TimeTaskConstent, so the
                        // device removes the task by id, not by its row position.
                        final String ifttt_id = item.getId();

                        switch (index) {
                            case 0:
                                // The wait dialog stays up until the device replies and is
                                // dismissed in onComplete.
                                progressDialogHelper = ProgressDialogHelper.Show(TimeTaskList.this, getString(R.string.progress_wait));

                                PrivateUdpSend Delete_iFTTT = new PrivateUdpSend(TimeTaskList.this,
                                        TimeTaskConstent.delete_IFTTT_MOMENT_TASK(ifttt_id), new PrivateUdpSend.RequestListener() {
                                    @Override
                                    public void onComplete(String response) {
                                        if (progressDialogHelper != null)
                                            progressDialogHelper.dismiss();

                                        // Any reply containing the text Error counts as failure.
                                        // In that case the whole list is fetched again, so the
                                        // screen shows what the device actually holds.
                                        if (!response.contains("Error")) {
                                            //删除成功
                                            ifttt_today_Models.remove(item);
                                            iftttListTodayAdapter
                                                    .setDataAndUpdateUI(ifttt_today_Models);

                                        } else {
                                            //删除失败
                                            initData();
                                        }
                                    }
                                });
                                privateQueueModel.addRequest(Delete_iFTTT);
                                break;
                            default:
                                break;
                        }
                    }
                });

        list_scene_ifttt_today_choise
                .setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

                    @Override
                    public void onSwipeStart(final int position) {
                    }

                    @Override
                    public void onSwipeEnd(final int position) {
                    }
                });

        list_scene_ifttt_today_choise
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent();
                        intent.setClass(TimeTaskList.this, TimeTaskAddActivity.class);
                        Bundle bundle = new Bundle();
                        //传递所选的任务对象
                        bundle.putSerializable("iftttModel", ifttt_today_Models.get(position));

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

        list_scene_ifttt_soon_choise
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(final int position, SwipeMenu menu,
                                                int index) {
                        // Same delete flow as the today list, but on ifttt_soon_Models and its
                        // adapter. The three handlers differ only in which list and adapter they
                        // touch, so keep them in step.
                        final IftttModel item = ifttt_soon_Models.get(position);
                        final String ifttt_id = item.getId();

                        switch (index) {
                            case 0:
                                progressDialogHelper = ProgressDialogHelper.Show(TimeTaskList.this, getString(R.string.progress_wait));

                                PrivateUdpSend Delete_iFTTT = new PrivateUdpSend(TimeTaskList.this,
                                        TimeTaskConstent.delete_IFTTT_MOMENT_TASK(ifttt_id), new PrivateUdpSend.RequestListener() {
                                    @Override
                                    public void onComplete(String response) {
                                        if (progressDialogHelper != null)
                                            progressDialogHelper.dismiss();

                                        if (!response.contains("Error")) {
                                            //删除成功
                                            ifttt_soon_Models.remove(item);
                                            iftttListSoonAdapter
                                                    .setDataAndUpdateUI(ifttt_soon_Models);

                                        } else {
                                            //删除失败
                                            initData();
                                        }
                                    }
                                });
                                privateQueueModel.addRequest(Delete_iFTTT);
                                break;
                            default:
                                break;
                        }
                    }
                });

        list_scene_ifttt_soon_choise
                .setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

                    @Override
                    public void onSwipeStart(final int position) {
                    }

                    @Override
                    public void onSwipeEnd(final int position) {
                    }
                });

        list_scene_ifttt_soon_choise
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent();
                        intent.setClass(TimeTaskList.this, TimeTaskAddActivity.class);
                        Bundle bundle = new Bundle();
                        //传递所选的任务对象
                        bundle.putSerializable("iftttModel", ifttt_soon_Models.get(position));

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

        list_scene_ifttt_past_choise
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(final int position, SwipeMenu menu,
                                                int index) {
                        // Same delete flow again, applied to the past list and
                        // iftttListPastAdapter.
                        final IftttModel item = ifttt_past_Models.get(position);
                        final String ifttt_id = item.getId();

                        switch (index) {
                            case 0:
                                progressDialogHelper = ProgressDialogHelper.Show(TimeTaskList.this, getString(R.string.progress_wait));

                                PrivateUdpSend Delete_iFTTT = new PrivateUdpSend(TimeTaskList.this,
                                        TimeTaskConstent.delete_IFTTT_MOMENT_TASK(ifttt_id), new PrivateUdpSend.RequestListener() {
                                    @Override
                                    public void onComplete(String response) {
                                        if (progressDialogHelper != null)
                                            progressDialogHelper.dismiss();

                                        if (!response.contains("Error")) {
                                            //删除成功
                                            ifttt_past_Models.remove(item);
                                            iftttListPastAdapter
                                                    .setDataAndUpdateUI(ifttt_past_Models);
                                        } else {
                                            //删除失败
                                            initData();

                                        }
                                    }
                                });
                                privateQueueModel.addRequest(Delete_iFTTT);
                                break;
                            default:
                                break;
                        }
                    }
                });

        list_scene_ifttt_past_choise
                .setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

                    @Override
                    public void onSwipeStart(final int position) {
                    }

                    @Override
                    public void onSwipeEnd(final int position) {
                    }
                });


        list_scene_ifttt_past_choise
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent();
                        intent.setClass(TimeTaskList.this, TimeTaskAddActivity.class);
                        Bundle bundle = new Bundle();
                        //传递所选的任务对象
                        bundle.putSerializable("iftttModel", ifttt_past_Models.get(position));

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Converts density-independent pixels to real pixels for this screen with
     * TypedValue.applyDimension. The float result is truncated by the cast, so for example 90 dp
     * at density 1.5 gives 135.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    private void testData() {
    }


    /**
     * Fetches every task from the device and rebuilds the three lists. An empty iftttModels is set
     * before the request goes out, and the sublists stay as they were until a reply arrives. On an
     * Error reply the dialog closes and the lists keep their previous contents.
     */
    private void initData() {
        progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
        iftttModels = new ArrayList<IftttModel>();

        PrivateUdpSend MOMENT_TASK = new PrivateUdpSend(this, TimeTaskConstent.getIFTTT_MOMENT_TASK(),
                new PrivateUdpSend.RequestListener() {

                    @Override
                    public void onComplete(String response) {
                        if (progressDialogHelper != null)
                            progressDialogHelper.dismiss();

                        if (!response.contains("Error")) {
                            System.out.println(response);
                            // Turning the reply text into models is left to TimeTaskConstent. Its
                            // result replaces the full list.
                            iftttModels = TimeTaskConstent.ExtractIFTTT_MOMENT_TASK(response);

                            //将从设备中得到的任务列表按照日期不同区分开来
                            separate(iftttModels);

                            // All three adapters are handed the new lists, since separate builds
                            // new list objects on each call.
                            iftttListTodayAdapter
                                    .setDataAndUpdateUI(ifttt_today_Models);
                            iftttListSoonAdapter
                                    .setDataAndUpdateUI(ifttt_soon_Models);
                            iftttListPastAdapter
                                    .setDataAndUpdateUI(ifttt_past_Models);
                        }
                    }
                });
        privateQueueModel.addRequest(MOMENT_TASK);
    }

    /**
     * Splits the tasks into today, upcoming and past lists by their date and repeat days.
     */
    protected void separate(List<IftttModel> iftttModels2) {
        // Fresh lists on every call, so no task from an earlier load remains. A task whose date
        // fails to parse lands in none of them.
        ifttt_today_Models = new ArrayList<IftttModel>();
        ifttt_soon_Models = new ArrayList<IftttModel>();
        ifttt_past_Models = new ArrayList<IftttModel>();
        Date iftttDate;
        for (IftttModel iftttmodel : iftttModels2) {

            try {
                // The date is read from the if-action's name and must match yyyy-MM-dd. Any other
                // pattern throws ParseException, and the catch below skips that task.
                String date = iftttmodel.getIfActionModel().getName();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                iftttDate = simpleDateFormat.parse(date);
                System.out.println(iftttDate.getTime());

                Date todayDate = new Date();
                // Formatting today and parsing it back drops the time of day. That leaves
                // todayDate at midnight, like iftttDate, so a task dated today is neither before
                // nor after it.
                String today = simpleDateFormat.format(todayDate);
                todayDate = simpleDateFormat.parse(today);
                System.out.println(todayDate.getTime());
                //判断如果是以日期为触发条件
                if (iftttmodel.getIfActionModel().getRepeatDate().equals("0,0,0,0,0,0,0")) {
                    if (todayDate.before(iftttDate)) {
                        ifttt_soon_Models.add(iftttmodel);

                    } else if (todayDate.after(iftttDate)) {
                        ifttt_past_Models.add(iftttmodel);

                    } else {
                        ifttt_today_Models.add(iftttmodel);
                    }
                } else {//如果以星期几作为时间触发
                    // For weekly tasks, today's weekday comes from the calendar. A weekly task
                    // never goes to the past list, whatever its stored date.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(todayDate);
                    String[] repeat_group = iftttmodel.getIfActionModel().getRepeatDate().split(",");
                    // Index i stands for Calendar.DAY_OF_WEEK i+1, and Calendar counts Sunday as
                    // 1, so index 0 is Sunday. With repeat 0,1,0,0,0,0,0 on a Monday, DAY_OF_WEEK
                    // is 2 = 1+1, so the task goes to today; on a Wednesday it falls through to
                    // soon.
                    for (int i = 0; i < repeat_group.length; i++) {
                        if (repeat_group[i].equals("1")) {//如果这一天是重复的
                            if (todayDate.after(iftttDate) || todayDate.before(iftttDate)) { //如果未到设置日期或已过设置日期
                                if (calendar.get(Calendar.DAY_OF_WEEK) == (i + 1)) { // 如果今天正是这一天
                                    ifttt_today_Models.add(iftttmodel);
                                    break;
                                }
                            } else {
                                ifttt_today_Models.add(iftttmodel);
                                break;
                            }
                        }
                    }
                    // A weekly task not placed in today, including one with no weekday set to 1,
                    // ends in soon. The check uses IftttModel equality, and the break statements
                    // above keep a task from being added to today twice.
                    if (!ifttt_today_Models.contains(iftttmodel)) {
                        ifttt_soon_Models.add(iftttmodel);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * right_img gets no listener here; the add action sits on layout_task_add instead.
     */
    private void setListener() {
        left_img.setOnClickListener(this);
        layout_task_add.setOnClickListener(this);

        tv_scene_ifttt_today_choise.setOnClickListener(this);
        tv_scene_ifttt_soon_choise.setOnClickListener(this);
        tv_scene_ifttt_past_choise.setOnClickListener(this);
    }

    /**
     * Each list gets its own adapter, built with its TAG_ value so the adapter knows which list it
     * serves, and is filled with the current sublist.
     */
    private void initView() {
        layout_task_add = (LinearLayout) findViewById(R.id.layout_task_add);

        tv_scene_ifttt_today_choise = (TextView) findViewById(R.id.tv_scene_ifttt_today_choise);
        list_scene_ifttt_today_choise = (SwipeMenuListView) findViewById(R.id.list_scene_ifttt_today_choise);
        iftttListTodayAdapter = new IftttListAdapter(this, TAG_TODAY);
        list_scene_ifttt_today_choise.setAdapter(iftttListTodayAdapter);
        iftttListTodayAdapter.setDataAndUpdateUI(ifttt_today_Models);

        tv_scene_ifttt_soon_choise = (TextView) findViewById(R.id.tv_scene_ifttt_soon_choise);
        list_scene_ifttt_soon_choise = (SwipeMenuListView) findViewById(R.id.list_scene_ifttt_soon_choise);
        iftttListSoonAdapter = new IftttListAdapter(this, TAG_SOON);
        list_scene_ifttt_soon_choise.setAdapter(iftttListSoonAdapter);
        iftttListSoonAdapter.setDataAndUpdateUI(ifttt_soon_Models);

        tv_scene_ifttt_past_choise = (TextView) findViewById(R.id.tv_scene_ifttt_past_choise);
        list_scene_ifttt_past_choise = (SwipeMenuListView) findViewById(R.id.list_scene_ifttt_past_choise);
        iftttListPastAdapter = new IftttListAdapter(this, TAG_PAST);
        list_scene_ifttt_past_choise.setAdapter(iftttListPastAdapter);
        iftttListPastAdapter.setDataAndUpdateUI(ifttt_past_Models);
    }

    /**
     * Sets up the title bar: the back arrow is made visible, the title text is set, and right_img
     * shows the system plus icon.
     */
    private void initTitle() {
        left_img = (ImageView) findViewById(R.id.left_img);
        center_title = (TextView) findViewById(R.id.center_title);
        right_img = (ImageView) findViewById(R.id.right_img);

        left_img.setVisibility(View.VISIBLE);
        center_title.setText(getResources().getString(R.string.timtast_list));
        right_img.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_add));
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the back arrow handled in onClick, plays a slide-to-the-right
        // exit animation.
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_img:
                finish();
                break;
            // Opening the add screen without extras, unlike a row tap, which passes the chosen
            // task.
            case R.id.layout_task_add:
                Intent intent = new Intent();
                intent.setClass(this, TimeTaskAddActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_scene_ifttt_past_choise:
                showIftttView(TAG_PAST);
                break;
            case R.id.tv_scene_ifttt_today_choise:
                showIftttView(TAG_TODAY);
                break;
            case R.id.tv_scene_ifttt_soon_choise:
                showIftttView(TAG_SOON);
                break;
            default:
                break;
        }
    }

    /**
     * All three lists are hidden first, so exactly one is visible afterwards. Any tag other than
     * TAG_SOON or TAG_PAST falls back to the today list.
     */
    private void showIftttView(int tag) {

        list_scene_ifttt_today_choise.setVisibility(View.GONE);
        list_scene_ifttt_past_choise.setVisibility(View.GONE);
        list_scene_ifttt_soon_choise.setVisibility(View.GONE);

        if (tag == TAG_SOON)
            list_scene_ifttt_soon_choise.setVisibility(View.VISIBLE);
        else if (tag == TAG_PAST)
            list_scene_ifttt_past_choise.setVisibility(View.VISIBLE);
        else
            list_scene_ifttt_today_choise.setVisibility(View.VISIBLE);

    }

}
