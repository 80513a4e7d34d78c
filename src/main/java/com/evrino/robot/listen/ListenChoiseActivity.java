/*
 * Shows the choice screen for the listen section, with a story row and a music row, plus a back
 * area in the title bar. onCreate fills the title, finds the row views, then attaches this
 * activity as their click listener. Tapping a row opens ListenMainNewActivity with an int extra
 * "Listen_Type" that tells it which kind of content was chosen. Tapping the back area closes the
 * screen.
 */
package com.evrino.robot.listen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.listen.util.ListenConstent;

public class ListenChoiseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView left_img, right_img;
    private LinearLayout layout_left;
    private TextView back_title, center_title;
    Button listen_story, listen_music;
    private LinearLayout ly_story, ly_music;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_choise_activity);
        // initView must run before initEvent, because initEvent attaches listeners to ly_story and
        // ly_music, which initView assigns; in the reverse order those fields would still be null.
        initTitle();
        initView();
        initEvent();
    }

    private void initTitle() {
        // 标题处理
        left_img = (ImageView) findViewById(R.id.left_img);
        layout_left = (LinearLayout) findViewById(R.id.layout_left);
        back_title = (TextView) findViewById(R.id.back_title);
        center_title = (TextView) findViewById(R.id.center_title);
        // The back arrow and the back text are made visible, and their container layout_left is
        // what receives the back click.
        left_img.setVisibility(View.VISIBLE);
        back_title.setVisibility(View.VISIBLE);
        center_title.setText(getResources().getString(R.string.listen));
        back_title.setText(getResources().getString(R.string.robot_function_title));
    }

    private void initEvent() {
        layout_left.setOnClickListener(this);
        ly_story.setOnClickListener(this);
        ly_music.setOnClickListener(this);
    }

    private void initView() {
        listen_story = (Button) findViewById(R.id.listen_story);
        listen_music = (Button) findViewById(R.id.listen_music);
        ly_story = (LinearLayout) findViewById(R.id.ly_story);
        ly_music = (LinearLayout) findViewById(R.id.ly_music);
    }

    /**
     * Only the two rows and the back area are handled; any other view id falls through to default
     * and does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Bundle mBundle = null;
        switch (id) {
            case R.id.ly_story:
                Intent in_story = new Intent();
                in_story.setClass(this, ListenMainNewActivity.class);
                mBundle = new Bundle();
                // Both rows start the same activity, so this int under "Listen_Type" is the only
                // thing that tells story apart from music.
                mBundle.putInt("Listen_Type", ListenConstent.LISTEN_STORY);
                in_story.putExtras(mBundle);
                startActivity(in_story);
                break;
            case R.id.ly_music:
                Intent in_music = new Intent();
                in_music.setClass(this, ListenMainNewActivity.class);
                mBundle = new Bundle();
                mBundle.putInt("Listen_Type", ListenConstent.LISTEN_MUSIC);
                in_music.putExtras(mBundle);
                startActivity(in_music);
                break;
            // The back area in the title bar closes this screen, returning to the screen that
            // launched it.
            case R.id.layout_left:
                finish();
                break;

            default:
                break;
        }
    }

}
