/*
 * Video panel that inflates the videoplayer layout, wires its buttons and a resolution switcher,
 * and forwards user actions to the MediaControlImpl given through setMediaControl. In SHRINK mode
 * the media controller is shown, and in EXPAND mode the tool layout is shown. Taps toggle the
 * controls for the current mode. In EXPAND mode, drags are scaled to per-mille of the view size
 * and sent as motor commands through the shared SSUDPClient. A Handler runnable refreshes the
 * recording timer while beginRecord is set.
 */
package com.evrino.robot.look.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrino.robot.Global;
import com.evrino.robot.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import www.glinkwin.com.glink.ssudp.SSUDPClient;

public class VedioPlayer extends RelativeLayout implements View.OnClickListener{
	private int prev_x;
    private int prev_y;
	private int total_x;
	private int total_y;
	public enum PageType{
		EXPAND,SHRINK
	}
	
    private SSUDPClient mClient; //UDP发送
	private EasySwitcher mVideoFormatSwitcher;
	private ImageView mExpandImg;
	private ImageView mShrinkImg;
	private RelativeLayout mMediaController;
    ImageButton imageButtonMic;
    ImageButton imageButtonPlayback;
    ImageButton imageButtonPhoto;
    ImageButton imageButtonRecord;
    ImageButton imageButtonFile;
    ImageButton imageButtonExit;
    
	private TextView mRecordingInfoTextView;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Starts as SHRINK; only setPageType changes it, and touch and controller logic branch on it.
	 */
	private PageType mCurrPageType = PageType.SHRINK;
	private SimpleDateFormat mTimeFormat;
	private long mRecordStartTime;
	/**
	 * recordRunnable reads this on each tick to decide whether to reschedule or hide the timer.
	 */
	private boolean beginRecord = false;
    /**
     * Set when ACTION_MOVE arrives; a release within 5 pixels resets it, so the gesture still
     * counts as a tap.
     */
    private boolean isMoveing = false;
	private LinearLayout videoview_tool_layout;
    
	/**
	 * Opening the list keeps the controller shown; a chosen position (0 for 720P, 1 for 1080P, as
	 * built in initData) goes to onSelectFormat.
	 */
	private EasySwitcher.EasySwitcherCallbackImpl mFormatSwitcherCallback = new EasySwitcher.EasySwitcherCallbackImpl() {
		
		@Override
		public void onShowList() {
			mMediaControl.alwaysShowController();
		}
		
		@Override
		public void onSelectItem(int position,String name) {
			mMediaControl.onSelectFormat(position);
		}
	};

	/**
	 * Views are built before the shared SSUDPClient is fetched from Global for later motor
	 * commands.
	 */
	public VedioPlayer(final Context context) {
		super(context);
		initView(context);
        mClient = Global.getInstance().getSsudpClient();
	}

	public VedioPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
        mClient = Global.getInstance().getSsudpClient();
	}

	public VedioPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
        mClient = Global.getInstance().getSsudpClient();
	}

	private void initView(Context context){
		mContext = context;
		mHandler = new Handler();
		mTimeFormat = new SimpleDateFormat("mm:ss");
		inflate(context, R.layout.videoplayer, this);
		mVideoFormatSwitcher = (EasySwitcher)findViewById(R.id.video_format_switcher);
		mRecordingInfoTextView = (TextView)findViewById(R.id.mRecordingInfoTextView);
		mExpandImg = (ImageView)findViewById(R.id.expand);
		mShrinkImg = (ImageView)findViewById(R.id.shrink);
		mMediaController = (RelativeLayout)findViewById(R.id.mMediaController);
		videoview_tool_layout = (LinearLayout) findViewById(R.id.videoview_tool_layout);
		
		imageButtonExit = (ImageButton) findViewById(R.id.imageButtonExit); 
		imageButtonMic = (ImageButton) findViewById(R.id.imageButtonMic); 
		imageButtonPlayback = (ImageButton) findViewById(R.id.imageButtonPlayback); 
		imageButtonPhoto = (ImageButton) findViewById(R.id.imageButtonPhoto); 
		imageButtonRecord = (ImageButton) findViewById(R.id.imageButtonRecord); 
		imageButtonFile = (ImageButton) findViewById(R.id.imageButtonFile); 
		
		initData();
	}
	
	private void initData(){
		setPageType(PageType.SHRINK);
		mVideoFormatSwitcher.setEasySwitcherCallback(mFormatSwitcherCallback);
		mShrinkImg.setOnClickListener(this);
		mExpandImg.setOnClickListener(this);
        imageButtonExit.setOnClickListener(this); 
        imageButtonMic.setOnClickListener(this); 
        imageButtonPlayback.setOnClickListener(this); 
        imageButtonPhoto.setOnClickListener(this); 
        imageButtonRecord.setOnClickListener(this);
        imageButtonFile.setOnClickListener(this); 
		ArrayList<String> format = new ArrayList<String>();
		format.add("720P");
		format.add("1080P");
		mVideoFormatSwitcher.initData(format);
		
	}
	
	public void setVideoFormat(int position){
		mVideoFormatSwitcher.updateSelectItem(position);
	}
	
	public void closeAllSwitchList(){
		mVideoFormatSwitcher.closeSwitchList();
	}

	/**
	 * Owner callbacks; record returns false to refuse starting, and onClick uses that to undo the
	 * button's selected state.
	 */
	public interface MediaControlImpl{
		public void onSelectSrc(int position);
		public void onSelectFormat(int position);
        public void onPageTurn();

        public boolean record(boolean state);
        public void photo();
        public void file(String type);
        public void voice(boolean state);
        public void mic(boolean state);

		public void alwaysShowController();
	}

	/**
	 * Always consumes the event by returning true, after the parent's handling has run through
	 * super.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        total_x = this.getWidth();
        total_y = this.getHeight();
		super.onTouchEvent(event);
		int action = event.getAction();
		switch(action){
			case MotionEvent.ACTION_DOWN:{
	            isMoveing = false;
	            prev_x = (int) event.getX();
	            prev_y = (int) event.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE:{
	            isMoveing = true;
				break;
			}
			// A cancel is handled like a release, so an interrupted drag can still send a motor
			// command.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:{
			    int dtx=  (int) (event.getX()-prev_x);
			    int dty=  (int) (event.getY()-prev_y);
				// Under 5 pixels of travel on both axes counts as a tap, even if move events
				// arrived.
				if(Math.abs(dtx)<5 && Math.abs(dty)<5){
					isMoveing = false;
				}
			    // scale the drag to per-mille of the view size
			    dtx=  (int) ((event.getX()-prev_x)/total_x*1000);
			    // Float division keeps precision: a 150-pixel rightward drag on a 1000-pixel-wide
			    // view gives 150/1000*1000 = 150, and leftward or upward drags give negative
			    // values.
			    dty=  (int) ((event.getY()-prev_y)/total_y*1000);

	            if(isMoveing){
	                isMoveing = false;
	            	// Drags move the motor only in EXPAND mode; in SHRINK mode a drag does nothing
	            	// and does not toggle the controls.
	            	if(mCurrPageType.equals(PageType.EXPAND)){
		                // The dominant axis wins: horizontal travel is sent with axis byte 0 and
		                // vertical with byte 1, and a tie goes to vertical.
		                if(Math.abs(dtx)>Math.abs(dty)){
	                		mClient.motorMotion(dtx,(byte) 0);
	                		System.out.println("dtx:"+dtx);
		                }else{
	                		mClient.motorMotion(dty,(byte) 1);
	                		System.out.println("dty:"+dty);
	                	}
	            	}
	            }else{
	            	showOrHideController();
	            }
				break;
			}
		}
		return true;
	}
	
	/**
	 * Shows 00:00 and schedules the first update one second later, tagged with the text view as
	 * the token.
	 */
	public void startRecord(){
		beginRecord = true;
		mRecordStartTime = SystemClock.uptimeMillis();
		mRecordingInfoTextView.setVisibility(VISIBLE);
		mRecordingInfoTextView.setText("00:00");
		mHandler.postAtTime(recordRunnable, mRecordingInfoTextView, SystemClock.uptimeMillis()+1000);
	}
	
	/**
	 * Only clears the flag; the timer text is hidden on the runnable's next tick.
	 */
	public void stopRecord(){
		beginRecord = false;
	}
	
	Runnable recordRunnable = new Runnable() {
		@Override
		public void run() {
			if(beginRecord){
				long tmpTime = SystemClock.uptimeMillis()-mRecordStartTime;
				mRecordingInfoTextView.setText(duration2time((int)(tmpTime/1000)));
				mHandler.postAtTime(this, mRecordingInfoTextView, SystemClock.uptimeMillis()+500);
			}else{
				mRecordingInfoTextView.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Gives mm:ss under an hour and hh:mm:ss above: 125 gives 02:05, and 3725 gives hour 1, minute
	 * 2, second 5, so 01:02:05. A value of zero or less gives 00:00, and 100 hours or more is
	 * capped at 99:59:59.
	 */
	public String duration2time(int duration){
		String timeStr = "00:00";
		if(duration<=0){
			return timeStr;
		}
		int minute = duration/60;
		int hour;
		if(minute<60){
			int second = duration%60;
			timeStr = unitFormat(minute)+":"+unitFormat(second);
		}else{
			hour = minute/60;
			if(hour>99)
				return "99:59:59";
			minute = minute%60;
			int second = duration-hour*3600-minute*60;
			timeStr = unitFormat(hour)+":"+unitFormat(minute)+":"+unitFormat(second);
		}
		return timeStr;
	}
	
	/**
	 * Zero-pads 0 to 9 to two digits; negative numbers and numbers of 10 or more come back as
	 * plain decimal text.
	 */
	public String unitFormat(int i){
		String retStr = null;
		if(i>=0&&i<10){
			retStr = "0"+Integer.toString(i);
		}
		else{
			retStr = ""+i;
		}
		return retStr;
	}
	
	/**
	 * Closes the switcher list first, then flips the controller that belongs to the current page
	 * type, and the switcher follows the same visibility.
	 */
	public void showOrHideController(){
		closeAllSwitchList();
		if(mCurrPageType.equals(PageType.SHRINK)){
			if(mMediaController.getVisibility()==View.VISIBLE){
				mMediaController.setVisibility(View.GONE);
				mVideoFormatSwitcher.setVisibility(View.GONE);
			}else{
				mMediaController.setVisibility(View.VISIBLE);
				mVideoFormatSwitcher.setVisibility(View.VISIBLE);
			}
		}else{
			if(videoview_tool_layout.getVisibility()==View.VISIBLE){
				videoview_tool_layout.setVisibility(View.GONE);
				mVideoFormatSwitcher.setVisibility(View.GONE);
			}else{
				videoview_tool_layout.setVisibility(View.VISIBLE);
				mVideoFormatSwitcher.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void showController(){
		mMediaController.setVisibility(View.VISIBLE);
		mVideoFormatSwitcher.setVisibility(View.VISIBLE);
	}
	
	public void hideController(){
		closeAllSwitchList();
		mMediaController.setVisibility(View.GONE);
		mVideoFormatSwitcher.setVisibility(View.GONE);
	}
	
	private MediaControlImpl mMediaControl;
	/**
	 * Must be called before any click or switcher callback, since those use mMediaControl without
	 * a null check.
	 */
	public void setMediaControl(MediaControlImpl mediaControl){
		mMediaControl = mediaControl;
	}
	
	@Override
	public void onClick(View v) {
		// The mic and playback buttons flip their selected state and pass the new state on. Exit,
		// expand and shrink all call onPageTurn, which leaves the page type change to the owner.
		switch(v.getId()){
            case R.id.imageButtonExit:
                mMediaControl.onPageTurn();
                break;
            case R.id.imageButtonMic:
                if(v.isSelected()){
                    v.setSelected(false);
                    mMediaControl.mic(false);
                }else{
                    v.setSelected(true);
                    mMediaControl.mic(true);
                }
                break;
            case R.id.imageButtonPlayback:
                if(v.isSelected()){
                    v.setSelected(false);
                    mMediaControl.voice(false);
                }else{
                    v.setSelected(true);
                    mMediaControl.voice(true);
                }
                break;
            case R.id.imageButtonPhoto:
                mMediaControl.photo();
                break;
            case R.id.imageButtonRecord:
                if(v.isSelected()){
                    v.setSelected(false);
                    mMediaControl.record(false);
                }else{
                    v.setSelected(true);
                    // If the owner refuses to start recording, the button is deselected again so
                    // it does not look active.
                    if(!mMediaControl.record(true)){
                        v.setSelected(false);
                    }
                }
                break;
            case R.id.imageButtonFile:
                mMediaControl.file("all");
                break;
			case R.id.expand:
				mMediaControl.onPageTurn();
				break;
			case R.id.shrink:
				mMediaControl.onPageTurn();
				break;
		}
	}
    
    /**
     * These only change a button's look and never call the callback, so the owner can sync state
     * without looping back.
     */
    public void setSeleteVoice(boolean isSeleted){
         imageButtonPlayback.setSelected(isSeleted);
    }
    
    public void setSeleteMic(boolean isSeleted){
         imageButtonMic.setSelected(isSeleted);
    }
    
    public void setSeleteRecord(boolean isSeleted){
         imageButtonRecord.setSelected(isSeleted);
    }
	/**
	 * EXPAND hides the expand icon and the media controller and shows the shrink icon and the tool
	 * layout; SHRINK does the reverse.
	 */
	public void setPageType(PageType pageType) {
		mExpandImg.setVisibility(pageType.equals(PageType.EXPAND)?View.GONE:View.VISIBLE);
		mShrinkImg.setVisibility(pageType.equals(PageType.SHRINK)?View.GONE:View.VISIBLE);
		mMediaController.setVisibility(pageType.equals(PageType.EXPAND)?View.GONE:View.VISIBLE);
		videoview_tool_layout.setVisibility(pageType.equals(PageType.SHRINK)?View.GONE:View.VISIBLE);
		mCurrPageType = pageType;
		System.out.println("setPageType------");
	}
	
}
