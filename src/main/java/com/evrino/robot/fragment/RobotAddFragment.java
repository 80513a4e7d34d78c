/*
 * Lists robots found by a background discovery scan and connects the one the user picks. A
 * discovery thread posts each new CID to the main-thread handler, which adds it to the list and
 * marks whether a client with that CID already exists. Tapping an entry opens the password screen.
 * Its result replaces the stored device record, shows a progress dialog and starts a 15-second
 * timeout. Client status events then come back through the same handler. Only events for the CID
 * held in mSSCID count: an error ends the attempt, and success stores the client globally, sends
 * robot info and time zone requests, and opens the main screen.
 */
package com.evrino.robot.fragment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.robot.Global;
import com.evrino.robot.MainActivity;
import com.evrino.robot.PwdInputActivity;
import com.evrino.robot.R;
import com.evrino.robot.adapter.RobotAddAdapter;
import com.evrino.robot.expand.PopWindowAdd;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.modul.Robot;
import com.evrino.robot.modul.RobotInfo;
import com.evrino.robot.util.Constent;
import com.evrino.robot.util.DataUtils;
import com.evrino.robot.voiceConnect.VoiceConnectMainActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import www.glinkwin.com.glink.database.DeviceList;
import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;
import www.glinkwin.com.glink.ssudp.SSUDPClient;
import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.ssudp.SSUDPConst;

public class RobotAddFragment extends Fragment implements View.OnClickListener{
    /**
     * Root view from onCreateView; initTitle and initView look up their widgets in it.
     */
    private View                          view;
    private TextView back_title, center_title;
    private ImageView left_img, right_img;
    private LinearLayout layout_left;
    private PopWindowAdd popAdd;
    /**
     * Created in onActivityResult while a connect is pending and null until then, so each dismiss
     * checks for null first.
     */
    private ProgressDialogHelper progressDialogHelper = null;
    private ListView list_robot;
    private Context mContext;
    private RobotInfo robotInfo;
    private boolean isBle;

    /*---------init device add-----------*/
    private ArrayList<String> cidArray;
    /**
     * Created on the main thread in initGlink, so discovery results from the background thread and
     * client status events are all handled on the UI thread by messageProcess; it also carries the
     * 15-second timeout and the 1-second success step.
     */
    Handler handler ;
    /**
     * Set only in SaveDecice when a device is really added; updateCameraStatus reads its client
     * count.
     */
    SSUDPClientGroup ssudpClientGroup;
    PrivateUdpQueue privateQueueModel;
    /**
     * Read by the discovery loop on its own thread and cleared in onDestroyView; volatile so the
     * loop sees the change and stops after its current pause.
     */
    private volatile boolean run;

    /**
     * Refers to DeviceList's devices list, and updateCameraStatus writes status text into it at
     * the same index as the matching client in SSUDPClientGroup.clientArrayList.
     */
    private List<Map<String, Object>> cam_list ;

    private RobotAddAdapter addAdapter;
    /*--------add pwd device--*/
    private String mSSCID = "" ;
    /**
     * True when the tapped device was not already a client; initFail deletes its record only in
     * that case, so a device that was already paired keeps its record after a failed connect.
     */
    private boolean isNeedDeleteSSCID = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.robot_add_main, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();
        // Order matters: initGlink creates the handler the discovery thread posts to, initView
        // creates the adapter that messageProcess fills, and initEvent needs the list view.
        // Messages posted before initView runs wait in the main queue until this method returns.
        initGlink();
        initData();
        initTitle();
        initView();
        initEvent();
        test();

    }

    private void test() {
    }

    /**
     * Takes the shared device list and starts the discovery thread, which runs until onDestroyView
     * clears run.
     */
    private void initData() {
        cam_list = DeviceList.getInstance().devices;
        cidArray = new ArrayList<String>();
        // One 32-byte buffer reused by every scan.
        final byte[] cid = new byte[32];
        // If discovery can't be opened (-1), no thread starts and the list stays empty.
        if (-1 != SSUDPClient.discoverOpen(mContext)) {
            // Set before the thread starts, so a stop that comes first is not overwritten.
            run = true;
            new Thread(){
                public void run() {
                    while (run) {
                        SSUDPClient.discoverScan();

                        // A return of 0 means a result was written into cid.
                        if (0 == SSUDPClient.discoverResult(cid)) {
                            // Keeps the first 16 characters of the decoded buffer as the CID and
                            // drops the rest.
                            String strcid = new String(cid).substring(0, 16);
                            // Only this thread touches cidArray, so each CID is posted once per
                            // screen, however often it is seen again.
                            if (!cidArray.contains(strcid)) {
                                cidArray.add(strcid);
                                Message msg = Message.obtain();
                                Bundle b = new Bundle();
                                b.putString("CID_NAME", strcid);
                                msg.setData(b);
                                // device found by discovery
                                msg.what = 119;
                                handler.sendMessage(msg);
                            }
                        }
                        try {
                            // Scans about twice a second, so a stop from onDestroyView takes
                            // effect within one pause.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Discovery is closed on this thread, only after the loop has ended.
                    SSUDPClient.discoverClose();
                };
            }.start();
        }

    }

    private void initEvent() {
        list_robot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String strcid = addAdapter.getArr().get(position).getCid();
                strcid = strcid.toUpperCase();
                // A device already in the client group is marked so that a failed connect does not
                // delete its record.
                if (addAdapter.getArr().get(position).isPair()) {
                    isNeedDeleteSSCID = false;
                } else {
                    isNeedDeleteSSCID = true;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, PwdInputActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("password_type", Constent.TYPE_PASSWORD_NEW);
                bundle.putString("strcid", strcid);
                bundle.putBoolean("isNeedDeleteSSCID", isNeedDeleteSSCID);
                intent.putExtras(bundle);
                // The password screen hands strcid, the password and this flag back through
                // onActivityResult.
                startActivityForResult(intent, Constent.PASSWORD_INPUT_REQUESTCODE);
            }
        });
    }


    /**
     * Asks for a password in a dialog. A trimmed password of six or more characters replaces the
     * stored record for strcid and makes it the device being tracked; a shorter one only shows a
     * toast. Unlike onActivityResult, it starts no progress dialog or timeout.
     */
    private void showAuthorizationDialog(final String strcid) {
        final String devicename = strcid;
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.input_password));
        final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_password_input, null);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                EditText et_strpwd = (EditText) view.findViewById(R.id.EditText_Pwd);
                String strpwd = et_strpwd.getText().toString().trim();
                // length() > 5: "12345" is rejected, "123456" is accepted.
                if (strpwd.length() > 5) {
                    dialog.dismiss();
                    DeleteStrcid(strcid);
                    SaveDecice(devicename, strcid, strpwd);
                    mSSCID = strcid;
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.password_short), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.show();
    }


    /**
     * Adds a device under the first 16 characters of strcid, unless a client with that CID already
     * exists.
     */
    private void SaveDecice(String devicename, String strcid, String strpwd) {
        // strcid must have at least 16 characters, or substring throws.
        String s = strcid.substring(0, 16);
        // On a match it returns early, so nothing is added and ssudpClientGroup keeps its previous
        // value.
        for (int i = 0; i < SSUDPClientGroup.clientArrayList.size(); i++) {
            if (SSUDPClientGroup.clientArrayList.get(i).clientCfg.strcid.equals(s)) {
                return;
            }
        }
        ssudpClientGroup = SSUDPClientGroup.getInstance();
        // The handler goes to the device list along with the name, CID and password.
        DeviceList.getInstance().deviceAdd(getContext(), handler, devicename, s, strpwd);
    }


    private void initGlink() {
        privateQueueModel = PrivateUdpQueue.getInstance();
        // Every message goes to messageProcess before the default handling.
        handler =  new Handler(){
            @Override
            public void handleMessage(Message msg) {
                messageProcess(msg);
                super.handleMessage(msg);
            }
        };
    }

    private void messageProcess(Message msg) {
        Bundle b = msg.getData();
        switch (msg.what) {
            // The new entry's name and CID are both the discovered CID. It is marked paired when a
            // client with the same CID exists, and addDevice gets the inverse of that flag.
            case 119: // device found by discovery
                Robot robot = new Robot();
                robot.setName(b.getString("CID_NAME"));
                robot.setCid(b.getString("CID_NAME"));
                robot.setPair(false);
                for (int i = 0; i < SSUDPClientGroup.clientArrayList.size(); i++) {
                    if (robot.getCid().equals(SSUDPClientGroup.clientArrayList.get(i)
                            .clientCfg.strcid)) {
                        robot.setPair(true);
                    }
                }
                if (robot.isPair()) {
                    addAdapter.addDevice(robot, false);
                } else {
                    addAdapter.addDevice(robot, true);
                }
                addAdapter.notifyDataSetChanged();
                break;
            // arg1 identifies the client object and arg2 is the event code.
            case SSUDPConst.SSUDP_MSG_EVENT: // client status callback
                updateCameraStatus(msg.arg1, msg.arg2);
                break;
            default:
                break;
        }
    }

    /**
     * Turns a client event into status text for the device being added, and acts on connect
     * success or failure.
     */
    protected void updateCameraStatus(int obj, int ncode) {
        int i = 0;
        // Linear search for the client whose gObj equals obj. If none matches, i ends at
        // clientCounts() and the bounds check below skips the update.
        while (true) {
            if (i >= ssudpClientGroup.clientCounts()) {
                break;
            }
            if (obj == SSUDPClientGroup.clientArrayList.get(i).gObj) {
                break;
            }
            i++;
        }
        // Default text, kept for codes not handled below and for linksts 0.
        String strsts = getString(R.string.str_linkidle);
        if (i < SSUDPClientGroup.clientArrayList.size()) {
            final SSUDPClient client = SSUDPClientGroup.clientArrayList.get(i);
            // Events from any other client are ignored.
            if (client.clientCfg.strcid.equals(mSSCID)) {
                switch (ncode) {
                    case SSUDPConst.SSUDP_EVENT_HOST_OFFLINE:
                        Log.i("callback", "SSUDP_EVENT_HOST_OFFLINE");
                        strsts = getString(R.string.str_linkoffline);
                        break;
                    case SSUDPConst.SSUDP_EVENT_CS_CLOSE:
                        Log.i("callback", "SSUDP_EVENT_CS_CLOSE");
                        strsts = getString(R.string.str_linkidle);
                        break;
                    case SSUDPConst.SSUDP_EVENT_CONNECT_FAIL:
                        Log.i("callback", "SSUDP_EVENT_CONNECT_FAIL");
                        strsts = getString(R.string.str_linkidle);
                        break;
                    // Both error codes cancel the timeout, drop the record if it was new, and
                    // return before any status is written.
                    case SSUDPConst.SSUDP_EVENT_CONNECT_ERROR:
                        Log.i("callback", "SSUDP_EVENT_CONNECT_ERROR");
                        strsts = getString(R.string.str_linkpassworderror);
                        handler.removeCallbacks(fail_runnable);
                        initFail(client.clientCfg.strcid);
                        Toast.makeText(getContext(), strsts, Toast.LENGTH_SHORT).show();
                        return;
                    case SSUDPConst.SSUDP_EVENT_PWD_ERROR:
                        Log.i("callback", "SSUDP_EVENT_CONNECT_ERROR");
                        strsts = getString(R.string.str_linkpassworderror);
                        handler.removeCallbacks(fail_runnable);
                        initFail(client.clientCfg.strcid);
                        Toast.makeText(getContext(), strsts, Toast.LENGTH_SHORT).show();
                        return;
                    case SSUDPConst.SSUDP_EVENT_CONNECT_SUCCESS:
                        Log.i("callback", "SSUDP_EVENT_CONNECT_SUCCESS");
                        strsts = getString(R.string.str_videoenable);
                        // Moves on after 1 second: it stops this handler receiving more events
                        // from the client, stores the CID as the default, then calls InitSuccess.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (progressDialogHelper != null)
                                    progressDialogHelper.dismiss();
                                handler.removeCallbacks(fail_runnable);
                                client.unregisterMsgHandle(handler);
                                DataUtils.add_DefaultCamStrcid(mContext, mSSCID);
                                InitSuccess(client);
                            }
                        }, 1000L);
                        break;
                    case SSUDPConst.SSUDP_EVENT_LINK_STS_CHANGE: // link status update
                        int linksts=client.getLinkSts();
                        int logindate = client.getLoginDate();
                        System.out.println(mSSCID+"---linksts:"+linksts);

                        // Mapping by linksts: 0 keeps the idle text, below 2 (negatives included)
                        // means linking, 2 to 7 shows the login time, 8 the str_linkidfing text,
                        // and 9 or more the video-ready text.
                        if (linksts != 0)
                        {
                            if (linksts < 2) {
                                strsts = getString(R.string.str_linking);
                            }
                            else if (linksts < 8)
                            {
                                // Shows the largest whole unit of logindate: 7260 gives 7260/3600
                                // = 2 hours, 150 gives 0 hours then 150/60 = 2 minutes, and 45
                                // gives 45 seconds. The result reads "[2", then the unit text,
                                // then "]".
                                int h;
                                if ((h=logindate/3600)>0) {
                                    strsts=String.format("[%d", h)+getString(R.string.str_linkhour)+"]";
                                }
                                else if ((h=logindate/60)>0) {
                                    strsts=String.format("[%d", h)+getString(R.string.str_linkmin)+"]";
                                }
                                else {
                                    strsts=String.format("[%d", logindate)+getString(R.string.str_linksec)+"]";
                                }
                            }
                            else if (linksts == 8)
                            {
                                strsts = getString(R.string.str_linkidfing);
                            }
                            else if (linksts >= 9)
                            {
                                strsts = getString(R.string.str_videoenable);
                            }
                        }
                        break;
                }
                // Reached for every handled code except the two errors, and for other codes with
                // the default text; the same index i is used into cam_list.
                client.strLinkSts = strsts;
                cam_list.get(i).put("camera_sts", strsts);
            }
        }
    }

    private void initView() {
        list_robot = (ListView) view.findViewById(R.id.scanListView);
        addAdapter = new RobotAddAdapter(mContext);
        list_robot.setAdapter(addAdapter);
    }


    /**
     * Queues a robot info request; a good reply is parsed into robotInfo and, if it has a software
     * version, followed by the time zone request.
     */
    public void CheckRobotInfo() {
        System.out.println("查询机器人系统信息");
        PrivateUdpSend getRobotInfo = new PrivateUdpSend(getContext(), Constent.ROBOT_STATUS_INFO, new PrivateUdpSend.RequestListener() {
            @Override
            public void onComplete(String response) {
                if(progressDialogHelper!=null)
                    progressDialogHelper.dismiss();
                // A response containing "Error" is ignored and robotInfo keeps its previous value.
                if(response.contains("Error")){
                }else{
                    robotInfo = Constent.EXTRACT_ROBOT_INFOR(response);
                    if(robotInfo.getSoftVersion()!=null){
                        sendTimeZone(isSupportNewTimeZone());
                    }
                }
            }
        });
        privateQueueModel.addRequest(getRobotInfo);
    }

    /**
     * Returns true when the global client is not connected; otherwise only when the robot's
     * software version is above 0.12.
     */
    protected boolean isSupportNewTimeZone() {
        boolean isSupportTimeZone = true;
        if(Global.getInstance().getSsudpClient().isConnected){
            float newTimeZoneVersion = (float) 0.12;
            float currentVersion = 0;
            try {
                // Drops the first character of the version and parses the rest: "V0.15" gives
                // 0.15, above 0.12, so the new format is used. A parse failure leaves 0 and
                // selects the old format.
                currentVersion = Float.parseFloat(robotInfo.getSoftVersion().toString().substring(1));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            isSupportTimeZone = currentVersion > newTimeZoneVersion ? true:false;
        }
        return isSupportTimeZone;
    }

    /**
     * Builds the time zone command in the new or old format and queues it; the reply is not acted
     * on.
     */
    private void sendTimeZone(boolean isSupportNewTimeZone) {
        TimeZone tz = TimeZone.getDefault();
        boolean isDaylight = tz.inDaylightTime(new Date());
        String timezone = "";
        if(isSupportNewTimeZone){
            // Both formats carry the same GMT offset string, built from the raw offset and whether
            // daylight time is in effect now; the new one also puts the zone ID and a "#" before
            // it.
            timezone = Constent.NEW_ZONE+tz.getID()+"#"+DataUtils.createGmtOffsetString(isDaylight, true, true, tz.getRawOffset());
        }else{
            timezone = Constent.TIME_ZONE+DataUtils.createGmtOffsetString(isDaylight, true, true, tz.getRawOffset());
        }
        System.out.println("发送时区:"+timezone);
        PrivateUdpSend sendTimeZone = new PrivateUdpSend(getContext(), timezone, new PrivateUdpSend.RequestListener() {
            @Override
            public void onComplete(String response) {
                if(response.contains("Error")){
                }else{
                }
            }
        });
        // Queued on the same queue as the robot info request that led here.
        privateQueueModel.addRequest(sendTimeZone);
    }

    /**
     * Makes the connected client the global one, asks the robot for its info, and leaves this
     * screen.
     */
    private void InitSuccess(SSUDPClient client) {
        Global.getInstance().setSsudpClient(client);
        CheckRobotInfo();
        Intent intent = new Intent(mContext, MainActivity.class);
        ComponentName cmpName = intent.resolveActivity(mContext.getPackageManager());
        boolean bIsExist = false;
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			// Looks at up to 10 running tasks and starts MainActivity only if none has it as its
			// base activity; the host activity is finished either way.
			List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    bIsExist = true;
                    break;
                }
            }
        }
        if (!bIsExist) {
            startActivity(intent);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Closes any progress dialog and removes the stored record for strcid, whether or not the
     * device was paired.
     */
    private void DeleteStrcid(String strcid) {
        if (progressDialogHelper != null)
            progressDialogHelper.dismiss();
        DeviceList.getInstance().deviceDelete(getContext(), strcid);
    }

    /**
     * Ends a failed attempt: closes the dialog and deletes the record only when isNeedDeleteSSCID
     * is set.
     */
    private void initFail(String strcid) {
        if (progressDialogHelper != null)
            progressDialogHelper.dismiss();
        if (isNeedDeleteSSCID) {
            DeviceList.getInstance().deviceDelete(getContext(), strcid);
        }
    }

    /**
     * Timeout posted for 15 seconds by onActivityResult; a success or error event removes it
     * first, otherwise it ends the attempt for mSSCID with a toast.
     */
    Runnable fail_runnable = new Runnable() {

        @Override
        public void run() {
            initFail(mSSCID);
            Toast.makeText(getContext(), getString(R.string.setting_device_pairing_fail), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout and the pending move on after a connect, so neither can
        // fire a toast, delete a device or start a screen after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void initTitle() {
        left_img = (ImageView) view.findViewById(R.id.left_img);
        back_title = (TextView) view.findViewById(R.id.back_title);
        center_title = (TextView) view.findViewById(R.id.center_title);

        left_img.setVisibility(View.VISIBLE);
        back_title.setText(getResources().getString(R.string.network_connection));
        back_title.setVisibility(View.INVISIBLE);
        center_title.setText(getResources().getString(R.string.network_configure_Pairing));
        layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
        layout_left.setOnClickListener(this);

        right_img = (ImageView) view.findViewById(R.id.right_img);
        right_img.setVisibility(View.GONE);
        right_img.setOnClickListener(this);
    }

    /**
     * Detaches this handler from every client and stops the discovery loop, which then closes
     * discovery on its own thread.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (int i = 0; i < SSUDPClientGroup.clientArrayList.size(); i++) {
            SSUDPClientGroup.clientArrayList.get(i).unregisterMsgHandle(handler);
        }
        run = false;
    }

    // layout点击事件处理
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                getFragmentManager().popBackStack();
                break;
            case R.id.right_img:
                // The menu is built once and reused, and it closes when its content loses focus.
                if (popAdd == null) {
                    final OnClickLintener popClickListener = new OnClickLintener();
                    popAdd = new PopWindowAdd(getActivity(), popClickListener,
                            getResources().getString(R.string.WIFI_Config_Voice),
                            getResources().getString(R.string.WIFI_Config_Wechat));
                    popAdd.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                popAdd.dismiss();
                            }
                        }
                    });
                }
                popAdd.setFocusable(true);
                // Shown below the right icon, 45 pixels down.
                popAdd.showAsDropDown(right_img, 0, 45);
                popAdd.update();
                break;
        }
    }
    /**
     * Handles the two menu entries: the first opens the voice setup screen, the second launches
     * another app.
     */
    class OnClickLintener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_wifi_voice:
                    popAdd.dismiss();
                    Toast.makeText(mContext, getResources().getString(R.string.WIFI_Config_Voice), Toast.LENGTH_SHORT).show();
                    //语音配网
                    Intent voice_intent = new Intent();
                    voice_intent.setClass(mContext, VoiceConnectMainActivity.class);
                    startActivity(voice_intent);
                    break;
                case R.id.layout_wifi_wechat:
                    popAdd.dismiss();
                    Toast.makeText(mContext, getResources().getString(R.string.WIFI_Config_Wechat), Toast.LENGTH_SHORT).show();
                    Intent wechat_intent = new Intent();
                    // Launches the other app's launcher activity by explicit component name in a
                    // new task.
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    wechat_intent.setAction(Intent.ACTION_MAIN);
                    wechat_intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    wechat_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    wechat_intent.setComponent(cmp);
                    startActivityForResult(wechat_intent, 0);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This switches on resultCode, not requestCode. PASSWORD_INPUT_RESULTCODE carries strcid,
        // strpwd and isNeedDeleteSSCID, and the CID is also used as the device name.
        switch (resultCode) {
            case Constent.PASSWORD_INPUT_RESULTCODE:
                Bundle mBundle = data.getExtras();
                String strcid = mBundle.getString("strcid");
                String strpwd = mBundle.getString("strpwd");
                isNeedDeleteSSCID = mBundle.getBoolean("isNeedDeleteSSCID");

                // Deleting before saving means SaveDecice finds no matching client in the usual
                // case and adds the device with the new password. The CID is then tracked so that
                // updateCameraStatus acts on its events.
                DeleteStrcid(strcid);
                SaveDecice(strcid, strcid, strpwd);
                mSSCID = strcid;
                progressDialogHelper = ProgressDialogHelper.Show(getContext(), getString(R.string.progress_wait));
                // Success, either error event, or onDestroy removes this timeout; otherwise
                // fail_runnable runs after 15 seconds.
                handler.postDelayed(fail_runnable, 15000L);
                break;
            default:
                break;
        }
    }

}
