/*
 * Shows a search page for one listening type: a history list read from ListenHelper and a row of
 * fixed suggestion tags, with the soft keyboard opened on start and hidden when the view is torn
 * down. Typing a query, tapping a history row or tapping a tag all end in Search, which stores the
 * text in history for the current type and swaps in XimalayaSearchResultFragment, passing the text
 * under the argument key "searchHistory". onActivityCreated must run initView before initEvent and
 * iniSelectionsData, since both use the views and adapters it creates. The category and type
 * survive re-creation through the saved instance state.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.database.ListenHelper;
import com.evrino.robot.listen.adapter.XimalayaSelectionsAdapter;
import com.evrino.robot.listen.view.FlowTagLayout;
import com.evrino.robot.listen.view.SearchView;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.model.category.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XimalayaSearchFragment extends XimalayaBaseFragment implements
		SearchView.SearchViewListener, View.OnClickListener {
	private SearchView main_search_layout;
	/**
	 * Filled by getData and indexed by the history row click, so row positions must follow this
	 * list's order; the delete click refreshes it through getData.
	 */
	private List<String> searchHistory;
	private ListView list_searchHistory;
	private TextView tv_history_delete;
	private SimpleAdapter mAdapter;
	private ScrollView ximalaya_selections_flow_layout;
	private FlowTagLayout selections_FlowTagLayout;
	private XimalayaSelectionsAdapter<String> selectionsTagAdapter;
	/** 喜马拉雅 **/
	private CommonRequest mXimalaya;
	/** 喜马拉雅分类 **/
	private Category category;
	/**
	 * Suggestion titles shown as tags; a tag click reads this list at the tapped position.
	 */
	List<String> dataSource;
	private View view;
	private Context mContext;
	/**
	 * Last text typed or chosen; onSearch stores it even when it is blank and starts no search.
	 */
	String text = "";
	private int default_listen_type;

	/**
	 * The request object, category and type are only held here and passed on unchanged to the
	 * result page that Search opens.
	 */
	public XimalayaSearchFragment(CommonRequest mXimalaya, Category category,
			int default_listen_type) {
		super();
		this.mXimalaya = mXimalaya;
		this.category = category;
		this.default_listen_type = default_listen_type;
	}

	/**
	 * The system re-creates the page through this constructor; onCreate takes the category and type
	 * back from the state that onSaveInstanceState kept.
	 */
	public XimalayaSearchFragment() {
		this(CommonRequest.getInstanse(), null, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The keys must match those written in onSaveInstanceState; without a saved state the
			// values from the constructor stay in place.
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
		view = inflater.inflate(R.layout.ximalaya_search, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		initView();
		initEvent();
		iniSelectionsData();
		// 开启软键盘
		InputMethodManager inputManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard, so it shows when it was hidden as the page opens.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Fills the suggestion tags with five fixed titles; selectionsTagAdapter must already exist,
	 * so this runs after initView.
	 */
	private void iniSelectionsData() {
		dataSource = new ArrayList<String>();
		dataSource.add("邋遢大王");
		dataSource.add("一千零一夜");
		dataSource.add("小老鼠丢丢");
		dataSource.add("晚安妈妈成语故事");
		dataSource.add("魔力小孩儿歌");
		selectionsTagAdapter.setDataAndUpdateUI(dataSource);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 关闭软键盘
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs main_search_layout from initView, whose window token tells the manager which
		// window to close the keyboard for.
		imm.hideSoftInputFromWindow(main_search_layout.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void initEvent() {
		main_search_layout.setSearchViewListener(this);
		list_searchHistory
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Starts the search, then also puts the chosen text into the search box
						// and the text field.
						String search_text = searchHistory.get(position);
						Search(search_text);
						setSearchText(search_text);
					}
				});
		tv_history_delete.setOnClickListener(this);

		selections_FlowTagLayout.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {

			@Override
			public void onItemClick(FlowTagLayout parent, View view,
					int position) {
				// Same path as a history tap, but the title comes from the fixed suggestion list.
				String search_text = dataSource.get(position);
				Search(search_text);
				setSearchText(search_text);
			}
		});
	}

	/**
	 * Keeps the text field and the search box showing the same value.
	 */
	public void setSearchText(String text) {
		this.text = text;
		main_search_layout.setText(text);
	}

	// 实例化UI
	private void initView() {
		tv_history_delete = (TextView) view
				.findViewById(R.id.tv_history_delete);
		list_searchHistory = (ListView) view
				.findViewById(R.id.list_searchHistory);
		main_search_layout = (SearchView) view
				.findViewById(R.id.main_search_layout);
		main_search_layout.requestFocus();// 输入框获得焦点

		// getData reads the history, sets searchHistory and may hide the delete button, so
		// tv_history_delete has to be found before this call.
		mAdapter = new SimpleAdapter(getContext(), getData(),
				R.layout.item_list_searchhistory,
				new String[] { "search_history" },
				new int[] { R.id.tv_item_list_searchHistory });
		list_searchHistory.setAdapter(mAdapter);

		ximalaya_selections_flow_layout = (ScrollView) view
				.findViewById(R.id.ximalaya_selections_flow_layout);
		selections_FlowTagLayout = (FlowTagLayout) view
				.findViewById(R.id.selections_flow_layout);
		// Created empty here and filled later by iniSelectionsData.
		selectionsTagAdapter = new XimalayaSelectionsAdapter<String>(
				getContext());
		selections_FlowTagLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_NONE);
		selections_FlowTagLayout.setAdapter(selectionsTagAdapter);
	}

	/**
	 * Reads the history for the current type, closes the helper, and wraps each entry in a one-key
	 * map under "search_history", the key the SimpleAdapter binds to the row's text view. For
	 * example, history [a, b] becomes [{search_history=a}, {search_history=b}], one row each.
	 */
	private List<? extends Map<String, ?>> getData() {
		ListenHelper listenHelper = new ListenHelper(getContext());
		searchHistory = listenHelper.getSearchHistory(default_listen_type);
		List<Map<String, Object>> list_history = new ArrayList<Map<String, Object>>();
		listenHelper.Close();

		for (String search_txt : searchHistory) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("search_history", search_txt);
			list_history.add(map);
		}
		// 如果没有搜索数据,就隐藏清除按钮
		if (list_history.size() < 1) {
			// With no history the delete button is set to GONE; nothing in this class sets it
			// visible again.
			tv_history_delete.setVisibility(View.GONE);
		}
		return list_history;
	}

	private void initDate() {

	}

	/**
	 * SearchView 的接口回调
	 */

	@Override
	public void onRefreshAutoComplete(String text) {
	}

	@Override
	public void onSearch(String text) {
		this.text = text;
		// Whitespace-only text such as "  " trims to an empty string and starts no search.
		if (!text.toString().trim().equals("")) {
			Search(text);
		}
	}

	/**
	 * Saves the query to history for the current type before switching pages. The result page
	 * replaces whatever is in listen_frame and the transaction goes on the back stack, so Back
	 * restores this page; the four animations are enter, exit, pop enter and pop exit.
	 */
	private void Search(String text) {
		ListenHelper listenHelper = new ListenHelper(getContext());
		listenHelper.InsertSearchHistory(text, default_listen_type);
		listenHelper.Close();

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
				R.anim.slide_left_in, R.anim.slide_right_out);

		// The same request object, category and type travel on; the query goes in the arguments
		// under "searchHistory", which the result page reads in onCreateView.
		XimalayaSearchResultFragment ximalayaSearchResultFragment = new XimalayaSearchResultFragment(
				mXimalaya, category, default_listen_type);
		Bundle bundle = new Bundle();
		bundle.putString("searchHistory", text);
		ximalayaSearchResultFragment.setArguments(bundle);
		ft.replace(R.id.listen_frame, ximalayaSearchResultFragment,
				"spell_search_result_Fragment");
		ft.addToBackStack("spell_search_Fragment");
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_history_delete:
			// Clears the stored history for the current type, then rebuilds the adapter from a
			// fresh getData read, which also refreshes searchHistory so later row taps index the
			// new list, and hides the delete button if that list is empty.
			ListenHelper listenHelper = new ListenHelper(getContext());
			listenHelper.deleteSearchHistory(default_listen_type);
			listenHelper.Close();

			mAdapter = new SimpleAdapter(getContext(), getData(),
					R.layout.item_list_searchhistory,
					new String[] { "search_history" },
					new int[] { R.id.tv_item_list_searchHistory });
			list_searchHistory.setAdapter(mAdapter);
			break;
		default:
			break;
		}
	}

}
