/*
 * Lists the tags of one category, fetched with CommonRequest.getTags and narrowed to names kept in
 * ListenConstent for the story or music type, under a title bar whose text depends on the same
 * type. A tag tap opens XimalayaAlbumsFragment for that tag, the search icon opens
 * XimalayaSearchFragment, and the left area pops the back stack. onActivityCreated runs initTitle
 * and initView before initHanler and initDate, since the request callback posts to myHandler and
 * the handler refills mAdapter. The fetched list reaches the adapter through a delayed message
 * rather than inside the callback.
 */
package com.evrino.robot.listen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import android.widget.Toast;

import com.evrino.robot.R;
import com.evrino.robot.listen.adapter.XimalayTagAdapter;
import com.evrino.robot.listen.util.ListenConstent;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XimalayaTagFragment extends XimalayaBaseFragment {
	private LinearLayout layout_left;
	private ImageView left_img;
	private ImageView right_img;
	private TextView back_title, center_title;
	private ListView mListView;
	private XimalayTagAdapter mAdapter;
	private View view;
	private Context mContext;
	/**
	 * Holds the filtered tags after a load; item taps index it, so it must stay in the adapter's
	 * order.
	 */
	List<Tag> tagList = new ArrayList<Tag>();
	/** 喜马拉雅 **/
	private CommonRequest mXimalaya;
	/** 喜马拉雅分类 **/
	private Category category;

	/**
	 * Created during onActivityCreated, so its messages are handled on the main thread; initDate's
	 * callback posts to it.
	 */
	Handler myHandler;
	private int default_listen_type;

	/**
	 * Leaves default_listen_type at 0, so initTitle falls to the music titles.
	 */
	public XimalayaTagFragment(CommonRequest mXimalaya, Category category) {
		this.mXimalaya = mXimalaya;
		this.category = category;
	}

	public XimalayaTagFragment(CommonRequest mXimalaya, Category category,
			int default_listen_type) {
		this.mXimalaya = mXimalaya;
		this.category = category;
		this.default_listen_type = default_listen_type;
	}

	/**
	 * The system re-creates the page through this constructor; onCreate takes the category and type
	 * back from the state that onSaveInstanceState kept.
	 */
	public XimalayaTagFragment() {
		this(CommonRequest.getInstanse(), null, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The keys must match those written in onSaveInstanceState; without a saved state the
			// constructor values stay.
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
		view = inflater.inflate(R.layout.ximayala_tag, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		initTitle();
		initView();
		initHanler();
		initDate();
		initEvent();
	}

	private void initTitle() {
		left_img = (ImageView) view.findViewById(R.id.left_img);
		layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
		back_title = (TextView) view.findViewById(R.id.back_title);
		center_title = (TextView) view.findViewById(R.id.center_title);
		right_img = (ImageView) view.findViewById(R.id.right_img);

		right_img.setVisibility(View.VISIBLE);
		left_img.setVisibility(View.VISIBLE);
		right_img.setImageResource(R.drawable.ic_img_search);
		back_title.setVisibility(View.VISIBLE);
		// Story and education each get their own title pair; any other type, including 0, gets the
		// music titles.
		if (default_listen_type == ListenConstent.LISTEN_STORY) {
			center_title.setText(getResources().getString(
					R.string.listen_title_story_online));
			back_title.setText(getResources().getString(
					R.string.listen_title_story));
		} else if (default_listen_type == ListenConstent.LISTEN_EDUCATION) {
			center_title.setText(getResources().getString(
					R.string.listen_title_education_online));
			back_title.setText(getResources().getString(
					R.string.listen_title_education));
		} else {
			center_title.setText(getResources().getString(
					R.string.listen_title_music_online));
			back_title.setText(getResources().getString(
					R.string.listen_title_music));
		}
	}

	private void initHanler() {
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Replaces every row with the current tagList, which initDate's callback set just
				// before sending this message.
				case ListenConstent.REFRASHVIEW:
					mAdapter.clearDataAndUpdateUI();
					mAdapter.addDataAndUpdateUI(tagList);
					break;
				default:
					break;
				}
			}
		};
	}

	private void initEvent() {
		layout_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops the top back stack entry, leaving this page.
				getFragmentManager().popBackStack();
			}
		});
		right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goSearchPage(category);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Indexes tagList, the same filtered list the adapter shows.
				Tag tag = tagList.get(position);
				goNewPage(tag);
			}
		});
	}

	/**
	 * Passes this page's request object, category and type, so the search and its results stay
	 * within the same category.
	 */
	protected void goSearchPage(Category category) {
		XimalayaSearchFragment ximalayaSearchFragment = new XimalayaSearchFragment(
				mXimalaya, category, default_listen_type);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
				R.anim.slide_left_in, R.anim.slide_right_out);
		ft.replace(R.id.listen_frame, ximalayaSearchFragment,
				"listen_ximalaya_search_fragment");
		ft.addToBackStack("listen_ximalaya_tag_Fragment");
		ft.commit();
	}

	protected void goNewPage(Tag tag) {
		XimalayaAlbumsFragment ximalayaAlbumsFragment = new XimalayaAlbumsFragment(
				mXimalaya, category, tag, default_listen_type);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
				R.anim.slide_left_in, R.anim.slide_right_out);
		ft.replace(R.id.listen_frame, ximalayaAlbumsFragment,
				"listen_ximalaya_albums_fragment");
		// goSearchPage adds the same back stack name, so Back from either new page comes back
		// here.
		ft.addToBackStack("listen_ximalaya_tag_Fragment");
		ft.commit();
	}

	/**
	 * Asks for the category's tags with type "0"; category must be non-null here. On error only a
	 * toast shows and the list stays as it was.
	 */
	private void initDate() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("category_id", category.getId() + "");
		param.put("type", "0");

		CommonRequest.getTags(param, new IDataCallBack<TagList>() {
			@Override
			public void onError(int arg0, String arg1) {
				System.out.println(arg1);
				Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(TagList arg0) {
				tagList = arg0.getTagList();

				for (int i = 0; i < tagList.size(); i++) {
					System.out.println(tagList.get(i).getTagName());
				}

				// Keeps a tag when its trimmed name equals an entry of XIMALAYA_STORY for the
				// story type or XIMALAYA_MUSIC for the music type, in server order; a name equal
				// to two entries is added twice. For example, server tags [A, B, C] with a story
				// list [C, A] give [A, C].
				List<Tag> mTagList = new ArrayList<Tag>();
				if (default_listen_type != 0) {
					for (int i = 0; i < tagList.size(); i++) {
						if (default_listen_type == ListenConstent.LISTEN_STORY) {
							for (int j = 0; j < ListenConstent.XIMALAYA_STORY.length; j++) {
								if (tagList.get(i).getTagName().trim()
										.equals(ListenConstent.XIMALAYA_STORY[j])) {
									mTagList.add(tagList.get(i));
								}
							}
						} else if (default_listen_type == ListenConstent.LISTEN_MUSIC) {
							for (int j = 0; j < ListenConstent.XIMALAYA_MUSIC.length; j++) {
								if (tagList.get(i).getTagName().trim()
										.equals(ListenConstent.XIMALAYA_MUSIC[j])) {
									mTagList.add(tagList.get(i));
								}
							}
						}
					}
				}
				// tagList points to the filtered list before the message is sent, so the handler
				// and later item taps both read the filtered tags.
				tagList = mTagList;
				// The adapter is refilled 100 ms later from the handler, not from this callback.
				myHandler.sendEmptyMessageDelayed(ListenConstent.REFRASHVIEW, 100);
			}
		});
	}

	private void initView() {
		mListView = (ListView) view.findViewById(R.id.ximalaya_list);
		// The adapter starts on the empty tagList; the handler fills it once the request succeeds.
		mAdapter = new XimalayTagAdapter(mContext, tagList);
		mListView.setAdapter(mAdapter);
	}
}
