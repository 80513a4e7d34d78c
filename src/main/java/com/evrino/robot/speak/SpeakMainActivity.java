package com.evrino.robot.speak;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.expand.ProgressDialogHelper;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

/**
 * 说话主界面
 *
 */
public class SpeakMainActivity extends BaseActivity implements View.OnClickListener {

	
	private LinearLayout layout_left;
	private ImageView left_img,img_right;
	private TextView center_title, back_title;

	EditText et_input_txt;
	TextView tv_limit_count;
	Button btn_speak_now;
	/**
	 * The escaped text goes between these two fragments, which makes it the quoted first argument,
	 * followed by three literal null arguments.
	 */
	private String speak_txt1 = "/pilot-app/pilot-bin/ToDo \"";
	private String speak_txt2 = "\" null null null";
	
	/**
	 * Character limit, used both by the counter and by the truncation check.
	 */
	private int num = 150;

	PrivateUdpQueue privateQueueModel;
	
	private ProgressDialogHelper progressDialogHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speak_main_activity);
		initTitle();
		initGLink();
		initView();
		initEvent();
	}
	
	private void initGLink(){
		privateQueueModel = PrivateUdpQueue.getInstance();
	}
	
	private void initEvent() {
		
		// 限制输入字数并显示剩余可输入字数
		et_input_txt.addTextChangedListener(new TextWatcher() {
			private CharSequence wordNum;// 记录输入的内容
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				wordNum = s;// 实时记录输入的内容
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) // EdiText监听器
			{
				// Remaining count, for example 12 typed characters show 138.
				int number = num - s.length();// 剩余可输入字数
				tv_limit_count.setText(number+"");

				selectionStart = et_input_txt.getSelectionStart();// 光标开始位置
				selectionEnd = et_input_txt.getSelectionEnd();// 光标结束位置
				// wordNum holds the text recorded by onTextChanged, which runs before this method
				// for the same edit.
				if (wordNum.length() > num)// 当输入字符个数超过限制的大小时，进行截断操作
				{
					// Deletes from the character before the cursor through the selection end, then
					// resets the text and puts the cursor back at the old end position.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					et_input_txt.setText(s);
					et_input_txt.setSelection(tempSelection);// 设置光标
				}
			}
		});
		
		layout_left.setOnClickListener(this);
		img_right.setOnClickListener(this);
		btn_speak_now.setOnClickListener(this);
	}

	//初始化标题
	private void initTitle() {
		layout_left = (LinearLayout) findViewById(R.id.layout_left);	
		left_img = (ImageView) findViewById(R.id.left_img);
		center_title = (TextView) findViewById(R.id.center_title);
		back_title = (TextView) findViewById(R.id.back_title);
		img_right = (ImageView)findViewById(R.id.right_img);		
		
		left_img.setVisibility(View.VISIBLE);
		back_title.setVisibility(View.VISIBLE);
		img_right.setVisibility(View.VISIBLE);
		
		center_title.setText(getResources().getString(R.string.speech));
		back_title.setText(getResources().getString(R.string.robot_function_title));
		img_right.setImageResource(R.drawable.ic_img_speak_custom_normal);
	}
	
	//初始化View
	private void initView() {
		et_input_txt = (EditText)findViewById(R.id.et_input_txt);
		tv_limit_count = (TextView)findViewById(R.id.tv_limit_count);
		btn_speak_now = (Button)findViewById(R.id.btn_speak_now);
	}
	
	//发送请求,发音
	private void speak(){
		// Blank or whitespace-only input sends nothing and shows no dialog, but the untrimmed text
		// is what gets sent.
		if(et_input_txt.getText().toString().trim().length()>0){
			
			progressDialogHelper = ProgressDialogHelper.Show(SpeakMainActivity.this,getString(R.string.progress_wait));
			
			String speak_txt = speak_txt1+ escapeQuoted(et_input_txt.getText().toString()) + speak_txt2;
			PrivateUdpSend Speak_moorebot = new PrivateUdpSend(SpeakMainActivity.this,speak_txt,  new PrivateUdpSend.RequestListener() {
				@Override
				public void onComplete(String response) {
					if(progressDialogHelper !=null)
						progressDialogHelper.dismiss();
					// The reply is used only to dismiss the dialog, so success and "Error" replies
					// are handled the same way.
					if(!response.contains("Error")){
						//do nothing
					}
				}
			});
			privateQueueModel.addRequest(Speak_moorebot);	
		}
	}
	
	
	/**
	 * Puts a backslash before each backslash, double quote, dollar sign and backtick, the
	 * characters that keep a special meaning inside a double-quoted shell-style string. For
	 * example, a$b becomes a\$b, and all other characters pass through unchanged.
	 */
	private static String escapeQuoted(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' || c == '"' || c == '$' || c == '`') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		
		case R.id.layout_left:
			finish();
			break;
		// The right icon set in initTitle opens the custom question-and-answer list.
		case R.id.right_img:
			intent = new Intent();
			intent.setClass(SpeakMainActivity.this, SpeakCustomActivity.class);
			startActivity(intent); 
			break;
			// 说话
		case R.id.btn_speak_now:
			speak();
			break;		
		default:
			break;
		}
	}
}
