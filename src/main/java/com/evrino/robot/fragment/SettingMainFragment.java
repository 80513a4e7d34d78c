/*
 * Acts as the root of the settings container: it shows the list of setting rows and opens the
 * screen for the row the user taps. The root view is inflated once and reused. onActivityCreated
 * then fills the title, looks up every row and attaches this fragment as the click listener, and
 * initEvent relies on both lookups having run. Every row click replaces setting_frame with a new
 * child fragment and adds that transaction to the back stack, so a child's popBackStack returns
 * here. The back area instead finishes the whole host activity. When Build.lan is "EN", two rows
 * are hidden.
 */
package com.evrino.robot.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.Build;
import com.evrino.robot.R;

//系统设置界面（主界面）
public class SettingMainFragment extends Fragment implements
        View.OnClickListener {
    //视图
    private View view;
    // Title栏
    private TextView back_title, center_title;
    /**
     * Declared for the title bar but never looked up or used in this class.
     */
    private TextView right_tv;
    private ImageView left_img;
    private LinearLayout layout_left;

    // SettingList设置列表
    private TextView tv_deviceManager;//设备管理
    private TextView tv_changeBackground;//更换主题背景
    private TextView tv_WeChatPublicNumber;//分享微信公众号
    private TextView tv_RobotInfo;//本机信息
    private TextView tv_FeedBack;//反馈
    private TextView tv_language;//系统语言
    private TextView tv_systemvol;//系统音量
    /**
     * Opens the security center (RobotSecureFragment).
     */
    private TextView tv_robotSecure;
    private TextView tv_About;//关于
    /**
     * Opens HelpFragment.
     */
    private TextView tv_help;
    /**
     * Opens the sound-effects switch screen; hidden in the "EN" build.
     */
    private TextView tv_SoundEffects;
    /**
     * Opens RobotStandbyFragment.
     */
    private TextView tv_standbyTime;
    /**
     * Opens ActionExpressFragment.
     */
    private TextView tv_Action;

    // 创建Fragment视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is cached in a field, so when this fragment comes back from the back stack and
        // onCreateView runs again, the same widgets are returned rather than a fresh inflation.
        if (view == null) {
            view = inflater.inflate(R.layout.setting_main_fragment, container,
                    false);
        }
        return view;
    }

    // Activity创建后，该Fragment与Activity关联后调用
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These run again each time the view is re-created, repeating the lookups on the cached
        // view; initEvent must come last because it dereferences fields that the first two assign.
        initTitle();
        initView();
        initEvent();
    }

    private void initEvent() {
        // layout_left comes from initTitle and every other row from initView, so a row added to
        // the layout needs a lookup in initView as well as a listener here.
        layout_left.setOnClickListener(this);

        tv_deviceManager.setOnClickListener(this);
        tv_SoundEffects.setOnClickListener(this);

        tv_changeBackground.setOnClickListener(this);

        tv_WeChatPublicNumber.setOnClickListener(this);

        tv_RobotInfo.setOnClickListener(this);

        tv_FeedBack.setOnClickListener(this);
        tv_Action.setOnClickListener(this);
        tv_language.setOnClickListener(this);

        tv_systemvol.setOnClickListener(this);

        tv_robotSecure.setOnClickListener(this);

        tv_About.setOnClickListener(this);

        tv_help.setOnClickListener(this);
        tv_standbyTime.setOnClickListener(this);
    }

    private void initTitle() {
        layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
        back_title = (TextView) view.findViewById(R.id.back_title);
        left_img = (ImageView) view.findViewById(R.id.left_img);
        center_title = (TextView) view.findViewById(R.id.center_title);
        // 设置标题栏动态数据
        left_img.setVisibility(View.VISIBLE);
        back_title.setVisibility(View.VISIBLE);
        // The back label names the parent screen (robot_function_title) and the centre title names
        // this one; child screens show "Setting" as their back label.
        back_title.setText(this.getResources().getString(
                R.string.robot_function_title));
        center_title.setText(this.getResources().getString(R.string.Setting));
    }

    // 列表控件初始化
    private void initView() {
        tv_deviceManager = (TextView) view
                .findViewById(R.id.tv_deviceManager);
        tv_changeBackground = (TextView) view
                .findViewById(R.id.tv_changeBackground);
        tv_WeChatPublicNumber = (TextView) view
                .findViewById(R.id.tv_WeChatPublicNumber);
        tv_SoundEffects = (TextView) view
                .findViewById(R.id.tv_SoundEffects);
        // 英文版隐藏微信公众号和音效选项
        if(Build.lan.equals("EN")){
            tv_WeChatPublicNumber.setVisibility(View.GONE);
            tv_SoundEffects.setVisibility(View.GONE);
        }
        tv_RobotInfo = (TextView) view.findViewById(R.id.tv_RobotInfo);
        tv_FeedBack = (TextView) view.findViewById(R.id.tv_FeedBack);

        tv_Action = (TextView) view.findViewById(R.id.tv_Action);
        tv_About = (TextView) view.findViewById(R.id.tv_About);
        tv_language = (TextView) view.findViewById(R.id.tv_language);
        tv_systemvol = (TextView) view.findViewById(R.id.tv_systemvol);
        tv_robotSecure = (TextView) view.findViewById(R.id.tv_robotSecure);
        tv_help = (TextView) view.findViewById(R.id.tv_help);
        tv_standbyTime = (TextView)view.findViewById(R.id.tv_standbyTime);

    }

    // 界面跳转
    @Override
    public void onClick(View v) {
        // The transaction and its slide animations are prepared once before the switch, so each
        // navigation case only has to replace, add to the back stack and commit.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_left_in, R.anim.slide_right_out);

        Fragment targetFragment;
        switch (v.getId()) {
            // 返回关闭设置界面
            case R.id.layout_left:
                // Unlike the child screens, which pop the back stack, this closes the host
                // activity and so leaves the whole settings container.
                getActivity().finish();
                break;
            // 进入设备管理界面
            case R.id.tv_deviceManager:
                // Each click builds a new fragment instance, so a child screen's fields do not
                // carry over from one visit to the next.
                targetFragment = new RobotListFragment();
                ft.replace(R.id.setting_frame, targetFragment,
                        "Robot_List_Fragment");
                // Every case uses the same back-stack name, so pressing back or calling
                // popBackStack in any child reverses exactly one of these transactions and
                // restores this list with the reverse slide.
                ft.addToBackStack("Setting_Main_Fragment");
                ft.commit();
                break;
            //安全中心界面
            case R.id.tv_robotSecure:
                targetFragment = new RobotSecureFragment();
                // This tag and the back-stack name "secure_Fragment" used inside
                // RobotSecureFragment are the same string.
                ft.replace(R.id.setting_frame, targetFragment,
                        "secure_Fragment");
                ft.addToBackStack("Setting_Main_Fragment");
                ft.commit();
                break;
            // 进入本机信息界面
            case R.id.tv_RobotInfo:
                targetFragment = new RobotInfoFragment();
                ft.replace(R.id.setting_frame, targetFragment,
                        "Robot_Info_Fragment");
                ft.addToBackStack("Setting_Main_Fragment");
                ft.commit();
                break;
            //系统语言界面
            case R.id.tv_language:
                targetFragment = new SystemLanguageFragment();
                ft.replace(R.id.setting_frame, targetFragment,
                        "language_Fragment");
                ft.addToBackStack("Setting_Main_Fragment");
                ft.commit();
                break;
            //系统音量界面
            case R.id.tv_systemvol:
                targetFragment = new SystemVolumeFragment();
                ft.replace(R.id.setting_frame, targetFragment,
                        "volume_Fragment");
                ft.addToBackStack("Setting_Main_Fragment");
                ft.commit();
                break;
            // 进入音效开关界面
            case R.id.tv_SoundEffects:
                targetFragment = new SoundEffectsFragment();
                ft.replace(R.id.setting_frame, targetFragment,
                        "Sound_Effects_Fragment");
                ft.addToBackStack("Setting_Main_Fragment");
                ft.commit();
                break;
            // Opens the standby-time list, which queries the robot for the current value once its
            // views are ready.
            case R.id.tv_standbyTime:
                targetFragment = new RobotStandbyFragment();
                // The tag is spelled "standybytime_fragment", so any lookup by tag must use that
                // exact string.
                ft.replace(R.id.setting_frame, targetFragment,
                        "standybytime_fragment");
                ft.addToBackStack("Setting_Main_Fragment");
                ft.commit();
                break;
            // 进入切换主题界面
            case R.id.tv_changeBackground:
                targetFragment = new ChangeBackgroundFrament();
                ft.replace(R.id.setting_frame, targetFragment,
                        "Change_Background_Fragment");
                ft.addToBackStack("Setting_Main_Fragment");
                ft.commit();
                break;
            // 进入关注微信公众界面
            case R.id.tv_WeChatPublicNumber:
                // This row is hidden when Build.lan is "EN", so this case is only reached in other
                // builds.
                targetFragment = new WeChatPublicNumberFragment();
                ft.replace(R.id.setting_frame, targetFragment,
                        "Wechat_PublicNumber_Fragment");
                ft.addToBackStack("Setting_Main_Fragment");
                ft.commit();
                break;
            // 进入意见反馈界面
            case R.id.tv_FeedBack:
                targetFragment = new FeedBackFragment();
                ft.replace(R.id.setting_frame, targetFragment,
                        "Feed_Back_Fragment");
                ft.addToBackStack("Setting_Main_Fragment");
                ft.commit();
                break;
            //进入帮助界面
            case R.id.tv_help:
                // Help follows the same replace-and-stack pattern as the other rows, so back
                // returns here.
                targetFragment = new HelpFragment();
                ft.replace(R.id.setting_frame, targetFragment,
                        "help_fragment");
                ft.addToBackStack("Setting_Main_Fragment");
                ft.commit();
                break;
            // 进入关于界面
            case R.id.tv_About:
                targetFragment = new RobotAboutFragment();
                ft.replace(R.id.setting_frame, targetFragment,
                        "about_Fragment");
                ft.addToBackStack("Setting_Main_Fragment");
                ft.commit();
                break;
            //进入动作界面
            case R.id.tv_Action:
                // Opens the action screen; like the other cases, nothing is passed to it through
                // arguments.
                targetFragment = new ActionExpressFragment();
                ft.replace(R.id.setting_frame, targetFragment,
                        "Action_Fragment");
                ft.addToBackStack("Setting_Main_Fragment");
                ft.commit();
                break;
        }
    }
}
