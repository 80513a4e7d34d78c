/*
 * Shows the device-management screen: the device currently in use at the top with a status icon,
 * and every other stored device in a swipeable list below it. initData copies the stored device
 * entries, sets each one's "camera_sts" text from whether its matching SSUDP client is connected,
 * and moves the entry for Global's current client into currentClient. setViewData then draws that
 * state. A handler registered on every client receives link events, and updateCameraStatus turns
 * them into status text for the matching row or the header. Tapping a row, swiping to delete, and
 * resuming the page all rebuild the data with initData followed by setViewData.
 */
package com.evrino.robot.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.evrino.robot.Global;
import com.evrino.robot.NetManagerActivity;
import com.evrino.robot.R;
import com.evrino.robot.adapter.RobotChangeListAdapter;
import com.evrino.robot.util.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import www.glinkwin.com.glink.database.DeviceList;
import www.glinkwin.com.glink.ssudp.SSUDPClient;
import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.ssudp.SSUDPConst;

public class RobotListFragment extends Fragment implements View.OnClickListener{
    private ImageView left_img;
    private TextView back_title;
    private TextView center_title;
    private LinearLayout layout_left, layout_addDevice;

    private TextView tv_currentClient_cid, tv_noDevice;
    private ImageView img_currentClient_status;
    private Context mContext;

    private SSUDPClientGroup ssudpClientGroup;
    private SwipeMenuListView robotListView;
    private RobotChangeListAdapter adapter;
    /**
     * Holds only the devices that are not current. initData replaces it on every call, but its
     * maps are the same objects held in DeviceList.devices, so writing "camera_sts" here also
     * changes those stored entries.
     */
    private List<Map<String,Object>> robot_list = new ArrayList<>();
    /**
     * Entry from DeviceList.devices whose "strcid" matches Global's current SSUDP client; initData
     * sets it and takes it out of robot_list.
     */
    private Map currentClient;

    /**
     * One handler instance is registered on every client in initGlink and unregistered from every
     * client in onDestroyView.
     */
    private Handler handler;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.robot_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: initTitle and initView look up views that setViewData and initEvent use.
        // initData sets ssudpClientGroup before initGlink registers the handler whose events read
        // it in updateCameraStatus.
        super.onActivityCreated(savedInstanceState);
        mContext = getContext();
        initTitle();
        initView();
        initData();
        setViewData();
        initGlink();
        initEvent();
        initIfSwipeMenuCreator();
    }

    @Override
    public void onResume() {
        // Rebuilds the list and statuses each time the page is shown again, for example after
        // returning from the add-device activity that initEvent starts.
        super.onResume();
        initData();
        setViewData();
    }

    private void initTitle(){
        left_img = (ImageView)view.findViewById(R.id.left_img);
        back_title = (TextView)view.findViewById(R.id.back_title);
        center_title = (TextView)view.findViewById(R.id.center_title);
        left_img.setVisibility(View.VISIBLE);
        back_title.setText(getResources().getString(R.string.Setting));
        back_title.setVisibility(View.VISIBLE);
        center_title.setText(getResources().getString(R.string.setting_device_manage));
        layout_left = (LinearLayout)view.findViewById(R.id.layout_left);
    }

    private void initIfSwipeMenuCreator(){
        // Every row gets the same single red delete button, 90dp wide, which is menu index 0 in
        // the click listener below.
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
        robotListView.setMenuCreator(creator);

        robotListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes robot_list, which never contains the current device, so the
                // current device cannot be deleted from this list.
                String strcid = (String) robot_list.get(position).get("strcid");
                switch (index) {
                    case 0:
                        DeviceList.getInstance().deviceDelete(getContext(), strcid);
                        // Deleting changes DeviceList, so the list is copied again and redrawn to
                        // drop the row.
                        initData();
                        setViewData();
                        break;
                }
            }
        });

        robotListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

    }

    private void initEvent(){
        robotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map robot_device = robot_list.get(position);
                // An offline device only shows a warning; the code below still makes it the
                // current client.
                if(!robot_device.get("camera_sts").equals(getString(R.string.str_videoenable)))
                    Toast.makeText(getContext(), getResources().getString(R.string.setting_device_offline), Toast.LENGTH_SHORT).show();

                // The matching client becomes the global current client and is saved as the
                // default camera id. The rebuild then moves it into the header and puts the
                // previous current device back into the list.
                for(SSUDPClient ssudpClient : SSUDPClientGroup.clientArrayList){
                    if(ssudpClient.clientCfg.strcid.equals(robot_device.get("strcid"))) {
                        Global.getInstance().setSsudpClient(ssudpClient);
                        DataUtils.add_DefaultCamStrcid(getContext(), ssudpClient.clientCfg.strcid);
                        initData();
                        setViewData();
                    }
                }
            }
        });

        layout_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        layout_addDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent netManagerActivity = new Intent();
                netManagerActivity.setClass(getContext(), NetManagerActivity.class);
                startActivity(netManagerActivity);
            }
        });
    }

    private void initGlink(){
        // Created with no Looper argument during onActivityCreated, so it handles messages on the
        // main thread and updateCameraStatus can change views directly.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                switch (msg.what) {
                    case SSUDPConst.SSUDP_MSG_STREAM: // stream data
                        byte[] buffer = b.getByteArray("stream");
                        if(msg.arg1<SSUDPClientGroup.clientArrayList.size()){
                            if(buffer[0]==0x60){
                            }
                        }
                        break;

                    case SSUDPConst.SSUDP_MSG_EVENT: // link status
                        // arg1 carries the client's gObj and arg2 the event code;
                        // updateCameraStatus matches the client by gObj.
                        updateCameraStatus(msg.arg1, msg.arg2);
                        break;

                    default:
                        break;

                }

                super.handleMessage(msg);
            }
        };

        // Only clients already in the group at this point are registered.
        for(SSUDPClient ssudpClient : SSUDPClientGroup.clientArrayList){
            ssudpClient.registerMsgHandle(handler);
        }
    }

    private void initData(){
        // A fresh list is used each time. setViewData passes it to the adapter, which was built
        // with the list from before this call.
        robot_list = new ArrayList<>();
        robot_list.addAll(DeviceList.getInstance().devices);
        ssudpClientGroup = SSUDPClientGroup.getInstance();

        int i=0;
        SSUDPClient ssudpClient;
        // A client with no stored entry changes nothing. A stored entry with no client keeps
        // whatever "camera_sts" it already had.
        for(i=0;i<ssudpClientGroup.clientCounts();i++){
            ssudpClient = SSUDPClientGroup.clientArrayList.get(i);

            if(ssudpClient.isConnected){
                for(Map robot_info : robot_list){
                    if(robot_info.get("strcid").equals(ssudpClient.clientCfg.strcid))
                        robot_info.put("camera_sts", getString(R.string.str_videoenable));
                }
            }else{
                for(Map robot_info : robot_list){
                    if(robot_info.get("strcid").equals(ssudpClient.clientCfg.strcid))
                        robot_info.put("camera_sts", getString(R.string.str_linkidle));
                }
            }
        }

        // Moves the entry for the global current client out of the list and into the header. With
        // devices A, B and C and B current, robot_list ends as A and C, and currentClient is B.
        for(i=0; i<robot_list.size(); i++){
            if(robot_list.get(i).get("strcid").equals(Global.getInstance().ssudpClient.clientCfg.strcid)){
                currentClient = robot_list.get(i);
                robot_list.remove(robot_list.get(i));
            }
        }
    }

    private void initView(){
        robotListView = (SwipeMenuListView)view.findViewById(R.id.RobotListView);

        // initView runs before the first initData, so the adapter starts with the list from the
        // field initializer; setViewData later passes it the filled list.
        adapter = new RobotChangeListAdapter(getContext(), robot_list);

        robotListView.setAdapter(adapter);

        tv_currentClient_cid = (TextView)view.findViewById(R.id.tv_currentClient_cid);
        img_currentClient_status = (ImageView)view.findViewById(R.id.img_currentClient_status);
        tv_noDevice = (TextView)view.findViewById(R.id.tv_noDevice);
        layout_addDevice = (LinearLayout)view.findViewById(R.id.layout_addDevice);
    }

    private void setViewData(){
        // Reads currentClient directly, so initData must have found an entry matching the global
        // client before this runs.
        tv_currentClient_cid.setText((CharSequence)currentClient.get("strcid"));
        if(currentClient.get("camera_sts").equals(getString(R.string.str_videoenable)))
            img_currentClient_status.setImageResource(R.drawable.ic_img_wifi_4);
        else
            img_currentClient_status.setImageResource(R.drawable.ic_img_offline);

        // With no other stored devices, the list is hidden and the "no device" text is shown in
        // its place.
        if(robot_list.size()==0){
            tv_noDevice.setVisibility(View.VISIBLE);
            robotListView.setVisibility(View.GONE);
        }else {
            tv_noDevice.setVisibility(View.GONE);
            robotListView.setVisibility(View.VISIBLE);
        }

        adapter.setDataAndUpdateUI(robot_list);
    }

    /**
     * Turns event code ncode for the client whose gObj equals obj into status text. It stores that
     * text on the client, then updates either the header icon or the matching row.
     */
    private void updateCameraStatus(int obj, int ncode){
        int i=0;
        String strsts;
        SSUDPClient client;

        // When no client has this gObj, the loop ends with i equal to the count and the method
        // does nothing.
        for(i=0;i<ssudpClientGroup.clientCounts();i++){
            if(obj == SSUDPClientGroup.clientArrayList.get(i).gObj)
                break;
        }

        if(i<SSUDPClientGroup.clientArrayList.size()){
            // Codes without a case below, and LINK_STS_CHANGE with linksts 0, keep this idle text.
            strsts=getString(R.string.str_linkidle);
            client = SSUDPClientGroup.clientArrayList.get(i);
            switch(ncode){
                case SSUDPConst.SSUDP_EVENT_CONNECT_SUCCESS:
                    Log.i("callback","SSUDP_EVENT_CONNECT_SUCCESS");
                    strsts=getString(R.string.str_videoenable);
                    break;

                case SSUDPConst.SSUDP_EVENT_CONNECT_FAIL:
                    Log.i("callback","SSUDP_EVENT_CONNECT_FAIL");
                    strsts=getString(R.string.str_linkidle);
                    break;

                case SSUDPConst.SSUDP_EVENT_CONNECT_ERROR:
                    Log.i("callback","SSUDP_EVENT_CONNECT_ERROR");
                    strsts=getString(R.string.str_linkpassworderror);
                    break;

                case SSUDPConst.SSUDP_EVENT_CS_CLOSE:
                    Log.i("callback","SSUDP_EVENT_CS_CLOSE");
                    strsts=getString(R.string.str_linkidle);
                    break;

                case SSUDPConst.SSUDP_EVENT_LINK_STS_CHANGE: // link status update
                    // linksts picks the state and logindate is a count of seconds. The 2..7 branch
                    // shows that count as the largest whole unit of hours, minutes or seconds.
                    int linksts = client.getLinkSts();
                    int logindate = client.getLoginDate();

                    if (linksts != 0){
                        // Any non-zero value below 2, including negative ones, shows as
                        // connecting.
                        if (linksts < 2){  //连接中
                            strsts=getString(R.string.str_linking);;
                        }
                        else if (linksts < 8){  //秒
                            // Example: logindate 7300 gives h = 2, shown as "[2" + hour text +
                            // "]". 150 gives h = 0, then 2 minutes. 45 shows "[45" + seconds text
                            // + "]".
                            int h = logindate / 3600;
                            if(h>0){
                                strsts="["+String.format("%d", h)+getString(R.string.str_linkhour)+"]";
                            }else{
                                h = logindate / 60;
                                if(h>0){
                                    strsts="["+String.format("%d", h)+getString(R.string.str_linkmin)+"]";
                                }else{
                                    strsts="["+String.format("%d", logindate)+getString(R.string.str_linksec)+"]";
                                }
                            }
                        }
                        else if(linksts == 8){ //验证
                            strsts=getString(R.string.str_linkidfing);
                        }
                        else if(linksts >= 9){ //连接
                            // 9 or higher is treated as connected, the same text CONNECT_SUCCESS
                            // produces, so the icons show online.
                            strsts=getString(R.string.str_videoenable);
                        }
                    }
                    break;

                case SSUDPConst.SSUDP_EVENT_PWD_ERROR:
                    Log.i("callback","SSUDP_EVENT_PWD_ERROR");
                    strsts=getString(R.string.str_linkpassworderror);
                    break;

                case SSUDPConst.SSUDP_EVENT_HOST_OFFLINE:
                    Log.i("callback","SSUDP_EVENT_HOST_OFFLINE");
                    strsts=getString(R.string.str_linkoffline);
                    break;
            }

            // The text is stored on the client itself as well as in the row maps.
            client.strLinkSts = strsts;
            System.out.println(client.clientCfg.strcid+":"+client.strLinkSts);

            // The current device lives in the header rather than in robot_list, so only its icon
            // changes; the adapter is not refreshed.
            if(client.clientCfg.strcid.equals(currentClient.get("strcid"))){
                currentClient.put("camera_sts", strsts);
                if(strsts.equals(getString(R.string.str_videoenable)))
                    img_currentClient_status.setImageResource(R.drawable.ic_img_wifi_4);
                else
                    img_currentClient_status.setImageResource(R.drawable.ic_img_offline);
            }else {
                // Updates the matching row's map and refreshes the adapter for each match.
                for(int j=0; j<robot_list.size(); j++){
                    if(robot_list.get(j).get("strcid").equals(client.clientCfg.strcid)){
                        robot_list.get(j).put("camera_sts", strsts);
                        adapter.setDataAndUpdateUI(robot_list);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops events from reaching a handler whose views are gone; the same handler object
        // registered in initGlink must be passed here.
        for(int i=0; i<SSUDPClientGroup.clientArrayList.size(); i++){
            SSUDPClientGroup.clientArrayList.get(i).unregisterMsgHandle(handler);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    /**
     * Converts dp to pixels using the screen density, cutting off any fraction: 90dp at density
     * 2.0 gives 180 pixels.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
