/*
 * Hosts the listen section: reads the listen type from the launching intent, titles the screen by
 * it, sets up the Ximalaya request client and shows three fragments as tabs in a ViewPager. Play
 * requests reach it from the fragments through the listener interfaces it implements, or from its
 * own bottom play and pause buttons. Each one becomes a PrivateUdpSend command queued on the
 * shared PrivateUdpQueue, followed by a wait dialog. The completion callback dismisses the dialog.
 * When the response lacks "Error", it also updates the bottom track name and swaps the play and
 * pause buttons.
 */
package com.evrino.robot.listen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.listen.adapter.TabPagerAdapter;
import com.evrino.robot.listen.fragment.ListenMainFragment;
import com.evrino.robot.listen.fragment.LocalFragment;
import com.evrino.robot.listen.fragment.XimalayaTracksFragment;
import com.evrino.robot.listen.util.ListenConstent;
import com.evrino.robot.listen.view.AlwaysMarqueeTextView;
import com.viewpagerindicator.TabPageIndicator;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

public class ListenMainActivity extends BaseActivity implements XimalayaTracksFragment.XimalayaPlayListener,
        LocalFragment.LocalStoryListener, LocalFragment.LocalSongListener, View.OnClickListener {
    private ImageView btn_left;
    private ViewPager mViewPager;
    /**
     * Holds only the most recent dialog; each new request overwrites it, so a callback dismisses
     * whichever dialog the field holds when the callback runs.
     */
    private ProgressDialogHelper progressDialogHelper = null;
    private TabPageIndicator mTabPageIndicator;
    private AlwaysMarqueeTextView musicname_tv2;
    private ImageButton btn_play2, btn_pause2;
    private CommonRequest mXimalaya;
    private TabPagerAdapter adapter;
    /**
     * List order sets tab order: index 0 is the main fragment, 1 is the music fragment and 2 is
     * the recommend fragment.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private ListenMainFragment listenMainFragment;
    private XimalayaMusicFragment ximalayaMusicFragment;
    private ListenRecommendFragment recommendFragment;
    private int default_listen_type;
    private XimalayaTracksFragment.XimalayaPlayListener ximalayaPlayListener;
    PrivateUdpQueue privateQueueModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_activity_main);
        // initType must come first, because both initTitle and initView read default_listen_type.
        initType();
        initTitle();
        // Before initView, which hands the request client it assigns to the fragments.
        initDate();
        initView();
        initEvent();
        initGLink();
    }

    private void initType() {
        // Requires the intent to carry extras, since getExtras() returns null otherwise. A missing
        // key reads as 0, which the next check turns into the story type.
        default_listen_type = getIntent().getExtras().getInt("Listen_Type");
        if (default_listen_type == 0) {
            default_listen_type = ListenConstent.LISTEN_STORY;
        }
    }

    private void initEvent() {
        btn_left.setOnClickListener(this);
        btn_play2.setOnClickListener(this);
        btn_pause2.setOnClickListener(this);
    }

    private void initGLink() {
        privateQueueModel = PrivateUdpQueue.getInstance();
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        /**
         * 标题处理
         */
        TextView title = (TextView) findViewById(R.id.center_title);
        // Any type that is neither story nor music gets the third title.
        if (default_listen_type == ListenConstent.LISTEN_STORY) {
            title.setText("故事");
        } else if (default_listen_type == ListenConstent.LISTEN_MUSIC) {
            title.setText("音乐");
        } else {
            title.setText("教育");
        }
        // This view's id is left_img, which is the case onClick matches to close the screen.
        btn_left = (ImageView) findViewById(R.id.left_img);
        btn_left.setVisibility(View.VISIBLE);
    }

    /**
     * 初始听的参数
     */
    private void initDate() {
        mXimalaya = CommonRequest.getInstanse();
        // The shared client is initialised with the app secret before any fragment receives it in
        // initView.
        mXimalaya.init(this, ListenConstent.XIMALAYASecret);
        Config config = new Config();
        config.useProxy = false;
        config.proxyHost = "192.168.20.90";
        config.proxyPort = 8888;
        config.authorization = "test22";
        config.connectionTimeOut = 10000;
        config.readTimeOut = 10000;
        // Applies the config to the same singleton that is handed to the music and recommend
        // fragments.
        mXimalaya.setHttpConfig(config);

    }

    private void initView() {
        Bundle bundle = new Bundle();
        // The main fragment gets the type through arguments under the same key. The music fragment
        // gets it through its constructor, and the recommend fragment gets only the client.
        bundle.putInt("Listen_Type", default_listen_type);

        listenMainFragment = new ListenMainFragment();
        listenMainFragment.setArguments(bundle);

        ximalayaMusicFragment = new XimalayaMusicFragment(mXimalaya, default_listen_type);
        recommendFragment = new ListenRecommendFragment(mXimalaya);

        fragmentList.add(listenMainFragment);
        fragmentList.add(ximalayaMusicFragment);
        fragmentList.add(recommendFragment);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.id_indicator);

        adapter = new TabPagerAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(adapter);
        // Binds the tab indicator to the pager with tab 0, the main fragment, selected first.
        mTabPageIndicator.setViewPager(mViewPager, 0);

        /**
         * GLINK处理
         */
        musicname_tv2 = (AlwaysMarqueeTextView) findViewById(R.id.musicname_tv2);
        btn_play2 = (ImageButton) findViewById(R.id.btn_play2);
        btn_pause2 = (ImageButton) findViewById(R.id.btn_pause2);

    }

    /**
     * True means playing, so the pause button shows and play hides; false does the reverse.
     * Exactly one of the two buttons is visible afterwards.
     */
    public void changeBottomPlayModeControlUI(boolean state) {
        if (state) {
            btn_play2.setVisibility(View.GONE);
            btn_pause2.setVisibility(View.VISIBLE);
        } else {
            btn_play2.setVisibility(View.VISIBLE);
            btn_pause2.setVisibility(View.GONE);
        }
    }

    @Override
    public void startPlayUrl(final Track track, List<Track> list) {
        // Sends the track's 32 play URL, wrapped by ListenConstent.playURL into a device command.
        PrivateUdpSend play_url = new PrivateUdpSend(this, ListenConstent.playURL(track
                .getPlayUrl32()), new PrivateUdpSend.RequestListener() {
            @Override
            public void onComplete(String response) {
                if (progressDialogHelper != null) {
                    progressDialogHelper.dismiss();
                }
                // Success is judged only by the absence of the substring "Error". On an error
                // response the dialog is still dismissed, but the title and buttons stay as they
                // were.
                if (!response.contains("Error")) {
                    System.out.println(response);
                    musicname_tv2.setText(track.getTrackTitle());
                    changeBottomPlayModeControlUI(true);
                }
            }
        });
        // The request is queued first and the wait dialog shown after; the dialog is closed only
        // from the completion callback.
        privateQueueModel.addRequest(play_url);
        progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));

    }

    @Override
    public void startPlaySong(final String name) {
        // Follows the same flow as startPlayUrl, but the command is built from the song name, and
        // that name becomes the displayed title.
        PrivateUdpSend play_song = new PrivateUdpSend(this, ListenConstent.playSONG(name), new PrivateUdpSend.RequestListener() {
            @Override
            public void onComplete(String response) {
                if (progressDialogHelper != null) {
                    progressDialogHelper.dismiss();
                }
                if (!response.contains("Error")) {
                    System.out.println(response);
                    musicname_tv2.setText(name);
                    changeBottomPlayModeControlUI(true);
                }
            }
        });
        privateQueueModel.addRequest(play_song);
        progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));

    }

    @Override
    public void startPlayStory(final String name) {
        // Follows the same flow for a story: a playSTORY command, with the passed name shown on
        // success.
        PrivateUdpSend play_story = new PrivateUdpSend(this, ListenConstent.playSTORY(name), new PrivateUdpSend.RequestListener() {
            @Override
            public void onComplete(String response) {
                if (progressDialogHelper != null) {
                    progressDialogHelper.dismiss();
                }
                if (!response.contains("Error")) {
                    System.out.println(response);
                    musicname_tv2.setText(name);
                    changeBottomPlayModeControlUI(true);
                }
            }
        });
        privateQueueModel.addRequest(play_story);
        progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_img:
                finish();
                break;
            // Pausing shows the play button again, but only if the device response has no "Error".
            case R.id.btn_pause2:
                PrivateUdpSend PLAY_MODE_PAUSE = new PrivateUdpSend(this, ListenConstent.PLAY_MODE_PAUSE, new PrivateUdpSend.RequestListener() {
                    @Override
                    public void onComplete(String response) {
                        if (progressDialogHelper != null) {
                            progressDialogHelper.dismiss();
                        }
                        if (!response.contains("Error")) {
                            changeBottomPlayModeControlUI(false);
                        }
                    }
                });
                privateQueueModel.addRequest(PLAY_MODE_PAUSE);
                progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
                break;
            // Resuming shows the pause button on success, using the same rule as the play
            // callbacks above.
            case R.id.btn_play2:
                PrivateUdpSend PLAY_MODE_PLAY = new PrivateUdpSend(this, ListenConstent.PLAY_MODE_PLAY, new PrivateUdpSend.RequestListener() {
                    @Override
                    public void onComplete(String response) {
                        if (progressDialogHelper != null) {
                            progressDialogHelper.dismiss();
                        }
                        if (!response.contains("Error")) {
                            changeBottomPlayModeControlUI(true);
                        }
                    }
                });
                privateQueueModel.addRequest(PLAY_MODE_PLAY);
                progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
                break;
            default:
                break;

        }
    }

}
