/*
 * Shows one album from the Ximalaya open SDK: a header with the album's cover and counts, a
 * pull-to-refresh track list filled page by page through CommonRequest.getTracks, and a grid of
 * 20-track range tags that jump to a page. onActivityCreated runs the setup steps in a fixed
 * order: views and adapters first, then the handler, the first load, the listeners and the range
 * tags. Each network reply overwrites the shared trackList field. Refresh and range loads then
 * replace the list through a delayed handler message, while load-more appends. Favorites are read
 * from ListenHelper for default_listen_type on every resume and toggled per row, and playback is
 * handed to the hosting activity through XimalayaPlayListener.
 */
package com.evrino.robot.listen.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.robot.R;
import com.evrino.robot.database.ListenHelper;
import com.evrino.robot.listen.XimalayaBulkOperationActivity;
import com.evrino.robot.listen.adapter.XimalayTrackAdapter;
import com.evrino.robot.listen.adapter.XimalayaSelectionsAdapter;
import com.evrino.robot.listen.modul.FaveriteTrack;
import com.evrino.robot.listen.util.ListenConstent;
import com.evrino.robot.listen.util.ximalayaUtil;
import com.evrino.robot.listen.view.DropRefreshListView;
import com.evrino.robot.listen.view.FlowTagLayout;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

//声音列表类
public class XimalayaTracksFragment extends XimalayaBaseFragment implements XimalayTrackAdapter.TrackCallback {

	private ImageView left_img;
	private LinearLayout layout_left;
	private TextView back_title;
	private TextView center_title;
	private ImageView right_img;
	private Context mContext;
	private DropRefreshListView mListView;
	private XimalayTrackAdapter mAdapter;
	private FinalBitmap mFinalBitmap;
	private View view;

	private LinearLayout ximalaya_alldownload_layout;
	private ImageView ximalaya_album_img;
	private TextView ximalaya_album_title;
	private TextView ximalaya_album_PlayCount;
	private TextView ximalaya_album_Updated;
	private LinearLayout ximalaya_feed_top_layout;
	private LinearLayout ximalaya_selections_layout;
	private LinearLayout ximalaya_request_fail_layout;
	private ScrollView ximalaya_selections_flow_layout;
	private FlowTagLayout selections_FlowTagLayout;
	private XimalayaSelectionsAdapter<String> selectionsTagAdapter;
	private XimalayaPlayListener playListener;

	/**
	 * Sort order sent to the server, either "asc" or "desc"; the header click flips it and reloads
	 * from page 1.
	 */
	private String sort = "desc";
	/**
	 * 1-based page of the next request: REFRESH resets it to 1, LOADMORE adds one, and a range tag
	 * sets it to tag index + 1.
	 */
	private int page = 1;
	private TextView ximalaya_album_counts;
	private TextView ximalaya_album_Announcer;
	private LinearLayout ximalaya_track_bg_layout;

	private Album album;

	private CommonRequest mXimalaya;

	/**
	 * Holds only the most recent page received, not the whole list; the handler copies it into the
	 * adapter after a refresh or range load.
	 */
	List<Track> trackList = new ArrayList<Track>();
	List<Track> userPlayTrackList = new ArrayList<Track>();
	Handler myHandler;

	/**
	 * Filled in onResume, so trackFaverite can only rely on it after the page has resumed once.
	 */
	private List<FaveriteTrack> faveriteTracks;
	private int default_listen_type;

	/**
	 * Used when opening the page; the album must be non-null because initTitle, initView and
	 * iniSelectionsData all read it.
	 */
	public XimalayaTracksFragment(CommonRequest mXimalaya, Album album, int default_listen_type) {
		this.mXimalaya = mXimalaya;
		this.album = album;
		this.default_listen_type = default_listen_type;
	}

	/**
	 * The system re-creates the page through this constructor; onCreate takes the album and type
	 * back from the state that onSaveInstanceState kept.
	 */
	public XimalayaTracksFragment() {
		this(CommonRequest.getInstanse(), null, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores album and type before onActivityCreated uses them, replacing the null and 0
		// passed by the no-argument constructor.
		if (savedInstanceState != null) {
			album = (Album) savedInstanceState.getSerializable("album");
			default_listen_type = savedInstanceState.getInt("Listen_Type");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("album", album);
		outState.putInt("Listen_Type", default_listen_type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ximalaya_tracks, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept for the Toast in the load callback and for FinalBitmap.
		mContext = getActivity();
		// initView creates both adapters that initData, iniSelectionsData and the load callbacks
		// rely on, and initHanler runs before initData so myHandler exists when a reply arrives.
		initTitle();
		initView();
		initHanler();
		initData();
		initEvent();
		iniSelectionsData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so favorite changes made while the page was hidden show up in the
		// list.
		initFaverite();
	}

	private void initFaverite() {
		// The helper is opened and closed around a single query.
		ListenHelper listenHelper = new ListenHelper(getContext());
		faveriteTracks = listenHelper.getFaveriteTrack(default_listen_type);
		listenHelper.Close();
		mAdapter.setFaveriteTracks(faveriteTracks);
		mAdapter.updateUI();
	}

	private void initTitle() {
		left_img = (ImageView) view.findViewById(R.id.left_img);
		layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
		back_title = (TextView) view.findViewById(R.id.back_title);
		center_title = (TextView) view.findViewById(R.id.center_title);
		right_img = (ImageView) view.findViewById(R.id.right_img);
		left_img.setVisibility(View.VISIBLE);
		right_img.setImageResource(R.drawable.ic_img_search_white);
		back_title.setVisibility(View.VISIBLE);
		center_title.setText("专辑详情");
		System.out.print(album.getAlbumTags());
		back_title.setText("专辑");
	}

	private void initHanler() {
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Swaps the adapter contents for the current trackList field; it is posted 100 ms
				// after a refresh or range load succeeds.
				case ListenConstent.REFRASHVIEW:
					mAdapter.clearDataAndUpdateUI();
					mAdapter.addDataAndUpdateUI(trackList);
					break;
				}
			}
		};
	}

	/**
	 * Builds range labels in steps of 20, e.g. 45 tracks: "1-20" (20<45), "21-40" (40<45),
	 * "41-45", then i=61>45 stops the loop. With 40 tracks the loop ends after "21-40", so there
	 * is no empty range. With 0 tracks one label "1-0" is still added, because the check comes
	 * after the add.
	 */
	private void iniSelectionsData() {
		Long totalTrackCount = album.getIncludeTrackCount();
		List<String> dataSource = new ArrayList<String>();
		int i = 1, j = 1;
		while (true) {
			if (j * 20 < totalTrackCount) {
				dataSource.add(i + "-" + (j * 20));
			} else {
				dataSource.add(i + "-" + totalTrackCount);
			}

			i = i + 20;
			j++;
			if (i > totalTrackCount) {
				break;
			}
		}
		selectionsTagAdapter.setDataAndUpdateUI(dataSource);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement XimalayaPlayListener, otherwise this cast throws
		// ClassCastException.
		playListener = (XimalayaPlayListener) context;
	}

	private void initEvent() {
		layout_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		// Pull-down and load-more gestures reach onRefresh and onLoadMore below.
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<Track> myTracks = mAdapter.getTrackList();
				// Positions from the list are one higher than indexes in the adapter's list, so
				// position - 1 selects the track.
				Track track = mAdapter.getTrackList().get(position - 1);
				playUrl(track, myTracks, position - 1);
			}
		});

		// Retrying always reloads from page 1, whatever kind of load failed.
		ximalaya_request_fail_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initData();
					}
				});

		ximalaya_feed_top_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sort.equals("asc")) {
					sort = "desc";
				} else {
					sort = "asc";
				}
				initData();
			}
		});

		ximalaya_selections_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ximalaya_selections_flow_layout.getVisibility() == View.GONE) {
					ximalaya_selections_flow_layout.setVisibility(View.VISIBLE);
				} else {
					ximalaya_selections_flow_layout.setVisibility(View.GONE);
				}
			}
		});

		selections_FlowTagLayout
				.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {

					@Override
					public void onItemClick(FlowTagLayout parent, View view,
							int position) {
						// Hides the range panel and loads the page for the tag: tag 0 ("1-20") is
						// page 1, tag 1 ("21-40") is page 2.
						ximalaya_selections_flow_layout.setVisibility(View.GONE);
						page = position + 1;
						LoadXimalayaTracks(SELECTION);
					}
				});

		ximalaya_alldownload_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 获取当前专辑下的所有歌曲
						Intent intent = new Intent();
						// The album travels through the static util rather than the Intent; only
						// the listen type goes in the bundle.
						ximalayaUtil.setMyAlbum(album);
						intent.setClass(getActivity(), XimalayaBulkOperationActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("default_listen_type", default_listen_type);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
	}

	/**
	 * Queues at most 20 tracks, starting at the clicked one. With 50 tracks and position 45,
	 * tracks 45..49 are queued (5 tracks); with position 3, tracks 3..22 are queued. The loop
	 * still walks to the end of the list but adds nothing after the 20th track.
	 */
	protected void playUrl(Track track, List<Track> myTracks, int position) {
		System.out.println("--------------" + myTracks.size());
		List<Track> playTracks = new ArrayList<Track>();
		for (int i = position; i < myTracks.size(); i++) {
			if (i < position + 20) {
				// 最多20个
				playTracks.add(myTracks.get(i));
			}
		}
		playListener.startPlayUrl(track, playTracks);
	}

	private void initData() {
		LoadXimalayaTracks(REFRESH);
	}

	/**
	 * REFRESH always starts again at page 1, SELECTION uses the page already set by a tag click,
	 * and any other tag moves on to the next page before the request is sent (and back when it
	 * fails).
	 */
	private void LoadXimalayaTracks(final int load_tag) {
		if (load_tag == REFRESH) {
			this.page = 1;
		} else if (load_tag == SELECTION) {

		} else {
			this.page++;
		}
		Map<String, String> param = new HashMap<String, String>();
		// The album id is sent as a decimal string, as the request map only holds strings.
		param.put("album_id", album.getId() + "");
		param.put("sort", sort);// asc升序(从1到10排列) desc降序(从10到1排列)
		param.put("page", page + "");
		CommonRequest.getTracks(param, new IDataCallBack<TrackList>() {
			public void onError(int errorCode, String errorMessage) {
				System.out.println(errorMessage);
				Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
				// Shows the tap-to-retry layout; each branch below ends the list's pending refresh
				// or load-more state so the spinner stops.
				ximalaya_request_fail_layout.setVisibility(View.VISIBLE);
				if (load_tag == REFRESH) {
					mListView.onRefreshComplete();
				} else if (load_tag == LOADMORE) {
					mListView.onLoadMoreComplete();
					// The failed page is asked for again by the next load-more.
					page--;
				} else if (load_tag == SELECTION) {
					mListView.onRefreshComplete();
				}
			}

			public void onSuccess(TrackList trackList) {
				ximalaya_request_fail_layout.setVisibility(View.GONE);
				// Overwritten for every tag, including LOADMORE, where the adapter receives this
				// page directly.
				XimalayaTracksFragment.this.trackList = trackList.getTracks();
				if (load_tag == REFRESH) {
					// REFRESH and SELECTION replace the list later through the handler, which
					// reads the trackList field when the message runs.
					myHandler.sendEmptyMessageDelayed(ListenConstent.REFRASHVIEW, 100);
					mListView.onRefreshComplete();
				} else if (load_tag == LOADMORE) {
					mAdapter.addDataAndUpdateUI(XimalayaTracksFragment.this.trackList);
					mListView.onLoadMoreComplete();
				} else if (load_tag == SELECTION) {
					myHandler.sendEmptyMessageDelayed(ListenConstent.REFRASHVIEW, 100);
					mListView.onRefreshComplete();
				}
				// Passes the size of the page just received to the list view.
				mListView.setResultSize(XimalayaTracksFragment.this.trackList.size());
			}
		});
	}

	private void initView() {
		mFinalBitmap = FinalBitmap.create(mContext);// 初始化对象
		mFinalBitmap.configLoadfailImage(R.drawable.ic_launcher);// 设置加载失败的显示图片
		mFinalBitmap.configLoadingImage(R.drawable.ic_launcher);// 设置加载中的显示图片

		ximalaya_album_img = (ImageView) view.findViewById(R.id.ximalaya_album_img);
		ximalaya_feed_top_layout = (LinearLayout) view.findViewById(R.id.ximalaya_feed_top_layout);
		ximalaya_selections_layout = (LinearLayout) view
				.findViewById(R.id.ximalaya_selections_layout);
		ximalaya_alldownload_layout = (LinearLayout) view
				.findViewById(R.id.ximalaya_alldownload_layout);
		ximalaya_request_fail_layout = (LinearLayout) view
				.findViewById(R.id.ximalaya_request_fail_layout);
		ximalaya_selections_flow_layout = (ScrollView) view
				.findViewById(R.id.ximalaya_selections_flow_layout);
		ximalaya_track_bg_layout = (LinearLayout) view
				.findViewById(R.id.ximalaya_track_bg_layout);
		selections_FlowTagLayout = (FlowTagLayout) view.findViewById(R.id.selections_flow_layout);
		selections_FlowTagLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_NONE);
		mListView = (DropRefreshListView) view.findViewById(R.id.ximalaya_list);

		ximalaya_album_title = (TextView) view.findViewById(R.id.ximalaya_album_title);
		ximalaya_album_title.setText(album.getAlbumTitle());

		// Loads the large cover image through FinalBitmap, which shows the launcher icon while it
		// loads and if loading fails.
		mFinalBitmap.display(ximalaya_album_img, album.getCoverUrlLarge());
		mAdapter = new XimalayTrackAdapter(mContext, trackList, this);
		mListView.setAdapter(mAdapter);
		selectionsTagAdapter = new XimalayaSelectionsAdapter<String>(getContext());
		selections_FlowTagLayout.setAdapter(selectionsTagAdapter);

		ximalaya_album_counts = (TextView) view.findViewById(R.id.ximalaya_album_counts);
		ximalaya_album_Announcer = (TextView) view.findViewById(R.id.ximalaya_album_Announcer);
		ximalaya_album_PlayCount = (TextView) view.findViewById(R.id.ximalaya_album_PlayCount);
		ximalaya_album_Updated = (TextView) view.findViewById(R.id.ximalaya_album_Updated);
		setAlbumInfo();
	}

	private void setAlbumInfo() {
		System.out.println("ShareCount:" + album.getAnnouncer().getNickname());
		System.out.println("PlayCount" + album.getPlayCount());
		System.out.println("UpdatedAt:" + album.getUpdatedAt());
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);

		// Counts above 10000 are shown in units of 万 with at most two decimals, e.g. 123456 gives
		// 12.3456 and displays "12.35万"; exactly 10000 stays "10000".
		if (album.getPlayCount() > 10000) {
			ximalaya_album_PlayCount.setText(nf.format(album.getPlayCount() / 10000.0) + "万");
		} else {
			ximalaya_album_PlayCount.setText("" + album.getPlayCount());
		}

		ximalaya_album_Announcer.setText(album.getAnnouncer().getNickname());

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// getUpdatedAt is used as epoch milliseconds and shown as a year-month-day date in the
		// default time zone.
		String time = dateFormat.format(new Date(album.getUpdatedAt()));
		ximalaya_album_Updated.setText(time);

		// Shows the album's total track count, the same number iniSelectionsData splits into
		// ranges.
		ximalaya_album_counts.setText("共" + album.getIncludeTrackCount() + "集");
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// A pull-down goes through the same page-1 reload as initData.
		LoadXimalayaTracks(REFRESH);
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		// Asks for the next page; on failure the error callback undoes the increment.
		LoadXimalayaTracks(LOADMORE);
	}

	@Override
	public void trackDownload(View v) {
		// Only shows the row index held in the view's tag.
		Toast.makeText(getContext(), "" + (Integer) v.getTag(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void trackFaverite(View v) {
		// The view's tag holds the row's index in the adapter list, with no offset, unlike list
		// click positions.
		Track track = mAdapter.getTrackList().get((Integer) v.getTag());
		String trackid = track.getDataId() + "";
		String url = track.getDownloadUrl();
		String name = track.getTrackTitle();
		boolean flag = false;

		// Matches by track id as a string; if the id is found the track is removed from favorites,
		// otherwise a new entry with the current listen type is inserted.
		for (int i = 0; i < faveriteTracks.size(); i++) {
			if (faveriteTracks.get(i).getTrackid().equals(trackid)) {
				flag = true;
			}
		}

		ListenHelper listenHelper = new ListenHelper(getContext());
		if (flag) {
			listenHelper.deleteFaveriteTrack(trackid);
		} else {
			FaveriteTrack faveriteTrack = new FaveriteTrack();
			faveriteTrack.setName(name);
			faveriteTrack.setTrackid(trackid);
			faveriteTrack.setType(default_listen_type);
			faveriteTrack.setUrl(url);
			listenHelper.InsertFaveriteTrack(faveriteTrack);
		}
		listenHelper.Close();
		// Reloads favorites from the database so the adapter redraws with the new state.
		initFaverite();
	}

	// 播放监听接口
	public interface XimalayaPlayListener {
		/**
		 * Receives the clicked track and the queue of up to 20 tracks built by playUrl.
		 */
		void startPlayUrl(Track track, List<Track> myTracks);
	}

}
