/*
 * Shows a list page and, once the host activity exists, asks the Ximalaya SDK's CommonRequest for
 * human-recommended albums. The reply is walked group by group, and the title of every album in
 * the category named "儿童" is printed to standard output. The list view is found and given a click
 * listener, but no data is placed in it.
 */
package com.evrino.robot.listen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrino.robot.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.HumanRecommendAlbumList;

import java.util.HashMap;
import java.util.Map;

public class ListenRecommendFragment extends Fragment{
    private ListView mListView;
    private Context mContext;
    private View view;
    private CommonRequest mXimalaya;

    /**
     * Stores the given CommonRequest in mXimalaya.
     */
    public ListenRecommendFragment(CommonRequest mXimalaya) {
        this.mXimalaya = mXimalaya;
    }

    /**
     * The system re-creates the page through this constructor.
     */
    public ListenRecommendFragment() {
        this(CommonRequest.getInstanse());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept so initView can look up the list inside it after the activity
        // is created.
        view = inflater.inflate(R.layout.listen_recommend_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // initView must run before initEvent, which sets a listener on the list that initView
        // finds.
        initView();
        initDate();
        initEvent();
    }

    private void initEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void initView() {
        mListView = (ListView) view.findViewById(R.id.recommend_list);
    }

    private void initDate() {
            // An empty parameter map, so the request carries no filters.
            Map<String, String> param = new HashMap<>();
            CommonRequest.getRecommendAlbum(param, new IDataCallBack<HumanRecommendAlbumList>() {

                @Override
                public void onSuccess(HumanRecommendAlbumList albumList) {
                    // Category names are compared exactly with equals, so only a group named "儿童"
                    // is printed; other groups are skipped.
                    for (int i = 0 ; i < albumList.getAlbumList().size();i++){
                        if (albumList.getAlbumList().get(i).getCategoryName().equals("儿童")){
                            for (int j = 0 ; j < albumList.getAlbumList().get(i).getAlbumList().size();j++){
                                System.out.println(albumList.getAlbumList().get(i).getAlbumList().get(j).getAlbumTitle());
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
    }
}
