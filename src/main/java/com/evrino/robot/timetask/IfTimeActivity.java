/*
 * Edits a timed task's repeat days and start date-time, seeded from the launching intent's extras.
 * Repeat days are chosen in RepeatTimeActivity, started for a result with the current boos.
 * onActivityResult copies the returned array into boos, mNewDaysOfWeek, the label and the comma
 * string repeatDate. The start time comes from a TimeSelector bounded below by the current time.
 * Confirming returns the launching intent with the start time and repeat string added.
 */
package com.evrino.robot.timetask;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.timetask.util.DaysOfWeek;
import com.evrino.robot.timetask.util.TimeTaskConstent;
import com.evrino.robot.timetask.view.CustomMultiChoiceDialog;
import com.evrino.robot.timetask.view.TimeSelector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/* 
 * timetask 增加定时任务
 */
public class IfTimeActivity extends BaseActivity implements android.view.View.OnClickListener
{
	private TextView		center_title;
	private ImageView		left_img;
	private ImageView		right_img;
	private TextView		back_title;
	private LinearLayout	layout_left;

	private DaysOfWeek		mNewDaysOfWeek	= new DaysOfWeek(0);
	private Intent			parentIntent;

	private String			repeatDate;
	TextView				txt_repeat;
	RelativeLayout			layout_repeat_setting;
	RelativeLayout			layout_start_time;
	TextView				txt_start_time;
	private boolean[]		boos;
	private String[]		repeatDayTitle;
	private TimeSelector	timeSelector;
	String					currStarTime;
	String					currEndTime;
	/**
	 * Upper bound handed to the TimeSelector together with limitStartTime.
	 */
	String					endTime			= "2034-01-01 12:12";
	/**
	 * The time when the screen opened, used as the selector's lower bound.
	 */
	String					limitStartTime;

	///////////////////
	// 多选对话框Builder
	///////////////////
	private CustomMultiChoiceDialog.Builder	multiChoiceDialogBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetask_if_time_add);
		parentIntent = getIntent();
		Bundle bundle = parentIntent.getExtras();
		repeatDate = bundle.getString("repeatDate");
		currStarTime = bundle.getString("currStarTime");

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
		layout_left.setOnClickListener(this);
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
		txt_start_time = (TextView) findViewById(R.id.txt_start_time);
	}

	private void initDate()
	{
		repeatDayTitle = getResources().getStringArray(
				R.array.repeatDay);
		if (repeatDate != null)
		{
			// The string is comma separated with no trailing separator. "0,1,1,1,1,1,0" sets days
			// 1 to 5, and only the first seven fields are read.
			String[] strs = repeatDate.split(",");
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
			boos = new boolean[7];
			// Seeding the string here means confirming without touching the days returns
			// "0,0,0,0,0,0,0" rather than null.
			repeatDate = getRepeatDate2String(boos);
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
		back_title = (TextView) findViewById(R.id.back_title);
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.ic_img_success);
		back_title.setText(getResources().getString(R.string.timtast_input_start));

		back_title.setVisibility(View.VISIBLE);
		left_img.setVisibility(View.VISIBLE);
		center_title.setText(getResources().getString(
				R.string.start_time));
		right_img.setVisibility(View.VISIBLE);
	}

	///////////////////
	// 重复多选对话框
	///////////////////
	private void showRepeatDialog()
	{
		multiChoiceDialogBuilder = new CustomMultiChoiceDialog.Builder(
				IfTimeActivity.this);
		CustomMultiChoiceDialog repeatDialog = multiChoiceDialogBuilder
				.setTitle("选择")
				.setMultiChoiceItems(repeatDayTitle, boos, null, true)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						
						boos = multiChoiceDialogBuilder.getCheckedItems();
						for (int i = 0; i < boos.length; i++)
						{
							mNewDaysOfWeek.set(i,boos[i]);
						}
						txt_repeat.setText(mNewDaysOfWeek.toString(IfTimeActivity.this, true));
						repeatDate = getRepeatDate2String(boos);
					}
				}).setNegativeButton("取消", null).create();

		repeatDialog.show();
	}

	protected String getRepeatDate2String(boolean[] mDate)
	{
		String repeatDate1 = "";
		for (int i = 0; i < mDate.length; i++)
		{
			if (mDate[i])
			{
				repeatDate1 += "1" + ",";
			}
			else
			{
				repeatDate1 += "0" + ",";
			}
		}
		// Drops the final comma, so true, five falses, true gives "1,0,0,0,0,0,1"; an empty array
		// leaves the empty string.
		if (repeatDate1.length() > 0)
		{
			repeatDate1 = repeatDate1.substring(0, repeatDate1.length() - 1);
		}
		return repeatDate1;
	}

	/**
	 * 获取时间控件 获取当前系统时间 设置时间选择年日期限制当前系统日期
	 */
	private void initTimeSelector()
	{
		Date date = new Date();
		// The bound and the default start share this pattern, so the selector receives strings in
		// one format.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		limitStartTime = sdf.format(new Date(date.getTime()));
		if (currStarTime == null)
		{
			// With no passed start, the default is five minutes ahead, so at 10:58 it shows 11:03;
			// the offset is computed in int milliseconds.
			currStarTime = sdf.format(new Date(date.getTime() + 5 * 60 * 1000));
		}
		txt_start_time.setText(currStarTime);

	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		if (id == R.id.layout_repeat_setting)
		{
			Intent intent = new Intent();
			intent.setClass(IfTimeActivity.this,	
					RepeatTimeActivity.class);
			Bundle bundle = new Bundle();
			// The current days are passed under repeatBoos, the same key the result is read from.
			bundle.putBooleanArray("repeatBoos", boos);
			intent.putExtras(bundle);
			startActivityForResult(intent, TimeTaskConstent.REPEATTIME_ACTIVITY_REQUESTCODE);
		}

		if (id == R.id.layout_start_time)
		{
			timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler()
			{
				@Override
				public void handle(String time)
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					try
					{
						// The parse result is discarded and a failure is only printed, so the
						// chosen text is stored even if it does not match the pattern.
						sdf.parse(time);

					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
					currStarTime = time;
					txt_start_time.setText(currStarTime);
					Toast.makeText(getApplicationContext(), time,
							Toast.LENGTH_LONG).show();
				}
			}, limitStartTime, endTime, currStarTime);
			timeSelector.show();
		}


		if (id == R.id.layout_left)
		{

			finish();
		}
		if (id == R.id.right_img)
		{
			// Only the start time and repeat string are written; other launching extras are
			// returned unchanged.
			Bundle bundle2 = parentIntent.getExtras();
			bundle2.putString("currStarTime", currStarTime);
			bundle2.putString("repeatDate", repeatDate);

			parentIntent.putExtras(bundle2);
			setResult(TimeTaskConstent.IFTIMEACTIVITY_RESULTCODE, parentIntent);
			finish();
		}

	}

	/**
	 * 回调获取重复事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent)
	{
		// The branch is chosen by resultCode, not requestCode, and any other code leaves the
		// current days as they were.
		switch (resultCode)
		{
		case TimeTaskConstent.REPEATTIME_ACTIVITY_RESULTCODE:
			Bundle bundle = intent.getExtras();
			// boos is replaced wholesale by the returned array, and its length sets how many days
			// are updated.
			boos = bundle.getBooleanArray("repeatBoos");
			for (int i = 0; i < boos.length; i++)
			{
				mNewDaysOfWeek.set(i,boos[i]);
			}
			
			txt_repeat.setText(mNewDaysOfWeek.toString(this, true));
			repeatDate = getRepeatDate2String(boos);
			break;

		default:
			break;
		}
	}
}
