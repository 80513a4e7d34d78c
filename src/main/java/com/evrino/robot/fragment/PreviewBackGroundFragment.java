/*
 * Shows a preview of one background image and lets the user confirm it. The image path arrives in
 * the fragment arguments under "path", and initView decodes it through LocalImageLoader, scaled to
 * the ImageView's size. Confirming stores the path with DataUtils, passes it to the listener given
 * to setResultListener, broadcasts it with Constent.CHANGE_BACKGROUND_BROADCAST and pops the back
 * stack. The back area only pops.
 */
package com.evrino.robot.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.util.Constent;
import com.evrino.robot.util.DataUtils;
import com.evrino.robot.util.LocalImageLoader;

public class PreviewBackGroundFragment extends Fragment implements View.OnClickListener{
    private Context mContext;
    private ImageView left_img;
    private TextView center_title,back_title,right_title;
    private ImageView img_bg;
    private LinearLayout layout_left,rlaout_title2;
    private String mDefaultBgPath;
    private View view;

    //结果回调
    private ICustomDialogEventListener mCustomDialogEventListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab2, container, false);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getContext();
        // initData must run first so that mDefaultBgPath is set before initView decodes it.
        // initTitle must come before initEvents because it assigns right_title and layout_left.
        initData();
        initTitle();
        initView();
        initEvents();
    }

    /**
     * init属性
     */
    private void initData() {
        // Arguments must be present; if they lack the "path" key, the path is null.
        mDefaultBgPath = getArguments().getString("path");
    }


    //自定义dialog结果返回接口
    public interface ICustomDialogEventListener {
        /**
         * Receives the confirmed image path when the user taps OK.
         */
        public void customDialogEvent(String path);
    }

    public void setResultListener(ICustomDialogEventListener listener) {
        mCustomDialogEventListener = listener;
    }

    /**
     * 初始化
     */
    private void initView() {
        rlaout_title2 = (LinearLayout) view.findViewById(R.id.rlaout_title2);
        // Hides the second title row of the shared tab2 layout on this screen.
        rlaout_title2.setVisibility(View.GONE);
        img_bg = (ImageView) view.findViewById(R.id.img_bg);
        // img_bg is assigned on the line above because getBitmapByPath measures it to choose the
        // decode size.
        Bitmap bitmap = getBitmapByPath(mDefaultBgPath);
        // A null bitmap leaves the ImageView with the layout's own background.
        if(bitmap != null){
            img_bg.setBackground(new BitmapDrawable(getResources(),bitmap));
        }
    }


    /**
     * 依据背景图片地址加载预览图片，并进行压缩处理
     */
    public Bitmap getBitmapByPath(String imgPath) {
        LocalImageLoader localImageLoader = LocalImageLoader.getInstance();
        // The target size comes from the ImageView, so a larger view gives a larger decoded
        // bitmap; any downsampling is done in decodeSampledBitmapFromPath.
        LocalImageLoader.ImageSize imageViewSize = localImageLoader.getImageViewSize(img_bg);
        int desireWidth = imageViewSize.width;
        int desireHeight = imageViewSize.height;
        return localImageLoader.decodeSampledBitmapFromPath(imgPath, desireWidth, desireHeight);
    }

    /**
     * 初始化事件
     */
    private void initEvents() {
        right_title.setOnClickListener(this);
        layout_left.setOnClickListener(this);
    }


    /**
     * 设置标题
     */
    private void initTitle() {
        left_img = (ImageView) view.findViewById(R.id.left_img);//左侧返回键
        back_title = (TextView) view.findViewById(R.id.back_title);
        center_title = (TextView) view.findViewById(R.id.center_title);
        right_title = (TextView) view.findViewById(R.id.right_tv);
        left_img.setVisibility(View.VISIBLE);
        back_title.setText(getResources().getString(R.string.setting_background));
        back_title.setVisibility(View.VISIBLE);
        right_title.setVisibility(View.VISIBLE);
        center_title.setText(getResources().getString(R.string.setting_background_preview));
        layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
        right_title.setText(getString(R.string.OK));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left://返回
                getFragmentManager().popBackStack();
                break;
            case R.id.right_tv://完成
                // The path is saved first, then handed to the listener and sent in the broadcast,
                // and only then is the preview closed.
                DataUtils.add_DefaultBackground(mContext, mDefaultBgPath);//将背景设置给配置文件
                Intent intent = new Intent(Constent.CHANGE_BACKGROUND_BROADCAST);
                intent.putExtra("path", mDefaultBgPath);
                mCustomDialogEventListener.customDialogEvent(mDefaultBgPath);
                mContext.sendBroadcast(intent);
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

}
