/*
 * Shows the album results for one query, read from the "searchHistory" argument, as a
 * pull-to-refresh list that loads search pages from CommonRequest.getSearchedAlbums within the
 * saved category. onCreateView builds the view once and calls initView, initEvent and initData in
 * that order, and initData starts the first refresh. onRefresh and onLoadMore both go through
 * LoadXimalayaAlbums, which tracks the page number and, on success, either replaces or appends the
 * adapter's rows. Tapping an album opens XimalayaTracksFragment, and both header views pop the
 * back stack.
 */
package com.evrino.robot.listen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.robot.R;
import com.evrino.robot.listen.adapter.XimalayAlbumAdapter;
import com.evrino.robot.listen.view.DropRefreshListView;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.category.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XimalayaSearchResultFragment extends XimalayaBaseFragment
		implements View.OnClickListener {
	private TextView tv_search_back, tv_search_input;
	private DropRefreshListView mListView;
	private XimalayAlbumAdapter mAdapter;
	private View view;
	private Context mContext;
	/**
	 * Holds only the rows of the latest page; onSuccess replaces it each time, while the adapter
	 * keeps the rows gathered so far.
	 */
	List<Album> AlbumList = new ArrayList<Album>();
	/**
	 * Page number sent with the next request; starts at 1.
	 */
	private int page = 1;
	private LinearLayout layout_search_result;
	/**
	 * The query text; empty until onCreateView reads it from the arguments.
	 */
	private String searchHistory = "";
	/** 喜马拉雅 **/
	private CommonRequest mXimalaya;
	/** 喜马拉雅分类 **/
	private Category category;
	private int default_listen_type;

	/**
	 * The category must be non-null before any request, since LoadXimalayaAlbums reads its id.
	 */
	public XimalayaSearchResultFragment(CommonRequest mXimalaya,
			Category category, int default_listen_type) {
		this.mXimalaya = mXimalaya;
		this.category = category;
		this.default_listen_type = default_listen_type;
	}

	/**
	 * The system re-creates the page through this constructor; onCreate takes the category and type
	 * back from the state that onSaveInstanceState kept (the query stays in the arguments).
	 */
	public XimalayaSearchResultFragment() {
		this(CommonRequest.getInstanse(), null, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			category = (Category) savedInstanceState.getSerializable("category");
			default_listen_type = savedInstanceState.getInt("Listen_Type");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("category", category);
		outState.putInt("Listen_Type", default_listen_type);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated and loaded only the first time; when this page comes back from the
		// back stack the same view and its loaded rows are returned without a new request.
		if (view == null) {
			view = inflater.inflate(R.layout.ximalaya_search_result, container,
					false);
			mContext = getActivity();
			// Needs arguments set by the opener; XimalayaSearchFragment.Search puts the query
			// under this key.
			searchHistory = getArguments().getString("searchHistory");
			initView();
			initEvent();
			initData();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initEvent() {
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is one higher than the adapter index, so position 1 opens the
				// first album.
				Album album = mAdapter.getAlbumList().get(position - 1);
				goNewPage(album);
			}
		});
		tv_search_input.setOnClickListener(this);
		tv_search_back.setOnClickListener(this);
	}

	private void goNewPage(Album album) {
		// Marks the album with a fixed tag string before handing it to the tracks page.
		album.setAlbumTags("搜索");
		XimalayaTracksFragment ximalayaTracksFragment = new XimalayaTracksFragment(
				mXimalaya, album, default_listen_type);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
				R.anim.slide_left_in, R.anim.slide_right_out);
		ft.replace(R.id.listen_frame, ximalayaTracksFragment,
				"listen_ximalaya_tracks_fragment");
		// Goes on the back stack, so Back from the tracks page returns to these results.
		ft.addToBackStack("listen_ximalaya_search_result_fragment");
		ft.commit();
	}

	private void initView() {
		layout_search_result = (LinearLayout) view
				.findViewById(R.id.layout_search_result);
		tv_search_input = (TextView) view.findViewById(R.id.tv_search_input);
		tv_search_back = (TextView) view.findViewById(R.id.tv_search_back);
		tv_search_input.setText(searchHistory);
		mListView = (DropRefreshListView) view.findViewById(R.id.ximalaya_list);
		mAdapter = new XimalayAlbumAdapter(mContext, AlbumList);
		mListView.setAdapter(mAdapter);
		// Passes 0 here, since the album list is still empty at this point.
		mListView.setResultSize(AlbumList.size());
	}

	private void initData() {
		// Uses REFRESH, so the first request asks for page 1.
		LoadXimalayaAlbums(REFRESH, searchHistory);
	}

	/**
	 * load_tag is REFRESH or LOADMORE from the base class; a blank key sends no request at all.
	 */
	private void LoadXimalayaAlbums(final int load_tag, String key) {
		if (!key.trim().equals("")) {
			// Refresh resets to page 1. Any other tag moves to the next page before the request,
			// and back again if the request fails. For example, a refresh and then two load-mores
			// request pages 1, 2 and 3.
			if (load_tag == REFRESH)
				page = 1;
			else
				page++;
			Map<String, String> param = new HashMap<String, String>();
			// The request carries the category id, query and page as strings; for category id 3,
			// query x and page 2 the map is category_id=3, q=x, page=2.
			param.put("category_id", category.getId() + "");
			param.put("q", key);
			param.put("page", page + "");
			CommonRequest.getSearchedAlbums(param,
					new IDataCallBack<SearchAlbumList>() {
						@Override
						public void onSuccess(SearchAlbumList arg0) {
							AlbumList = arg0.getAlbums();
							// The toast shows only when this page and the adapter are both empty,
							// so an empty later page after earlier results stays silent.
							if (AlbumList.size() == 0
									&& mAdapter.getAlbumList().size() == 0) {
								Toast.makeText(mContext, "无搜索结果!",
										Toast.LENGTH_SHORT).show();
							}
							// Refresh drops the old rows and shows this page; load-more appends
							// it. Each path calls the list's matching completion method.
							if (load_tag == REFRESH) {
								mAdapter.clearDataAndUpdateUI();
								mAdapter.addDataAndUpdateUI(AlbumList);
								mListView.onRefreshComplete();
							} else if (load_tag == LOADMORE) {
								mAdapter.addDataAndUpdateUI(AlbumList);
								mListView.onLoadMoreComplete();
							}

							// Receives the size of this page, not the running total in the
							// adapter.
							mListView.setResultSize(AlbumList.size());
						}

						@Override
						public void onError(int arg0, String arg1) {
							System.out.println(arg1);
							Toast.makeText(mContext, "网络请求失败！",
									Toast.LENGTH_SHORT).show();
							// A failed refresh leaves page at 1; only a failed load-more steps it
							// back.
							if (load_tag == REFRESH) {
								mListView.onRefreshComplete();
							} else if (load_tag == LOADMORE) {
								mListView.onLoadMoreComplete();
								// The failed page is asked for again by the next load-more.
								page--;
							}
						}
					});
		} else {
			// A blank query still signals completion, so each refresh or load-more call gets a
			// matching completion call on the list.
			if (load_tag == REFRESH) {
				mListView.onRefreshComplete();
			} else if (load_tag == LOADMORE) {
				mListView.onLoadMoreComplete();
			}
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		LoadXimalayaAlbums(REFRESH, searchHistory);
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		LoadXimalayaAlbums(LOADMORE, searchHistory);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the back label and the query text pop the top back stack entry, which returns to
		// XimalayaSearchFragment when that page opened this one.
		case R.id.tv_search_back:
			getFragmentManager().popBackStack();
			break;
		case R.id.tv_search_input:
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
}
