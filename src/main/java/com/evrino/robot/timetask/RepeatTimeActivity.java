/*
 * Lets the user pick which weekdays a timed task repeats on by editing a boolean array that the
 * calling screen passes under "repeatBoos". onCreate reads the array, then runs initTitle,
 * initView, initData and initEvent in that order, because initData and initEvent use the views
 * that initView looks up. Each weekday row flips its check box and the matching array slot
 * together, which keeps the array in step with the boxes. Tapping the confirm image writes the
 * array back into the launching intent and returns it with the repeat-time result code, while the
 * back area closes the screen without setting a result.
 */
package com.evrino.robot.timetask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.timetask.util.TimeTaskConstent;

public class RepeatTimeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView left_img;
	private TextView center_title;
	private TextView back_title;
	private LinearLayout layout_left;
	private ImageView right_img;
	RelativeLayout RLayout_Monday;
	RelativeLayout RLayout_Tuesday;
	RelativeLayout RLayout_Wednesday;
	RelativeLayout RLayout_Thursday;
	RelativeLayout RLayout_Friday;
	RelativeLayout RLayout_Saturday;
	RelativeLayout RLayout_Sunday;

	CheckBox CB_Monday;
	CheckBox CB_Tuesday;
	CheckBox CB_Wednesday;
	CheckBox CB_Thursday;
	CheckBox CB_Friday;
	CheckBox CB_Saturday;
	CheckBox CB_Sunday;
	/**
	 * The intent that started this screen; its extras bundle is reused as the result, so the
	 * caller gets back whatever else it sent along with the edited array.
	 */
	private Intent parentIntent;
	// Index 0 is Sunday, 1..6 are Monday..Saturday
	private boolean boos[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetask_repeattime);
		parentIntent = getIntent();
		// Assumes the caller supplied extras and an array of at least seven entries; a missing
		// array throws in the loop below, and a shorter one throws in initData.
		boos = parentIntent.getExtras().getBooleanArray("repeatBoos");
		// Prints each incoming flag to standard output only; nothing here changes state.
		for (int i = 0; i < boos.length; i++) {
			System.out.println("---------" + boos[i]);
		}
		initTitle();
		initView();
		initData();
		initEvent();
	}

	private void initTitle() {
		left_img = (ImageView) findViewById(R.id.left_img);
		center_title = (TextView) findViewById(R.id.center_title);
		back_title = (TextView) findViewById(R.id.back_title);
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.ic_img_success);
		back_title
				.setText(getResources().getString(R.string.start_time));
		back_title.setVisibility(View.VISIBLE);
		left_img.setVisibility(View.VISIBLE);
		center_title.setText(getResources()
				.getString(R.string.repeat_time));
		right_img.setVisibility(View.VISIBLE);
	}

	private void initData() {
		// Slots map to boxes with Sunday first, so an incoming
		// {false,true,true,true,true,true,false} checks Monday through Friday and leaves both
		// weekend days clear.
		CB_Sunday.setChecked(boos[0]);
		CB_Monday.setChecked(boos[1]);
		CB_Tuesday.setChecked(boos[2]);
		CB_Wednesday.setChecked(boos[3]);
		CB_Thursday.setChecked(boos[4]);
		CB_Friday.setChecked(boos[5]);
		CB_Saturday.setChecked(boos[6]);
	}

	/**
	 * The whole row container receives the click, not the check box itself, so tapping anywhere on
	 * a day's row toggles that day.
	 */
	private void initEvent() {
		layout_left.setOnClickListener(this);
		right_img.setOnClickListener(this);
		RLayout_Monday.setOnClickListener(this);
		RLayout_Tuesday.setOnClickListener(this);
		RLayout_Wednesday.setOnClickListener(this);
		RLayout_Thursday.setOnClickListener(this);
		RLayout_Friday.setOnClickListener(this);
		RLayout_Saturday.setOnClickListener(this);
		RLayout_Sunday.setOnClickListener(this);
	}

	private void initView() {
		RLayout_Monday = (RelativeLayout) findViewById(R.id.RLayout_Monday);
		RLayout_Tuesday = (RelativeLayout) findViewById(R.id.RLayout_Tuesday);
		RLayout_Wednesday = (RelativeLayout) findViewById(R.id.RLayout_Wednesday);
		RLayout_Thursday = (RelativeLayout) findViewById(R.id.RLayout_Thursday);
		RLayout_Friday = (RelativeLayout) findViewById(R.id.RLayout_Friday);
		RLayout_Saturday = (RelativeLayout) findViewById(R.id.RLayout_Saturday);
		RLayout_Sunday = (RelativeLayout) findViewById(R.id.RLayout_Sunday);
		CB_Monday = (CheckBox) findViewById(R.id.CB_Monday);
		CB_Tuesday = (CheckBox) findViewById(R.id.CB_Tuesday);
		CB_Wednesday = (CheckBox) findViewById(R.id.CB_Wednesday);
		CB_Thursday = (CheckBox) findViewById(R.id.CB_Thursday);
		CB_Friday = (CheckBox) findViewById(R.id.CB_Friday);
		CB_Saturday = (CheckBox) findViewById(R.id.CB_Saturday);
		CB_Sunday = (CheckBox) findViewById(R.id.CB_Sunday);
	}

	@Override
	public void onClick(View v) {
		// Each weekday case reads the box's current state, flips it, and writes the same value
		// into the array; for example, tapping Wednesday while it is unchecked checks CB_Wednesday
		// and sets boos[3] to true.
		switch (v.getId()) {
		case R.id.layout_left:
			// 返回上一界面
			finish();
			break;
		case R.id.RLayout_Monday:
			if (CB_Monday.isChecked()) {
				CB_Monday.setChecked(false);
				boos[1] = false;
			} else {
				CB_Monday.setChecked(true);
				boos[1] = true;
			}
			break;
		case R.id.RLayout_Tuesday:
			if (CB_Tuesday.isChecked()) {
				CB_Tuesday.setChecked(false);
				boos[2] = false;
			} else {
				CB_Tuesday.setChecked(true);
				boos[2] = true;
			}
			break;
		case R.id.RLayout_Wednesday:
			if (CB_Wednesday.isChecked()) {
				CB_Wednesday.setChecked(false);
				boos[3] = false;
			} else {
				CB_Wednesday.setChecked(true);
				boos[3] = true;
			}
			break;
		case R.id.RLayout_Thursday:
			if (CB_Thursday.isChecked()) {
				CB_Thursday.setChecked(false);
				boos[4] = false;
			} else {
				CB_Thursday.setChecked(true);
				boos[4] = true;
			}
			break;
		case R.id.RLayout_Friday:
			if (CB_Friday.isChecked()) {
				CB_Friday.setChecked(false);
				boos[5] = false;
			} else {
				CB_Friday.setChecked(true);
				boos[5] = true;
			}
			break;
		case R.id.RLayout_Saturday:
			if (CB_Saturday.isChecked()) {
				CB_Saturday.setChecked(false);
				boos[6] = false;
			} else {
				CB_Saturday.setChecked(true);
				boos[6] = true;
			}
			break;
		// Sunday is handled last here but lives in slot 0 of the array.
		case R.id.RLayout_Sunday:
			if (CB_Sunday.isChecked()) {
				CB_Sunday.setChecked(false);
				boos[0] = false;
			} else {
				CB_Sunday.setChecked(true);
				boos[0] = true;
			}
			break;
		// 实现打钩功能
		case R.id.right_img:
			// Puts the edited array into the caller's own extras under the same "repeatBoos" key,
			// so the caller reads it back exactly as it sent it.
			Bundle bundle = parentIntent.getExtras();
			bundle.putBooleanArray("repeatBoos", boos);
			for (int i = 0; i < boos.length; i++) {
				System.out.println(boos[i] + "-----");
			}
			parentIntent.putExtras(bundle);
			// The caller must match this result code in its onActivityResult to pick up the edited
			// array.
			setResult(TimeTaskConstent.REPEATTIME_ACTIVITY_RESULTCODE, parentIntent);
			finish();
			break;
		default:
			break;
		}
	}
}
