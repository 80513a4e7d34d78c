/*
 * Lets the user choose the action a scene performs from three rows: story, text-to-speech and
 * music. Only the first entry of the incoming "thenModel" list is read or replaced, and if it is a
 * TTS action its saved text is shown under the TTS row. Choosing TTS tags the first model, or a
 * new one when the list is empty, and opens TTSActivity with it. When that screen returns its
 * result code, the edited model replaces index 0, and the whole list goes back to the caller under
 * "thenModel" with the scene-then result code. The story and music rows set the model's id and
 * name without opening another screen.
 */
package com.evrino.robot.timetask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.timetask.modul.ThenActionModel;
import com.evrino.robot.timetask.util.TimeTaskConstent;

import java.io.Serializable;
import java.util.List;

public class SceneThenActivity extends BaseActivity implements View.OnClickListener {

	private ImageView left_img;
	private TextView center_title;
	private TextView back_title;
	private LinearLayout layout_left;
	private ImageView right_img;
	private LinearLayout layout_scene_then_play_story;
	private LinearLayout layout_scene_then_play_tts;
	private LinearLayout layout_scene_then_play_music;
	private TextView tv_scene_then_play_story;
	private TextView tv_scene_then_play_tts;
	private TextView tv_scene_then_play_music;
	private Intent parentIntent;
	private List<ThenActionModel> thenModels;
	ThenActionModel thenActionModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetask_scene_then_main);
		parentIntent = getIntent();
		thenModels = (List<ThenActionModel>) parentIntent.getExtras()
				.getSerializable("thenModel");
		initTitle();
		initView();
		initEvent();
		initData();
	}

	private void initData() {
		// A null or empty list leaves the TTS label untouched.
		if (thenModels != null && thenModels.size() != 0) {
			thenActionModel = thenModels.get(0);
			if (thenActionModel.getId().equals(
					TimeTaskConstent.IFTTT_OUTPUT_TTS)) {
				// The label is filled and made visible only when the first model is a TTS action
				// whose text is not null.
				if (thenActionModel.getAction() != null) {
					tv_scene_then_play_tts
							.setText(thenActionModel.getAction());
					System.out.println(thenActionModel.getAction());
					tv_scene_then_play_tts.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void initEvent() {
		layout_scene_then_play_story.setOnClickListener(this);
		layout_scene_then_play_tts.setOnClickListener(this);
		layout_scene_then_play_music.setOnClickListener(this);
		layout_left.setOnClickListener(this);
	}

	private void initView() {
		layout_scene_then_play_story = (LinearLayout) findViewById(R.id.layout_scene_then_play_story);
		layout_scene_then_play_tts = (LinearLayout) findViewById(R.id.layout_scene_then_play_tts);
		layout_scene_then_play_music = (LinearLayout) findViewById(R.id.layout_scene_then_play_music);
		tv_scene_then_play_story = (TextView) findViewById(R.id.tv_scene_then_play_story);
		tv_scene_then_play_tts = (TextView) findViewById(R.id.tv_scene_then_play_tts);
		tv_scene_then_play_music = (TextView) findViewById(R.id.tv_scene_then_play_music);
	}

	private void initTitle() {
		left_img = (ImageView) findViewById(R.id.left_img);
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		center_title = (TextView) findViewById(R.id.center_title);
		back_title = (TextView) findViewById(R.id.back_title);
		right_img = (ImageView) findViewById(R.id.right_img);
		back_title.setVisibility(View.VISIBLE);
		right_img.setImageResource(R.drawable.ic_img_success_white);
		left_img.setVisibility(View.VISIBLE);
		back_title.setText(getResources().getString(R.string.timtast_edit));
		center_title.setText(getResources().getString(
				R.string.timtast_output_task));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			// 返回上一界面
			finish();
			break;
		case R.id.layout_scene_then_play_story:
			choise_then_item(R.id.layout_scene_then_play_story);
			break;
		case R.id.layout_scene_then_play_tts:
			choise_then_item(R.id.layout_scene_then_play_tts);
			break;
		case R.id.layout_scene_then_play_music:
			choise_then_item(R.id.layout_scene_then_play_music);
			break;
		default:
			break;
		}
	}

	private void choise_then_item(int id) {
		// When the list has entries, thenActionModel is the same object as thenModels.get(0), so
		// the setId and setName calls below change that list entry immediately. A new model
		// created for an empty list joins the list only after TTSActivity returns.
		if (thenModels.size() > 0) {
			thenActionModel = thenModels.get(0);
		} else {
			thenActionModel = new ThenActionModel();
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (id == R.id.layout_scene_then_play_story) {
			thenActionModel.setId("10");
			thenActionModel.setName(getResources().getString(
					R.string.play_story));
		} else if (id == R.id.layout_scene_then_play_tts) {
			thenActionModel.setId(TimeTaskConstent.IFTTT_OUTPUT_TTS);
			thenActionModel
					.setName(getResources().getString(R.string.play_tts));
			// The model goes to TTSActivity in the extras and comes back under the same
			// "thenActionModel" key in onActivityResult.
			intent.setClass(SceneThenActivity.this, TTSActivity.class);
			bundle.putSerializable("thenActionModel", thenActionModel);
			intent.putExtras(bundle);
			startActivityForResult(intent, TimeTaskConstent.TTS_ACTIVITY_REQUESTCODE);
		} else if (id == R.id.layout_scene_then_play_music) {
			thenActionModel.setId("12");
			thenActionModel.setName(getResources().getString(R.string.play_music));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the TTS result code is handled; any other code leaves the list and the screen as
		// they are.
		switch (resultCode) {
		case TimeTaskConstent.TTS_ACTIVITY_RESULTCODE:
			thenActionModel = (ThenActionModel) data.getExtras()
					.getSerializable("thenActionModel");
			// Replaces rather than inserts: the old first entry is removed and the returned model
			// takes index 0, so the list keeps its size, or grows from zero to one.
			if (thenModels.size() != 0) {
				thenModels.remove(0);
			}
			thenModels.add(0, thenActionModel);
			Bundle tts_bundle = parentIntent.getExtras();
			// putSerializable needs a Serializable, hence the cast; it succeeds only when the
			// list's implementation is serializable, as ArrayList is. The caller's extras bundle
			// is reused, so its other entries are returned as well.
			tts_bundle.putSerializable("thenModel",
					(Serializable) thenModels);
			parentIntent.putExtras(tts_bundle);
			setResult(TimeTaskConstent.SCENE_THEN_ACTIVITY_RESULTCODE, parentIntent);
			finish();
			break;

		default:
			break;
		}
	}
}
