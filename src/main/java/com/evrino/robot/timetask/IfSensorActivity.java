/*
 * Edits a sensor task's repeat days and its start and end times, starting from values passed in
 * the launching intent's extras. onCreate must call initView before initDate and initTimeSelector,
 * which write into those text views. It must also call initTitle before initEvent, which attaches
 * listeners to the title icons. Repeat days are kept in three forms that change together: boos for
 * the dialog, mNewDaysOfWeek for the label, and repeatDate as a semicolon string. The send icon
 * copies the edited values into the launching intent's extras and returns that intent as the
 * result.
 */
package com.evrino.robot.timetask;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.timetask.util.DaysOfWeek;
import com.evrino.robot.timetask.util.TimeTaskConstent;
import com.evrino.robot.timetask.view.CustomMultiChoiceDialog;
import com.evrino.robot.timetask.view.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

/* 
 * timetask 增加定时任务
 */
public class IfSensorActivity extends BaseActivity implements android.view.View.OnClickListener
{
	private TextView		center_title;
	private ImageView		left_img;
	private ImageView		right_img;

	private DaysOfWeek		mNewDaysOfWeek	= new DaysOfWeek(0);
	private Intent			parentIntent;

	private String			repeatDate;
	TextView				txt_repeat;
	RelativeLayout			layout_repeat_setting;
	RelativeLayout			layout_start_time;
	RelativeLayout			layout_end_time;
	TextView				txt_start_time;
	TextView				txt_end_time;
	private boolean[]		boos;
	private String[]		repeatDayTitle;
	private TimePicker		timeSelector;
	String					currStarTime;
	String					currEndTime;
	String					endTime			= "2034-01-01 12:12";

	String actionModelID;

	///////////////////
	// 多选对话框Builder
	///////////////////
	private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetask_if_sensor_add);
		parentIntent = getIntent();
		// The launching intent must carry extras; any key that is absent reads as null.
		Bundle bundle = parentIntent.getExtras();
		repeatDate = bundle.getString("repeatDate");
		currStarTime = bundle.getString("currStarTime");
		currEndTime = bundle.getString("currEndTime");
		actionModelID = bundle.getString("actionModelId");

		initView();
		initTitle();
		initDate();
		initTimeSelector();
		initEvent();
	}

	///////////////////
	// 初始化Event
	///////////////////
	private void initEvent()
	{

		layout_repeat_setting.setOnClickListener(this);
		layout_start_time.setOnClickListener(this);
		layout_end_time.setOnClickListener(this);
		left_img.setOnClickListener(this);
		right_img.setOnClickListener(this);
	}

	///////////////////
	// 初始化视图
	///////////////////
	private void initView()
	{
		txt_repeat = (TextView) findViewById(R.id.txt_repeat);
		layout_repeat_setting = (RelativeLayout) findViewById(R.id.layout_repeat_setting);
		layout_start_time = (RelativeLayout) findViewById(R.id.layout_start_time);
		layout_end_time = (RelativeLayout) findViewById(R.id.layout_end_time);
		txt_start_time = (TextView) findViewById(R.id.txt_start_time);
		txt_end_time = (TextView) findViewById(R.id.txt_end_time);
	}

	private void initDate()
	{
		repeatDayTitle = getResources().getStringArray(
				R.array.repeatDay);
		if (repeatDate != null)
		{
			String[] strs = repeatDate.split(";");
			// Only the first seven fields are read, and "1" marks a day. "1;0;0;0;0;0;1;" sets
			// days 0 and 6, because split drops the trailing empty field.
			for (int i = 0; i < 7; i++)
			{
				if (strs[i].equals("1"))
				{
					mNewDaysOfWeek.set(i, true);
				}
			}
			boos = mNewDaysOfWeek.getBooleanArray();
		}
		else
		{
			// With no saved string every day starts unchecked, and repeatDate stays null until the
			// dialog is confirmed.
			boos = new boolean[7];
		}

		chageViewfromdate();
	}

	/**
	 * 根据date改变页面视图
	 */
	private void chageViewfromdate()
	{
		txt_repeat.setText(mNewDaysOfWeek.toString(this, true));
	}

	private void initTitle()
	{
		left_img = (ImageView) findViewById(R.id.left_img);
		center_title = (TextView) findViewById(R.id.center_title);
		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_send));
		left_img.setVisibility(View.VISIBLE);
		center_title.setText(getResources().getString(R.string.timtast_edit));
		right_img.setVisibility(View.VISIBLE);
	}

	///////////////////
	// 重复多选对话框
	///////////////////
	private void showRepeatDialog()
	{
		// A fresh builder is made for each dialog and kept in the field, because the confirm
		// listener reads the checked items back from it.
		multiChoiceDialogBuilder = new CustomMultiChoiceDialog.Builder(
				IfSensorActivity.this);
		CustomMultiChoiceDialog repeatDialog = multiChoiceDialogBuilder
				.setTitle("选择")
				.setMultiChoiceItems(repeatDayTitle, boos, null, true)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						
						// Cancel skips this block, so only confirming updates boos, the day set,
						// the label and repeatDate together.
						boos = multiChoiceDialogBuilder.getCheckedItems();
						for (int i = 0; i < boos.length; i++)
						{
							mNewDaysOfWeek.set(i,boos[i]);
						}
						txt_repeat.setText(mNewDaysOfWeek.toString(IfSensorActivity.this, true));
						repeatDate = getRepeatDate2String(boos);
					}
				}).setNegativeButton("取消", null).create();

		repeatDialog.show();
	}

	protected String getRepeatDate2String(boolean[] mDate)
	{
		String repeatDate1 = "";
		// Every day adds its flag plus a semicolon, so true followed by six falses gives
		// "1;0;0;0;0;0;0;". The trailing separator is tolerated by initDate's split.
		for (int i = 0; i < mDate.length; i++)
		{
			if (mDate[i])
			{
				repeatDate1 += "1" + ";";
			}
			else
			{
				repeatDate1 += "0" + ";";
			}
		}
		return repeatDate1;
	}

	/**
	 * 未传入时间时，以当前系统时间作为默认开始和结束时间
	 */
	private void initTimeSelector()
	{
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// The end time is filled only here, so a passed start with no end leaves currEndTime null.
		// Otherwise a start of 23:59 gives an end of 00:00, one minute later.
		if (currStarTime == null)
		{
			currStarTime = sdf.format(date);
			currEndTime = sdf.format(new Date(date.getTime() + 1l * 60 * 1000));
		}
		txt_start_time.setText(currStarTime);
		txt_end_time.setText(currEndTime);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		// The ids are distinct, so at most one of these separate if blocks runs per click.
		if (id == R.id.layout_repeat_setting)
		{
			showRepeatDialog();
		}

		if (id == R.id.layout_start_time)
		{
			// Each picker opens at the current value, and its callback stores the chosen text,
			// updates the label and echoes it in a toast.
			timeSelector = new TimePicker(this, new TimePicker.ResultHandler()
			{
				@Override
				public void handle(String time)
				{
					currStarTime = time;
					txt_start_time.setText(currStarTime);
					Toast.makeText(getApplicationContext(), currStarTime,
							Toast.LENGTH_SHORT).show();
				}
			}, currStarTime);
			timeSelector.show();
		}
		if (id == R.id.layout_end_time)
		{
			timeSelector = new TimePicker(this, new TimePicker.ResultHandler()
			{
				@Override
				public void handle(String time)
				{
					currEndTime = time;
					txt_end_time.setText(currEndTime);
					Toast.makeText(getApplicationContext(), currEndTime,
							Toast.LENGTH_SHORT).show();
				}
			}, currEndTime);
			timeSelector.show();
		}

		if (id == R.id.left_img)
		{

			finish();
		}
		if (id == R.id.right_img)
		{
			// Edited values are written into the extras and merged back with putExtras, so
			// untouched extras travel back with the result.
			Bundle bundle2 = parentIntent.getExtras();
			bundle2.putString("currStarTime", currStarTime);
			bundle2.putString("currEndTime", currEndTime);
			bundle2.putString("repeatDate", repeatDate);
			bundle2.putString("actionModelID", actionModelID);

			parentIntent.putExtras(bundle2);
			setResult(TimeTaskConstent.IFSENSORACTIVITY_RESULTCODE, parentIntent);
			finish();
		}

	}
}
