/*
 * Drives a remote player's control bar. Each button press, each list choice from a child page and
 * each volume drag becomes a PrivateUdpSend request queued on the shared PrivateUdpQueue. Each
 * reply is parsed into playerMD, which then redraws the play/pause button, the track name, the
 * volume bar, the single visible loop-mode button and the spinning head icon. onCreate builds the
 * views and the first page, then asks for the current status behind a wait dialog; while the
 * screen is resumed a Handler asks again every few seconds, so changes made elsewhere show up.
 * Replies containing "Error" are dropped and leave the screen unchanged.
 */
package com.evrino.robot.listen;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.listen.fragment.ListenMainFragment;
import com.evrino.robot.listen.fragment.LocalFragment;
import com.evrino.robot.listen.fragment.XimalayaTracksFragment;
import com.evrino.robot.listen.modul.FaveriteTrack;
import com.evrino.robot.listen.modul.PlayerMD;
import com.evrino.robot.listen.util.ListenConstent;
import com.evrino.robot.listen.view.AlwaysMarqueeTextView;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

/**
 * Child pages call back into this screen through the listener interfaces it implements, to start
 * Ximalaya tracks, local stories, local songs or favourites.
 */
public class ListenMainNewActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
	XimalayaTracksFragment.XimalayaPlayListener,LocalFragment.LocalStoryListener, LocalFragment.LocalSongListener, ListenMainFragment.FaveritePlayListener

{
	/**
	 * Set in onCreate from the singleton, so every request from this screen goes through one
	 * queue.
	 */
	PrivateUdpQueue privateQueueModel;

	/**
	 * Holds the most recent wait dialog. Each new request replaces it, and each reply dismisses
	 * whatever dialog is current at that moment.
	 */
	private ProgressDialogHelper progressDialogHelper = null;
	private AlwaysMarqueeTextView musicname_tv2;
	private ImageButton btn_play2;
	private ImageButton btn_pause2;
	private ImageButton btn_playNext2;
	private ImageButton btn_mode_one;
	private ImageButton btn_mode_order;
	private ImageButton btn_mode_random;
	private ImageView headicon_iv;
	private SeekBar playVolume_seekbar;
	private ObjectAnimator animator;
	/**
	 * True until some path has called start() on the rotation. After that, playing resumes the
	 * paused animation instead of restarting it from 0 degrees.
	 */
	private boolean animationFirstStart = true;

	/**
	 * Loop names as they appear in the player's status reply; changePlayMode compares getLoop()
	 * against them.
	 */
	String order_Play_Mode = "all_loop";
	String random_Play_Mode = "random_loop";
	String one_Play_Mode = "current_loop";

	/**
	 * Passed as the neworold argument: true makes imageHeadAnimation call start(), false makes it
	 * call resume().
	 */
	private boolean animationPlay_New = true;
	private boolean animationPlay_Old = false;

	private int default_listen_type;
	private XimalayaTracksFragment.XimalayaPlayListener ximalayaPlayListener;

	/**
	 * Last known player state. It starts empty, so getName() stays null until a status reply fills
	 * it.
	 */
	PlayerMD playerMD = new PlayerMD();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_activity_main_new);
		// initType must run before initView, which hands the type to the main page. initView must
		// run before initEvent and initAnimation, which use the views it finds. initGLink must run
		// before initPlayerData queues the first request.
		initType();
		initView();
		initDate();
		initEvent();
		initGLink();
		initAnimation();
		initPlayerData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the polling loop while the screen is not in front; onResume posts it again.
		mHandler.removeCallbacks(runnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initHandler();
	}

	private void initHandler(){
		// The first poll goes out 2 s after resume; the runnable then re-posts itself.
		mHandler.postDelayed(runnable, 2000);
	}

	// Polls the player status every 4 seconds and refreshes the controls
	Runnable runnable = new Runnable() {
		public void run() {
			PrivateUdpSend play_status = new PrivateUdpSend(ListenMainNewActivity.this,
					ListenConstent.GET_PLAYER_STATUS, new PrivateUdpSend.RequestListener() {

				@Override
				public void onComplete(String response) {
					if (!response.contains("Error")) {
						PlayerMD Refresh_playerMD = ListenConstent.Extract_Player_Status(response);
						// A reported name that differs from a known one means the track changed
						// elsewhere, so the whole bar is redrawn. That redraw restarts the
						// rotation with start() when the player is playing.
						if (playerMD.getName() != null && !(Refresh_playerMD.getName().equals(playerMD.getName()))) {
							playerMD = Refresh_playerMD;
							initPlayerView();
						} else {
							playerMD = Refresh_playerMD;
							if (playerMD.getName() != null) {
								// A getPause() of 0 means playing, as in initPlayerView. On the
								// first playing poll, start() runs first so that the resume() call
								// after it has a started animation to act on.
								if (playerMD.getPause() == 0) {
									if (animationFirstStart) {
										changeBottomPlayModeControlUI(true, animationPlay_New);
										animationFirstStart = false;
									}
									changeBottomPlayModeControlUI(true, animationPlay_Old);
								} else {
									changeBottomPlayModeControlUI(false, animationPlay_Old);
								}
								// Overwrites any local volume change with the player's own value
								// every poll.
								playVolume_seekbar.setProgress(playerMD.getVolume());
								changePlayMode();
							} else {
								// No name is known yet, for example because every earlier status
								// reply failed, so everything is redrawn from this reply.
								initPlayerView();
							}
						}
					}
				}
			});
			privateQueueModel.addRequest(play_status);

			// After the first 2 s delay, a status request goes out every 4 s until onPause removes
			// the callback.
			mHandler.postDelayed(this, 4000);
		}
	};

	Handler mHandler = new Handler();

	private void initType() {
		// getInt returns 0 when the "Listen_Type" extra is absent, and 0 is then treated as the
		// story type. getExtras() itself must not be null here.
		default_listen_type = getIntent().getExtras().getInt("Listen_Type");
		if (default_listen_type == 0) {
			default_listen_type = ListenConstent.LISTEN_STORY;
		}
	}

	private void initEvent() {
		btn_play2.setOnClickListener(this);
		btn_pause2.setOnClickListener(this);
		btn_playNext2.setOnClickListener(this);
		btn_mode_random.setOnClickListener(this);
		btn_mode_order.setOnClickListener(this);
		btn_mode_one.setOnClickListener(this);
		playVolume_seekbar.setOnSeekBarChangeListener(this);
	}

	private void initGLink() {
		privateQueueModel = PrivateUdpQueue.getInstance();
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.center_title);
		if (default_listen_type == ListenConstent.LISTEN_STORY) {
			title.setText("故事");
		} else if (default_listen_type == ListenConstent.LISTEN_MUSIC) {
			title.setText("音乐");
		} else {
			title.setText("教育");
		}
	}

	private void initPlayerData() {
		// The first status fetch. The reply fills playerMD and redraws the bar; the wait dialog is
		// dismissed whether or not the reply holds "Error".
		PrivateUdpSend play_status = new PrivateUdpSend(this, ListenConstent.GET_PLAYER_STATUS,
				new PrivateUdpSend.RequestListener() {
			@Override
			public void onComplete(String response) {
				if (progressDialogHelper != null) progressDialogHelper.dismiss();
				if (!response.contains("Error")) {
					playerMD = ListenConstent.Extract_Player_Status(response);
					initPlayerView();
				}
			}

		});
		privateQueueModel.addRequest(play_status);
		// Shown after queuing; it stays until the reply arrives.
		progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
	}

	protected void initPlayerView() {
		// Playing always restarts the rotation with start() and marks it started. Paused only
		// pauses the rotation and leaves the play button showing.
		if (playerMD.getPause() == 0) {
			changeBottomPlayModeControlUI(true,animationPlay_New);
			animationFirstStart = false;
		}else {
			changeBottomPlayModeControlUI(false,animationPlay_Old);
		}
		musicname_tv2.setText(playerMD.getName());
		playVolume_seekbar.setProgress(playerMD.getVolume());
		changePlayMode();
	}

	private void changePlayMode() {
		// Exactly one of the three mode buttons ends up visible. Any loop value other than
		// random_loop or current_loop, such as all_loop, shows the order button.
		if (playerMD.getLoop().equals(random_Play_Mode)) {
			btn_mode_order.setVisibility(View.GONE);
			btn_mode_one.setVisibility(View.GONE);
			btn_mode_random.setVisibility(View.VISIBLE);
		}
		else if (playerMD.getLoop().equals(one_Play_Mode)) {
			btn_mode_order.setVisibility(View.GONE);
			btn_mode_random.setVisibility(View.GONE);
			btn_mode_one.setVisibility(View.VISIBLE);
		} else {
			btn_mode_random.setVisibility(View.GONE);
			btn_mode_one.setVisibility(View.GONE);
			btn_mode_order.setVisibility(View.VISIBLE);
		}
	}

	private void initDate() {
	}

	private void initView() {
		musicname_tv2 = (AlwaysMarqueeTextView) findViewById(R.id.musicname_tv2);
		btn_play2 = (ImageButton) findViewById(R.id.btn_play2);
		btn_pause2 = (ImageButton) findViewById(R.id.btn_pause2);
		btn_playNext2 = (ImageButton) findViewById(R.id.btn_playNext2);
		btn_mode_random = (ImageButton) findViewById(R.id.btn_mode_random);
		btn_mode_order = (ImageButton) findViewById(R.id.btn_mode_order);
		btn_mode_one = (ImageButton) findViewById(R.id.btn_mode_one);
		headicon_iv = (ImageView) findViewById(R.id.headicon_iv);
		playVolume_seekbar =(SeekBar) findViewById(R.id.playVolume_seekbar) ;
		// The type reaches ListenMainFragment through its arguments.
		Bundle bundle = new Bundle();
		bundle.putInt("Listen_Type", default_listen_type);
		ListenMainFragment listenMainFragment = new ListenMainFragment();
		listenMainFragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A screen the system re-creates gets back the pages it showed; only a new one starts on the
		// main page.
		if (fm.findFragmentById(R.id.listen_frame) == null) {
			ft.replace(R.id.listen_frame,listenMainFragment);
			ft.commit();
		}
	}

	/**
	 * One full turn every 10000 ms with a linear interpolator, i.e. 36 degrees per second. A
	 * repeat count of INFINITE repeats without end.
	 */
	private void initAnimation() {
		// Rotates the head icon around its own centre through the view's rotation property.
		animator =
				ObjectAnimator.ofFloat(headicon_iv, "rotation", 0.0F, 360.0F);
		animator.setDuration(10000);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(-1);
	}

	/**
	 * move false pauses the rotation in place. move true either starts it from 0 degrees (neworold
	 * true) or resumes it from where it was paused.
	 */
	public void imageHeadAnimation(boolean move,boolean neworold) {
		if (move) {
			if (neworold) {
				animator.start();
			}else {
				animator.resume();
			}
		} else {
			animator.pause();
		}
	}

	/**
	 * play true shows the pause button, so the next tap pauses, and spins the icon. play false
	 * shows the play button and pauses the icon.
	 */
	public void changeBottomPlayModeControlUI(boolean play,boolean neworold) {
		if (play) {
			btn_play2.setVisibility(View.GONE);
			btn_pause2.setVisibility(View.VISIBLE);
		} else {
			btn_play2.setVisibility(View.VISIBLE);
			btn_pause2.setVisibility(View.GONE);
		}
		imageHeadAnimation(play,neworold);
	}

	@Override
	public void startPlayFaverite(final FaveriteTrack track,final List<FaveriteTrack> faveriteTracks) {
		// Sends the chosen favourite together with the whole list. On success, the name comes from
		// the chosen track rather than from a status reply, and the rotation is restarted with
		// start().
		PrivateUdpSend play_fav = new PrivateUdpSend(this, ListenConstent.playFaverite(track,faveriteTracks),
				new PrivateUdpSend.RequestListener() {

					@Override
					public void onComplete(String response) {
						if (progressDialogHelper != null) progressDialogHelper.dismiss();
						if (!response.contains("Error")) {
							System.out.println(response);
							musicname_tv2.setText(track.getName());
							playerMD.setName(track.getName());
							changeBottomPlayModeControlUI(true,animationPlay_New);
							animationFirstStart = false;
						}
					}

				});
		privateQueueModel.addRequest(play_fav);
		progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
	}

	@Override
	public void startPlayUrl(final Track track, List<Track> trackList) {
		// Prints the track's 32 play URL before the request is built.
		System.out.println(track.getPlayUrl32());
		// Same flow as favourites, but the name shown is the track title.
		PrivateUdpSend play_url = new PrivateUdpSend(this, ListenConstent.playURL(track,trackList),
				new PrivateUdpSend.RequestListener() {
			@Override
			public void onComplete(String response) {
				if (progressDialogHelper != null) progressDialogHelper.dismiss();
				if (!response.contains("Error")) {
					System.out.println(response);
					musicname_tv2.setText(track.getTrackTitle());
					playerMD.setName(track.getTrackTitle());
					changeBottomPlayModeControlUI(true,animationPlay_New);
					animationFirstStart = false;
				}
			}
		});
		privateQueueModel.addRequest(play_url);
		progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
	}

	@Override
	public void startPlaySong(final String name) {
			// Plays a local song by name. On success the bar shows that name and the icon starts
			// spinning from 0 degrees.
			PrivateUdpSend play_song = new PrivateUdpSend(this, ListenConstent.playSONG(name),
					new PrivateUdpSend.RequestListener() {

				@Override
				public void onComplete(String response) {
					if (progressDialogHelper != null) progressDialogHelper.dismiss();
					if (!response.contains("Error")) {
						System.out.println(response);
						musicname_tv2.setText(name);
						playerMD.setName(name);
						changeBottomPlayModeControlUI(true,animationPlay_New);
						animationFirstStart = false;
					}
				}

			});
		privateQueueModel.addRequest(play_song);

			progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));

	}

	@Override
	public void startPlayStory(final String name) {
		// Plays a local story by name. The reply handling is the same as for songs.
		PrivateUdpSend play_story = new PrivateUdpSend(this, ListenConstent.playSTORY(name),
				new PrivateUdpSend.RequestListener() {

					@Override
					public void onComplete(String response) {
						if (progressDialogHelper != null)
							progressDialogHelper.dismiss();
						if (!response.contains("Error")) {
							System.out.println(response);
							musicname_tv2.setText(name);
							playerMD.setName(name);
							changeBottomPlayModeControlUI(true, animationPlay_New);
							animationFirstStart = false;
						}
					}

				});
		privateQueueModel.addRequest(play_story);

		progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_img:
				finish();
				break;
			case R.id.btn_playNext2:
				// The reply carries the new track's status, so the whole bar is redrawn, including
				// the name and volume.
				PrivateUdpSend PLAY_MODE_NEXT = new PrivateUdpSend(this, ListenConstent.PLAY_MODE_NEXT,
						new PrivateUdpSend.RequestListener() {
					@Override
					public void onComplete(String response) {
						if (progressDialogHelper != null) progressDialogHelper.dismiss();
						if (!response.contains("Error")) {
							playerMD = ListenConstent.Extract_Player_Status(response);
							initPlayerView();
						}
					}
				});
				privateQueueModel.addRequest(PLAY_MODE_NEXT);
				progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
				break;
			case R.id.btn_pause2:
				// The reply's status is drawn through initPlayerView. A nonzero getPause() pauses
				// the rotation and brings back the play button.
				PrivateUdpSend PLAY_MODE_PAUSE = new PrivateUdpSend(this, ListenConstent.PLAY_MODE_PAUSE,
						new PrivateUdpSend.RequestListener() {
					@Override
					public void onComplete(String response) {
						if (progressDialogHelper != null) progressDialogHelper.dismiss();
						if (!response.contains("Error")) {
							System.out.println("pause" + response);
							playerMD = ListenConstent.Extract_Player_Status(response);
							initPlayerView();
						}
					}
				});
				privateQueueModel.addRequest(PLAY_MODE_PAUSE);
				progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
				break;
			case R.id.btn_play2:
				// Only the buttons and the rotation change here. The name and volume wait for the
				// next poll.
				PrivateUdpSend PLAY_MODE_PLAY = new PrivateUdpSend(this, ListenConstent.PLAY_MODE_PLAY,
						new PrivateUdpSend.RequestListener() {
					@Override
					public void onComplete(String response) {
						if (progressDialogHelper != null) progressDialogHelper.dismiss();
						if (!response.contains("Error")) {
							playerMD = ListenConstent.Extract_Player_Status(response);
							// The first play after opening starts the rotation; later plays resume
							// it.
							if (animationFirstStart) {
								changeBottomPlayModeControlUI(true,animationPlay_New);
								animationFirstStart = false;
							}else{
								changeBottomPlayModeControlUI(true,animationPlay_Old);
							}
						}
					}
				});
				privateQueueModel.addRequest(PLAY_MODE_PLAY);
				progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
				break;
			// Only the mode button for the current loop is visible, and a tap sends the constant
			// named after the next mode: random leads to one, order leads to random, and one leads
			// to order. The reply's loop value then picks the button that changePlayMode shows.
			case R.id.btn_mode_random:
				PrivateUdpSend PLAY_MODE_ONE = new PrivateUdpSend(this, ListenConstent.PLAY_MODE_ONE,
						new PrivateUdpSend.RequestListener() {
					@Override
					public void onComplete(String response) {
						if (progressDialogHelper != null) progressDialogHelper.dismiss();
						if (!response.contains("Error")) {
							playerMD = ListenConstent.Extract_Player_Status(response);
							changePlayMode();
						}
					}
				});
				privateQueueModel.addRequest(PLAY_MODE_ONE);
				progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
				break;
			case R.id.btn_mode_order:
				PrivateUdpSend PLAY_MODE_RANDOM = new PrivateUdpSend(this, ListenConstent.PLAY_MODE_RANDOM,
						new PrivateUdpSend.RequestListener() {
					@Override
					public void onComplete(String response) {
						if (progressDialogHelper != null) progressDialogHelper.dismiss();
						if (!response.contains("Error")) {
							playerMD = ListenConstent.Extract_Player_Status(response);
							changePlayMode();
						}
					}
				});
				privateQueueModel.addRequest(PLAY_MODE_RANDOM);
				progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
				break;
			case R.id.btn_mode_one:
				PrivateUdpSend PLAY_MODE_ORDER = new PrivateUdpSend(this, ListenConstent.PLAY_MODE_ORDER,
						new PrivateUdpSend.RequestListener() {
					@Override
					public void onComplete(String response) {
						if (progressDialogHelper != null) progressDialogHelper.dismiss();
						if (!response.contains("Error")) {
							playerMD = ListenConstent.Extract_Player_Status(response);
							changePlayMode();
						}
					}
				});
				privateQueueModel.addRequest(PLAY_MODE_ORDER);
				progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Volume is sent once when the drag ends, using the bar's current progress, rather than at
		// every step. The reply is ignored, and the next poll resets the bar to the player's
		// volume.
		int progress = seekBar.getProgress();
		PrivateUdpSend Play_Volume = new PrivateUdpSend(this, ListenConstent.playVolume(progress),
				new PrivateUdpSend.RequestListener() {
			@Override
			public void onComplete(String response) {
			}
		});
		privateQueueModel.addRequest(Play_Volume);
	}
}
