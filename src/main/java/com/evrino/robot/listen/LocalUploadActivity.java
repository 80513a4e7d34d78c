/*
 * Scans shared storage for audio files through MediaStore, lists every audio file found in those
 * folders, and uploads the files the user selects, one at a time, over SSUDPFtp to a remote folder
 * picked from the intent's listen type. A background scan fills mMP3s and posts message 272, and
 * the main-thread Handler then binds the adapter. The upload button puts selected items into
 * mUpLoadQueue, and a worker thread takes one file at a time once the semaphore permit is free.
 * The progress listener sets current_status and posts messages 8, 9 or 16, and the Handler updates
 * the list and releases the permit for the next file.
 */
package com.evrino.robot.listen;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrino.robot.Global;
import com.evrino.robot.R;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.listen.adapter.MyMusicUploadAdapter;
import com.evrino.robot.listen.modul.AudioFloder;
import com.evrino.robot.listen.util.ListenConstent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import www.glinkwin.com.glink.ssudp.SSUDPFtp;

public class LocalUploadActivity extends Activity implements View.OnClickListener{
	
	private SSUDPFtp ssudpFtp;
	/**
	 * Files waiting to be sent; filled on the main thread by the upload button and drained by the
	 * worker thread with poll().
	 */
	private BlockingQueue<AudioFloder> mUpLoadQueue=new LinkedBlockingQueue<AudioFloder>();
	/**
	 * The file being uploaded now, set by the worker and read by the progress listener and the
	 * Handler to find the matching list row.
	 */
	private AudioFloder uploadMD;
	/**
	 * Status codes for current_status; the worker starts a new file only while the status is init,
	 * complete or error.
	 */
	private int upload_status_error=-1;
	private int upload_status_complete=1;
	private int upload_status_ing=0;
	private int upload_status_init=2;
	private int current_status=upload_status_init;
	/**
	 * Ends the worker loop; it is checked once per one-second pass, so the thread stops within
	 * about a second of onDestroy.
	 */
	private boolean exit=false;
	/**
	 * One permit, so only one upload runs at a time: the worker takes it before polling, and
	 * Handler cases 9, 16 and 17 give it back.
	 */
	private Semaphore mSemaphoreUpload = new Semaphore(1);
	/**
	 * Last percentage reported by the listener; Handler case 8 copies it into the matching list
	 * row.
	 */
	private int ftpprogress=0;
	private ImageView left_img;
	private TextView center_title,back_title;
	private ListView list_music;
	private LinearLayout layout_all_check,layout_left,ly_upload_title;  
	private CheckBox cb_check;
	private Button btn_upload;
	private TextView tv_select_count,tv_fileleft;
	private TextView id_total_count; 
	private MyMusicUploadAdapter mAdapter;  
	/**
	 * Count of matching audio files over all scanned folders, shown in id_total_count.
	 */
	private int totalCount=0;  
	/**
	 * Largest number of matching files found in any single folder.
	 */
	private int mMP3Size=0;  
	private List<AudioFloder> mMP3s;  
	/**
	 * Folders already scanned, so each folder is listed once even when it holds many tracks.
	 */
	private HashSet<String> mDirPaths;  
	private RelativeLayout id_bottom_ly;
	/**
	 * Prefix of the upload target; it stays empty when the listen type is neither story nor music,
	 * so files go to "/" plus the name.
	 */
	private String remotePath="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_activity_upload);
		initFtp();
		initType();
		initTitle();
		initView();
		initEvents();
		getMp3s();
		initUpLoadQueue();
	}
	 @Override
	 protected void onDestroy() {
	  super.onDestroy();
	  // Stops the worker loop before the FTP object is destroyed.
	  exit=true;
	  ssudpFtp.destroy();
	 }
	 @Override
		public void onResume() {
		    super.onResume();
		    exit=false;
		}
	private int default_listen_type;
	private void initFtp(){
		ssudpFtp=new SSUDPFtp(Global.getInstance().getSsudpClient());
	}
	private void AddUpLoad(AudioFloder uploadMD){
		mUpLoadQueue.add(uploadMD);
	}
	/**
	 * 后台线程：依次处理上传队列中的文件。
	 */
	private void initUpLoadQueue(){
			// Polls every second instead of blocking on the queue, so the exit flag, the
			// connection and the status are checked again on each pass.
			new Thread(new Runnable(){
				public void run() {
				 while(!exit){
				  try {
					Thread.sleep(1000);
					if(current_status==upload_status_init||current_status==upload_status_complete||current_status==upload_status_error){
						// While the client is not connected, queued files stay in the queue.
						if(Global.getInstance().getSsudpClient().isConnected){
							if(mUpLoadQueue.size()>0){
								// Blocks until the Handler has finished the previous file and
								// released the permit.
								mSemaphoreUpload.acquire();
								 uploadMD=mUpLoadQueue.poll();
								if(uploadMD!=null){
									// A file deselected after being queued is skipped; message 17
									// returns the permit and refreshes the counters.
									if(mAdapter.getmSeletedMP3().contains(uploadMD.getDir())){
										current_status=upload_status_ing;
										uploadMD.setBeginUpload(true);
										System.out.println("开始上传任务："+uploadMD.getName());
										 // The remote name is remotePath + "/" + the file name,
										 // for example "/name.mp3" when remotePath is empty.
										 ssudpFtp.uploadFile(uploadMD.getDir(),remotePath+"/"+uploadMD.getName(),1,mOnProgress);
									}else{
										 current_status=upload_status_complete;
										 mHandler.sendEmptyMessage(17);
									}
								}
							}
						}
					}  
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
				}
				System.out.println("Exit");
			}}).start();
		
	}
	/**
	* 为View绑定数据  
	*/
	protected void data2View() {  

	// The adapter is built only after the scan has produced a list.
	if (mMP3s == null) {  

	return;  

	}  

	mAdapter = new MyMusicUploadAdapter(this, mMP3s);  

	list_music.setAdapter(mAdapter);  

	id_total_count.setText(totalCount + "");  

	}  

	/**
	* 利用ContentProvider扫描手机中的MP3  
	*/   

	private void getMp3s() {  

	// Without mounted storage nothing is scanned, and the list is bound empty.
	if (!Environment.getExternalStorageState().equals(  

	Environment.MEDIA_MOUNTED)) {  
		// An empty list still creates the adapter, so later clicks find a non-null mAdapter.
		mMP3s = new LinkedList<AudioFloder>();
		data2View();
	return;  

	}  

	// 显示进度条  
	mDirPaths = new HashSet<String>();  
	mMP3s= new LinkedList<AudioFloder>();
	totalCount=0;

	// Dismissed by Handler case 272 once the scan thread finishes.
	progressDialogHelper=ProgressDialogHelper.Show(LocalUploadActivity.this, getString(R.string.progress_wait));
	
	new Thread(new Runnable() {  
	@Override  
	public void run() {  
		String firstMP3 = null;  
		Uri mMP3Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;  
		ContentResolver mContentResolver = LocalUploadActivity.this  
		.getContentResolver();  

		// Rows come sorted by modification date, but only the folder of each row is used.
		Cursor mCursor = mContentResolver.query(mMP3Uri, null, null,null,  
		MediaStore.Audio.Media.DATE_MODIFIED);  
		Log.e("TAG", mCursor.getCount() + "");  
		while (mCursor.moveToNext()) {  

			String path = mCursor.getString(mCursor  
			.getColumnIndex(MediaStore.Audio.Media.DATA));  
			Log.e("TAG", path);  
			if(firstMP3 == null){  
			firstMP3 = path;  
			}  

			File parentFile = new File(path).getParentFile();  

			if (parentFile == null) {  

			continue;  

			}  

			String dirPath = parentFile.getAbsolutePath(); 
			// A second track in a folder already seen is skipped, because the first visit already
			// listed the whole folder.
			if (mDirPaths.contains(dirPath)) {  

			continue;  

			} else {  

			mDirPaths.add(dirPath);  

			}  

			// A folder that cannot be read returns null from list() and is passed over.
			if (parentFile.list() == null) {  

			continue;  

			}  

			// The filter both adds each accepted file to mMP3s and counts it; for example, a
			// folder with 3 mp3 files and 1 txt file adds 3 entries and gives mp3Size 3.
			int mp3Size = parentFile.list(new FilenameFilter() {  
			@Override  
			public boolean accept(File dir, String filename) {  


			if (filename.endsWith(".mp3")||filename.endsWith(".mp3")||filename.endsWith(".wav")||filename.endsWith(".ape")||filename.endsWith(".ogg")||filename.endsWith(".aac")||filename.endsWith(".ac3")||filename.endsWith(".amr")	||filename.endsWith(".flac")||filename.endsWith(".m4r")||filename.endsWith(".mmf"))  
			{
				String filepath=dir.getAbsolutePath()+"/"+filename;
				if(filepath!=null){
					AudioFloder mp3Floder=new AudioFloder();
						mp3Floder.setDir(filepath);
						// The file size comes from available() on a new stream, closed again. If the
						// open fails, the entry is still added without a size.
						try (FileInputStream in = new FileInputStream(new File(filepath))) {
							mp3Floder.setFilesize(in.available());
						} catch (FileNotFoundException e) {

							e.printStackTrace();
						} catch (IOException e) {e.printStackTrace();}
					// New entries go to the front, so the list ends up in reverse order of
					// discovery.
					mMP3s.add(0,mp3Floder);
				}
				return true;
			} else {  
				return false;  
			}  

			}  
			}).length;  
			// totalCount adds up the counts of all folders; for example, folders with 3 and 5
			// matches give 8.
			totalCount += mp3Size;  

			if (mp3Size > mMP3Size) {  

			mMP3Size = mp3Size;  

			}  

		}  
		mCursor.close();  

		// The scan posts 272 so that binding the list happens on the main thread.
		mDirPaths = null;  
		mHandler.sendEmptyMessage(272);

		}  
		}).start();


		}  


	private void initType() {
		// getExtras() must carry "Listen_Type"; an intent started without extras fails here.
		default_listen_type = getIntent().getExtras().getInt("Listen_Type");
	}

	private void initTitle() {
		left_img = (ImageView) findViewById(R.id.left_img);
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		center_title = (TextView) findViewById(R.id.center_title);
		center_title.setText(getResources().getString(
				R.string.listen_title_upload));
		back_title = (TextView) findViewById(R.id.back_title);
		back_title.setVisibility(View.VISIBLE);
		left_img.setVisibility(View.VISIBLE);
		// Picks the back-title text and the remote folder; the education branch sets the title
		// only.
		if (default_listen_type == ListenConstent.LISTEN_STORY) {
			back_title.setText(getResources().getString(
					R.string.listen_title_story));
			remotePath=ListenConstent.REMOTE_DIR_STORY;
		} else if (default_listen_type == ListenConstent.LISTEN_MUSIC) {
			back_title.setText(getResources().getString(
					R.string.listen_title_music));
			remotePath=ListenConstent.REMOTE_DIR_MUSIC;
		} else {
			back_title.setText(getResources().getString(
					R.string.listen_title_education));
		}
	}


	private void initView() {
		list_music=(ListView) findViewById(R.id.list_music);
		id_total_count=(TextView) findViewById(R.id.id_total_count);
		layout_all_check=(LinearLayout) findViewById(R.id.layout_all_check);
		cb_check=(CheckBox) findViewById(R.id.cb_check);
		tv_select_count=(TextView) findViewById(R.id.tv_select_count);
		btn_upload=(Button) findViewById(R.id.btn_upload);
		id_bottom_ly=(RelativeLayout) findViewById(R.id.id_bottom_ly);
		ly_upload_title=(LinearLayout) findViewById(R.id.ly_upload_title);
		tv_fileleft=(TextView) findViewById(R.id.tv_fileleft);
		
	}

	private void initEvents() {
    layout_left.setOnClickListener(this);
		// Tapping a row toggles its path in the adapter's selected set, then recomputes the count
		// and the select-all box.
		list_music.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		        // 获取这个item对应的文件位置，并且添加到待上传集合  
		        String filePath = mAdapter.getmDatas().get(position).getDir();
		        System.out.println(filePath);
		        Set<String> mSeletedMP3 =mAdapter.getmSeletedMP3();
		        if (mSeletedMP3.contains(filePath)) {  

				// 如果登记过，就从登记中移除掉  
				mSeletedMP3.remove(filePath);  

				} else {  

				// 没有登记过，则登记一下  
				mSeletedMP3.add(filePath);  

				}  
				tv_select_count.setText(mSeletedMP3.size() + "");  

				// The box is checked only when every row is selected; for example, 3 selected of 5
				// rows leaves it unchecked.
				if (mSeletedMP3.size() < mAdapter.getCount()) {  

				cb_check.setChecked(false);  

				} else {  

				cb_check.setChecked(true);  

				}  
		        mAdapter.notifyDataSetChanged();  
								
			}

		});
		layout_all_check.setOnClickListener(this);
		btn_upload.setOnClickListener(this);
}
	private SSUDPFtp.OnProgressChangeListener mOnProgress=new SSUDPFtp.OnProgressChangeListener(){
			@Override
			public void OnProgressChange(int code, int retval) {
				// Code 0 reports progress, -1 reports failure and 1 reports completion; the
				// failure and completion branches drop the file from the selection before posting
				// to the Handler.
				switch(code){
				case 0:		
					current_status=upload_status_ing;
					// A message is posted only when the percentage changes, so repeated reports of
					// the same value cause no redraw.
					if(ftpprogress!=retval){
						ftpprogress=retval;
						mHandler.sendEmptyMessage(8);
					}
					break;
				case -1:
					current_status=upload_status_error;
					System.out.println("upload status :upload_status_error");
					if(uploadMD!=null){
						mAdapter.getmSeletedMP3().remove(uploadMD.getDir());
						mHandler.sendEmptyMessage(9);
					}
					break;
				case 1:
					current_status=upload_status_complete;
					if(uploadMD!=null){
						mAdapter.getmSeletedMP3().remove(uploadMD.getDir());
						mHandler.sendEmptyMessage(16);
					}
					System.out.println("upload status :upload_status_complete");
					break;
				default:
					break;
				}
			}
	};
	private ProgressDialogHelper progressDialogHelper=null;
	private Handler mHandler=new Handler(){
		 @Override
		    public void handleMessage(Message msg) {
		        switch(msg.what){
		        // Binds the scanned list on the main thread once the scan thread is done.
		        case 272:
		        	//销毁进度条
		        	if (progressDialogHelper!=null) {
		        		progressDialogHelper.dismiss();
		        	}
		        	data2View();
		            break;
		        case 8:
		        	// Rows are matched to uploadMD by path and name, and the progress is copied
		        	// into each matching row.
		        	for(int i=0;i<mMP3s.size();i++){
		        		if(uploadMD!=null&&uploadMD.getDir().equals(mMP3s.get(i).getDir())&&uploadMD.getName().equals(mMP3s.get(i).getName())){
		        			mMP3s.get(i).setUploadProgress(ftpprogress);
		        		}
		        	}
		        	mAdapter.notifyDataSetChanged();
		        	break;
		        case 9:
		        	 // When nothing is left in the queue, the upload header is hidden and the
		        	 // selection bar shows again.
		        	 if(mUpLoadQueue.size()==0){
		        		 id_bottom_ly.setVisibility(View.VISIBLE);
		        		 ly_upload_title.setVisibility(View.GONE);
		        	 }
		        	 Set<String> mSeletedMP3 =mAdapter.getmSeletedMP3();
	        		 tv_select_count.setText(mSeletedMP3.size() + "");  
		        	 tv_fileleft.setText(getString(R.string.listen_upload_left)+mUpLoadQueue.size());
		        	if (mSeletedMP3.size() < mAdapter.getCount()) {    
					 cb_check.setChecked(false);    
					} else {    
					  cb_check.setChecked(true);    
					}    
		        	for(int i=0;i<mMP3s.size();i++){
		        		if(uploadMD!=null&&uploadMD.getDir().equals(mMP3s.get(i).getDir())&&uploadMD.getName().equals(mMP3s.get(i).getName())){
		        			mMP3s.get(i).setUploadError(true);
		        		}
		        	}
		        	mAdapter.notifyDataSetChanged();
		        	 // Returns the permit taken by the worker, which lets the next queued file
		        	 // start; only now, as the worker then takes the next file into uploadMD.
		        	 mSemaphoreUpload.release();
		        	break;
		        case 16:
		        	 if(mUpLoadQueue.size()==0){
		        		 id_bottom_ly.setVisibility(View.VISIBLE);
		        		 ly_upload_title.setVisibility(View.GONE);
		        	 }
		        	 Set<String> mSeletedMP3_2 =mAdapter.getmSeletedMP3();
	        		 tv_select_count.setText(mSeletedMP3_2.size() + "");  
		        	 tv_fileleft.setText(getString(R.string.listen_upload_left)+mUpLoadQueue.size());
		        	if (mSeletedMP3_2.size() < mAdapter.getCount()) {    
					 cb_check.setChecked(false);    
					} else {    
					  cb_check.setChecked(true);    
					}    
		        	for(int i=0;i<mMP3s.size();i++){
		        		if(uploadMD!=null&&uploadMD.getDir().equals(mMP3s.get(i).getDir())&&uploadMD.getName().equals(mMP3s.get(i).getName())){
		        			mMP3s.get(i).setUploadComplete(true);
		        		}
		        	}
		        	mAdapter.notifyDataSetChanged();
		        	 mSemaphoreUpload.release();
		        	break;
		        // Here the permit is released first; no row is marked, because the skipped file
		        // was never sent.
		        case 17://自动跳过的上传文件
		        	 mSemaphoreUpload.release();
		        	 if(mUpLoadQueue.size()==0){
		        		 id_bottom_ly.setVisibility(View.VISIBLE);
		        		 ly_upload_title.setVisibility(View.GONE);
		        	 }
		        	 Set<String> mSeletedMP3_3 =mAdapter.getmSeletedMP3();
	        		 tv_select_count.setText(mSeletedMP3_3.size() + "");  
		        	 tv_fileleft.setText(getString(R.string.listen_upload_left)+mUpLoadQueue.size());
		        	if (mSeletedMP3_3.size() < mAdapter.getCount()) {    
					 cb_check.setChecked(false);    
					} else {    
					  cb_check.setChecked(true);    
					}    
		        	mAdapter.notifyDataSetChanged();
		        	break;
		        default:
		        	break;
		        }
		    }
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_all_check:
			 // The selection is cleared first, so a tap either empties it or refills it with every
			 // row's path.
			 mAdapter.getmSeletedMP3().clear();
			// 判断之前是否全选  
			if (cb_check.isChecked()) {  
				cb_check.setChecked(false);  
			} else {  
				cb_check.setChecked(true);  
			 // 设置mSeletedMP3 = 所有的mDatas  
			    for (int i = 0; i < mAdapter.getCount(); i++) {  
			    	mAdapter.getmSeletedMP3().add(mAdapter.getmDatas().get(i).getDir());  
			    }  
			}  
			tv_select_count.setText(mAdapter.getmSeletedMP3().size() + "");  
			mAdapter.notifyDataSetChanged();  
			break;
		case R.id.btn_upload:
			// An empty selection does nothing; otherwise the bottom bar is swapped for the upload
			// header, and the files-left count starts at the selection size.
			if(mAdapter.getmSeletedMP3().size()>0){
				id_bottom_ly.setVisibility(View.GONE);
	        	 ly_upload_title.setVisibility(View.VISIBLE);
	        		tv_fileleft.setText(getString(R.string.listen_upload_left)+mAdapter.getmSeletedMP3().size());
				for(int i=0;i<mAdapter.getmDatas().size();i++){
					AudioFloder audio=mAdapter.getItem(i);
					if(mAdapter.getmSeletedMP3().contains(audio.getDir())){
						// Uses the queue's contains() check so an item already waiting is not
						// added twice when the button is pressed again.
						if(!mUpLoadQueue.contains(audio)){
							// Clears the flags and progress from any earlier attempt, so the row
							// shows a fresh upload.
							audio.setBeginUpload(false);
							audio.setUploadComplete(false);
							audio.setUploadError(false);
							audio.setUploadProgress(0);
							AddUpLoad(audio);
						}	
					}
				}
			}
			break;
		case R.id.layout_left:
			finish();
			break;
		default:
			break;
		}
		
	}

	 
}
