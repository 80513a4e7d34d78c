/*
 * History screen with tabbed pages. The title array from resources sets both the number of pages
 * and their tab labels, and MyFragmentPagerAdapter supplies a fragment for each index. Swiping is
 * turned off on the pager, so pages change through the TabPageIndicator bound to it. The back area
 * in the title bar finishes the activity.
 */
package com.evrino.robot.spell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.expand.NoScrollViewPager;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 历史主界面
 */

public class SpellHistoryActivity extends BaseActivity implements View.OnClickListener {

    private NoScrollViewPager myViewPager;
    private TabPageIndicator mTabPageIndicator;
    private String TITLES[];
    private ImageView left_img;
    private TextView back_title, center_title, right_tv;
    private LinearLayout layout_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitle and initView, because both look up views with
        // findViewById.
        setContentView(R.layout.tab1);
        initTitle();
        initView();
        initEvent();
    }

    private void initEvent() {
        layout_left.setOnClickListener(this);
    }

    private void initView() {
        // Loaded before the adapter is created, because getCount and getPageTitle read TITLES.
        TITLES = getResources().getStringArray(R.array.spell_history_title);
        myViewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        myViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), TITLES));
        // Disables swipe paging, leaving the tab indicator as the way to move between pages.
        myViewPager.setNoScroll(true);
        TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(R.id.id_indicator);
        // The indicator takes its tabs from the pager's adapter, so the adapter must be set first.
        tabPageIndicator.setViewPager(myViewPager);
    }

    private void initTitle() {
        center_title = (TextView) findViewById(R.id.center_title);
        layout_left = (LinearLayout) findViewById(R.id.layout_left);
        back_title = (TextView) findViewById(R.id.back_title);
        left_img = (ImageView) findViewById(R.id.left_img);

        left_img.setVisibility(View.VISIBLE);
        back_title.setVisibility(View.VISIBLE);
        back_title.setText(getResources().getString(R.string.learning_function_title));
        center_title.setText(getResources().getString(R.string.spell_history));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                finish();
                break;
            default:
                break;
        }
    }

    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg) {
            Fragment fragment = null;
            if (arg == 0) {
                fragment = new SpellSituationFragment();
            } else if (arg == 1) {
                fragment = new SpellScoreFragment();
            } else {
                fragment = new ForgettingCurveFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the resource array length, so each extra title adds a page
            // that falls into the last branch of getItem.
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
