/*
 * Loads the Ximalaya category list once the activity is created, shows it in a plain list, and
 * opens a tag page for the tapped category. A successful load replaces categorylist and refills
 * the adapter. Taps index that same field, and the tag page replaces this one in ximalaya_frame
 * with a back-stack entry.
 */
package com.evrino.robot.listen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrino.robot.R;
import com.evrino.robot.listen.adapter.XimalayCategoryAdapter;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XimalayaCategoryFragment extends Fragment {
    private View view; // Fragment视图
    private ListView mListView;
    private Context mContext;
    private XimalayCategoryAdapter mAdapter;
    /**
     * Replaced wholesale by a successful load; until then it is the empty list the adapter was
     * built on, so there are no rows to tap.
     */
    List<Category> categorylist = new ArrayList<Category>();
    private CommonRequest mXimalaya;//喜马拉雅实例

    /**
     * Keeps the client only to pass it to the tag page; loading uses the static
     * CommonRequest.getCategories.
     */
    public XimalayaCategoryFragment(CommonRequest mXimalaya) {
        this.mXimalaya = mXimalaya;
    }

    /**
     * The system re-creates the page through this constructor.
     */
    public XimalayaCategoryFragment() {
        this(CommonRequest.getInstanse());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ximayala_category, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // initView must run before initDate and initEvent, which use mAdapter and mListView.
        initView();
        initDate();
        initEvent();
    }

    private void initEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categorylist directly, and the adapter was last filled from
                // that same list.
                Category category = categorylist.get(position);
                goNewPage(category);
            }
        });
    }


    private void goNewPage(Category category) {
        XimalayaTagFragment tagFragment = new XimalayaTagFragment(mXimalaya, category);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Back from the tag page pops the "Category" entry. The view is then rebuilt, and
        // onActivityCreated loads the list again.
        ft.replace(R.id.ximalaya_frame, tagFragment, "Tags");
        ft.addToBackStack("Category");
        ft.commit();
    }

    private void initView() {
        mListView = (ListView) view.findViewById(R.id.ximalaya_list);
        mAdapter = new XimalayCategoryAdapter(mContext, categorylist);
        mListView.setAdapter(mAdapter);
    }

    private void initDate() {
        Map<String, String> param = new HashMap<String, String>();
        // Sends an empty parameter map; the result replaces the field and the adapter's contents.
        CommonRequest.getCategories(param, new IDataCallBack<CategoryList>() {
            @Override
            public void onSuccess(CategoryList categoryList) {
                categorylist = categoryList.getCategories();
                mAdapter.clearDataAndUpdateUI();
                mAdapter.addDataAndUpdateUI(categorylist);
            }

            @Override
            public void onError(int code, String message) {
                // A failed load only prints the message, and the list stays as it was.
                System.out.println(message);
            }
        });


    }
}
