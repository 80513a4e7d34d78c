/*
 * Lists photo files held on the connected device through an FTP-style channel, appends locally
 * stored photo files, shows all of them in a grid, and deletes the ones the user selects. onCreate
 * runs the init steps, and initDatas starts an asynchronous directory listing whose callback,
 * mGetFileName, fills remote_list one entry at a time. A null entry ends the listing and posts
 * message 16 to myHandler, which scans local files, refreshes the adapter and cancels the 5-second
 * timeout that would otherwise post message 17. remote_list is the adapter's backing list and is
 * shared by the listing callback, scanPhoto, the handler and deleteImg.
 */
package com.evrino.robot.look;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.Global;
import com.evrino.robot.R;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.look.adapter.ImageAdapter;
import com.evrino.robot.look.modul.DownloadMD;
import com.evrino.robot.look.util.ImageDownLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import www.glinkwin.com.glink.common.FilePathManager;
import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;
import www.glinkwin.com.glink.ssudp.SSUDPClient;
import www.glinkwin.com.glink.ssudp.SSUDPFtp;

public class PhotoWallActivity extends BaseActivity implements View.OnClickListener,ImageAdapter.selectCountListener {
	private TextView center_title, back_title, right_tv;
	private GridView gridView_photo;
	private ImageAdapter mAdapter;
	private ImageView left_img;
	private LinearLayout layout_left,ly_noresources;
	private RelativeLayout layout_select_bottom_2;
	private TextView tv_select_count,tv_select_delete,tv_initFail;
	/**
	 * Read from the launching intent; it picks the back-title text and decides whether leaving
	 * this screen starts LookNewActivity.
	 */
	private boolean isVideo;
	private SSUDPFtp ssudpFtp;
	private SSUDPClient mCLient;
	/** 远程路径 */
	private   String  pathName = "/mnt/UDISK/sdmmc/usr/camphoto";
	DownloadMD downloadMD;
	PrivateUdpQueue privateQueueModel;
	
	/**
	 * Stays 0 in this class and is copied into every listed entry.
	 */
	private int deep = 0;
	private boolean isFtping = false;
	private boolean isExit = false;
	
	/**
	 * The same list object is handed to ImageAdapter, so any change here must be followed by
	 * notifyDataSetChanged to reach the grid.
	 */
	private List<DownloadMD> remote_list = new ArrayList<DownloadMD>();
	
	private ProgressDialogHelper progressDialogHelper = null;
	
	/**
	 * Message 8 copies this value into the entry that matches downloadMD by name and size.
	 */
	private int ftpprogress = 0;
	/**
	 * Set to true by message 16; the timeout runnable in initDatas checks it to decide whether
	 * loading failed.
	 */
	private boolean init_data_complete = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.look_photo_activity);
		 // getExtras() returns null when the intent has no extras, so every caller must put the
		 // isVideo boolean.
		 isVideo = getIntent().getExtras().getBoolean("isVideo");
		 // The order matters: initDatas uses ssudpFtp from initGlink, and its callbacks use the
		 // adapter and views created in initView.
		 initGlink();
		 initTitle();
		 initView();
		 initDatas();
		 initEvent();
	}
	
	private void initGlink(){
		 // This FTP wrapper is released in onDestroy.
		 ssudpFtp = new SSUDPFtp(Global.getInstance().getSsudpClient());
		 mCLient=Global.getInstance().getSsudpClient();
		 privateQueueModel = PrivateUdpQueue.getInstance();
	}
	
	private void initTitle(){
		left_img = (ImageView) findViewById(R.id.left_img);
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		right_tv = (TextView)findViewById(R.id.right_tv);
		center_title = (TextView) findViewById(R.id.center_title);
		center_title.setText(getResources().getString(R.string.look_photos)); 
		back_title = (TextView) findViewById(R.id.back_title); 
		right_tv.setText(getString(R.string.Edit));
		if(isVideo){
			back_title.setText(getString(R.string.look_monitor));
		}else{
			back_title.setText(getString(R.string.look));
		}
		back_title.setVisibility(View.VISIBLE);
		left_img.setVisibility(View.VISIBLE);
		right_tv.setVisibility(View.VISIBLE);
	}
	
	private void initView(){
		gridView_photo = (GridView)findViewById(R.id.gridView_photo);
		layout_select_bottom_2 = (RelativeLayout) findViewById(R.id.layout_select_bottom_2);
		tv_select_count = (TextView)findViewById(R.id.tv_select_count);
		tv_initFail = (TextView)findViewById(R.id.tv_initFail);
		tv_select_delete = (TextView) findViewById(R.id.tv_select_delete);
		ly_noresources = (LinearLayout) findViewById(R.id.ly_noresources);
		mAdapter = new ImageAdapter(this,remote_list);
		gridView_photo.setAdapter(mAdapter);
		
	}
	
	private void initDatas(){
		init_data_complete = false;
		
		// Clearing first keeps a retry or a reload after delete from adding the same entries
		// twice.
		remote_list.clear();
		// Returns before any result arrives; each entry and the final null come through
		// mGetFileName.
		ssudpFtp.lsdir(pathName, mGetFileName);
		progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
		// If message 16 has not set init_data_complete within 5000 ms, message 17 shows the
		// failure text that the user can tap to retry.
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(!init_data_complete){
					myHandler.sendEmptyMessage(17);
				}
			}
		}, 5000);
	}
	
	/**
	 * Appends local files to remote_list after the remote entries. The filter needs both the
	 * "photo" prefix and the ".jpg" suffix, so "photo_1.jpg" is kept while "img.jpg" and
	 * "photo.png" are skipped.
	 */
	private void scanPhoto(){
		//本地照片读取
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String dirPath =FilePathManager.getCamPhotoPath(Global.getInstance().getSsudpClient().clientCfg.strcid);
			File dirFile = new File(dirPath);
			String[] filePath = dirFile.list(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".jpg")&&filename.startsWith("photo");
				}
			});
			// the local folder may not exist yet
			if(filePath == null){
				// File.list returns null for a missing directory, so an empty array keeps the loop
				// below from failing.
				filePath = new String[0];
			}
			int dirSize = filePath.length;
			for (int i = 0; i < dirSize; i++) {
				long fileSize = 0;
				DownloadMD downloadMD = new DownloadMD();
				File mImgFile = new File(dirPath+"/" + filePath[i]);
				try {
					FileInputStream fis = new FileInputStream(mImgFile);
					// If opening or reading the file throws, the size stays 0 and the entry is
					// still added.
					fileSize = fis.available();
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				downloadMD.setFilename(mImgFile.getName());
				downloadMD.setIsdir("no");
				downloadMD.setFilesize(fileSize);
				remote_list.add(downloadMD);
			}
			// This visibility reflects the combined count of remote and local entries, because
			// both are in the same list.
			if(remote_list.size()>0){
				ly_noresources.setVisibility(View.GONE);
			}else{
				ly_noresources.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	private SSUDPFtp.getFileNameListener mGetFileName = new SSUDPFtp.getFileNameListener() {
		
		@Override
		public void getFileName(int cmd, SSUDPFtp.FileAttrib result) {

			if(cmd == 0){
				if(result !=null){
					DownloadMD downloadMD = new DownloadMD();
					downloadMD.setFilename(result.name);
					downloadMD.setDeep(deep);
					if(result.isdir==1){//1文件夹，0文件
						downloadMD.setIsdir("yes");
					}else{
						downloadMD.setIsdir("no");
					}
					downloadMD.setFilesize(result.fsize);
					downloadMD.setCtime(result.ctime);
					downloadMD.setIsChecked("no");
					downloadMD.setIsDownloading("no");
					downloadMD.setProcess(0);
					// Only plain files are kept, so the ".." entry and any subfolders never reach
					// the grid.
					if(!downloadMD.getFilename().equals("..")&&downloadMD.getIsdir().equals("no")){
						remote_list.add(downloadMD);
					}
				
					for (int i = 0; i < remote_list.size(); i++) {
						System.out.println("0x10之前："+remote_list.get(i).getFilename());
					}
				
				}
			}
			
			
			if(result==null){//获取文件列表回调
				for (int i = 0; i < remote_list.size(); i++) {
					System.out.println("发送0x10："+remote_list.get(i).getFilename());
				}
				// Message 16 does the local scan and UI refresh after the remote list is complete.
				myHandler.sendEmptyMessage(16);
				isFtping = false;
			}
			
		}
	};
	
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The entry is located by both filename and size, so an entry with the same name but a
			// different size is not updated.
			case 8://Ftp下载进度刷新
				//根据路径名而更新界面
				for (int i = 0; i < remote_list.size(); i++) {
					if(downloadMD!=null){
						if(downloadMD.getFilename().equals(remote_list.get(i).getFilename())
								&&downloadMD.getFilesize() == remote_list.get(i).getFilesize()){
							remote_list.get(i).setProcess(ftpprogress);
						}
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			// Empties the list and asks the device for a fresh listing, which ends in message 16
			// again.
			case 9://去除Ftp下载的文件，再重新获取远程文件列表
				while(remote_list.size()>0){
					remote_list.remove(0);
				} 
				mAdapter.notifyDataSetChanged();
				ssudpFtp.lsdir(pathName, mGetFileName);
				break;
			case 16: //远程文件列表刷新
				scanPhoto();//本地下载下来的文件进行扫描并更新到界面
				mAdapter.notifyDataSetChanged();
				if (progressDialogHelper != null) {
					progressDialogHelper.dismiss();
				}
				// This only drops queued 17 messages; the delayed runnable is still pending and
				// relies on init_data_complete to stay silent.
				myHandler.removeMessages(17);
				init_data_complete = true;
				tv_initFail.setVisibility(View.GONE);
				break; 
			case 17://初始化错误
				if (progressDialogHelper != null) {
					progressDialogHelper.dismiss();
				}
				tv_initFail.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void initEvent(){
		layout_left.setOnClickListener(this);
		right_tv.setOnClickListener(this);
		tv_initFail.setOnClickListener(this);
		tv_select_delete.setOnClickListener(this);
	}
	
	/**
	 * Maps a remote filename to its local copy. With the shown pathName, substring(20) yields
	 * "/camphoto", so "a.jpg" becomes getUsrPath(cid) + "/camphoto/a.jpg".
	 */
	private String localPath(String name){
		return FilePathManager.getInstance().getUsrPath(mCLient.clientCfg.strcid)+pathName.substring(20)+"/"+name;
	}
	
	/**
	 * Stops ImageDownLoader so image loading does not continue while the screen is hidden.
	 */
	public void onPause() {  
        super.onPause();  
        isExit = true;
 		ImageDownLoader.getInstance().exit();
    }  
	
	@Override
	public void onResume() {
		super.onResume();
		isExit = false;
	}

	@Override
	public void onBackPressed() {
		// When opened from the video screen, back navigation starts LookNewActivity before this
		// activity finishes.
		if(isVideo){
			Intent intent = new Intent();
			intent.setClass(PhotoWallActivity.this, LookNewActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_initFail:
			// Retrying restarts the listing, the progress dialog and the 5-second timeout.
			initDatas();
			tv_initFail.setVisibility(View.GONE);
			break;
		case R.id.tv_select_delete:
			Set<String> mSeletedImg = mAdapter.getmSeletedImg();
			if (mSeletedImg.size() > 0) {
				deleteImg(mSeletedImg);
			}
			break;
		case R.id.layout_left:
			if(isVideo){
				Intent intent = new Intent();
				intent.setClass(PhotoWallActivity.this, LookNewActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.right_tv:
			// Toggles edit mode: entering it shows the bottom delete bar, and leaving it hides the
			// bar; the count is refreshed in both cases.
			if (!mAdapter.isAlowSelected()) {
				mAdapter.openEdit();
				right_tv.setText(getString(R.string.finish));
				layout_select_bottom_2.setVisibility(View.VISIBLE);
			} else {
				mAdapter.closeEdit();
				right_tv.setText(getString(R.string.Edit));
				layout_select_bottom_2.setVisibility(View.GONE);
			}
			tv_select_count.setText(mAdapter.getmSeletedImg().size()+"");
			break;
		default:
			break;
		}
	}

	/** Escapes characters that keep their meaning inside a double-quoted shell word. */
	private String escapeForDoubleQuotes(String name){
		// Backslashes are escaped first so the backslashes added for quotes, dollar signs and
		// backticks are not doubled; for example a"b becomes a\"b.
		return name.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
	}

	/**
	 * Names starting with "photo" are treated as local and deleted from disk right away. Every
	 * other name is added to one rm command, each path quoted, such as rm
	 * "/mnt/UDISK/sdmmc/usr/camphoto/x.jpg" "/mnt/UDISK/sdmmc/usr/camphoto/y.jpg" .
	 */
	private void deleteImg( Set<String> mSeletedImg){
		List<String> cloud_Img_delete_list=new ArrayList<String>();
		String deleteString="rm ";
		String   remotePath1="\"/mnt/UDISK/sdmmc/usr/camphoto/";
		String remotePath2="\" ";
		for (String fileName :mSeletedImg){
			if(fileName.startsWith("photo")){
				File file=new File(localPath(fileName.toString())) ;
				if (file.exists() && file.isFile())
					file.delete();
			}else{
				cloud_Img_delete_list.add(fileName.toString());
			}
		}
		for (int i = 0; i < cloud_Img_delete_list.size(); i++) {
			deleteString=deleteString+remotePath1+escapeForDoubleQuotes(cloud_Img_delete_list.get(i))+remotePath2;
			System.out.println(deleteString);
		}
		// With remote names, the command is queued and a progress dialog stays up until onComplete
		// deletes any local copies and reloads; with none, the list is reloaded at once.
		if(cloud_Img_delete_list.size()>0){
			PrivateUdpSend Delete_Img = new PrivateUdpSend(PhotoWallActivity.this, deleteString,
					new PrivateUdpSend.RequestListener() {
						@Override
						public void onComplete(String response) {
							if (progressDialogHelper != null)
								progressDialogHelper.dismiss();
							System.out.println(response);
							for (int i = 0; i < cloud_Img_delete_list.size(); i++) {
								String fileName = cloud_Img_delete_list.get(i);
								File file=new File(localPath(fileName.toString())) ;
								if (file.exists() && file.isFile()){
									file.delete();
								}
							}
							initDatas();
						}
					});
			privateQueueModel.addRequest(Delete_Img);
			progressDialogHelper = ProgressDialogHelper.Show(
					PhotoWallActivity.this, getString(R.string.progress_wait));
		}else{
			initDatas();
		}
		// Clears the set returned by the adapter and resets the displayed count to its size.
		mSeletedImg.clear();
		tv_select_count.setText(""+mSeletedImg.size());
	}
	

	protected void onDestroy() {
		super.onDestroy();
		// Releases the FTP channel created in initGlink.
		ssudpFtp.destroy();
	}

	@Override
	public void selectSet(Set mSeletedImg) {
		tv_select_count.setText(""+mSeletedImg.size());
	}
}
