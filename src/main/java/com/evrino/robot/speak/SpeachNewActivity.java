/*
 * Chat-style screen where the user types a sentence that is sent to the robot as a quoted command
 * line and kept in a local history per client id. onCreate runs initTitle, initData, initGLink,
 * initView and initEvent in that order: initData loads speachlist, which initView hands to the
 * adapter, and initEvent needs the views found before it. speak escapes the text, saves it with
 * SaveHistory and queues a PrivateUdpSend whose completion reloads the history and refreshes the
 * list. A long press on a history row reaches longClick through the adapter and opens a popup
 * offering copy and delete for that row.
 */
package com.evrino.robot.speak;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.Global;
import com.evrino.robot.R;
import com.evrino.robot.database.SpeachHelper;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.speak.adapter.SpeachListAdapter;
import com.evrino.robot.speak.modul.SpeachMD;

import java.util.List;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

public class SpeachNewActivity extends BaseActivity implements
		View.OnClickListener,SpeachListAdapter.LongClickCallback{


	private TextView tv_speach_send;
	private ListView lv_speachhistory;
	private EditText et_speach_input;
	private ImageView img_speach_delete;



	private SpeachListAdapter adapter;

	/**
	 * Each initData call replaces this with a fresh list from the database; the adapter only sees
	 * the new list after setDataAndUpdateUI.
	 */
	private List<SpeachMD> speachlist;

	private ImageView left_img;
	private TextView back_title;
	private TextView center_title;
	private ImageView img_right;
	private LinearLayout layout_left;

	private String speak_txt1 = "/pilot-app/pilot-bin/ToDo \"";
	private String speak_txt2 = "\" null null null";

	
	PrivateUdpQueue privateQueueModel;

	private ProgressDialogHelper progressDialogHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speak_main_activity_new);
		initTitle();
		initData();
		initGLink();
		initView();
		initEvent();
	}
	
	
	

	/**
	 * Opens the helper, reads every saved entry for the current client's strcid and closes it; the
	 * client from Global must already exist.
	 */
	private void initData() {
		SpeachHelper speachHelper = new SpeachHelper(SpeachNewActivity.this);
		speachlist = speachHelper.getAllSpeach(Global.getInstance()
				.getSsudpClient().clientCfg.strcid);
		speachHelper.Close();
	}

	private void initEvent() {
		layout_left.setOnClickListener(this);
		img_right.setOnClickListener(this);

		tv_speach_send.setOnClickListener(this);
		img_speach_delete.setOnClickListener(this);
		
		// Touching the list moves focus off the input and hides the keyboard; returning false lets
		// the list still scroll and handle row presses.
		lv_speachhistory.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				lv_speachhistory.setFocusable(true);
				lv_speachhistory.setFocusableInTouchMode(true);
				lv_speachhistory.requestFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_speach_input.getWindowToken(),0);

				return false;
			}
		});
		
		et_speach_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0) {
					img_speach_delete.setVisibility(View.VISIBLE);
				}else {
					img_speach_delete.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Every editor action, including the Enter key, sends the text; returning true consumes
		// the event.
		et_speach_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				speak();
				return true;
			}
		});
	}

	private void initView() {
		tv_speach_send = (TextView) findViewById(R.id.tv_speach_send);
		img_speach_delete = (ImageView) findViewById(R.id.img_speach_delete);
		et_speach_input = (EditText) findViewById(R.id.et_speach_input);

		lv_speachhistory = (ListView) findViewById(R.id.lv_speachhistory);
		adapter = new SpeachListAdapter(SpeachNewActivity.this, speachlist,this);
		lv_speachhistory.setAdapter(adapter);
		// Jumps to the last row so the newest history entry is shown.
		if (speachlist.size()>0) {
			lv_speachhistory.setSelection(adapter.getCount() - 1);
		}
	}


	private void speak() {
		// Whitespace-only input is neither sent nor saved.
		if (et_speach_input.getText().toString().trim().length()>0) {
			// Backslashes are escaped first, so the backslashes then added before quotes, dollar
			// signs and backticks are not doubled again; input say "hi" becomes say \"hi\", and
			// input a\b becomes a\\b.
			String speak_txt = speak_txt1+et_speach_input.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`")+speak_txt2;
			// The raw, unescaped text is saved before the request goes out, so it stays in history
			// whatever the reply.
			SaveHistory(et_speach_input.getText().toString());
			PrivateUdpSend Speak_moorebot = new PrivateUdpSend(
					SpeachNewActivity.this, speak_txt,
					new PrivateUdpSend.RequestListener() {
						@Override
						public void onComplete(String response) {
				               // The reply itself is not examined; any completion reloads the
				               // history from the database.
				               initData();
							adapter.setDataAndUpdateUI(speachlist);
						}
					});

			privateQueueModel.addRequest(Speak_moorebot);
			// Clearing the input also hides the delete icon through the text watcher.
			et_speach_input.setText("");
		}
	}

	/**
	 * Tags the entry with the current strcid so that initData for the same client returns it.
	 */
	private void SaveHistory(String text) {
		SpeachHelper helper = new SpeachHelper(SpeachNewActivity.this);
		SpeachMD model = new SpeachMD();
		model.setStrcid(Global.getInstance().getSsudpClient().clientCfg.strcid);
		model.setText(text);
		helper.InsertSpeach(model);
		helper.Close();
	}
	
	private void DeleteHistory(SpeachMD model) {
		SpeachHelper helper = new SpeachHelper(SpeachNewActivity.this);
		helper.DeleteSpeach(model);
		helper.Close();
	}
	
	
	private void initGLink() {
		privateQueueModel = PrivateUdpQueue.getInstance();
	}

	private void initTitle() {
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		left_img = (ImageView) findViewById(R.id.left_img);
		center_title = (TextView) findViewById(R.id.center_title);
		back_title = (TextView) findViewById(R.id.back_title);
		img_right = (ImageView) findViewById(R.id.right_img);

		left_img.setVisibility(View.VISIBLE);
		back_title.setVisibility(View.VISIBLE);
		img_right.setVisibility(View.GONE);

		center_title.setText(getResources().getString(R.string.speech));
		back_title.setText(getResources().getString(R.string.speak));
		img_right.setImageResource(R.drawable.ic_img_speak_custom_normal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.img_speach_delete:
			et_speach_input.setText("");
			break;

		case R.id.tv_speach_send:
			speak();
			break;

		case R.id.right_img:
			Intent intent = new Intent();
			intent.setClass(SpeachNewActivity.this, SpeakCustomActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void longClick(View v) {
		popWindow(v);
	}
	
	/**
	 * Shows a full-width popup with copy and delete buttons for the pressed row, dimming the
	 * activity window to 0.80 alpha until the popup is dismissed, when the dismiss listener
	 * restores 1.0.
	 */
	private  void  popWindow(final View  clickView)  { 
		LayoutInflater  inflater  = LayoutInflater.from(this);
		final View  view =inflater.inflate(R.layout.item_long_click, null);
		// 获取手机屏幕宽高
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		Log.v("zxy", "width=" + width + ",height=" + height);
		// 创建一个PopupWindow
		// 参数1:contentView 指定PopupWindow的内容
		// 参数2:width 指定PopupWindow的width
		// 参数3:height 指定PopupWindow的height
		// 参数4:是否需要获得焦点
		final PopupWindow popWindow =new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置PopupWindow的背景
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置PopupWindow是否能响应外部点击事件
		popWindow.setOutsideTouchable(true);

		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.80f;
		getWindow().setAttributes(params);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1.0f;
				getWindow().setAttributes(params);
			}
		});
		View rootView = inflater.inflate(R.layout.speak_main_activity_new,null);
		// 显示PopupWindow
		popWindow.showAtLocation(rootView, Gravity.CENTER, 0,0);
		view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					   // The pressed row's tag must be an Integer position into the adapter's
					   // list; that row's text goes to the clipboard.
					   cmb.setText(adapter.getList().get((Integer) clickView.getTag()).getText());
					   popWindow.dismiss();
					}
				});
		view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

			             @Override
						public void onClick(View v) {
				          // After deleting, the list is reloaded from the database rather than
				          // edited in place, so the adapter matches what is stored.
				          DeleteHistory(adapter.getList().get((Integer) clickView.getTag()));
				           initData();
				           adapter.setDataAndUpdateUI(speachlist);
				           popWindow.dismiss();
			}
		});
	}

}
