/*
 * Lists audio files in a remote folder over the SSUDP link and lets the user play them or delete
 * them with a swipe. onActivityCreated picks the folder from the "Listen_Type" argument and opens
 * an SSUDPFtp on the shared client. initData then starts lsdir with a progress dialog and a
 * five-second timeout. The listing callback fills localList_new one entry at a time. On its null
 * terminator it posts message 16 to myHandler, which gives the list to the adapter and hides the
 * failure text; if the timeout fires first, it posts 17, which shows that text so a tap can retry.
 */
package com.evrino.robot.listen.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.evrino.robot.Global;
import com.evrino.robot.R;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.listen.adapter.LocalAudioAdapter;
import com.evrino.robot.listen.modul.AudioFloder;
import com.evrino.robot.listen.util.ListenConstent;

import java.util.ArrayList;
import java.util.List;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.SSUDPFtp;

public class LocalFragment extends Fragment implements View.OnClickListener {
    private View view; // Fragment视图
    private ImageView left_img, right_img; // 标题左右按钮
    private TextView title, back_title; // 标题
    /**
     * Read from the arguments; it selects the remote folder, the titles, what a tap plays and
     * which folder a delete targets.
     */
    private int default_listen_type; // 听讲的类型
    private LinearLayout layout_left;
    private LocalAudioAdapter mAdapter;
    private LocalStoryListener storyPlayListener;
    private LocalSongListener songPlayListener;
    private SwipeMenuListView mListView;
    /**
     * Entries of the current listing; cleared by each initData call and handed to the adapter when
     * the listing ends.
     */
    private List<AudioFloder> localList_new = new ArrayList<AudioFloder>();
    /**
     * Remote folder to list; it stays empty if the type matches none of the three known types.
     */
    private String path = "";
    private Context mContext;
    private SSUDPFtp ssudpFtp;
    private TextView tv_initFail;
    /**
     * Set by message 16 and cleared by initData; the timeout runnable reads it to decide whether
     * to report failure.
     */
    private boolean init_data_complete = false;
    private boolean isFtping = false;
    /**
     * Timeout task of the latest initData call, kept so that a new listing or onDestroyView can
     * cancel it.
     */
    private Runnable runnable;
    private ProgressDialogHelper progressDialogHelper = null;

    PrivateUdpQueue privateQueueModel;

    /**
     * Created with no looper argument, so it runs on the thread that constructed the fragment;
     * adapter and view updates happen there even if the listing callback arrives on another
     * thread.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    mAdapter.setDataAndUpdateUI(localList_new);
                    if (progressDialogHelper != null) {
                        progressDialogHelper.dismiss();
                    }
                    // Drops a queued failure message, so a listing that ends after the timeout
                    // posted 17 but before 17 was handled still counts as a success.
                    myHandler.removeMessages(17);
                    init_data_complete = true;
                    tv_initFail.setVisibility(View.GONE);
                    break;
                // Sent by the timeout runnable; the list keeps whatever it showed before.
                case 17:
                    if (progressDialogHelper != null) {
                        progressDialogHelper.dismiss();
                    }
                    tv_initFail.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called once per directory entry, then once with a null attribute. Only entries with result 0
     * that are neither ".." nor directories are kept; for example, a listing of "..", a subfolder
     * and a.mp3 keeps only a.mp3.
     */
    private SSUDPFtp.getFileNameListener mGetFileName = new SSUDPFtp.getFileNameListener() {
        public void getFileName(int result, SSUDPFtp.FileAttrib f) {

            // A non-zero result with a non-null attribute is dropped without ending the listing.
            if (result == 0 && f != null) {
                AudioFloder localAudio = new AudioFloder();
                localAudio.setFilesize(f.fsize);
                localAudio.setName(f.name);
                if (!localAudio.getName().equals("..") && f.isdir != 1) {
                    localList_new.add(localAudio);
                }

            }
            // a null attribute marks the end of the listing
            if (f == null) {
                for (int i = 0; i < localList_new.size(); i++) {
                    System.out.println("发送0x10：" + localList_new.get(i).getName());

                }
                // Posted rather than updating the adapter here, so the UI work runs on myHandler's
                // thread.
                myHandler.sendEmptyMessage(16);

                isFtping = false;

                return;
            }

        }
    };

    /**
     * Implemented by the host activity; in story mode it receives the file name of the tapped
     * item.
     */
    public interface LocalStoryListener {
        void startPlayStory(String name);
    }

    /**
     * Implemented by the host activity; in music mode it receives the file name of the tapped
     * item.
     */
    public interface LocalSongListener {
        void startPlaySong(String name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.local_story, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getContext();
        // initType must run first, because initTitle and initData read the type and path it sets.
        // initGLink must come before initData, and initView must come before the listeners that
        // use mListView and tv_initFail.
        initType();
        initGLink();
        initTitle();
        initView();
        initEvent();
        initIfSwipeMenuCreator();
        initData();
    }

    private void initType() {
        // A fragment created without arguments fails here with a NullPointerException, because
        // getArguments() returns null.
        default_listen_type = getArguments().getInt("Listen_Type");
        if (default_listen_type == ListenConstent.LISTEN_STORY) {
            path = ListenConstent.REMOTE_DIR_STORY;
        } else if (default_listen_type == ListenConstent.LISTEN_MUSIC) {
            path = ListenConstent.REMOTE_DIR_MUSIC;
        } else if (default_listen_type == ListenConstent.LISTEN_EDUCATION) {
            // Education lists the story folder, matching the delete folder chosen in the swipe
            // menu.
            path = ListenConstent.REMOTE_DIR_STORY;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the FTP helper together with the view; the next onActivityCreated builds a new
        // one in initGLink.
        if (ssudpFtp != null) {
            ssudpFtp.destroy();
        }
        // Cancels a pending timeout that belongs to the destroyed view.
        if (myHandler != null && runnable != null) {
            myHandler.removeCallbacks(runnable);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement both interfaces; otherwise attaching throws
        // ClassCastException.
        storyPlayListener = (LocalStoryListener) context;
        songPlayListener = (LocalSongListener) context;
    }

    private void initIfSwipeMenuCreator() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));

                // 90 dp converted to pixels for the current screen density.
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the story and music types start playback; taps under any other type do
                // nothing.
                AudioFloder audio = mAdapter.getItem(position);
                if (default_listen_type == ListenConstent.LISTEN_STORY) {
                    storyPlayListener.startPlayStory(audio.getName());
                } else if (default_listen_type == ListenConstent.LISTEN_MUSIC) {
                    songPlayListener.startPlaySong(audio.getName());
                }

            }
        });

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // Index 0 is the only item the creator adds, which is the delete button.
                    case 0:
                        // delete
                        String deletePath;
                        // Education lists the story folder, so it deletes there too.
                        if (default_listen_type == ListenConstent.LISTEN_STORY
                                || default_listen_type == ListenConstent.LISTEN_EDUCATION) {
                            deletePath = ListenConstent.DELETE_DIR_STORY;
                        } else {
                            deletePath = ListenConstent.DELETE_DIR_MUSIC;
                        }
                        // The path is the delete folder, a slash and the item's name; for example,
                        // DELETE_DIR_MUSIC + "/" + the tapped file's name.
                        ssudpFtp.deleteFile((deletePath + "/" + mAdapter.getItem(position).getName()));
                        System.out.println(deletePath + "/" + mAdapter.getItem(position).getName());
                        // Relists the folder right after requesting the delete, so the list is
                        // rebuilt from a fresh remote listing rather than edited locally.
                        initData();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Example: 90 dp at density 2.0 becomes 180 px; the cast truncates any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void initGLink() {
        privateQueueModel = PrivateUdpQueue.getInstance();

        // Builds the FTP helper on the client that Global returns.
        ssudpFtp = new SSUDPFtp(Global.getInstance().getSsudpClient());
    }

    private void initData() {
        // The timeout of an earlier listing would otherwise fire during this one.
        myHandler.removeCallbacks(runnable);
        // Reset before lsdir, so a true left over from an earlier listing cannot suppress this
        // listing's timeout.
        init_data_complete = false;
        localList_new.clear();
        ssudpFtp.lsdir(path, mGetFileName);
        // Each call shows a new dialog, and the field keeps only the latest one, which message 16
        // or 17 dismisses.
        progressDialogHelper = ProgressDialogHelper.Show(mContext, getString(R.string.progress_wait));
        runnable = new Runnable() {
            @Override
            public void run() {
                if (!init_data_complete) {
                    myHandler.sendEmptyMessage(17);
                }
            }
        };
        // Example: a listing starts at t=0; if its null terminator has not arrived by t=5 s,
        // message 17 shows the retry text. A listing that finishes at t=3 s sets
        // init_data_complete first, so the runnable does nothing.
        myHandler.postDelayed(runnable, 5 * 1000);

    }

    private void initView() {
        tv_initFail = (TextView) view.findViewById(R.id.tv_initFail);
        mListView = (SwipeMenuListView) view.findViewById(R.id.localstory_list);
        mAdapter = new LocalAudioAdapter(mContext);
        mListView.setAdapter(mAdapter);
    }

    private void initTitle() {
        left_img = (ImageView) view.findViewById(R.id.left_img);
        right_img = (ImageView) view.findViewById(R.id.right_img);
        back_title = (TextView) view.findViewById(R.id.back_title);
        layout_left = (LinearLayout) view.findViewById(R.id.layout_left);

        left_img.setVisibility(View.VISIBLE);
        back_title.setVisibility(View.VISIBLE);

        title = (TextView) view.findViewById(R.id.center_title);
        // Types other than story and music fall through to the education titles.
        if (default_listen_type == ListenConstent.LISTEN_STORY) {
            title.setText(getResources().getString(R.string.listen_title_story_local));
            back_title.setText(getResources().getString(R.string.listen_title_story));
        } else if (default_listen_type == ListenConstent.LISTEN_MUSIC) {
            title.setText(getResources().getString(R.string.listen_title_music_local));
            back_title.setText(getResources().getString(R.string.listen_title_music));
        } else {
            title.setText(getResources().getString(R.string.listen_title_education_local));
            back_title.setText(getResources().getString(R.string.listen_title_education));
        }
    }

    private void initEvent() {
        layout_left.setOnClickListener(this);
        tv_initFail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry starts a new listing and hides the failure text until the next timeout.
            case R.id.tv_initFail:
                initData();
                tv_initFail.setVisibility(View.GONE);
                break;
            case R.id.layout_left:
                // The back button returns to the previous back-stack entry.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }
}
