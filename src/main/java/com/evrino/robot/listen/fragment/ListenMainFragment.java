/*
 * Shows the saved favourite tracks for one listen type, along with their count, and entry points
 * that open the local, online and upload screens. The type comes from the "Listen_Type" argument.
 * onActivityCreated runs setup in a fixed order. initData must load faveriteTracks before initView
 * counts it and builds the adapter. initEvent must run after initTitle and initView have found the
 * views it wires. Tapping a row hands the track and the list to the host activity through
 * FaveritePlayListener. Clearing the list or deleting one track writes through ListenHelper,
 * re-reads the list from it, then refreshes the count and the adapter.
 */
package com.evrino.robot.listen.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.Build;
import com.evrino.robot.R;
import com.evrino.robot.database.ListenHelper;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.listen.LocalUploadActivity;
import com.evrino.robot.listen.adapter.FaveriteTrackAdapter;
import com.evrino.robot.listen.modul.FaveriteTrack;
import com.evrino.robot.listen.util.ListenConstent;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.model.category.Category;

import java.util.List;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;

public class ListenMainFragment extends Fragment implements
		View.OnClickListener, FaveriteTrackAdapter.FaveriteTrackCallback
{

	// UI控件
	private View view;
	private LinearLayout layout_left, layout_local, layout_online,
			layout_upload;
	private TextView back_title, center_title, right_tv, tv_faveriteCounts;
	private ImageView left_img, img_truncateFaverite;
	private ListView lv_myFaverite;

	/**
	 * Compared with ListenConstent.LISTEN_STORY and LISTEN_MUSIC to pick the title; any other
	 * value gets the education title.
	 */
	private int default_listen_type;// 默认的听界面

	// 数据
	private List<FaveriteTrack> faveriteTracks;
	private FaveriteTrackAdapter mAdapter;
	private CommonRequest mXimalaya;

	// glink通知监听
	PrivateUdpQueue privateQueueModel;

	// 播放回调
	private FaveritePlayListener playListener;

	// 对话框
	private ProgressDialogHelper progressDialogHelper = null;

	/**
	 * The host activity must implement this, because onAttach casts the context to it.
	 */
	public interface FaveritePlayListener
	{
        /**
         * 开始播放收藏列表中的某个声音
         * @param faveriteTrack  点击的声音
         * @param faveriteTracks 要播放的收藏列表
         */
        public void startPlayFaverite(FaveriteTrack faveriteTrack,List<FaveriteTrack> faveriteTracks);
	}

	public ListenMainFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The view is inflated only once and kept in the field, so later calls return the same
		// view.
		if (view == null)
		{
			view = inflater.inflate(R.layout.listen_main_fragment, container,
					false);
		}
		return view;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// A host that does not implement FaveritePlayListener makes this cast throw
		// ClassCastException on attach.
		playListener = (FaveritePlayListener) context;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The fragment needs an arguments bundle: without one this call throws, and without the
		// key getInt gives 0.
		default_listen_type = getArguments().getInt("Listen_Type");// 获取默认故事类型

		initXimalaya();
		initTitle();
		initData();
		initView();
		initEvent();
		initGlink();

	}

	private void initGlink()
	{
		privateQueueModel = PrivateUdpQueue.getInstance();
	}

	private void initData()
	{
		// Each database use opens its own helper, reads or writes, and closes it right after.
		ListenHelper listenHelper = new ListenHelper(getContext());
		faveriteTracks = listenHelper.getFaveriteTrack(default_listen_type);
		listenHelper.Close();
	}

	private void initXimalaya()
	{
		mXimalaya = CommonRequest.getInstanse();
		mXimalaya.init(getContext(), ListenConstent.XIMALAYASecret);

		Config config = new Config();
		config.useProxy = false;
		config.proxyHost = "192.168.20.90";
		config.proxyPort = 8888;
		config.authorization = "test22";

		config.connectionTimeOut = 10000;
		config.readTimeOut = 10000;

		mXimalaya.setHttpConfig(config);
	}

	private void initEvent()
	{
		img_truncateFaverite.setOnClickListener(this);
		layout_left.setOnClickListener(this);
		layout_online.setOnClickListener(this);
		layout_upload.setOnClickListener(this);
		layout_local.setOnClickListener(this);

		lv_myFaverite.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The clicked track is taken from the adapter's list at the tapped position.
				playFaverite(mAdapter.getTrackList().get(position), position);
			}
		});
	}

	// 播放收藏的声音
	protected void playFaverite(FaveriteTrack faveriteTrack, int position)
	{
		// position is not passed on; the listener gets the tapped track and the fragment's whole
		// list to play from.
		playListener.startPlayFaverite(faveriteTrack,faveriteTracks);
	}

	private void initTitle()
	{
		layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
		back_title = (TextView) view.findViewById(R.id.back_title);
		left_img = (ImageView) view.findViewById(R.id.left_img);
		center_title = (TextView) view.findViewById(R.id.center_title);

		left_img.setVisibility(View.VISIBLE);
		back_title.setVisibility(View.VISIBLE);// 设置可见

		// The centre title follows default_listen_type: story, music, or otherwise education.
		back_title.setText(getResources().getString(R.string.listen));
		// 获取参数，设置标题
		if (default_listen_type == ListenConstent.LISTEN_STORY)
			center_title.setText(getResources().getString(
					R.string.listen_title_story));
		else if (default_listen_type == ListenConstent.LISTEN_MUSIC)
			center_title.setText(getResources().getString(
					R.string.listen_title_music));
		else
			center_title.setText(getResources().getString(
					R.string.listen_title_education));
	}

	private void initView()
	{
		layout_upload = (LinearLayout) view.findViewById(R.id.layout_upload);
		tv_faveriteCounts = (TextView) view
				.findViewById(R.id.tv_faveriteCounts);
		img_truncateFaverite = (ImageView) view
				.findViewById(R.id.img_truncateFaverite);

		// The count is set here once and set again after each delete or clear.
		tv_faveriteCounts.setText("" + faveriteTracks.size());

		// 获取三个功能布局
		layout_local = (LinearLayout) view.findViewById(R.id.layout_local);
		layout_online = (LinearLayout) view.findViewById(R.id.layout_online);
		// Build is the app's own class here; when its lan equals "EN" the online entry is hidden.
		if(Build.lan.equals("EN"))
		{
			layout_online.setVisibility(View.GONE);
		}
		layout_upload = (LinearLayout) view.findViewById(R.id.layout_upload);

		// 获取数据
		lv_myFaverite = (ListView) view.findViewById(R.id.lv_myFaverite);
		// The adapter gets the same list object, and gets this fragment as the callback for row
		// buttons.
		mAdapter = new FaveriteTrackAdapter(getContext(), faveriteTracks, this);
		lv_myFaverite.setAdapter(mAdapter);
	}

	// 功能点击监听
	@Override
	public void onClick(View v)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("Listen_Type", default_listen_type);

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The four animations are enter, exit, pop-enter and pop-exit, so going back slides the
		// other way.
		ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
				R.anim.slide_left_in, R.anim.slide_right_out);
		switch (v.getId())
		{
			case R.id.layout_local:// 本地功能
				LocalFragment localFragment = new LocalFragment();
				localFragment.setArguments(bundle);
				ft.replace(R.id.listen_frame, localFragment,
						"listen_local_Fragment");
				// Adding to the back stack makes Back return to this fragment instead of leaving
				// the activity.
				ft.addToBackStack("listen_main_Fragment");
				ft.commit();
				break;
			case R.id.layout_online:// 在线功能
				Category category = new Category();
				category.setId(6);
				// The new fragment shares the CommonRequest that initXimalaya configured.
				XimalayaTagFragment ximalayaTagFragment = new XimalayaTagFragment(
						mXimalaya, category, default_listen_type);
				ft.replace(R.id.listen_frame, ximalayaTagFragment,
						"listen_ximalaya_tag_Fragment");
				ft.addToBackStack("listen_main_Fragment");
				ft.commit();
				break;
			case R.id.layout_upload:// 上传功能
				Intent intent = new Intent();
				// The upload screen gets the type as an intent extra under the same key the
				// fragments use.
				intent.putExtra("Listen_Type", default_listen_type);
				intent.setClass(getContext(), LocalUploadActivity.class);
				startActivity(intent);
				break;
			case R.id.img_truncateFaverite:// 清空收藏夹按钮
				// With no favourites, no dialog is shown.
				if (faveriteTracks.size() > 0)
				{
					showDialog();
				}

				break;
			case R.id.layout_left:// 左上角返回键
				getActivity().finish();
				break;
			default:
				break;
		}
	}

	// 弹出确认对话框
	private void showDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("提示");
		// The count in the message is fixed when the dialog is built.
		builder.setMessage("确定将这" + faveriteTracks.size() + "首删除？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 清空收藏
				ListenHelper listenHelper = new ListenHelper(getContext());
				listenHelper.truncateFaveriteTrack(default_listen_type);
				// The list is re-read from the database so the count and rows show what is
				// actually stored after truncation.
				faveriteTracks = listenHelper
						.getFaveriteTrack(default_listen_type);
				listenHelper.Close();
				// 刷新UI
				tv_faveriteCounts.setText("" + faveriteTracks.size());
				// The field now holds the re-read list, so later taps hand this list to the
				// listener.
				mAdapter.setDataAndUpdateUI(faveriteTracks);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// 单曲下载按钮事件
	@Override
	public void trackDownload(View v)
	{
	}

	// 单曲删除按钮事件
	@Override
	public void trackDelete(View v)
	{
		// The button's tag must hold the row position as an Integer; it indexes the adapter's
		// list.
		FaveriteTrack faveriteTrack = mAdapter.getTrackList().get(
				(Integer) v.getTag());
		ListenHelper listenHelper = new ListenHelper(getContext());
		listenHelper.deleteFaveriteTrack(faveriteTrack.getTrackid());
		// 更新收藏数据
		faveriteTracks = listenHelper.getFaveriteTrack(default_listen_type);
		listenHelper.Close();

		// 刷新UI
		tv_faveriteCounts.setText("" + faveriteTracks.size());
		// This path sets the list and then redraws, whereas clearing passes the list to
		// setDataAndUpdateUI.
		mAdapter.setTrackList(faveriteTracks);
		mAdapter.updateUI();
	}
}
