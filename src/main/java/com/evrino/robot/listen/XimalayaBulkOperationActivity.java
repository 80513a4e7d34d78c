/*
 * Lets the user pick tracks from one album fetched through the Ximalaya SDK and act on them in
 * bulk. The album comes from ximalayaUtil, and each page of its tracks is loaded with
 * CommonRequest.getTracks into XimalayaBatchTrackAdapter, whose position-to-Boolean check map
 * holds the selection. A flow of range tags chooses which page to load. Play sends the checked
 * tracks as a UDP request through the shared PrivateUdpQueue, while favourite asks for
 * confirmation and writes them through ListenHelper. onCreate must run the init steps in the order
 * shown, because later steps read the album and the views that earlier steps set.
 */
package com.evrino.robot.listen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.database.ListenHelper;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.listen.adapter.XimalayaBatchTrackAdapter;
import com.evrino.robot.listen.adapter.XimalayaSelectionsAdapter;
import com.evrino.robot.listen.modul.FaveriteTrack;
import com.evrino.robot.listen.util.ListenConstent;
import com.evrino.robot.listen.util.ximalayaUtil;
import com.evrino.robot.listen.view.FlowTagLayout;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

public class XimalayaBulkOperationActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout layout_left;
	private TextView back_title, center_title;
	private ImageView left_img, right_img;
	private ListView mListView;
	private ScrollView ximalaya_selections_flow_layout;
	private LinearLayout layout_all_check;
	private LinearLayout layout_play; 
	private LinearLayout layout_download;
	private LinearLayout layout_faverite; 
	
	private TextView tv_spell_plan_counts;
	private TextView tv_selections;
	private LinearLayout ximalaya_request_fail_layout;
	private XimalayaBatchTrackAdapter mAdapter;
	private CheckBox cb_check;
	Handler myHandler;
	
	PrivateUdpQueue privateQueueModel;
	private CommonRequest mXimalaya;

	private Album album;
	private int default_listen_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ximalaya_bulk_operation_activity);
		// Each favourite row stored by showDialog gets this value as its type; getInt gives 0 when
		// the extras lack the key.
		default_listen_type = getIntent().getExtras().getInt("default_listen_type") ;
		
        // The album must be set here before initData and iniSelectionsData read its id and track
        // count.
        initXimalaya(); 
        
        initGlink();
        // initTitle finds layout_left, so it must run before initEvent registers its click
        // listener.
        initTitle();
        
        initView();
		initData();
		initEvent();
		iniSelectionsData();
	}

	protected int LOADMORE = 1;
	protected int REFRESH = 2;
	protected int SELECTION = 3;
	/**
	 * This is the 1-based page number sent to getTracks; the selection listener sets it to the
	 * chosen tag index plus one.
	 */
	private int page = 1;
	List<Track> trackList = new ArrayList<Track>();

	private void initGlink() {
		privateQueueModel = PrivateUdpQueue.getInstance();
	}
	
	private void initXimalaya() {
		 mXimalaya = CommonRequest.getInstanse();
		 album = ximalayaUtil.getMyAlbum();
	}
	
	/**
	 * Queues a play request built from the starting track and the whole list, then shows a wait
	 * dialog that the request's completion callback dismisses.
	 */
	public void startPlayUrl(Track track,List<Track> trackList) {
		System.out.println(track.getPlayUrl32());
		PrivateUdpSend play_url = new PrivateUdpSend(this,
				ListenConstent.playURL(track,trackList),
				new PrivateUdpSend.RequestListener() {
					@Override
					public void onComplete(String response) {
						if (progressDialogHelper != null) {
							progressDialogHelper.dismiss();
						} 
						// Only responses without "Error" are printed, and the dialog is dismissed
						// either way.
						if (!response.contains("Error")) {
							System.out.println(response);
						}

					}
				});
		privateQueueModel.addRequest(play_url);
		progressDialogHelper = ProgressDialogHelper.Show(this, getString(R.string.progress_wait));
	}
	/**
	 * Builds one range label per block of 20 tracks; for 45 tracks the loop yields "1-20", "21-40"
	 * and "41-45", then stops once data reaches 61.
	 */
	private void iniSelectionsData() {
		Long totalTrackCount = album.getIncludeTrackCount();
		int data = 1;
		int i = 1;
		dataSource = new ArrayList<String>();
		// one selection entry per block of 20 tracks
		do {
			if (i * 20 < totalTrackCount) {
				dataSource.add(data + "-" + i * 20);
			} else {
				dataSource.add(data + "-" + totalTrackCount);
			}
			data = data + 20;
			i++;
		} while (data <= totalTrackCount);
		selectionsTagAdapter.setDataAndUpdateUI(dataSource);
		// Shows the album's total episode count, and the next line labels the selection button
		// with the first range.
		tv_spell_plan_counts.setText("共"+album.getIncludeTrackCount()+"集");
		tv_selections.setText("选集("+dataSource.get(0)+")");
	}

	private List<String> dataSource;
	private XimalayaSelectionsAdapter<String> selectionsTagAdapter;
	private FlowTagLayout selections_FlowTagLayout;

	private ProgressDialogHelper progressDialogHelper = null;

	private void initView() {
		tv_spell_plan_counts = (TextView) findViewById(R.id.tv_spell_plan_counts);

        ximalaya_request_fail_layout = (LinearLayout) findViewById(R.id.ximalaya_request_fail_layout);
		
		mListView = (ListView) findViewById(R.id.lv_tracks);
		mAdapter = new XimalayaBatchTrackAdapter(this, trackList);
		mListView.setAdapter(mAdapter); 
		 
		tv_selections = (TextView) findViewById(R.id.tv_selections);

		ximalaya_selections_flow_layout = (ScrollView) findViewById(R.id.ximalaya_selections_flow_layout);
		selections_FlowTagLayout = (FlowTagLayout) findViewById(R.id.selections_flow_layout);
		selections_FlowTagLayout.setTagCheckedMode(1);
		selectionsTagAdapter = new XimalayaSelectionsAdapter<>(this);
		selections_FlowTagLayout.setAdapter(selectionsTagAdapter);

		layout_all_check = (LinearLayout) findViewById(R.id.layout_all_check);
		cb_check = (CheckBox) findViewById(R.id.cb_check);
		layout_play = (LinearLayout) findViewById(R.id.layout_play);
		layout_faverite = (LinearLayout) findViewById(R.id.layout_faverite);
		layout_download = (LinearLayout) findViewById(R.id.layout_download);
		
	}

	/**
	 * Asks for one page of the album's tracks, newest first, and replaces the shown list with the
	 * result.
	 */
	private void initData() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("album_id", album.getId() + "");
		param.put("sort", "desc");
		param.put("page", page + "");
		CommonRequest.getTracks(param, new IDataCallBack<TrackList>() {

			@Override
			public void onSuccess(TrackList object) {
                ximalaya_request_fail_layout.setVisibility(View.GONE);
				// This assigns a new list to the field rather than filling the old one, so the
				// adapter is handed the new list on the next line.
				trackList = object.getTracks();
                // Each successful load marks the all-check box as checked.
                cb_check.setChecked(true);
				mAdapter.setDataAndUpdateUI(trackList);

			}

			// 获取数据失败
			@Override
			public void onError(int code, String message) {
				System.out.println(message);
				Toast.makeText(XimalayaBulkOperationActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                // The failure layout stays visible until a later load succeeds and hides it.
                ximalaya_request_fail_layout.setVisibility(View.VISIBLE);
			}

		});
	}

	private void initEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
 
                // A row with no map entry becomes false on its first click, and a row with an
                // entry has its value flipped.
                if(mAdapter.getCheckMap().get(position) == null) {//原先map里没有值，为空时
                    mAdapter.getCheckMap().put(position,false); 
                }else{//点击过，更新值
                	mAdapter.getCheckMap().put(position,!mAdapter.getCheckMap().get(position));//让其反向
                }
                
                // The all-check box stays checked only if every key from 0 to the map size minus
                // one maps to true; the first false entry unchecks it.
                cb_check.setChecked(true);
                for (int i = 0; i < mAdapter.getCheckMap().size(); i++) {
                	if ( mAdapter.getCheckMap().get(i) ==false) {
                		cb_check.setChecked(false);
                		break;
					}
				}
				mAdapter.updateUI();
			}
		});

		layout_left.setOnClickListener(this);
		tv_selections.setOnClickListener(this);

		selections_FlowTagLayout.setOnTagSelectListener(new FlowTagLayout.OnTagSelectListener() {
			@Override
			public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
				// Picking a tag closes the range panel; tag index 2 ("41-45") sets page 3 and
				// reloads.
				ximalaya_selections_flow_layout.setVisibility(View.GONE);
				if (selectedList != null && selectedList.size() > 0) {
					tv_selections
							.setText("选集(" + dataSource.get(selectedList.get(0)) + ")");
					page = selectedList.get(0) + 1;
					initData();
				}
			}
		});
		layout_all_check.setOnClickListener(this);
		layout_play.setOnClickListener(this);
		layout_download.setOnClickListener(this);
		layout_faverite.setOnClickListener(this);
		
	}

	
	/**
	 * These distinct flags choose the confirmation message in showDialog.
	 */
	private int faverite_operation = 1; 
	private int downLoad_operation = 2; 
	private int play_operation = 3; 
	private void initTitle() {
		left_img = (ImageView) findViewById(R.id.left_img);
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		back_title = (TextView) findViewById(R.id.back_title);
		center_title = (TextView) findViewById(R.id.center_title);
		right_img = (ImageView) findViewById(R.id.right_img);
		back_title.setVisibility(View.VISIBLE);
		left_img.setVisibility(View.VISIBLE);
		back_title.setText("专辑详情");
		center_title.setText("批量操作");
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The box state decides the new value: a checked box clears every row, and an unchecked
		// box checks every row. The box is then flipped to match.
		case R.id.layout_all_check:
			if (cb_check.isChecked()) {
				cb_check.setChecked(false);
				mAdapter.configCheckMap(false);
				mAdapter.updateUI();
			}else{
				cb_check.setChecked(true);
				mAdapter.configCheckMap(true);
				mAdapter.updateUI();
			}
			break;
		case R.id.layout_left:
			finish();
			break;
		case R.id.tv_selections:
			// Tapping the selection label opens the range panel when it is hidden and closes it
			// when it is shown.
			if (ximalaya_selections_flow_layout.getVisibility() == View.GONE) {
				ximalaya_selections_flow_layout.setVisibility(View.VISIBLE);
			} else {
				ximalaya_selections_flow_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.layout_play:
			BanchPlay();
			
			break;
		case R.id.layout_download:
			BanchDownLoad();
			
			break;
		case R.id.layout_faverite:
			BanchFaverite();
			
			break;
		}
	}

	/**
	 * The first checked track is the starting track, and all checked tracks are sent as its list;
	 * nothing is sent when none are checked.
	 */
	private void BanchPlay() {
		List<Track> playList = getCheckedTracks();
		if (playList.size()>0) {
			startPlayUrl(playList.get(0),playList );
		}
		
	}
	/**
	 * Only positions with an explicit true entry count, so with the map {0:true, 2:false} and 3
	 * rows, only track 0 is returned, in list order.
	 */
	private List<Track> getCheckedTracks() {
		List<Track> checkedList = new ArrayList<Track>();
		 Map<Integer, Boolean> map= mAdapter.getCheckMap();
		for (int i = 0; i < mAdapter.getCount(); i++) { 
			if (map.get(i)!=null&& map.get(i) == true) {
				Track track = (Track)mAdapter.getItem(i);
				
				checkedList.add(track);
			}
		}
		return checkedList;
	}
	private void BanchDownLoad() {
		
		
	}

	/**
	 * No dialog opens when no track is checked.
	 */
	private void BanchFaverite() {
		List<Track> checkedList = getCheckedTracks();
		if (checkedList.size()>0) {
			showDialog(checkedList,faverite_operation);
		}
	}
	/**
	 * operationFlag only selects the message text, which asks the user to confirm adding the
	 * checked count to the liked, play or download list.
	 */
	private void showDialog(final List<Track> checkedList,int operationFlag ) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		if(operationFlag == faverite_operation){
			builder.setMessage("确定将这"+ checkedList.size() +"首加入“我喜欢”列表？");
		}else if(operationFlag == play_operation){
			builder.setMessage("确定将这"+ checkedList.size() +"首加入“播放”列表？");
		}else if(operationFlag == downLoad_operation){
			builder.setMessage("确定将这"+ checkedList.size() +"首加入“下载”列表？");
		} 
		// On confirm, each checked track is stored with its title, id, download URL and the
		// screen's listen type.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ListenHelper listenHelper = new ListenHelper(XimalayaBulkOperationActivity.this);
				for (int i = 0; i < checkedList.size(); i++) {
					FaveriteTrack faveriteTrack = new FaveriteTrack();
					faveriteTrack.setName(checkedList.get(i).getTrackTitle());
					faveriteTrack.setTrackid(checkedList.get(i).getDataId()+"");
					faveriteTrack.setType(default_listen_type);
					faveriteTrack.setUrl(checkedList.get(i).getDownloadUrl());
					// Deleting any row with the same track id before inserting keeps a track from
					// being stored twice when it is added again.
					listenHelper.deleteFaveriteTrack(checkedList.get(i).getDataId()+"");
					listenHelper.InsertFaveriteTrack(faveriteTrack);
				}
				// The helper is closed only after every insert has run.
				listenHelper.Close();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
 
}
