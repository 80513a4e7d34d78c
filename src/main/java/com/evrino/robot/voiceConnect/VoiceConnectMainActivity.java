/*
 * Guides the user through sending the phone's current Wi-Fi name, an encryption code and a typed
 * password to another device as sound. Six inflated layouts form the pages of a pager that ignores
 * swipes, and button handlers, player completions and callbacks each jump to a page by index. A
 * broadcast receiver follows signal-strength changes to refresh the shown network name, the stored
 * SSID and the encryption code. startSendVoice later packs these into two framed strings for the
 * sound player while the recorder listens, and success or timeout callbacks then move to the
 * result pages. A wake lock keeps the screen on while the activity is visible.
 */
package com.evrino.robot.voiceConnect;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.draroro.sinvoice.AudioRecordUtil;
import com.draroro.sinvoice.LogHelper;
import com.draroro.sinvoice.SinVoicePlayer;
import com.draroro.sinvoice.SinVoiceRecognition;
import com.draroro.sinvoice.Unicode;
import com.evrino.robot.Build;
import com.evrino.robot.R;
import com.evrino.robot.timetask.view.DottedProgressBar;
import com.evrino.robot.util.Constent;
import com.evrino.robot.util.DensityUtil;
import com.evrino.robot.util.MediaplayerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoiceConnectMainActivity extends Activity implements SinVoiceRecognition.Listener, SinVoicePlayer.Listener,
        AudioRecordUtil.Listener, VoiceConnectRoundProgressBar.progressEnd {
    private static final String TAG = "VoiceConnectMainActivity";
    /**
     * The same symbol set is given to both the player and the recognizer, so the two agree on
     * which symbols a frame may contain.
     */
    private static final String CODEBOOK = "0123456789ABCDEF";
    private static final int MSG_SET_RECG_TEXT = 1;
    private static final int MSG_RECG_START = 2;
    private static final int MSG_RECG_END = 3;
    private SinVoiceRecognition mRecognition;
    private SinVoicePlayer mSinVoicePlayer;
    EditText playTextView;
    AudioRecordUtil audioRU;
    private EditText mConnectshow;
    /**
     * Return values of isWifiContected, compared in the receiver.
     */
    public static final int WIFI_CONNECTED = 0x01;
    public static final int WIFI_CONNECT_FAILED = 0x02;
    public static final int WIFI_CONNECTING = 0x03;
    public static final int TYPE_NO_PASSWD = 0x11;
    public static final int TYPE_WEP = 0x12;
    public static final int TYPE_WPA = 0x13;
    private Intent parentIntent;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;
    private WifiBroadRecever mWifiBroadRecever;
    private List<ScanResult> mWifiList;
    WifiManager.WifiLock mWifiLock;
    private List<WifiConfiguration> mWifiConfiguration;
    private ImageView img_mobilephone;
    private ImageView img_power_led;
    VoiceConnectCustomViewPager mViewPage;
    private MediaPlayer mediaPlayer;
    LinearLayout view_main;
    LinearLayout send_voice;
    LinearLayout connect_fail;
    LinearLayout connect_success;
    LinearLayout send_command;
    LinearLayout send_confirm;
    /**
     * List order fixes the page indexes used with setCurrentItem: 0 main form, 1 sending progress,
     * 2 failure, 3 success, 4 send command, 5 confirm.
     */
    List<View> mView = new ArrayList<View>();
    PagerAdapter adatper;
    private Button pilot2;
    private VoiceConnectRoundProgressBar myProgressbar;
    // 本地显示WIFI连接状态
    private String mLocalShow = "已连接";
    private PopupWindow mShowCPopu = null;
    private View mShowCView;
    // WIFI加密方式
    public String WIFI_send_Encryption = "";
    // WIFI名称
    public String WIFI_send_Connect_SSID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_connect_activity_main);
        // 关闭休眠进行声波
        CloseSleep();
        parentIntent = getIntent();
        // 初始化Activity中的view
        LayoutInflater mInflater = LayoutInflater.from(this);
        mViewPage = (VoiceConnectCustomViewPager) findViewById(R.id.viewpager);
        view_main = (LinearLayout) mInflater.inflate(R.layout.voice_connect_view_main, null);
        send_voice = (LinearLayout) mInflater.inflate(R.layout.voice_connect_send_voice, null);
        connect_fail = (LinearLayout) mInflater.inflate(R.layout.voice_connect_fail, null);
        connect_success = (LinearLayout) mInflater.inflate(R.layout.voice_connect_success, null);
        send_command = (LinearLayout) mInflater.inflate(R.layout.voice_connect_send_command, null);
        send_confirm = (LinearLayout) mInflater.inflate(R.layout.voice_connect_send_confirm, null);
        // 将要分页显示的view装入数组中
        mView.add(view_main);
        mView.add(send_voice);
        mView.add(connect_fail);
        mView.add(connect_success);
        mView.add(send_command);
        mView.add(send_confirm);
        // 数字进度条
        myProgressbar = (VoiceConnectRoundProgressBar) send_voice.findViewById(R.id.myRoundProgressBar);
        myProgressbar.setListener(this);
        // 本地wifi信息
        mConnectshow = (EditText) view_main.findViewById(R.id.showconnect);
        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
        // initView reads view_main and mWifiManager, so it must follow their assignment; the
        // receiver is registered after mConnectshow is set, since its updates write into that
        // field.
        initView();
        RegisterWifiRecever();
        // 声波输出类
        mSinVoicePlayer = new SinVoicePlayer(CODEBOOK);
        mSinVoicePlayer.setListener(this);
        // 放入手机图片
        img_mobilephone = (ImageView) send_command.findViewById(R.id.img_mobilephone);
        img_power_led = (ImageView) send_confirm.findViewById(R.id.img_power_led);
        // Sets an animation-list drawable, which the command clip's completion listener later
        // casts to AnimationDrawable and restarts.
        img_power_led.setImageResource(R.anim.power_led_blink);
        // 接收声波类
        mRecognition = new SinVoiceRecognition(CODEBOOK);
        mRecognition.setListener(this);
        playTextView = (EditText) view_main.findViewById(R.id.play_text);
        playTextView.requestFocus();// 初始化设置光标
        // 声波录入类
        audioRU = new AudioRecordUtil();
        audioRU.setListener(this);
        // 点状进度条
        bar = (DottedProgressBar) send_voice.findViewById(R.id.progress);
        Runnable run = new Runnable() {

            @Override
            public void run() {
                bar.startProgress();
            }
        };
        // postAtTime takes an absolute uptime, so 100 ms after boot has already passed and the
        // dotted bar starts on the next pass of the main looper.
        new Handler().postAtTime(run, 100);
        // Pages are the prebuilt views in mView: instantiateItem attaches the stored instance and
        // returns it as its own key, and isViewFromObject compares by identity.
        adatper = new PagerAdapter() {

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = mView.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaches the same stored view so it can be attached again when the pager
                // revisits that index.
                container.removeView(mView.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return mView.size();
            }
        };
        mViewPage.setAdapter(adatper);
        /**
         * 发送声波按钮监听
         */
        view_main.findViewById(R.id.start_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // 关闭虚拟按键
                imm.hideSoftInputFromWindow(playTextView.getWindowToken(), 0);
                // English builds send at once; other builds first play the close-command prompt,
                // show page 4 and wait for the user.
                if (Build.lan.endsWith("EN")) {
                    startSendVoice();
                } else {
                    initMediaPlayer();
                    // Stays grey until the prompt started by initMediaPlayer finishes and its
                    // completion listener turns it green.
                    send_command.findViewById(R.id.tv_send_command).setBackgroundResource(R.color.grey);
                    mViewPage.setCurrentItem(4, false);
                    // Slides the phone image in from the side while the prompt plays.
                    translation_Animator(img_mobilephone, "translationX");
                }

            }
        });
        /**
         * 停止发送声波按钮监听
         */
        send_voice.findViewById(R.id.stop_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPage.setCurrentItem(0, false);
                stopVoiceCommunication();
            }
        });
        /**
         * 退出连接按钮监听
         */
        connect_fail.findViewById(R.id.voice_communication_exit_connect).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        /**
         * 再试一次按钮监听
         */
        connect_fail.findViewById(R.id.voice_communication_try_again).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPage.setCurrentItem(0, false);
                        stopVoiceCommunication();
                    }
                });
        /**
         * 连接成功下一步按钮监听
         */
        connect_success.findViewById(R.id.voice_connect_success_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("下一步执行事件");
                        // Returns VOICE_CONNECT_RESULTCODE to the caller, with the launching
                        // intent as data.
                        setResult(Constent.VOICE_CONNECT_RESULTCODE, parentIntent);
                        finish();
                    }
                });
        connect_success.findViewById(R.id.voice_connect_fail_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns to the form without stopping anything; onRegFinish already
                        // stopped the send before this page was shown.
                        mViewPage.setCurrentItem(0, false);
                    }
                });
        /**
         * 退出发送语音界面
         */
        view_main.findViewById(R.id.layout_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         * 通过语音向机器人发送关闭指令
         */
        send_command.findViewById(R.id.tv_send_command).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second tap while the clip plays; the completion listener makes the
                // button clickable again.
                send_command.findViewById(R.id.tv_send_command).setClickable(false);
                // Replaces the field, so the replay button on the confirm page plays this command
                // clip.
                mediaPlayer = MediaplayerUtil.create(VoiceConnectMainActivity.this,
                        R.raw.send_command_voice);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        send_command.findViewById(R.id.tv_send_command).setClickable(true);
                        // Advances only if the user is still on page 4: if onStop reset the pager
                        // to 0 meanwhile, or the clip was replayed from page 5, the pager stays
                        // where it is.
                        if (mViewPage.getCurrentItem() == 4) {
                            mViewPage.setCurrentItem(5, false);
                            AnimationDrawable animationDrawable = (AnimationDrawable) img_power_led
                                    .getDrawable();
                            // Stopping first makes start begin the blink from its first frame even
                            // if it is still running.
                            animationDrawable.stop();
                            animationDrawable.start();
                        }
                    }
                });
                mediaPlayer.start();
            }
        });
        send_confirm.findViewById(R.id.tv_command_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user confirmed the device reacted, so the Wi-Fi data is sent now.
                startSendVoice();
            }
        });
        send_confirm.findViewById(R.id.tv_command_fail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 5 is reached only from the command clip's completion, so mediaPlayer here
                // holds that clip.
                mediaPlayer.start();
            }
        });
    }

    /**
     * 初始化Mydiaplayer
     */
    private void initMediaPlayer() {
        // Forces the media stream to its maximum, with flags 0 so no volume UI appears, before the
        // prompt plays.
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxMusicVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxMusicVolume, 0);
        mediaPlayer = MediaplayerUtil.create(VoiceConnectMainActivity.this,
                R.raw.send_close_voice);
        // Full player gain on both channels, on top of the stream volume.
        mediaPlayer.setVolume(1, 1);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                send_command.findViewById(R.id.tv_send_command).setBackgroundResource(R.drawable.btn_spell_text_green);
            }
        });
        mediaPlayer.start();
    }

    DottedProgressBar bar;

    /**
     * Recognition events are ignored; an attempt ends through onRegFinish or onProgressEnd.
     */
    @Override
    public void onRecognitionStart() {}

    @Override
    public void onRecognition(char ch) {}

    @Override
    public void onRecognitionEnd() {}

    @Override
    public void onPlayStart() {
        LogHelper.d(TAG, "start play");
    }

    @Override
    public void onPlayEnd() {
        LogHelper.d(TAG, "stop play");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with RegisterWifiRecever in onCreate.
        unregisterReceiver(mWifiBroadRecever);
        // Pairs with the acquire in CloseSleep, made at the start of onCreate; onStop has
        // already released it, and a second release does nothing.
        releaseSleep();
        // Still null if no prompt was ever played, as on the English path.
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    private void RegisterWifiRecever() {
        mWifiBroadRecever = new WifiBroadRecever();
        IntentFilter fileter = new IntentFilter();
        // Three actions are registered, but only RSSI_CHANGED_ACTION leads to any work in the
        // receiver.
        fileter.addAction("android.net.wifi.PICK_WIFI_NETWORK");
        fileter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        fileter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        registerReceiver(mWifiBroadRecever, fileter);
    }

    private void refreshWifi() {
        getWifiList();
    }

    private void getWifiList() {

        // startScan only requests a scan; getScanResults returns the latest cached results, so
        // mWifiList can lag behind the scan just requested.
        mWifiManager.startScan();
        mWifiList = mWifiManager.getScanResults();
        mWifiConfiguration = mWifiManager.getConfiguredNetworks();
    }

    class WifiBroadRecever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();


            if (action.equals("android.net.wifi.PICK_WIFI_NETWORK")) {
            } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            }

            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                Log.d(TAG, "RSSI changed");
                Log.d(TAG, " intent is " + WifiManager.RSSI_CHANGED_ACTION);

                // The state is queried afresh for each comparison, so one broadcast can cause up
                // to three lookups.
                if (isWifiContected(getApplicationContext()) == WIFI_CONNECTED) {
                    mWifiInfo = mWifiManager.getConnectionInfo();
                    mLocalShow = "已连接";
                    // Refreshes mWifiList first, because getWifi_Encryption below searches it for
                    // the SSID.
                    refreshWifi();
                    // Drops the first and last characters, the quotes Android wraps around a UTF-8
                    // SSID: a raw value "Home" with its quotes shows as Home.
                    mConnectshow.setText(mWifiInfo.getSSID().toString().substring(1,mWifiInfo.getSSID().toString().length()-1));
                    String regex = "\"(.*)\"";
                    String currSsid = mWifiInfo.getSSID();
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(currSsid);
                    // The group takes everything between the first and last quote; an SSID without
                    // quotes does not match, so WIFI_send_Connect_SSID and the encryption code
                    // keep their previous values.
                    if(matcher.find())
                    {
                        WIFI_send_Connect_SSID = matcher.group(1);
                        getWifi_Encryption();
                    }
                    // Re-enables sending, which initView disables when Wi-Fi was off at start.
                    view_main.findViewById(R.id.start_play).setEnabled(true);
                } else {
                    // A failed state leaves the shown text and the stored SSID as they were.
                    if (isWifiContected(getApplicationContext()) == WIFI_CONNECT_FAILED) {

                    } else if (isWifiContected(getApplicationContext()) == WIFI_CONNECTING) {
                        mLocalShow = "连接中";
                        mConnectshow.setText(mLocalShow);
                    }

                }
            }

        }
    }

    /**
     * 托图标动画
     */
    private ObjectAnimator translation_Animator(View view, String truans) {
        // Moves from half of getTruelyWidthPx to 0: if it returns 1080, the image goes from 540 to
        // 0 over 2000 ms, and three repeats make four passes, eight seconds in all.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, truans,
                DensityUtil.getTruelyWidthPx(this) / 2, 0)
                .setDuration(2000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(3);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
        return animator;
    }
    /**
     *
     * 初始化wifi状态 判断wifi是否可用
     */
    private void initView() {

        // With Wi-Fi off, the send button stays disabled until the receiver sees a connected
        // state.
        if (mWifiManager.isWifiEnabled() == true) {
            refreshWifi();
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.voice_communication_app_wifi_enable),
                    Toast.LENGTH_LONG).show();
            view_main.findViewById(R.id.start_play).setEnabled(false);
        }
    }

    /**
     * 停止声波传输
     */
    private void stopVoiceCommunication() {
        // Shared by stop, retry, success, timeout and onStop, so every way out of a send halts the
        // bar, the player and the recorder together.
        myProgressbar.clearProgress();
        mSinVoicePlayer.stop();
        audioRU.stopReg();
    }

    public void getWifi_Encryption() {
        // Every matching scan entry overwrites the result, so the last one wins; if none matches,
        // the previous value (initially empty) is kept.
        if (mWifiList != null) {
            for (int i = 0; i < mWifiList.size(); i++) {
                ScanResult sr = mWifiList.get(i);
                if(WIFI_send_Connect_SSID.equals(sr.SSID)){
                    // WPA2- is tested first because an entry such as [WPA-PSK-CCMP][WPA2-PSK-CCMP]
                    // contains both and must give 03; a WPA-only entry gives 02, WEP gives 04, and
                    // anything else, such as [ESS], gives 00.
                    if (sr.capabilities.contains("WPA2-")) {
                        WIFI_send_Encryption = "03";
                    } else if (sr.capabilities.contains("WPA-")) {
                        WIFI_send_Encryption = "02";
                    } else if (sr.capabilities.contains("WEP")) {
                        WIFI_send_Encryption = "04";
                    } else {
                        WIFI_send_Encryption = "00";
                    }
                }
            }
        }
    }

    /**
     * 开始发送声波
     */
    private void startSendVoice() {
        // Shows page 1 and starts the round bar, whose end calls onProgressEnd and shows the
        // failure page.
        mViewPage.setCurrentItem(1, false);
        myProgressbar.startProgress();
        String passwordtxt = "";
        String ssidtxt = "";
        String unicodetxt;
        String txt1 = playTextView.getText().toString();
        String txt2 = WIFI_send_Connect_SSID.toString();
        // The password and the SSID are each split by the Unicode helpers, and each piece is
        // converted to player text and concatenated.
        List<String> list = Unicode.string2Unicode(txt1);
        List<String> list2 = Unicode.string2Unicode(txt2);
        for (int i = 0; i < list.size(); i++) {
            unicodetxt = Unicode.Unicode_String2Unicode4(list.get(i));
            passwordtxt += Unicode.unicode2playtxt(unicodetxt);
        }
        for (int i = 0; i < list2.size(); i++) {
            unicodetxt = Unicode.Unicode_String2Unicode4(list2.get(i));
            ssidtxt += Unicode.unicode2playtxt(unicodetxt);
        }
        // The SSID frame is "A1", the two-digit encryption code, then the SSID symbols, so a WPA2
        // network starts "A103"; addFCS computes a check value over the whole frame, which is
        // converted and appended.
        ssidtxt = "A1" + WIFI_send_Encryption + ssidtxt;
        ssidtxt = ssidtxt + Unicode.unicode2playtxt(Unicode.addFCS(ssidtxt));
        System.out.println(ssidtxt);
        // The password frame gets the "A2" prefix and its own check value, but no encryption code.
        passwordtxt = "A2" + passwordtxt;
        passwordtxt = passwordtxt + Unicode.unicode2playtxt(Unicode.addFCS(passwordtxt));
        System.out.println(ssidtxt);
        // Both frames go to the player in one call, and the recorder starts listening at the same
        // time; onRegFinish then shows success.
        mSinVoicePlayer.play(ssidtxt, passwordtxt, true, 5000);
        audioRU.startReg();
    }

    /**
     * 判断WIFI状态
     */
    public int isWifiContected(Context context) {
        // Maps the detailed state: OBTAINING_IPADDR or CONNECTING give WIFI_CONNECTING, CONNECTED
        // gives WIFI_CONNECTED, and every other state, AUTHENTICATING and DISCONNECTED included,
        // gives WIFI_CONNECT_FAILED.
        int status;
        ConnectivityManager connectivityManager = (ConnectivityManager) 
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        Log.v(TAG, "isConnectedOrConnecting = " + wifiNetworkInfo.isConnectedOrConnecting());
        Log.d(TAG, "wifiNetworkInfo.getDetailedState() = " + wifiNetworkInfo.getDetailedState());
        if (wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR
                || wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTING) {
            status = VoiceConnectMainActivity.WIFI_CONNECTING;
        } else if (wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            status = VoiceConnectMainActivity.WIFI_CONNECTED;
        } else {
            status = VoiceConnectMainActivity.WIFI_CONNECT_FAILED;
            Log.d(TAG, "getDetailedState() == " + wifiNetworkInfo.getDetailedState());
        }

        return status;
    }

    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    /**
     * 解锁唤醒锁
     */
    private void releaseSleep() {
        wakeLock.release();
    }

    /**
     * 关闭休眠
     */
    private void CloseSleep() {
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on while sound is sent and heard. It is held
        // while the screen is shown: onStop releases it and onRestart takes it again.
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Bklight Lock");
        // Not reference-counted, so repeated acquires from onRestart do not stack and one release
        // frees the lock.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }

    @Override
    public void onRegFinish() {
        System.out.println("END");
        // A finished recognition halts the attempt and shows page 3, the success page.
        stopVoiceCommunication();
        mViewPage.setCurrentItem(3, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen abandons any send and returns to the form, so coming back starts from
        // page 0; the wake lock is dropped while the activity is hidden.
        stopVoiceCommunication();
        mViewPage.setCurrentItem(0, false);
        releaseSleep();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Retakes the lock released in onStop; the acquire in onCreate covers the first start.
        wakeLock.acquire();
    }

    @Override
    public void onProgressEnd() {
        // Runs when the round bar finishes; the attempt is stopped and page 2, the failure page,
        // is shown.
        stopVoiceCommunication();
        // 处理超时的情况
        mViewPage.setCurrentItem(2, false);
    }

}
