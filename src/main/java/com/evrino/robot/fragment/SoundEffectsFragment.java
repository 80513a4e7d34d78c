/*
 * Lets the user pick one of two sound-effect modes on the robot through the shared UDP request
 * queue, and marks the active mode with a check image. Setup first asks for the robot's status
 * info. Only when that reply gives a non-null software version that passes isSupportEffects does
 * initData query the current mode; otherwise an upgrade dialog appears. Clicks go through
 * switchMode, which repeats the version check and sends a set command only when the chosen mode
 * differs from CURRENT_MODE. Every reply updates the views and CURRENT_MODE from its callback, and
 * all requests share one progress dialog field.
 */
package com.evrino.robot.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.Global;
import com.evrino.robot.R;
import com.evrino.robot.expand.CustomDialog;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.modul.RobotInfo;
import com.evrino.robot.util.Constent;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

/**
 * 
 * 
 * 
 *         音效设置
 * 
 */
public class SoundEffectsFragment extends Fragment implements View.OnClickListener {
	private View view;
	private Context mContext;
	PrivateUdpQueue privateQueueModel;
	private LinearLayout layout_minions, layout_nannan, layout_left;
	private ImageView img_minions, img_nannan, left_img;
	private TextView back_title, center_title;
	/**
	 * Mode last confirmed by the robot. It stays -1 until a reply arrives, so the first supported
	 * click sends a request for either mode.
	 */
	private int CURRENT_MODE = -1;
	/**
	 * Parsed from the status reply in CheckRobotInfo. switchMode ignores clicks while this or its
	 * software version is null.
	 */
	private RobotInfo robotInfo;

	/**
	 * Shared by every request in this fragment. Each show replaces the field, and each reply
	 * dismisses whatever dialog the field holds at that moment.
	 */
	private ProgressDialogHelper progressDialogHelper = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.setting_soundeffects_fragment,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mContext = getContext();

		// Order matters here. The views must be bound before any reply callback touches them, and
		// initGlink must set privateQueueModel before CheckRobotInfo enqueues on it.
		initTitle();
		initView();
		initEvent();
		initGlink();
		CheckRobotInfo();
	}
	
	

	/**
	 * Queries the robot's current sound-effect mode. It is called from the status reply only once
	 * the version check passes.
	 */
	private void initData() {
		progressDialogHelper = ProgressDialogHelper.Show(getContext(), getString(R.string.progress_wait));
		
		PrivateUdpSend SOUND_EFFECTS = new PrivateUdpSend(mContext,
				Constent.GET_SOUND_EFFECTS,
				new PrivateUdpSend.RequestListener() {
					@Override
					public void onComplete(String response) {
						if(progressDialogHelper != null)
							progressDialogHelper.dismiss();
						// The reply is trimmed before it is compared, so "3" with trailing
						// whitespace still selects the nannan mode. Any other reply without an
						// error selects minions.
						String r = response.toString().trim();
						if (!r.contains("Error")) {
							if (r.equals("3")) {
								img_nannan.setVisibility(View.VISIBLE);
								img_minions.setVisibility(View.GONE);
								
								
								CURRENT_MODE = Constent.NANNAN_MODE;
							} else {
								img_nannan.setVisibility(View.GONE);
								img_minions.setVisibility(View.VISIBLE);
								CURRENT_MODE = Constent.MINIONS_MODE;
							}
						} else {
							// An error reply hides both check images and leaves CURRENT_MODE as it
							// was.
							img_nannan.setVisibility(View.GONE);
							img_minions.setVisibility(View.GONE);
						}

					}
				});
		privateQueueModel.addRequest(SOUND_EFFECTS);

	}

	private void initGlink() {
		privateQueueModel = PrivateUdpQueue.getInstance();
	}

	private void initEvent() {
		layout_minions.setOnClickListener(this);
		layout_nannan.setOnClickListener(this);
	}

	private void initView() {
		layout_minions = (LinearLayout) view
				.findViewById(R.id.layout_minions);
		layout_nannan = (LinearLayout) view.findViewById(R.id.layout_nannan);

		img_minions = (ImageView) view.findViewById(R.id.img_minions);
		img_nannan = (ImageView) view.findViewById(R.id.img_nannan);
	}

	private void initTitle() {
		left_img = (ImageView) view.findViewById(R.id.left_img);
		back_title = (TextView) view.findViewById(R.id.back_title);
		center_title = (TextView) view.findViewById(R.id.center_title);

		left_img.setVisibility(View.VISIBLE);
		back_title.setText(getString(R.string.Setting));
		back_title.setVisibility(View.VISIBLE);
		center_title.setText(getString(R.string.setting_sound_effects));

		layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
		layout_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			getFragmentManager().popBackStack();
			break;

		case R.id.layout_minions:
			switchMode(Constent.MINIONS_MODE);
			break;

		case R.id.layout_nannan:
			switchMode(Constent.NANNAN_MODE);
			break;
		default:
			break;
		}

	}

	protected void showUpdateDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
		builder.setMessage("当前小墨暂不支持该功能，请将小墨升级至最新版本!");
		builder.setTitle(getString(R.string.Note));
		builder.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * Fetches the status info that gates both the mode query and every mode switch. On an error
	 * reply robotInfo is not set, so clicks do nothing while it stays null.
	 */
	public void CheckRobotInfo() {
		System.out.println("查询机器人系统信息");
		PrivateUdpSend getRobotInfo = new PrivateUdpSend(
				getContext(), Constent.ROBOT_STATUS_INFO,
				new PrivateUdpSend.RequestListener() {
					@Override
					public void onComplete(String response) {
						// No dialog is shown before this request, so the field may still be null
						// here. A non-null helper is one left over from an earlier request.
						if(progressDialogHelper != null)
							progressDialogHelper.dismiss();
						if (!response.contains("Error")) {
							robotInfo = Constent.EXTRACT_ROBOT_INFOR(response);
							// The dangling else binds to the inner if. An unsupported version gets
							// the upgrade dialog, a supported one goes on to initData, and a null
							// version does neither.
							if (robotInfo.getSoftVersion() != null)
								if(!isSupportEffects())
									showUpdateDialog();
								else
									initData();
								
						}
					}
				});
		privateQueueModel.addRequest(getRobotInfo);
	}


	/**
	 * Returns true when the client is not connected. Otherwise it drops the first character of the
	 * version and compares the rest with NoSoundEffectsVersion: "V0.13" gives 0.13 > 0.12, which
	 * is true, while "V0.12" gives false. Both callers check that robotInfo and its version are
	 * non-null.
	 */
	private boolean isSupportEffects() {
		// 只有在小墨已连接时才检查版本号
		boolean  result = true;
		if (Global.getInstance().getSsudpClient().isConnected) {
			try {
				currentVersion = Float.parseFloat(robotInfo
						.getSoftVersion().toString().substring(1));
			} catch (NumberFormatException e) {
				// On a parse failure currentVersion keeps its previous value, 0 at first. The
				// check then fails unless an earlier call parsed a newer version.
				e.printStackTrace();
			}
			
			result = currentVersion > NoSoundEffectsVersion;
		}
		
		return result;
	}

	/**
	 * The comparison is strict, so a version equal to this threshold counts as unsupported.
	 */
	float NoSoundEffectsVersion = (float) 0.12;
	float currentVersion = 0;

	/**
	 * Any Mode other than MINIONS_MODE or NANNAN_MODE falls through and sends nothing.
	 */
	private void switchMode(int Mode) {

		// 判断小墨当前系统版本号
		if (robotInfo != null) {
			if (robotInfo.getSoftVersion() != null) {
				if(isSupportEffects()){
					if (Mode == Constent.MINIONS_MODE) {
						// Picking the mode that is already confirmed does nothing, and no progress
						// dialog is shown.
						if (CURRENT_MODE != Mode) {
							progressDialogHelper = ProgressDialogHelper.Show(getContext(), getString(R.string.progress_wait));
							PrivateUdpSend MINIONS_MODE = new PrivateUdpSend(
									mContext,
									Constent.SET_SOUND_EFFECTS(Constent.MINIONS_MODE),
									new PrivateUdpSend.RequestListener() {

										@Override
										public void onComplete(String response) {
											if(progressDialogHelper != null)
												progressDialogHelper.dismiss();
											System.out
													.println(response);
											// CURRENT_MODE changes only on a reply without an
											// error, so after a failed switch a second click sends
											// the request again.
											if (!response.contains("Error")) {
												img_nannan
														.setVisibility(View.GONE);
												img_minions
														.setVisibility(View.VISIBLE);
												CURRENT_MODE = Constent.MINIONS_MODE;
											}

										}
									});
							privateQueueModel.addRequest(MINIONS_MODE);
						}
					} else if (Mode == Constent.NANNAN_MODE) {
						if (CURRENT_MODE != Mode) {
							progressDialogHelper = ProgressDialogHelper.Show(getContext(), getString(R.string.progress_wait));
							PrivateUdpSend NANNAN_MODE = new PrivateUdpSend(
									mContext,
									Constent.SET_SOUND_EFFECTS(Constent.NANNAN_MODE),
									new PrivateUdpSend.RequestListener() {

										@Override
										public void onComplete(String response) {
											if(progressDialogHelper != null)
												progressDialogHelper.dismiss();
											System.out
													.println(response);
											if (!response.contains("Error")) {
												img_nannan
														.setVisibility(View.VISIBLE);
												img_minions
														.setVisibility(View.GONE);
												CURRENT_MODE = Constent.NANNAN_MODE;
											}

										}
									});
							privateQueueModel.addRequest(NANNAN_MODE);	
						}

					}
				} else {
					// Reached when the client is connected but the parsed version is not above the
					// threshold.
					showUpdateDialog();
				}
			}
		}
	}

}
