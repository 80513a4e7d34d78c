/*
 * Lists the trigger conditions of a scene and sends the user to an editor for the tapped one: a
 * model with id "01" opens IfTimeActivity, and any other id opens IfSensorActivity. The list of
 * IfActionModel objects arrives under "ifModel" and is displayed through SceneIfAdapter. When an
 * editor returns, onActivityResult copies its start time, end time and repeat date into one model,
 * places that single model in the launching intent's extras as "ifActionModel", and finishes with
 * the scene-if result code. The fields limitStarTime, limitEndTime and repeatDate carry values
 * between the click handler and the result handler.
 */
package com.evrino.robot.timetask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.timetask.adapter.SceneIfAdapter;
import com.evrino.robot.timetask.modul.IfActionModel;
import com.evrino.robot.timetask.util.TimeTaskConstent;

import java.util.List;

public class SceneIfActivity extends BaseActivity implements View.OnClickListener {

	private ImageView left_img;
	private TextView center_title;
	private TextView back_title;
	private LinearLayout layout_left;
	private ImageView right_img;
	ListView list_model_choise;
	/**
	 * Condition models from the caller, indexed by list position both when launching an editor and
	 * when applying its result.
	 */
	private List<IfActionModel> ifModel;
	private SceneIfAdapter sceneIfAdapter;
	String limitStarTime;
	String limitEndTime;
	String repeatDate;
	private Intent parentIntent;
	IfActionModel ifActionModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetask_scene_if_main);
		parentIntent = getIntent();
		ifModel = (List<IfActionModel>) parentIntent.getExtras()
				.getSerializable("ifModel");
		initTitle();
		initView();
		initEvent();
	}

	private void initEvent() {
		list_model_choise.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The branch is chosen from the adapter's item at this position, while the extras
				// below are read from ifModel at the same index.
				IfActionModel actionModel = sceneIfAdapter.getIfModel().get(
						position);
				if (actionModel.getId().equals("01")) {
					Intent intent = new Intent();
					intent.setClass(SceneIfActivity.this, IfTimeActivity.class);
					Bundle bundle = new Bundle();
					// The time editor receives only the start time and the repeat date; no end
					// time is sent in this branch.
					limitStarTime = ifModel.get(position).getName();
					repeatDate = ifModel.get(position).getRepeatDate();
					bundle.putString("currStarTime", limitStarTime);
					bundle.putString("repeatDate", repeatDate);
					intent.putExtras(bundle);
					startActivityForResult(intent, TimeTaskConstent.IFTIMEACTIVITY_REQUESTCODE);
				} else {
					Intent intent = new Intent();
					intent.setClass(SceneIfActivity.this,
							IfSensorActivity.class);
					Bundle bundle = new Bundle();
					limitStarTime = ifModel.get(position).getName();
					limitEndTime = ifModel.get(position).getLimitEndTime();
					repeatDate = ifModel.get(position).getRepeatDate();
					// Unlike the time branch, the sensor branch also sends the end time and the
					// model's id.
					String actionModelId = ifModel.get(position).getId();
					bundle.putString("actionModelId", actionModelId);
					bundle.putString("currStarTime", limitStarTime);
					bundle.putString("currEndTime", limitEndTime);
					bundle.putString("repeatDate", repeatDate);
					intent.putExtras(bundle);
					startActivityForResult(intent, TimeTaskConstent.IFSENSORACTIVITY_REQUESTCODE);
				}
			}
		});
		layout_left.setOnClickListener(this);
	}

	private void initView() {
		list_model_choise = (ListView) findViewById(R.id.list_model_choise);
		sceneIfAdapter = new SceneIfAdapter(this);
		list_model_choise.setAdapter(sceneIfAdapter);
		sceneIfAdapter.setDataAndUpdateUI(ifModel);
	}

	private void initTitle() {
		left_img = (ImageView) findViewById(R.id.left_img);
		center_title = (TextView) findViewById(R.id.center_title);
		back_title = (TextView) findViewById(R.id.back_title);
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		right_img = (ImageView) findViewById(R.id.right_img);
		back_title.setText(getResources().getString(R.string.timtast_edit));
		back_title.setVisibility(View.VISIBLE);
		left_img.setVisibility(View.VISIBLE);
		right_img.setImageResource(R.drawable.ic_img_success_white);
		center_title.setText(getResources().getString(
				R.string.timtast_input_start));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode rather than requestCode; any code other than the two editor codes
		// leaves the models unchanged and keeps this screen open.
		switch (resultCode) {
		case TimeTaskConstent.IFTIMEACTIVITY_RESULTCODE:
			Bundle mTimeBundle = data.getExtras();
			limitStarTime = mTimeBundle.getString("currStarTime");
			repeatDate = mTimeBundle.getString("repeatDate");
			// A null start time keeps the existing name, but the repeat date is written even when
			// it is null.
			if (limitStarTime != null) {
				// A time result is always applied to the first model in the list, whichever row
				// was tapped.
				ifModel.get(0).setName(limitStarTime);
			}
			ifModel.get(0).setRepeatDate(repeatDate);
			// Reuses the caller's extras, so the result carries them along with the edited model.
			mTimeBundle = parentIntent.getExtras();
			ifActionModel = ifModel.get(0);
			mTimeBundle.putSerializable("ifActionModel", ifActionModel);
			parentIntent.putExtras(mTimeBundle);
			setResult(TimeTaskConstent.SCENE_IF_ACTIVITY_RESULTCODE, parentIntent);
			finish();
			break;
		case TimeTaskConstent.IFSENSORACTIVITY_RESULTCODE:
			Bundle mSensorBundle = data.getExtras();
			limitStarTime = mSensorBundle.getString("currStarTime");
			limitEndTime = mSensorBundle.getString("currEndTime");
			repeatDate = mSensorBundle.getString("repeatDate");
			String actionModelID = mSensorBundle.getString("actionModelID");
			// Finds the model to update by the id the editor returned; see findClickActionByID for
			// what happens when no id matches.
			ifActionModel = ifModel.get(findClickActionByID(actionModelID));
			if (limitStarTime != null) {
				ifActionModel.setName(limitStarTime);
			}
			if (limitEndTime != null) {
				ifActionModel.setLimitEndTime(limitEndTime);
			}
			ifActionModel.setRepeatDate(repeatDate);
			mSensorBundle = parentIntent.getExtras();
			mSensorBundle.putSerializable("ifActionModel", ifActionModel);
			parentIntent.putExtras(mSensorBundle);
			setResult(TimeTaskConstent.SCENE_IF_ACTIVITY_RESULTCODE, parentIntent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Linear search for the first model whose id equals actionModelID. It returns 0 when nothing
	 * matches, so an unknown id updates the first model. A null actionModelID throws on the equals
	 * call.
	 */
	public int findClickActionByID(String actionModelID) {
		for (int i = 0; i < ifModel.size(); i++) {
			if (actionModelID.equals(ifModel.get(i).getId())) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			// 返回上一界面
			finish();
			break;
		default:
			break;
		}
	}

}
