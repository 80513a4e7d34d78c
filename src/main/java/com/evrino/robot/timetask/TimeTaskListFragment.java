/*
 * Lists timed tasks fetched from the device in three collapsible swipe lists: today, upcoming and
 * past. Whenever the visibility controller reports the fragment shown, initData queues a UDP query
 * on the shared PrivateUdpQueue. Its callback parses the reply, lets separate split the tasks by
 * start date and weekday pattern, and pushes each list into its adapter. A swipe delete queues a
 * delete request; on success it drops that task locally, and an error reply triggers a full
 * reload. Tapping a row opens TimeTaskAddActivity with that task, and tapping a header shows only
 * that header's list.
 */
package com.evrino.robot.timetask;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.evrino.robot.R;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.interfaces.FragmentUserVisibleController;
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
 *<p>程序名称：TimeTaskListFragment(定时任务列表)
 */
public class TimeTaskListFragment extends Fragment implements View.OnClickListener , FragmentUserVisibleController.UserVisibleCallback{
    private Context mContext;
    private View view;
    /**
     * 公共控件
     */
    private ImageView right_img;
    private TextView center_title ;



    /**
     * if-列表
     */
        public static int TAG_TODAY = 1;
        public static int TAG_SOON = 2;
        public static int TAG_PAST  = 3;

    //范围指定的
    private    List<IftttModel> ifttt_today_Models;//今日定时任务
    private   List<IftttModel> ifttt_soon_Models;//即将执行任务
    private  List<IftttModel> ifttt_past_Models;//历史任务
    /**
     * Each adapter is bound once in initView to its list view and later refreshed through
     * setDataAndUpdateUI.
     */
    private IftttListAdapter iftttListTodayAdapter;
    private IftttListAdapter iftttListSoonAdapter;
    private IftttListAdapter iftttListPastAdapter;

    private SwipeMenuListView list_scene_ifttt_today_choise;
    private SwipeMenuListView list_scene_ifttt_soon_choise;
    private SwipeMenuListView list_scene_ifttt_past_choise;
    private ImageView img_arror_soon;
    private ImageView img_arror_past;
    private ImageView img_arror_today;
    private LinearLayout layout_future;
    private LinearLayout layout_past;
    private LinearLayout layout_today;



    /**
     * 通信相关
     */
    PrivateUdpQueue privateQueueModel;
    /**
     * Wait dialog shown before each request and dismissed in that request's callback; one field is
     * reused for every request.
     */
    private ProgressDialogHelper progressDialogHelper = null;
    /**
     * Full parsed task list from the last query, reset to an empty list whenever a new query
     * starts.
     */
    private List<IftttModel> iftttModels;
    /**
     * 可见性接口
     */
    private FragmentUserVisibleController userVisibleController = new FragmentUserVisibleController(this, this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView finds every child through it.
        view  =  inflater.inflate(R.layout.timetask_taskmain_fragment, container, false);
        return  view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userVisibleController.activityCreated();
        mContext = getContext();

        // Order matters: the queue must exist before any request is sent, and the views must be
        // found before listeners and swipe menus attach to them.
        initGLink();
        initView();
        setListener();
        initIfSwipeMenuCreator();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resume and pause are forwarded so the controller can tie its visibility reports to the
        // lifecycle as well as to setUserVisibleHint.
        userVisibleController.resume();
    }


    @Override
    public void onPause() {
        super.onPause();
        userVisibleController.pause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisibleController.setUserVisibleHint(isVisibleToUser);
    }

    private void initGLink() {


        privateQueueModel = PrivateUdpQueue.getInstance();

    }


    /**
     * Each list view gets its own adapter built with its category tag. The data fields are still
     * null here because no query has answered yet; the real lists arrive later through initData.
     */
    private void initView(){

          layout_today = (LinearLayout) view.findViewById(R.id.layout_today);
          list_scene_ifttt_today_choise  = (SwipeMenuListView) view.findViewById(R.id.list_scene_ifttt_today_choise);
         iftttListTodayAdapter = new IftttListAdapter(getContext(),TAG_TODAY);
        list_scene_ifttt_today_choise.setAdapter(iftttListTodayAdapter);
        iftttListTodayAdapter.setDataAndUpdateUI(ifttt_today_Models);

        layout_future = (LinearLayout) view.findViewById(R.id.layout_future);
        list_scene_ifttt_soon_choise = (SwipeMenuListView) view.findViewById(R.id.list_scene_ifttt_soon_choise);
        iftttListSoonAdapter = new IftttListAdapter(getContext(),TAG_SOON);
        list_scene_ifttt_soon_choise.setAdapter(iftttListSoonAdapter);
        iftttListSoonAdapter.setDataAndUpdateUI(ifttt_soon_Models);

        layout_past = (LinearLayout) view.findViewById(R.id.layout_past);
        list_scene_ifttt_past_choise = (SwipeMenuListView) view.findViewById(R.id.list_scene_ifttt_past_choise);
         iftttListPastAdapter = new IftttListAdapter(getContext(),TAG_PAST);
        list_scene_ifttt_past_choise.setAdapter(iftttListPastAdapter);
      iftttListPastAdapter.setDataAndUpdateUI(ifttt_past_Models);

         img_arror_soon = (ImageView) view.findViewById(R.id.img_arror_soon);
         img_arror_past = (ImageView) view.findViewById(R.id.img_arror_past);
        img_arror_today = (ImageView) view.findViewById(R.id.img_arror_today);

    }

    /**
     * All three header rows route to onClick, which tells them apart by view id.
     */
    private void setListener() {
        layout_today.setOnClickListener(this);
        layout_future.setOnClickListener(this);
        layout_past.setOnClickListener(this);

    }





    /**
     * Builds one swipe menu creator shared by all three lists, with a single red delete item 90 dp
     * wide. That item is therefore always menu index 0, and each menu listener handles only case
     * 0. Each list then gets the same delete flow and an item click that opens the editor; the
     * lists differ only in which model list and adapter they use.
     */
    private void initIfSwipeMenuCreator(){
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {



                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getContext());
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

        list_scene_ifttt_today_choise.setMenuCreator(creator);
        list_scene_ifttt_soon_choise.setMenuCreator(creator);
        list_scene_ifttt_past_choise.setMenuCreator(creator);
        // step 2. listener item click event
        list_scene_ifttt_today_choise.setOnMenuItemClickListener(new  SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // position indexes the today list as the adapter last showed it. On success that
                // row is removed, wherever it is by then.
                final IftttModel item = ifttt_today_Models.get(position);
                final String ifttt_id = item.getId();
                switch (index) {
                    case 0:
                        progressDialogHelper = ProgressDialogHelper.Show(getContext(),  getString(R.string.progress_wait));
                         // The delete request is built from the task id and only goes out when
                         // addRequest queues it below.
                         PrivateUdpSend Delete_iFTTT = new PrivateUdpSend(getContext(), TimeTaskConstent.delete_IFTTT_MOMENT_TASK(ifttt_id),

                                new PrivateUdpSend.RequestListener() {

                                    @Override
                                    public void onComplete(String response) {
                                        if(progressDialogHelper != null){
                                            progressDialogHelper.dismiss();
                                        }
                                        // Any reply containing "Error" counts as a failure, and
                                        // the three lists are then reloaded from the device. On
                                        // success only the local list changes and no new query is
                                        // sent.
                                        if(!response.contains("Error")){
                                            ifttt_today_Models.remove(item);
                                            iftttListTodayAdapter.setDataAndUpdateUI(ifttt_today_Models);
                                        }else{
                                            initData();
                                        }
                                    }
                                });
                        // The request runs later, so the row stays visible until its callback
                        // removes it.
                        privateQueueModel.addRequest(Delete_iFTTT);

                        break;
                }
            }
        });

        // step 3. listener swipe event
        list_scene_ifttt_today_choise.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        // Opens TimeTaskAddActivity for the tapped task, taking the model from the today list at
        // the clicked position.
        list_scene_ifttt_today_choise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent. setClass(getContext(), TimeTaskAddActivity.class);
                Bundle bundle = new Bundle();
                // The model is passed under the key "iftttModel".
                bundle.putSerializable("iftttModel", ifttt_today_Models.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });



        /**
         * 处理 即将发生的任务
         */

        // step 2. listener item click event
        list_scene_ifttt_soon_choise.setOnMenuItemClickListener(new  SwipeMenuListView.OnMenuItemClickListener() {
            // Same delete flow as the today list, applied to the upcoming list and its adapter.
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                final IftttModel item = ifttt_soon_Models.get(position);
                final String ifttt_id = item.getId();
                switch (index) {
                    case 0:
                        progressDialogHelper = ProgressDialogHelper.Show(getContext(),  getString(R.string.progress_wait));
                        PrivateUdpSend Delete_iFTTT = new PrivateUdpSend(getContext(), TimeTaskConstent.delete_IFTTT_MOMENT_TASK(ifttt_id),

                                new PrivateUdpSend.RequestListener() {

                                    @Override
                                    public void onComplete(String response) {
                                        if(progressDialogHelper != null){
                                            progressDialogHelper.dismiss();
                                        }
                                        if(!response.contains("Error")){
                                            ifttt_soon_Models.remove(item);
                                            iftttListSoonAdapter.setDataAndUpdateUI(ifttt_soon_Models);
                                        }else{
                                            initData();
                                        }
                                    }
                                });
                        privateQueueModel.addRequest(Delete_iFTTT);

                        break;
                }
            }
        });

        // step 3. listener swipe event
        list_scene_ifttt_soon_choise.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        // Opens the editor with the upcoming task at the clicked position.
        list_scene_ifttt_soon_choise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent. setClass(getContext(), TimeTaskAddActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("iftttModel", ifttt_soon_Models.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        /***
         * 历史任务界面
         */
            // step 2. listener item click event
          list_scene_ifttt_past_choise.setOnMenuItemClickListener(new  SwipeMenuListView.OnMenuItemClickListener() {
                // Same delete flow again, applied to the past list and its adapter.
                @Override
                public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                    final IftttModel item = ifttt_past_Models.get(position);
                    final String ifttt_id = item.getId();
                    switch (index) {
                        case 0: //X号删除
                            progressDialogHelper = ProgressDialogHelper.Show(getContext(),  getString(R.string.progress_wait));
                           PrivateUdpSend Delete_iFTTT = new PrivateUdpSend(getContext(), TimeTaskConstent.delete_IFTTT_MOMENT_TASK(ifttt_id),

                                    new PrivateUdpSend.RequestListener() {

                                        @Override
                                        public void onComplete(String response) {
                                            if(progressDialogHelper != null){
                                                progressDialogHelper.dismiss();
                                            }
                                            if(!response.contains("Error")){
                                                ifttt_past_Models.remove(item);
                                                iftttListPastAdapter.setDataAndUpdateUI(ifttt_past_Models);
                                            }else{
                                                initData();
                                            }
                                        }
                                    });
                            privateQueueModel.addRequest(Delete_iFTTT);

                            break;
                    }
                }
            });

        // step 3. listener swipe event
      list_scene_ifttt_past_choise.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        // Opens the editor with the past task at the clicked position.
        list_scene_ifttt_past_choise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent. setClass(getContext(), TimeTaskAddActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("iftttModel", ifttt_past_Models.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }



    /**
     * Shows the wait dialog and queues the query for all tasks. iftttModels is emptied before
     * sending, so it holds nothing until the reply. A reply that is empty or contains "Error" is
     * ignored, which leaves the three shown lists as they were.
     */
    private void initData(){
        progressDialogHelper = ProgressDialogHelper.Show(getContext(),  getString(R.string.progress_wait));
          iftttModels = new ArrayList<>();

        PrivateUdpSend MOMENT_TASK = new PrivateUdpSend(getContext(), TimeTaskConstent.getIFTTT_MOMENT_TASK(),

                new PrivateUdpSend.RequestListener() {

                    @Override
                    public void onComplete(String response) {
                        if(progressDialogHelper != null){
                            progressDialogHelper.dismiss();
                        }
                        if(!response.contains("Error") && !response.equals("")){
                            System.out.println(response);

                            iftttModels = TimeTaskConstent.ExtractIFTTT_MOMENT_TASK( response);

                            // separate must run before the adapter updates because it replaces the
                            // three list fields with new lists; the adapters are then handed those
                            // new lists.
                            separate(iftttModels);

                            iftttListTodayAdapter.setDataAndUpdateUI(ifttt_today_Models);
                            iftttListSoonAdapter.setDataAndUpdateUI(ifttt_soon_Models);
                            iftttListPastAdapter.setDataAndUpdateUI(ifttt_past_Models);

                        }
                    }
                });
        privateQueueModel.addRequest(MOMENT_TASK);

    }


    /**
     * 按照起始日期将任务分为今日、即将、历史三类
     * @param iftttModels2
     */
    protected void separate(List<IftttModel> iftttModels2) {
        // Every call starts from empty lists, so results from an earlier load are dropped and each
        // parsed task is added to one list.
        ifttt_today_Models = new ArrayList<>();
        ifttt_soon_Models = new ArrayList<>();
        ifttt_past_Models = new ArrayList<>();


        for(IftttModel iftttmodel :iftttModels2 ){
            try {
                // The start date is read from the if-action's name as "yyyy-MM-dd". A value that
                // does not parse throws ParseException, and the catch below skips that task.
                String date = iftttmodel.getIfActionModel().getName();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date iftttDate = simpleDateFormat.parse(date);
                System.out.println(iftttDate.getTime());
                // Formatting now and parsing it back truncates the time to midnight. Today
                // therefore compares equal to a start date of today, whatever the current hour.
                Date todayDate = new Date();
                String today = simpleDateFormat.format(todayDate);
                todayDate = simpleDateFormat.parse(today);

              System.out.println(todayDate.getTime());
                // An all-zero weekday pattern marks a one-shot task: a start after today goes to
                // upcoming, a start before today goes to past, and the same day goes to today.
                if(iftttmodel.getIfActionModel().getRepeatDate().equals("0,0,0,0,0,0,0")){//只执行一次

                    if(todayDate.before(iftttDate)){ //未来应该做 ，更准确来说是今天未执行
                        ifttt_soon_Models.add(iftttmodel);
                    }else if(todayDate.after(iftttDate)){ //过期操作
                        ifttt_past_Models.add(iftttmodel);

                    }else{ //等于操作
                        ifttt_today_Models.add(iftttmodel);
                    }

                }else{//周期应该做

                    // Calendar set to today's midnight, used only for its weekday.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(todayDate);



                    // Pattern entry i set to "1" means the task runs on the weekday whose
                    // DAY_OF_WEEK is i + 1, so index 0 is Sunday (Calendar.SUNDAY is 1) and index
                    // 6 is Saturday. Example: pattern "0,1,0,0,0,0,0" on a Monday gives
                    // DAY_OF_WEEK 2 = 1 + 1, so the task is listed today.
                    String[] repeat_group  = iftttmodel.getIfActionModel().getRepeatDate().split(",");
                    for(int i=0;i<repeat_group.length;i++){
                        if(repeat_group[i].equals("1")){
                            // Only equality with the start date is tested, so a start date before
                            // or after today both fall back to the weekday check.
                            if(todayDate.after(iftttDate) || todayDate.before(iftttDate)){ //今天不是起始日



                                if(calendar.get(Calendar.DAY_OF_WEEK)==(i + 1)){//今天需要执行的
                                    ifttt_today_Models.add(iftttmodel);
                                    break;
                                }

                            }else{
                                // On its start day, a repeating task with any weekday flagged is
                                // listed today, whichever weekday that is.
                                ifttt_today_Models.add(iftttmodel);
                                break;
                            }

                        }
                    }
                        // Repeating tasks not due today go to upcoming; a repeating task is never
                        // put in past.
                        if(!ifttt_today_Models.contains(iftttmodel)){
                            ifttt_soon_Models.add(iftttmodel);
                        }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }


        }
    }


    /**
     * dp 转 px
     */
    private int dp2px(int dp) {
        // Scales by the screen density and then truncates; for example, 90 dp at density 2.0 gives
        // 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Works as an accordion: every arrow is reset to the left icon and every list is hidden, then
     * only the chosen list is shown with a down arrow. Any tag other than TAG_SOON or TAG_PAST
     * shows the today list.
     */
    private void showIftttView(int tag){

        img_arror_soon.setImageResource(R.drawable.ic_img_arror_left);
        img_arror_today.setImageResource(R.drawable.ic_img_arror_left);
        img_arror_past.setImageResource(R.drawable.ic_img_arror_left);
        list_scene_ifttt_today_choise.setVisibility(View.GONE);
        list_scene_ifttt_past_choise.setVisibility(View.GONE);
        list_scene_ifttt_soon_choise.setVisibility(View.GONE);

        if(tag == TAG_SOON){
            list_scene_ifttt_soon_choise.setVisibility(View.VISIBLE);
            img_arror_soon.setImageResource(R.drawable.ic_img_arror_down);

        }else
        if(tag == TAG_PAST){
            list_scene_ifttt_past_choise.setVisibility(View.VISIBLE);
            img_arror_past.setImageResource(R.drawable.ic_img_arror_down);

        }else{
            list_scene_ifttt_today_choise.setVisibility(View.VISIBLE);
            img_arror_today.setImageResource(R.drawable.ic_img_arror_down);
        }

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_past:
                showIftttView(TAG_PAST);
                // Prints the root view's size each time the past header is tapped.
                System.out.println(view.getHeight());
                System.out.println(view.getWidth());
                break;
            case R.id.layout_today:
                showIftttView(TAG_TODAY);
                break;
            case R.id.layout_future:
                showIftttView(TAG_SOON);
                break;

        }
    }
    //***********************************************************************************************************************************

    /**
     * 可见性接口
     */

    @Override
    public void setWaitingShowToUser(boolean waitingShowToUser) {
        // The waiting and visible state lives in the controller; these callbacks only expose it.
        userVisibleController.setWaitingShowToUser(waitingShowToUser);
    }

    @Override
    public boolean isWaitingShowToUser() {
        return userVisibleController.isWaitingShowToUser();
    }

    @Override
    public boolean isVisibleToUser() {
        return userVisibleController.isVisibleToUser();
    }

    @Override
    public void callSuperSetUserVisibleHint(boolean isVisibleToUser) {
        // Lets the controller reach Fragment's own setUserVisibleHint without going through the
        // override above, which would forward to the controller again.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        // Every change to visible triggers a full reload through initData, so the three lists are
        // refreshed each time the controller reports the fragment shown.
        if (isVisibleToUser){

            initData();
            System.out.println("初始化数据");
            System.out.println("iftttListFragment 可见");
        }else{
            System.out.println("iftttListFragment 不可见");
        }
    }
}
