/*
 * Shows the app version, the robot's firmware and software versions and its system and SD-card
 * storage, and lets the user check both the app and the robot for updates. On start it finds the
 * views, queues a status request on the shared UDP queue and shows a wait dialog until the reply
 * fills the storage arcs and version labels. A tap on the robot row queues an update-check
 * request; its reply either opens UpdateInfoActivity with the parsed record or shows a no-update
 * dialog. A tap on the app row starts the IFlytekUpdate check, whose listener posts message 0 or 1
 * to mHandler, which builds the same kind of record or shows the same dialog. Each check spins its
 * row's icon and keeps that row from taking taps until the spin ends or is cancelled.
 */
package com.evrino.robot.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;
import com.evrino.robot.R;
import com.evrino.robot.UpdateInfoActivity;
import com.evrino.robot.expand.ColorArcProgressBar;
import com.evrino.robot.expand.CustomDialog;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.modul.RobotInfo;
import com.evrino.robot.modul.RobotUpdateMD;
import com.evrino.robot.util.APPVersionUtil;
import com.evrino.robot.util.Constent;

import java.text.SimpleDateFormat;
import java.util.Date;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

/**
 * 描述：关于软件版本信息、固件版本信息
 * 内部存储、SD卡存储
 * 检测小派固件升级、软件升级
 */
public class RobotInfoFragment extends Fragment implements View.OnClickListener{
    /**
     * Root view inflated in onCreateView; every init method finds its widgets in it, so none of
     * them can run before inflation.
     */
    private View view;

    private ImageView left_img;
    private TextView back_title;

    private TextView center_title;
    private LinearLayout layout_left;

    private ColorArcProgressBar storage_system, storage_sdcard;
    private ImageView img_check_app,img_check_robot;
    private LinearLayout layout_check_app, layout_check_robot;
    private TextView tv_app_version,tv_robot_firmware_Version,tv_robot_software_Version;

    /**
     * Created in initHandler; updateListener posts to it, with what 0 carrying an UpdateInfo and
     * what 1 meaning no update.
     */
    private Handler mHandler;

    /**
     * Kept so that handleMessage can stop the spin once an app update is found; replaced on every
     * tap of the app row.
     */
    private ObjectAnimator app_rotation_Animator;//app update 动画
    private IFlytekUpdate updManager;//讯飞Update

    private TextView right_tv;

    //Guilink
    PrivateUdpQueue privateQueueModel;
    /**
     * Shared by both UDP requests: each Show stores its new dialog here, and each reply dismisses
     * whatever dialog the field holds at that moment.
     */
    private ProgressDialogHelper progressDialogHelper = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_robotinfo_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: initTitle sets layout_left and initView sets the check rows before
        // initEvent attaches listeners to them, and initData writes into tv_app_version, so it
        // must follow initView.
        super.onActivityCreated(savedInstanceState);

        initTitle();
        initGlink();
        initView();
        initEvent();
        initHandler();

        initData();
    }

    /**
     * Fills in the installed app's version with a leading v, then asks the robot for its status.
     */
    private void initData() {
        tv_app_version.setText("v"+ APPVersionUtil.getVersionName(getContext()));
        checkRobotInfo();
    }

    private void checkRobotInfo() {
        // The reply fills the storage arcs and version labels; a reply containing Error, or one
        // that yields no RobotInfo, only closes the wait dialog.
        PrivateUdpSend getRobotInfo = new PrivateUdpSend(getContext(), Constent.ROBOT_STATUS_INFO, new PrivateUdpSend.RequestListener() {
            @Override
            public void onComplete(String response) {
                if (progressDialogHelper!=null)
                    progressDialogHelper.dismiss();

                if (!response.contains("Error")){
                    RobotInfo robotInfo = Constent.EXTRACT_ROBOT_INFOR(response);
                    if (robotInfo!=null){
                        // Each arc is given the total and the remaining space of its storage, in
                        // the order total, left.
                        storage_system.setCurrentValues(robotInfo.getSystem_total(),
                                robotInfo.getSystem_left());
                        storage_sdcard.setCurrentValues(robotInfo.getSdCard_total(),
                                robotInfo.getSdCard_left());
                        tv_robot_firmware_Version.setText(robotInfo.getHardVersion());
                        tv_robot_software_Version.setText(robotInfo.getSoftVersion());
                    }
                }
            }
        });
        privateQueueModel.addRequest(getRobotInfo);

        // The wait dialog is shown after the request is queued and stays up until the reply's
        // callback dismisses it.
        progressDialogHelper= ProgressDialogHelper.Show(getContext(), getString(R.string.progress_wait));
    }

    /**
     * PrivateUDPQueue初始化
     */
    private void initGlink() {
        //Mode guilink
        privateQueueModel = PrivateUdpQueue.getInstance();
    }

    /**
     * Handler
     */
    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread running onActivityCreated, the
        // main thread, so listener results are handled there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An answer that comes after the page was left has nothing to show on.
                if (!isAdded())
                    return;
                switch (msg.what) {
                    // Update found: the spin is stopped and the UpdateInfo is copied into a
                    // RobotUpdateMD tagged UPDATE_APP, the same record type the robot check
                    // passes, so UpdateInfoActivity can show either one.
                    case 0:
                        app_rotation_Animator.cancel();//直接回到初始状态
                        //app has update
                        UpdateInfo updateInfo = (UpdateInfo) msg.obj;

                        RobotUpdateMD robotUpdateMD = new RobotUpdateMD();
                        robotUpdateMD.setUpdatetype(Constent.UPDATE_APP);
                        // Uses the need flag value "1", the same value the robot path tests for.
                        robotUpdateMD.setNeedUpate("1");
                        robotUpdateMD.setVersionNumber(updateInfo.getUpdateVersion()); //版本名称  ，如1.1.2
                        robotUpdateMD.setVersionNote(updateInfo.getUpdateDetail());//版本描述
                        robotUpdateMD.setMd5(updateInfo.getFileMd5());//MD5
                        robotUpdateMD.setUrl(updateInfo.getDownloadUrl());//URL
                        // The record carries the day of the check, formatted as a four-digit year,
                        // month and day joined by hyphens.
                        robotUpdateMD.setDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

                        Intent intent = new Intent();
                        intent.setClass(getContext(), UpdateInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("robotUpdateMD", robotUpdateMD);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    // No update: a dialog says so, and the spin is left to run out, which makes
                    // the row clickable again.
                    case 1:
                        //  no update
                        showNoUpdateDialog();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Handles taps from the three rows registered in initEvent: back pops this fragment off
        // the back stack, and the other two start their update checks.
        switch (v.getId()) {
            case R.id.layout_left:
                getFragmentManager().popBackStack();
                break;
            case R.id.layout_check_robot:
                checkRobotUpdate();
                break;
            case R.id.layout_check_app:
                checkAppUpdate();
                break;
        }
    }

    /***
     * APP Update
     */
    private void checkAppUpdate() {
        // The spin starts first; if the library reports a nonzero error code or a null result, no
        // message is posted and the spin simply ends after its four turns.
        app_rotation_Animator = rotation_Animator(layout_check_app,img_check_app, "rotation");

        //XF update App
        //初始化更新实例
        updManager = IFlytekUpdate.getInstance(getContext().getApplicationContext());
        //关闭调试模式
        updManager.setDebugMode(false);
        //非wifi情况下，是否弹出提示
        updManager.setParameter("update_wifi", "true");
        // 设置自定义的提示界面（不设置使用默认提示界面）
        updManager.setParameter("update_icon", "false");
        //自动更新 Toast
        updManager.autoUpdate(getContext(), updateListener);
    }

    /**
     * Robot Update
     */
    private void checkRobotUpdate() {
        //开始动画
        final ObjectAnimator rotation_Animator = rotation_Animator(layout_check_robot, img_check_robot,"rotation");
        // Robot update check: the reply is parsed into a RobotUpdateMD; a need flag of "1" stops
        // the spin and opens UpdateInfoActivity with the record tagged UPDATE_ROBOT, and any other
        // value shows the no-update dialog.
        PrivateUdpSend check_remote_update_robot = new PrivateUdpSend(getContext(), Constent.CHECK_REMOTE_UPDATE_ROBOT, new PrivateUdpSend.RequestListener() {
            @Override
            public void onComplete(String response) {
                if (progressDialogHelper!=null)
                    progressDialogHelper.dismiss();
                // An error reply, or one that comes after the page was left, shows nothing and
                // leaves the animation to run out.
                if (!response.contains("Error") && isAdded()) {
                    System.out.println(response);
                    RobotUpdateMD robotUpdateMD = Constent.EXTRACT_UPDATE_ROBOT(response);
                    if (robotUpdateMD.getNeedUpate().equals("1")){
                        rotation_Animator.cancel();//直接回到初始状态
                        robotUpdateMD.setUpdatetype(Constent.UPDATE_ROBOT);

                        Intent intent = new Intent();
                        intent.setClass(getContext(), UpdateInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("robotUpdateMD",robotUpdateMD);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else {
                        showNoUpdateDialog();
                    }
                }
            }
        });
        // As in checkRobotInfo, the request is queued first, then a new wait dialog replaces the
        // one in progressDialogHelper and is closed by the reply.
        privateQueueModel.addRequest(check_remote_update_robot);

        /**显示耐心等待*/
        progressDialogHelper= ProgressDialogHelper.Show(getContext(), getString(R.string.progress_wait));
    }

    /**
     * Connects the update library to mHandler: a successful result of type NoNeed becomes message
     * 1, any other successful type becomes message 0 with the UpdateInfo as obj, and a nonzero
     * error code or null result posts nothing.
     */
    private IFlytekUpdateListener updateListener = new IFlytekUpdateListener() {
        @Override
        public void onResult(int errorcode, UpdateInfo result) {
            if (errorcode == 0 && result != null) {
                if (result.getUpdateType() == UpdateType.NoNeed) {
                    Message msg_1 = new Message();
                    msg_1.what = 1;
                    mHandler.sendMessage(msg_1);
                } else {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * One-button note that no update exists, used by both checks; OK only closes the dialog.
     */
    protected void showNoUpdateDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setMessage(getString(R.string.update_robot_tip_noUpdate));
        builder.setTitle(getString(R.string.Note));
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        //sdcard system
        storage_system = (ColorArcProgressBar) view.findViewById(R.id.bar4);
        // bar4 shows system storage and bar3 the SD card, matching the pairs that checkRobotInfo
        // passes to them.
        storage_sdcard = (ColorArcProgressBar) view.findViewById(R.id.bar3);

        //check_robot
        img_check_robot  = (ImageView) view.findViewById(R.id.img_check_robot);
        layout_check_robot = (LinearLayout) view.findViewById(R.id.layout_check_robot);
        //check_app
        img_check_app  = (ImageView) view.findViewById(R.id.img_check_app);
        layout_check_app = (LinearLayout) view.findViewById(R.id.layout_check_app);

        //check_App
        tv_app_version = (TextView) view.findViewById(R.id.tv_app_version);
        //robot firmware version
        tv_robot_firmware_Version = (TextView) view.findViewById(R.id.tv_robot_firmware_Version);
        tv_robot_software_Version = (TextView) view.findViewById(R.id.tv_robot_software_Version);
    }

    /**
     * 事件
     */
    private void initEvent() {
        layout_check_robot.setOnClickListener(this);
        layout_check_app.setOnClickListener(this);
        layout_left.setOnClickListener(this);
    }

    /**
     * Shows the back arrow, its Setting label and the page title; the layout_left found here is
     * the back button that initEvent wires up.
     */
    private void initTitle() {
        left_img = (ImageView) view.findViewById(R.id.left_img);
        back_title = (TextView) view.findViewById(R.id.back_title);
        layout_left = (LinearLayout) view.findViewById(R.id.layout_left);

        center_title = (TextView) view.findViewById(R.id.center_title);

        left_img.setVisibility(View.VISIBLE);
        back_title.setVisibility(View.VISIBLE);
        center_title.setText(getResources().getString(R.string.Setting_robot_info));

        back_title.setText(getResources().getString(R.string.Setting));
    }
    /***
     * 旋转动画
     * @param parent 动画期间不可点击的布局
     * @param view 旋转的控件
     * @param p 改变属性
     * @return 已启动的动画
     */
    private ObjectAnimator rotation_Animator(final View parent, View view, String p) {
        // Turns the view from 0 to 360 degrees on the named property, 800 ms per turn at constant
        // speed.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, p, 0f, 360f);
        animator.setDuration(800);// 动画持续时间
        animator.setInterpolator(new LinearInterpolator());
        // Three repeats give four turns in all, so a spin that is not cancelled lasts 4 × 800 =
        // 3200 ms.
        animator.setRepeatCount(3);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The parent row stops taking taps while the spin runs, so a second check cannot
                // start from it until the spin ends or is cancelled.
                parent.setClickable(false);
                System.out.print("onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                System.out.print("onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                parent.setClickable(true);
                System.out.print("onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel from a check result must also make the row clickable again, or it would
                // stop responding.
                parent.setClickable(true);
                System.out.print("onAnimationCancel");
            }
        });
        // The animator is started before it is returned, so callers get a running animator they
        // can cancel.
        animator.start();

        return animator;
    }
}
