/*
 * Shows the user's custom question-and-answer entries in a swipeable list and keeps it in step
 * with the robot through the shared PrivateUdpQueue. Each time the screen resumes, a GET_CUSTOM
 * request is queued, and its reply is parsed into CustomQUES items that replace the adapter's
 * data. Tapping a row opens CustomAddUpdateActivity with that item, and the header's action text
 * opens the same screen to add a new one. Swiping a row reveals a delete button that queues a
 * DELETE_CUSTOM request for the item's id. The load and delete requests share one progress dialog
 * field: each shows the dialog before queuing and dismisses it when the reply arrives.
 */
package com.evrino.robot.speak;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.speak.adapter.CustomSpeakListAdapter;
import com.evrino.robot.speak.modul.CustomQUES;
import com.evrino.robot.speak.util.SpeakConstent;

import java.util.ArrayList;
import java.util.List;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

/**
 * 自定义问答界面
 *
 */
public class SpeakCustomActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout layout_left;
	private ImageView left_img;
	private TextView back_title, center_title,right_tv;

	SwipeMenuListView list_custom_speak;
	/**
	 * Row handlers index this list by position; initData replaces it with each parsed reply and
	 * hands that same list to the adapter.
	 */
	private List<CustomQUES> custom_list = new ArrayList<CustomQUES>();

	CustomSpeakListAdapter adpter;

	 PrivateUdpQueue privateQueueModel;
	
	private ProgressDialogHelper progressDialogHelper = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initEvent and initIfSwipeMenuCreator, because both attach
		// listeners to the list view it looks up; initGlink sets the queue before onResume sends
		// the first request.
		setContentView(R.layout.speak_custom_activity);
		initGlink();
		initTitle();
		initView();
		initEvent();
		initIfSwipeMenuCreator();
	}
	
	private void initGlink(){
		privateQueueModel = PrivateUdpQueue.getInstance();
	}

	@Override
	public void onResume() {
		// Loading here rather than in onCreate also refreshes the list after returning from the
		// add or update screen.
		super.onResume();
		initData();
	}
    
	/**
	 *初始化自定义列表
	 */
	private void initData(){
		
		progressDialogHelper = ProgressDialogHelper.Show(this,getString(R.string.progress_wait));
		PrivateUdpSend GET_CUSTOM = new PrivateUdpSend(this,SpeakConstent.GET_CUSTOM, new PrivateUdpSend.RequestListener() {			
			@Override
			public void onComplete(String response) {
				if(progressDialogHelper !=null)
					progressDialogHelper.dismiss();
				// Any reply containing the text "Error" counts as a failure, so the current list
				// stays as it is and only the dialog is dismissed.
				if(!response.contains("Error")){
					custom_list = SpeakConstent.Extract_GET_CUSTOM(response);
					adpter.setDataAndUpdateUI(custom_list);
				}
			}
		});
		// The listener runs later, when the reply arrives, so the adapter must already exist;
		// onCreate creates it before onResume can call this method.
		privateQueueModel.addRequest(GET_CUSTOM);
	}
	
	// 初始化标题
		private void initTitle() {
			left_img = (ImageView) findViewById(R.id.left_img);		
			back_title = (TextView) findViewById(R.id.back_title);
			center_title = (TextView) findViewById(R.id.center_title);
			right_tv = (TextView) findViewById(R.id.right_tv); 
			left_img.setVisibility(View.VISIBLE);
			back_title.setText(getResources().getString(R.string.speak));
			back_title.setVisibility(View.VISIBLE);
			right_tv.setVisibility(View.VISIBLE);
			right_tv.setText(getString(R.string.custom_qa_new));
			center_title.setText(getString(R.string.custom));
			layout_left = (LinearLayout) findViewById(R.id.layout_left);	
		}

		//初始化事件
		private void initEvent() {
			
			layout_left.setOnClickListener(this);	
			right_tv.setOnClickListener(this);
			
			
			list_custom_speak.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The clicked position is used directly as an index into custom_list, the list
					// last handed to the adapter.
					CustomQUES custom_map = custom_list.get(position);
					Intent intent = new Intent();
					intent.setClass(SpeakCustomActivity.this,CustomAddUpdateActivity.class);
					// The Type extra is CUSTOM_UPDATA here and CUSTOM_ADD from the header action,
					// so one screen serves both cases; passing CustomQUES as an extra requires it
					// to be Serializable or Parcelable.
					intent.putExtra("Type", SpeakConstent.CUSTOM_UPDATA);
					intent.putExtra("Custom_map", custom_map);
					startActivity(intent);
				}
			});
		}
		
		//初始化VIEW和适配器
		private void initView() {	
			list_custom_speak = (SwipeMenuListView) findViewById(R.id.list_custom_speak);
			adpter = new CustomSpeakListAdapter(this,custom_list);
			list_custom_speak.setAdapter(adpter);
		}
		
		//初始化SWIP编辑器
		private void initIfSwipeMenuCreator() {
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu ) {					
					// Each row gets exactly one menu item, so the delete button always arrives as
					// index 0 in onMenuItemClick.
					SwipeMenuItem deleteItem = new SwipeMenuItem(
							SpeakCustomActivity.this);
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
							0x3F, 0x25)));
					deleteItem.setWidth(dp2px(90));
					deleteItem.setIcon(R.drawable.ic_delete);
					menu.addMenuItem(deleteItem);
				}
			};
			list_custom_speak.setMenuCreator(creator);
			list_custom_speak.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {	
				@Override
				public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
					// The row's item and id are read when the button is pressed, so the delete
					// request targets the row that was swiped.
					final CustomQUES remove_custom = custom_list.get(position);
					final String id = remove_custom.getId();
					switch (index) {						
					case 0:
						progressDialogHelper = ProgressDialogHelper.Show(SpeakCustomActivity.this,getString(R.string.progress_wait));						
						PrivateUdpSend Delete_Custom = new PrivateUdpSend(SpeakCustomActivity.this,SpeakConstent.DELETE_CUSTOM(id), new PrivateUdpSend.RequestListener() {
							@Override
							public void onComplete(String response) {
								if(progressDialogHelper !=null)
									progressDialogHelper.dismiss();
								if(!response.contains("Error")){
									// On success the entry is removed at the position captured
									// when the button was pressed. On failure the whole list is
									// reloaded instead, which brings it back in step with the
									// robot.
									custom_list.remove(position);
									adpter.setDataAndUpdateUI(custom_list);
								}else {
									initData();
								}
							}
						});
						privateQueueModel.addRequest(Delete_Custom);
						break;
					default:
						break;
					}
				}
			});
			
			list_custom_speak.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {	
				@Override
				public void onSwipeStart(int position) {

				}	
				@Override
				public void onSwipeEnd(int position) {

				}
			});
			}
	
	/**
	 * Converts density-independent pixels to physical pixels with the display metrics: at density
	 * 2.0, 90 dp gives 180 px, and the cast drops any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}



	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The back area in the header closes this screen and returns to the one beneath it.
		case R.id.layout_left:
			finish();
			break;

		case R.id.right_tv:
			intent = new Intent();
			intent.setClass(SpeakCustomActivity.this, CustomAddUpdateActivity.class);
			intent.putExtra("Type", SpeakConstent.CUSTOM_ADD);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
