/*
 * Shows the security-center screen inside the settings container and routes the user to one of two
 * password screens. onCreateView only inflates the layout, and onActivityCreated then fills the
 * title bar, finds the two password rows and attaches this fragment as their click listener.
 * onClick opens RobotPwdFragment with a "pwd_type" argument that is the only difference between
 * the two rows. The back area pops the back stack.
 */
package com.evrino.robot.fragment;

import android.content.Context;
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

import com.evrino.robot.R;
import com.evrino.robot.util.Constent;

//安全中心
public class RobotSecureFragment extends Fragment implements View.OnClickListener {
    // 标题栏
    private TextView back_title, center_title;
    private ImageView left_img, right_img;
    private LinearLayout layout_left;
    //视图
    private View view;
    //应用上下文
    private Context mContext;
    //选项管理员密码
    private LinearLayout layout_administration;
    //登录密码
    private LinearLayout layout_connect;

    /**
     * Only inflates and stores the root view here; every findViewById runs later in
     * onActivityCreated and reads this stored field.
     */
    @Override

    // Fragment第一次被创建时调用该函数，返回的View作为Fragment的UI
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 获取视图
        view = inflater.inflate(R.layout.setting_secure_fragment, container, false);
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取应用上下文
        mContext = getActivity();
        // 初始化UI
        initTitle();
        // Must stay before initEvent, as must initTitle, because initEvent calls
        // setOnClickListener on layout_left, layout_administration and layout_connect, which stay
        // null until initTitle and initView assign them.
        initView();
        //初始化事件
        initEvent();

    }

    //初始化密码选项控件
    private void initView() {
        //初始化管理员密码选项
        layout_administration = (LinearLayout) view
                .findViewById(R.id.layout_administration);
        //初始化登录密码选项
        layout_connect = (LinearLayout) view
                .findViewById(R.id.layout_connect);

    }

    //初始化界面点击事件
    private void initEvent() {
        // 设置事件监听
        layout_left.setOnClickListener(this);
        //设置事件监听
        layout_administration.setOnClickListener(this);
        //设置事件监听
        layout_connect.setOnClickListener(this);
    }

    //初始化标题栏
    private void initTitle() {
        // 初始化标题栏
        left_img = (ImageView) view.findViewById(R.id.left_img);
        back_title = (TextView) view.findViewById(R.id.back_title);
        center_title = (TextView) view.findViewById(R.id.center_title);
        // 设置标题栏动态数据
        left_img.setVisibility(View.VISIBLE);
        // The back label names the parent screen ("Setting") while the centre title names this
        // one, matching how SettingMainFragment opens this screen.
        back_title.setText(this.getResources().getString(R.string.Setting));
        back_title.setVisibility(View.VISIBLE);
        center_title.setText(this.getResources().getString(
                R.string.setting_secure));
        // 初始化返回按钮
        layout_left = (LinearLayout) view.findViewById(R.id.layout_left);

    }


    @Override
    public void onClick(View v) {
        // The four animations are enter, exit, pop-enter and pop-exit, so leaving for a password
        // screen slides left and returning slides back the other way.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_left_in, R.anim.slide_right_out);

        // 将数据封装在Bundle中
        Fragment targetFragment;
        Bundle bundle;
        switch (v.getId()) {
            // 返回设置界面
            case R.id.layout_left:
                // Undoes the transaction that opened this screen; when it was opened from
                // SettingMainFragment's security row, that transaction was added to the back
                // stack, so the settings list is shown again.
                getFragmentManager().popBackStack();
                break;
            // 进入管理员密码修改设置界面
            case R.id.layout_administration:
                targetFragment = new RobotPwdFragment();
                bundle = new Bundle();
                // The two password branches differ only in this value: ADMIN_PWD here and
                // LOGIN_PWD in the other branch, so one fragment class serves both kinds of
                // password.
                bundle.putInt("pwd_type", Constent.ADMIN_PWD);
                targetFragment.setArguments(bundle);
                // Replacing removes this fragment from setting_frame, and the back-stack entry
                // added next is what lets a later pop bring it back; both branches use the same
                // "pwd_Fragment" tag.
                ft.replace(R.id.setting_frame, targetFragment, "pwd_Fragment");
                ft.addToBackStack("secure_Fragment");
                ft.commit();
                break;
            //进入登陆密码设置界面
            case R.id.layout_connect:
                targetFragment = new RobotPwdFragment();
                bundle = new Bundle();
                // Same flow as the administrator branch, except that this argument marks the login
                // password.
                bundle.putInt("pwd_type", Constent.LOGIN_PWD);
                targetFragment.setArguments(bundle);
                ft.replace(R.id.setting_frame, targetFragment, "pwd_Fragment");
                ft.addToBackStack("secure_Fragment");
                ft.commit();
                break;
        }
    }
}
