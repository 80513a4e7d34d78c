/*
 * onCreate reads the saved background path once. Each time the view is built, onActivityCreated
 * sets the title, fills the list from the folder and connects the clicks. Tapping a row replaces
 * this page in setting_frame with the preview and puts this page on the back stack. When OK is
 * pressed, the preview passes the path back through customDialogEvent. The next initView, run when
 * the page shows again, checks the row for that path.
 */
package com.evrino.robot.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.util.DataUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import www.glinkwin.com.glink.common.FilePathManager;

/**
 * The theme background page: lists the background images HiActivity unzipped to
 * FilePathManager.backPath, marks the one in use, and opens PreviewBackGroundFragment with the
 * chosen image's path.
 */
public class ChangeBackgroundFrament extends Fragment implements View.OnClickListener,
		PreviewBackGroundFragment.ICustomDialogEventListener {
	private View view;
	private LinearLayout layout_left;
	private TextView back_title, center_title;
	private ImageView left_img;
	private ListView lv_background;
	/**
	 * Kept in the same order as the adapter's names, so a row position indexes both lists.
	 */
	private List<String> backgroundPaths = new ArrayList<String>();
	/**
	 * The image in use. Rows are matched to it by file name only, not by full path.
	 */
	private String mDefaultBgPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once for this fragment instance; afterwards only customDialogEvent changes it.
		mDefaultBgPath = DataUtils.get_DefaultBackground(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.setting_background_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTitle();
		initView();
		initEvent();
	}

	private void initTitle() {
		layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
		back_title = (TextView) view.findViewById(R.id.back_title);
		left_img = (ImageView) view.findViewById(R.id.left_img);
		center_title = (TextView) view.findViewById(R.id.center_title);
		left_img.setVisibility(View.VISIBLE);
		back_title.setVisibility(View.VISIBLE);
		back_title.setText(getResources().getString(R.string.Setting));
		center_title.setText(getResources().getString(R.string.setting_background));
	}

	private void initView() {
		lv_background = (ListView) view.findViewById(R.id.lv_background);
		// initView runs each time the view is rebuilt. Without the clear, paths would pile up and
		// positions would stop matching the names.
		backgroundPaths.clear();
		List<String> names = new ArrayList<String>();
		// listFiles gives null when the folder is missing or unreadable; the list is then empty.
		File[] files = new File(FilePathManager.backPath).listFiles();
		if (files != null) {
			// File sorts by pathname; since all entries share one folder, the rows come out in
			// file-name order on every build.
			Arrays.sort(files);
			for (File file : files) {
				// Subfolders are left out, so only files become rows.
				if (file.isFile()) {
					backgroundPaths.add(file.getAbsolutePath());
					names.add(file.getName());
				}
			}
		}
		lv_background.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_single_choice, names));
		lv_background.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The list keeps no choice of its own: a previewed image is not the one in use.
		lv_background.setSaveEnabled(false);
		// The image in use is marked by its file name.
		int current = names.indexOf(new File(mDefaultBgPath).getName());
		// indexOf gives -1 when no file has the saved name; no row is checked then.
		if (current >= 0) {
			lv_background.setItemChecked(current, true);
		}
	}

	private void initEvent() {
		layout_left.setOnClickListener(this);
		lv_background.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PreviewBackGroundFragment previewFragment = new PreviewBackGroundFragment();
				Bundle bundle = new Bundle();
				// The position indexes backgroundPaths because it was filled in the same order as
				// the names.
				bundle.putString("path", backgroundPaths.get(position));
				previewFragment.setArguments(bundle);
				// Lets the preview report the chosen path back to this page.
				previewFragment.setResultListener(ChangeBackgroundFrament.this);
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				// Slide animations for entering and leaving, and their reverse when the back stack
				// is popped.
				ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
						R.anim.slide_left_in, R.anim.slide_right_out);
				ft.replace(R.id.setting_frame, previewFragment, "Preview_BackGround_Fragment");
				// Going back from the preview pops this entry and rebuilds this page's view.
				ft.addToBackStack("Change_Background_Fragment");
				ft.commit();
			}
		});
	}

	/**
	 * Preview's OK has saved the path; the list marks it when this page shows again.
	 */
	@Override
	public void customDialogEvent(String path) {
		mDefaultBgPath = path;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_left:
				// Pops this page off the activity's back stack, back to the settings page under
				// it.
				getFragmentManager().popBackStack();
				break;
		}
	}
}
