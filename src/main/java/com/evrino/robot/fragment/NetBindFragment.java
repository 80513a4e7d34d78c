/*
 * Lets the user either configure a robot's Wi-Fi or go straight to binding it. onActivityCreated
 * runs initTitle, initView and initEvent in that order over the view inflated in onCreateView. A
 * tap then opens a chooser that launches SmartConfigActivity or VoiceConnectMainActivity for a
 * result, swaps in RobotAddFragment, or finishes the host activity. When either configuration
 * activity returns its success result code, onActivityResult makes the same swap into
 * RobotAddFragment, so both paths end at the binding screen.
 */
package com.evrino.robot.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.evrino.robot.SmartConfigActivity;
import com.evrino.robot.expand.ActionSheetDialog;
import com.evrino.robot.util.Constent;
import com.evrino.robot.voiceConnect.VoiceConnectMainActivity;

public class NetBindFragment extends Fragment implements View.OnClickListener{
    private Context mContext;
    private ImageView right_img;
    private ImageView left_img;
    private TextView center_title;
    private TextView back_title;
    private LinearLayout layout_left;
    private TextView tv_wifi,tv_bind;//wifi配置,绑定设备
    private ImageView img_background;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in view because every init method looks up its widgets through it, so
        // those methods can only run after this returns.
        view = inflater.inflate(R.layout.activity_netbind, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached so the dialog builder and the intents built inside the anonymous sheet listeners
        // can use the host activity as their Context.
        mContext = getActivity();
        // Order matters: initTitle assigns layout_left and initView assigns tv_wifi and tv_bind,
        // and initEvent uses all three.
        initTitle();
        initView();
        initEvent();
    }


    /**
     * 初始化控件事件
     */
    private void initEvent() {
        tv_wifi.setOnClickListener(this);
        tv_bind.setOnClickListener(this);
        layout_left.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tv_wifi = (TextView) view.findViewById(R.id.tv_wifi);
        tv_bind = (TextView) view.findViewById(R.id.tv_bind);
        img_background = (ImageView) view.findViewById(R.id.img_background);
        // Only a country code of exactly "CN" keeps the layout's own background; any other
        // country, including an empty one, gets the English image.
        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            System.out.println("中文");
        } else {
            img_background.setImageResource(R.drawable.ic_img_bg_netword_en);
        }
    }


    /**
     * 初始化标题
     */
    private void initTitle() {
        left_img = (ImageView) view.findViewById(R.id.left_img);//左侧返回键
        center_title = (TextView) view.findViewById(R.id.center_title);
        back_title = (TextView) view.findViewById(R.id.back_title);
        layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
        left_img.setVisibility(View.VISIBLE);
        center_title.setText(getResources().getString(R.string.network_configure));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wifi:
                // The dialog can't be dismissed by cancelling or by an outside touch, so the user
                // must choose an item. Both items call startActivityForResult on this fragment, so
                // their outcome comes back to onActivityResult below.
                new ActionSheetDialog(mContext).builder().setTitle(getString(R.string.network_configure_SelectMethod)).setCancelable(false).setCanceledOnTouchOutside(false)
                        .addSheetItem(getResources().getString(R.string.WIFI_Config_SmartConfig), ActionSheetDialog.SheetItemColor.Green,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        Intent smartconfig_intent = new Intent();
                                        smartconfig_intent.setClass(mContext, SmartConfigActivity.class);
                                        startActivityForResult(smartconfig_intent, Constent.SMARTCONFIG_CONNECT_REQUESTCODE);
                                    }
                                })
                        .addSheetItem(getResources().getString(R.string.WIFI_Config_Voice), ActionSheetDialog.SheetItemColor.Green,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        Intent voice_intent = new Intent();
                                        voice_intent.setClass(mContext, VoiceConnectMainActivity.class);
                                        startActivityForResult(voice_intent, Constent.VOICE_CONNECT_REQUESTCODE);
                                    }
                                }).show();
                break;
            case R.id.tv_bind:
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The first pair animates RobotAddFragment entering and this fragment leaving; the
                // second pair plays when the back stack is popped.
                ft.setCustomAnimations(
                        R.anim.slide_right_in, R.anim.slide_left_out,
                        R.anim.slide_left_in, R.anim.slide_right_out);
                RobotAddFragment robotAddFragment = new RobotAddFragment();
                ft.replace(R.id.netmanager_frame, robotAddFragment, "Robot_Add_Fragment");
                // Adding the transaction to the back stack means Back returns to this fragment
                // instead of closing the activity.
                ft.addToBackStack("Net_Bind_Fragment");
                ft.commit();
                break;
            case R.id.layout_left://返回
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, so either configuration
        // activity's success code leads here. Any other code, such as a cancel, leaves this screen
        // in place.
        if(resultCode == Constent.VOICE_CONNECT_RESULTCODE || resultCode == Constent.SMARTCONFIG_CONNECT_RESULTCODE) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            RobotAddFragment robotAddFragment = new RobotAddFragment();
            // Same replacement as the tv_bind click, but without the custom animations.
            ft.replace(R.id.netmanager_frame, robotAddFragment, "Robot_Add_Fragment");
            ft.addToBackStack("Net_Bind_Fragment");
            ft.commit();
        }
    }
}
