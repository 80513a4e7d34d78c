/*
 * Shared base for paged Ximalaya pages: request-type codes that subclasses pass around, and empty
 * list-refresh callbacks that subclasses override.
 */
package com.evrino.robot.listen.fragment;

import android.support.v4.app.Fragment;

import com.evrino.robot.listen.view.DropRefreshListView;

public class XimalayaBaseFragment extends Fragment implements DropRefreshListView.OnRefreshListener {
    protected int LOADMORE = 1;
    protected int REFRESH = 2;
    protected int SELECTION = 3;
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

}
