package com.evrino.robot.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.timetask.TimeTaskAddActivity;
import com.evrino.robot.timetask.TimeTaskListFragment;

/**
 * The timed tasks tab (the first tab): holds TimeTaskListFragment, and the title's add icon
 * opens TimeTaskAddActivity for a new task.
 */
public class OneFragment extends Fragment implements View.OnClickListener {
	private View view;
	private ImageView right_img;
	private TimeTaskListFragment timeTaskListFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tab_timetask, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTitle();
		initView();
	}

	private void initTitle() {
		TextView title = (TextView) view.findViewById(R.id.center_title);
		title.setText(getResources().getString(R.string.tast_function_title));
		// A tab has nothing to go back to.
		view.findViewById(R.id.layout_left).setVisibility(View.INVISIBLE);
		right_img = (ImageView) view.findViewById(R.id.right_img);
		right_img.setImageResource(android.R.drawable.ic_menu_add);
		right_img.setVisibility(View.VISIBLE);
		right_img.setOnClickListener(this);
	}

	private void initView() {
		timeTaskListFragment = new TimeTaskListFragment();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// replace swaps out a list restored after recreation instead of stacking a second one.
		ft.replace(R.id.timetask_frame, timeTaskListFragment);
		ft.commit();
	}

	/**
	 * The list's layout is shared with TimeTaskList; this tab's own title bar stands for the
	 * list's title bar and add row.
	 */
	@Override
	public void onStart() {
		super.onStart();
		timeTaskListFragment.getView().findViewById(R.id.title).setVisibility(View.GONE);
		timeTaskListFragment.getView().findViewById(R.id.layout_task_add).setVisibility(View.GONE);
	}

	/**
	 * MainActivity hides and shows its tabs; like TwoFragment, the list hears it as its visibility,
	 * so it reloads the tasks when the tab is shown again and not while it is hidden.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		timeTaskListFragment.setUserVisibleHint(!hidden);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_img:
				Intent intent = new Intent();
				intent.setClass(getActivity(), TimeTaskAddActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
