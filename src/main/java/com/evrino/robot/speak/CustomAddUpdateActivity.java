/*
 * Screen for writing a new custom question and answer or editing an existing one, then sending it
 * to the robot. onCreate reads the Type extra and, for an update, the CustomQUES under Custom_map.
 * It then runs initGlink, initTitle, initView and initEvent in that order, since initEvent wires
 * views found in initTitle. Tapping the finish text calls updateORadd, which validates the fields,
 * builds a command string through SpeakConstent, shows a wait dialog and queues a PrivateUdpSend;
 * the screen closes only when the reply lacks "Error".
 */
package com.evrino.robot.speak;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.speak.modul.CustomQUES;
import com.evrino.robot.speak.util.SpeakConstent;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

public class CustomAddUpdateActivity extends BaseActivity implements View.OnClickListener {

	PrivateUdpQueue privateQueueModel;

	private int CURRENT_TYPE;

	private ImageView left_img;
	private TextView back_title;
	private TextView center_title;
	private TextView right_tv;
	private LinearLayout layout_left;

	private ImageView img_question;
	private ImageView img_answer;
	/**
	 * Filled from the Custom_map extra for an update; initView replaces a null with a new
	 * instance, so updateORadd can set its fields without a null check.
	 */
	private CustomQUES CURRENT_QUES;

	private EditText et_question;
	private EditText et_answer;

	private ProgressDialogHelper progressDialogHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speak_add_update_activity);
		// getExtras returns null when the intent carries no extras, so callers must supply Type; a
		// missing Type key reads as 0.
		CURRENT_TYPE = getIntent().getExtras().getInt("Type");
		if (CURRENT_TYPE == SpeakConstent.CUSTOM_UPDATA) {
			CURRENT_QUES = (CustomQUES) getIntent().getExtras()
					.getSerializable("Custom_map");
		}
		initGlink();
		initTitle();
		initView();
		initEvent();
	}

	private void initGlink() {
		privateQueueModel = PrivateUdpQueue.getInstance();
	}

	private void initView() {
		et_answer = (EditText) findViewById(R.id.et_answer);
		et_question = (EditText) findViewById(R.id.et_question);
		img_question = (ImageView) findViewById(R.id.img_question);
		img_answer = (ImageView) findViewById(R.id.img_answer);
		// Also covers an update started without Custom_map: the fields stay empty and a new object
		// is used.
		if (CURRENT_QUES != null && CURRENT_TYPE == SpeakConstent.CUSTOM_UPDATA) {
			et_question.setText(CURRENT_QUES.getInput());
			et_answer.setText(CURRENT_QUES.getOutput());
		} else {
			CURRENT_QUES = new CustomQUES();
		}
		// Only the CN country keeps the layout's default images; any other locale switches to the
		// English question and answer images.
		if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
			System.out.println("中文");
		} else {
			img_question.setImageResource(R.drawable.ic_img_speak_question_en);
			img_answer.setImageResource(R.drawable.ic_img_speak_answer_en);
		}

	}

	private void initTitle() {
		left_img = (ImageView) findViewById(R.id.left_img);
		back_title = (TextView) findViewById(R.id.back_title);

		center_title = (TextView) findViewById(R.id.center_title);
		right_tv = (TextView) findViewById(R.id.right_tv);

		left_img.setVisibility(View.VISIBLE);

		back_title.setText(getString(R.string.custom));
		back_title.setVisibility(View.VISIBLE);
		right_tv.setVisibility(View.VISIBLE);
		right_tv.setText(getString(R.string.finish));
		// Any type other than CUSTOM_ADD gets the update title, while updateORadd sends an update
		// only for CUSTOM_UPDATA.
		if (CURRENT_TYPE == SpeakConstent.CUSTOM_ADD) {
			center_title.setText(getString(R.string.custom_qa_new));
		} else {
			center_title.setText(getString(R.string.custom_qa_update));
		}

		layout_left = (LinearLayout) findViewById(R.id.layout_left);
	}

	private void updateORadd() {
		// 此处处理更新后数据
		String qustion = et_question.getText().toString().trim();
		String answer = et_answer.getText().toString().trim();
		System.out.println(qustion + answer);
		// Both fields are checked after trimming, so whitespace-only input shows the toast and
		// sends nothing.
		if (qustion.length() <= 0 || answer.length() <= 0) {
			Toast.makeText(CustomAddUpdateActivity.this,
					getString(R.string.custom_input_empty), Toast.LENGTH_SHORT)
					.show();
			return;

		}
		// The object is filled before the command is built because the SpeakConstent builders take
		// it as their argument.
		CURRENT_QUES.setInput(qustion);
		CURRENT_QUES.setOutput(answer);
		String method = "";
		if (CURRENT_TYPE == SpeakConstent.CUSTOM_UPDATA) {
			method = SpeakConstent.UPDATE_CUSTOM(CURRENT_QUES);
		} else {
			method = SpeakConstent.ADD_CUSTOM(CURRENT_QUES);
		}
		progressDialogHelper = ProgressDialogHelper.Show(this,
				getString(R.string.progress_wait));
		PrivateUdpSend UPDATE_OR_ADD = new PrivateUdpSend(CustomAddUpdateActivity.this, method,
				new PrivateUdpSend.RequestListener() {
					@Override
					public void onComplete(String response) {
						if (progressDialogHelper!=null) {
							progressDialogHelper.dismiss();
						}
						// Any reply containing "Error" counts as failure; the screen stays open
						// with the typed text so the user can try again.
						if (!response.contains("Error")) {
							finish();
						} else {
							Toast.makeText(
									CustomAddUpdateActivity.this,
									CustomAddUpdateActivity.this
											.getString(R.string.timetask_ifttt_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		System.out.println(method);
		privateQueueModel.addRequest(UPDATE_OR_ADD);
	}

	private void initEvent() {
		layout_left.setOnClickListener(this);
		right_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.right_tv:
			updateORadd();
			break;

		default:
			break;
		}
	}
}
