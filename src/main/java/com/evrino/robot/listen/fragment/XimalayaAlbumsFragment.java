/*
 * Shows the albums of one Ximalaya category and tag in a pull-to-refresh list with paging, and
 * opens a track page or a search page from it. The first onCreateView inflates the view, wires it
 * and loads page 1; later calls reuse the kept view without reloading. LoadXimalayaAlbums sends
 * category_id, tag_name and page to CommonRequest.getAlbums. A refresh result reaches the adapter
 * through myHandler, while a load-more result is appended directly. Category, tag and type survive
 * re-creation through onSaveInstanceState and onCreate.
 */
package com.evrino.robot.listen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.robot.R;
import com.evrino.robot.listen.adapter.XimalayAlbumAdapter;
import com.evrino.robot.listen.util.ListenConstent;
import com.evrino.robot.listen.view.DropRefreshListView;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XimalayaAlbumsFragment extends XimalayaBaseFragment implements View.OnClickListener {
    private View view; // Fragment视图
    private ImageView left_img, right_img; // 标题左右按钮
    private LinearLayout layout_left;
    private TextView back_title, center_title;

    private Context mContext;
    private DropRefreshListView mListView;
    private XimalayAlbumAdapter mAdapter;
    /**
     * Holds only the most recently loaded page and is replaced in onSuccess; the adapter starts
     * from this empty list.
     */
    List<Album> AlbumList = new ArrayList<Album>();
    Handler myHandler;
    /**
     * Page number of the last request; a refresh sets it to 1 and a load-more increments it.
     */
    private int page = 1;
    private Category category;
    private Tag tag;
    private CommonRequest mXimalaya;//喜马拉雅实例
    private int default_listen_type; // 听讲的类型

    /**
     * category and tag must be non-null, because initTitle, goNewPage and LoadXimalayaAlbums read
     * them.
     */
    public XimalayaAlbumsFragment(CommonRequest mXimalaya, Category category, Tag tag, int default_listen_type) {
        this.mXimalaya = mXimalaya;
        this.category = category;
        this.tag = tag;
        this.default_listen_type = default_listen_type;
    }

    /**
     * The system re-creates the page through this constructor; onCreate takes the category, tag and
     * type back from the state that onSaveInstanceState kept.
     */
    public XimalayaAlbumsFragment() {
        this(CommonRequest.getInstanse(), null, null, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a re-created instance has saved state; a fresh instance keeps the values from its
        // constructor.
        if (savedInstanceState != null) {
            category = (Category) savedInstanceState.getSerializable("category");
            tag = (Tag) savedInstanceState.getSerializable("tag");
            default_listen_type = savedInstanceState.getInt("Listen_Type");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("category", category);
        outState.putSerializable("tag", tag);
        outState.putInt("Listen_Type", default_listen_type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per instance. Returning from the back stack gives back the same
        // view with its list, so no new request is made.
        if (view == null) {
            view = inflater.inflate(R.layout.ximayala_albums, container, false);
            mContext = getActivity();
            initView();
            initTitle();
            initHanler();
            initDate();
            initEvent();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    private void initTitle() {
        left_img = (ImageView) view.findViewById(R.id.left_img);
        layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
        back_title = (TextView) view.findViewById(R.id.back_title);
        center_title = (TextView) view.findViewById(R.id.center_title);
        right_img = (ImageView) view.findViewById(R.id.right_img);
        // The right icon becomes the search button that onClick handles.
        right_img.setVisibility(View.VISIBLE);
        left_img.setVisibility(View.VISIBLE);
        right_img.setImageResource(R.drawable.ic_img_search_white);
        back_title.setVisibility(View.VISIBLE);
        // Every branch shows the same online string.
        if (default_listen_type == ListenConstent.LISTEN_STORY) {
            back_title.setText(getResources().getString(R.string.listen_title_online));
        } else if (default_listen_type == ListenConstent.LISTEN_EDUCATION) {
            back_title.setText(getResources().getString(R.string.listen_title_online));
        } else {
            back_title.setText(getResources().getString(R.string.listen_title_online));
        }
        // The title is the tag name, so tag must be set before the view is created.
        center_title.setText(tag.getTagName());
    }

    private void initHanler() {
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Replaces the adapter's contents with the latest page; only the refresh path
                    // sends this message.
                    case ListenConstent.REFRASHVIEW:
                        mAdapter.clearDataAndUpdateUI();
                        mAdapter.addDataAndUpdateUI(AlbumList);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initEvent() {
        // The base class implements the list's refresh callbacks; the overrides below route them
        // to LoadXimalayaAlbums.
        mListView.setOnRefreshListener(this);
        layout_left.setOnClickListener(this);
        right_img.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the list's refresh header
                Album album = mAdapter.getAlbumList().get(position - 1);
                // Example: the first album row arrives as position 1 and is read from index 0 of
                // the adapter's list.
                goNewPage(album);
            }
        });
    }

    protected void goSearchPage(Category category) {
        // Passes the client, category and type to the search page; the tag is not passed.
        XimalayaSearchFragment ximalayaSearchFragment = new XimalayaSearchFragment(mXimalaya, category, default_listen_type);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // 设置自定义动画
        ft.setCustomAnimations(R.anim.slide_right_in,
                R.anim.slide_left_out, R.anim.slide_left_in,
                R.anim.slide_right_out);
        // The new page replaces this one in listen_frame. The back-stack entry lets Back return
        // here with the pop animations given above.
        ft.replace(R.id.listen_frame, ximalayaSearchFragment, "listen_ximalaya_search_fragment");
        ft.addToBackStack("listen_ximalaya_albums_fragment");
        ft.commit();
    }

    private void goNewPage(Album album) {
        // Writes the tag name into the album so the track page receives it together with the
        // album.
        album.setAlbumTags(tag.getTagName());
        XimalayaTracksFragment ximalayaTracksFragment = new XimalayaTracksFragment(mXimalaya, album, default_listen_type);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // 设置自定义动画
        ft.setCustomAnimations(R.anim.slide_right_in,
                R.anim.slide_left_out, R.anim.slide_left_in,
                R.anim.slide_right_out);
        // Same frame and back-stack name as the search page, so Back from the tracks also returns
        // to this list.
        ft.replace(R.id.listen_frame, ximalayaTracksFragment, "listen_ximalaya_tracks_fragment");
        ft.addToBackStack("listen_ximalaya_albums_fragment");
        ft.commit();

    }

    private void initDate() {
        // The first load uses REFRESH, so page starts at 1 and the adapter contents are replaced.
        LoadXimalayaAlbums(REFRESH);
    }

    /**
     * A refresh resets page to 1, and a load-more increments page before the request (and steps it
     * back when the request fails). For example, a refresh followed by two load-mores requests
     * pages 1, 2 and 3.
     */
    private void LoadXimalayaAlbums(final int load_tag) {
        if (load_tag == REFRESH) {
            page = 1;
        } else {
            page++;
        }

        Map<String, String> param = new HashMap<String, String>();
        // category.getId() and tag.getTagName() throw if either was never set.
        param.put("category_id", String.valueOf(category.getId()));
        param.put("tag_name", tag.getTagName());//标签名称
        param.put("page", String.valueOf(page));
        CommonRequest.getAlbums(param, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                // The field holds only the latest page. A refresh delivers it through message
                // REFRASHVIEW after 100 ms, while a load-more appends it to the adapter directly.
                AlbumList = albumList.getAlbums();
                if (load_tag == REFRESH) {
                    myHandler.sendEmptyMessageDelayed(ListenConstent.REFRASHVIEW, 100);
                    mListView.onRefreshComplete();
                } else if (load_tag == LOADMORE) {
                    mAdapter.addDataAndUpdateUI(AlbumList);
                    mListView.onLoadMoreComplete();
                }
                // Passes the size of the last page, not the running total; for example, a
                // load-more that returns 5 albums passes 5.
                mListView.setResultSize(AlbumList.size());

            }

            @Override
            public void onError(int code, String message) {
                System.out.println(message);
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
                // Ends the indicator that matches the request type; after a failed refresh, page
                // stays at 1.
                if (load_tag == REFRESH) {
                    mListView.onRefreshComplete();
                } else if (load_tag == LOADMORE) {
                    mListView.onLoadMoreComplete();
                    // The failed page is asked for again by the next load-more.
                    page--;
                }
            }
        });

    }

    private void initView() {
        mListView = (DropRefreshListView) view.findViewById(R.id.ximalaya_list);
        // The adapter is built over the initially empty AlbumList; later pages reach it through
        // the clear and add calls.
        mAdapter = new XimalayAlbumAdapter(mContext, AlbumList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        LoadXimalayaAlbums(REFRESH);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        LoadXimalayaAlbums(LOADMORE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                // Back pops to the page that was shown before this one.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.right_img:
                // Search opens with this page's category.
                goSearchPage(category);
                break;
            default:
                break;
        }
    }
}
