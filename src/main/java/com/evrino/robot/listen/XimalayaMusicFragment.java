package com.evrino.robot.listen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrino.robot.R;
import com.evrino.robot.listen.fragment.XimalayaCategoryFragment;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

/**
 * The Ximalaya online page: holds ximalaya_frame with the Ximalaya categories; a category opens its tags there.
 */
public class XimalayaMusicFragment extends Fragment {
    private View view;
    private CommonRequest mXimalaya;//喜马拉雅实例

    /**
     * The categories serve every listen type, so the type is not needed here.
     */
    public XimalayaMusicFragment(CommonRequest mXimalaya, int default_listen_type) {
        this.mXimalaya = mXimalaya;
    }

    /**
     * The system re-creates the page through this constructor.
     */
    public XimalayaMusicFragment() {
        this(CommonRequest.getInstanse(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ximalaya_music_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity's manager, the one XimalayaCategoryFragment replaces itself with.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.ximalaya_frame, new XimalayaCategoryFragment(mXimalaya), "Category");
        ft.commit();
    }
}
