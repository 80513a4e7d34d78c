/*
 * Lets the user see and change the robot's standby time through a list of preset choices. The list
 * comes from two parallel resource arrays: titles for display and integer values to send. On
 * start, a GET request is queued on the shared PrivateUdpQueue, and a tap on a row queues a SET
 * request built from that row's value. Both reply callbacks dismiss the shared progress dialog
 * and, on success, move the adapter's selection to the confirmed value, so current_standby_time
 * only changes after the robot answers. onActivityCreated must create the queue and the adapter
 * before initData and initEvent use them.
 */
package com.evrino.robot.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.adapter.StandbyTimeAdapter;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.modul.RobotStandbyTime;
import com.evrino.robot.util.Constent;

import java.util.ArrayList;
import java.util.List;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

public class RobotStandbyFragment extends Fragment implements View.OnClickListener {

    private TextView back_title, center_title, right_tv;
    private ImageView left_img;
    private LinearLayout layout_left;

    private View view;

    //待机时间列表
    private ListView lv_standby;
    private List<RobotStandbyTime> standbyTimes = new ArrayList<RobotStandbyTime>();
    private StandbyTimeAdapter mAdapter;
    private ProgressDialogHelper progressDialogHelper = null;
    /**
     * Stays -1 until the robot returns a parsable number or confirms a set, and is not given to
     * the adapter before then.
     */
    private int current_standby_time = -1;
    //Glink通信
    PrivateUdpQueue privateQueueModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_standby_fragment, container,
                false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initGlink must set privateQueueModel before initData queues on it, and
        // initStanybyTimeList must create lv_standby and mAdapter before initEvent and the reply
        // callbacks use them.
        initTitle();
        initGlink();
        initStanybyTimeList();
        initEvent();
        initData();
    }
    private void initData() {
        // The reply to this request is expected to be the current standby value as plain integer
        // text.
        PrivateUdpSend get_robot_standby_time = new PrivateUdpSend(getContext(), Constent.GET_ROBOT_STANDBY_TIME, new PrivateUdpSend.RequestListener() {
            @Override
            public void onComplete(String response) {
                // The dialog is only assigned after the request is queued below, so the null check
                // covers a callback that runs while the field is still null.
                if (progressDialogHelper != null) {
                    progressDialogHelper.dismiss();
                }
                // Replies containing "Error" are ignored and the list shows no confirmed choice.
                // For example, "30" parses to 30 and becomes the selection, while non-numeric text
                // throws NumberFormatException, which is caught and leaves current_standby_time at
                // -1.
                if(!response.contains("Error")){
                    try {
                        current_standby_time = Integer.parseInt(response);
                        mAdapter.setCurrent_select_time(current_standby_time);
                        mAdapter.updateUI();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        privateQueueModel.addRequest(get_robot_standby_time);
        // The helper is kept in a field so whichever reply callback runs next can dismiss it.
        progressDialogHelper = ProgressDialogHelper.Show(getContext(),
                getString(R.string.progress_wait));
    }

    private void initTitle() {
        left_img = (ImageView) view.findViewById(R.id.left_img);
        back_title = (TextView) view.findViewById(R.id.back_title);
        layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
        center_title = (TextView) view.findViewById(R.id.center_title);

        left_img.setVisibility(View.VISIBLE);
        back_title.setVisibility(View.VISIBLE);
        center_title.setText(this.getResources().getString(R.string.setting_standby_title));
        back_title.setText(this.getResources().getString(R.string.Setting));
    }
    private void initGlink(){
        privateQueueModel = PrivateUdpQueue.getInstance();
    }
    private void initStanybyTimeList() {
        // The arrays are paired by index: title[i] is shown and body[i] is sent. The loop counts
        // titles, so the integer array needs at least that many entries or the lookup throws
        // ArrayIndexOutOfBoundsException.
        String[] standby_time_title = getResources().getStringArray(R.array.standby_time_title);
        int[] standby_time_body = getResources().getIntArray(R.array.standby_time_body);

        for (int i = 0; i < standby_time_title.length; i++) {
            RobotStandbyTime robotStandbyTime = new RobotStandbyTime();
            robotStandbyTime.setStandbyTime_body(standby_time_body[i]);
            robotStandbyTime.setStandbyTime_title(standby_time_title[i]);
            standbyTimes.add(robotStandbyTime);
        }
        lv_standby = (ListView) view.findViewById(R.id.lv_standby);
        mAdapter = new StandbyTimeAdapter(getContext(), standbyTimes);
        lv_standby.setAdapter(mAdapter);
    }
    private void initEvent() {
        layout_left.setOnClickListener(this);

        lv_standby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row's integer value is what goes to the robot. It is final so the reply
                // listener below can capture it and record it once the set is confirmed.
                final int setTime = mAdapter.getItem(position).getStandbyTime_body();
                PrivateUdpSend set_robot_standby_time = new PrivateUdpSend(getContext(), Constent.SET_ROBOT_STANDBY_TIME+setTime, new PrivateUdpSend.RequestListener() {
                    @Override
                    public void onComplete(String response) {
                        if (progressDialogHelper != null) {
                            progressDialogHelper.dismiss();
                        }
                        System.out.println(response);
                        // A set only counts as done when the reply has no "Error" and contains
                        // "ok"; any other reply leaves the adapter on the previously confirmed
                        // time.
                        if(!response.contains("Error")&&response.contains("ok")){
                            current_standby_time = setTime;
                            mAdapter.setCurrent_select_time(current_standby_time);
                            mAdapter.updateUI();
                        }
                    }
                });
                privateQueueModel.addRequest(set_robot_standby_time);
                // Each tap shows a new dialog and overwrites the field, so a reply dismisses
                // whichever dialog was shown last.
                progressDialogHelper = ProgressDialogHelper.Show(getContext(),
                        getString(R.string.progress_wait));

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                // Returns to the settings list, whose transaction into this screen was added to
                // the back stack.
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }
}
