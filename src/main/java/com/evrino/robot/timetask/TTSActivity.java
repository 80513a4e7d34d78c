/*
 * Edits the text a TTS action speaks, capped at num (150) characters, with a live counter of how
 * many characters remain. The ThenActionModel arrives in the extras under "thenActionModel", and
 * its existing action text fills the box. Tapping the confirm image stores the trimmed text as the
 * model's action and returns the model under the same key with the TTS result code. Blank input
 * shows a toast instead and keeps the screen open.
 */
package com.evrino.robot.timetask;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.timetask.modul.ThenActionModel;
import com.evrino.robot.timetask.util.TimeTaskConstent;

public class TTSActivity extends BaseActivity implements View.OnClickListener {

	private ImageView left_img;
	private TextView center_title;
	private TextView back_title;
	private LinearLayout layout_left;
	private ImageView right_img;
	private EditText et_tts;
	private TextView tv_limit_count;
	private RelativeLayout layout_sound;
	private RelativeLayout layout_look;
	private TextView tv_choose_sound;
	private TextView tv_choose_look;
	/**
	 * Maximum text length, which also sets the counter's starting value; for example, a
	 * 20-character prefill shows 130.
	 */
	private int num = 150;
	private Intent parentIntent;
	ThenActionModel thenActionModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetask_tts);
		parentIntent = getIntent();
		thenActionModel = (ThenActionModel) parentIntent.getExtras()
				.getSerializable("thenActionModel");
		initTitle();
		initView();
		initData();
		initEvent();
	}

	private void initData() {
		if (thenActionModel.getAction() != null) {
			et_tts.setText(thenActionModel.getAction());
		}
		// Puts the cursor after any prefilled text, so typing continues from the end.
		et_tts.setSelection(et_tts.getText().length());
		tv_limit_count.setText((num - et_tts.getText().length()) + "");
	}

	private void initView() {
		et_tts = (EditText) findViewById(R.id.et_tts);
		tv_limit_count = (TextView) findViewById(R.id.tv_limit_count);
		et_tts.requestFocus();
		layout_sound = (RelativeLayout) findViewById(R.id.layout_sound);
		layout_look = (RelativeLayout) findViewById(R.id.layout_look);
		tv_choose_sound = (TextView) findViewById(R.id.tv_choose_sound);
		tv_choose_look = (TextView) findViewById(R.id.tv_choose_look);
	}

	private void initEvent() {
		layout_left.setOnClickListener(this);
		right_img.setOnClickListener(this);
		layout_sound.setOnClickListener(this);
		layout_look.setOnClickListener(this);
		et_tts.addTextChangedListener(new TextWatcher() {
			// Holds the latest text from onTextChanged so that afterTextChanged can check its
			// length against num.
			private CharSequence wordNum;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				wordNum = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing a 151st character briefly makes the count -1; the setText call below runs
				// this watcher again, and the label then shows 0.
				int number = num - s.length();
				tv_limit_count.setText("" + number);
				selectionStart = et_tts.getSelectionStart();
				selectionEnd = et_tts.getSelectionEnd();
				// Remove the character just typed once the length limit is exceeded
				if (wordNum.length() > num) {
					// With the cursor at 151 after typing at the end, this becomes delete(150,
					// 151), which leaves exactly 150 characters.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					et_tts.setText(s);
					et_tts.setSelection(tempSelection);
				}
			}
		});
	}

	private void initTitle() {
		left_img = (ImageView) findViewById(R.id.left_img);
		center_title = (TextView) findViewById(R.id.center_title);
		back_title = (TextView) findViewById(R.id.back_title);
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.ic_img_success);
		back_title.setText(getResources()
				.getString(R.string.timtast_output_task));
		back_title.setVisibility(View.VISIBLE);
		left_img.setVisibility(View.VISIBLE);
		center_title.setText(getResources().getString(R.string.play_tts));
		right_img.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			// 返回上一界面
			finish();
			break;
		case R.id.right_img:
			// Trims before both the check and the store, so input made only of spaces counts as
			// empty and is never saved.
			if (et_tts.getText().toString().trim().length() >= 1) {
				thenActionModel.setAction(et_tts.getText().toString()
						.trim());
				// Overwrites "thenActionModel" in the caller's extras, so SceneThenActivity reads
				// the edited model under the same key it sent.
				Bundle bundle = parentIntent.getExtras();
				bundle.putSerializable("thenActionModel", thenActionModel);
				parentIntent.putExtras(bundle);
				setResult(TimeTaskConstent.TTS_ACTIVITY_RESULTCODE, parentIntent);
				finish();
			} else {
				Toast.makeText(TTSActivity.this, getResources().getString(R.string.play_tts_text), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
}
