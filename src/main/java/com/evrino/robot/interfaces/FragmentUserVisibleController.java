package com.evrino.robot.interfaces;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * 可见性控制器：告诉 Fragment 它何时对用户可见、何时不可见。
 * A fragment is visible while it is resumed, its user-visible hint is set (ViewPager, or
 * show/hide passed in through setUserVisibleHint) and it is not hidden. A child fragment whose
 * parent is not visible waits, and is shown when the parent becomes visible.
 */
public class FragmentUserVisibleController {

	private Fragment fragment;
	private UserVisibleCallback callback;
	private boolean waitingShowToUser;
	private boolean visibleToUser;

	public FragmentUserVisibleController(Fragment fragment, UserVisibleCallback callback) {
		this.fragment = fragment;
		this.callback = callback;
	}

	public void activityCreated() {
		Fragment parent = fragment.getParentFragment();
		if (fragment.getUserVisibleHint() && parent != null && !parent.getUserVisibleHint()) {
			callback.setWaitingShowToUser(true);
			callback.callSuperSetUserVisibleHint(false);
		}
	}

	public void resume() {
		if (fragment.getUserVisibleHint() && !fragment.isHidden()) {
			changed(true, true);
		}
	}

	public void pause() {
		changed(false, true);
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (fragment.isResumed()) {
			changed(isVisibleToUser, false);
		}
	}

	private void changed(boolean visible, boolean invokeInResumeOrPause) {
		if (visible == visibleToUser) {
			return;
		}
		visibleToUser = visible;
		callback.onVisibleToUserChanged(visible, invokeInResumeOrPause);
		// Children follow the parent: waiting ones are shown, visible ones wait again.
		List<Fragment> children = fragment.getChildFragmentManager().getFragments();
		for (Fragment child : children) {
			if (child instanceof UserVisibleCallback) {
				UserVisibleCallback childCallback = (UserVisibleCallback) child;
				if (visible && childCallback.isWaitingShowToUser()) {
					childCallback.setWaitingShowToUser(false);
					child.setUserVisibleHint(true);
				} else if (!visible && childCallback.isVisibleToUser()) {
					child.setUserVisibleHint(false);
					childCallback.setWaitingShowToUser(true);
				}
			}
		}
	}

	public boolean isWaitingShowToUser() {
		return waitingShowToUser;
	}

	public void setWaitingShowToUser(boolean waitingShowToUser) {
		this.waitingShowToUser = waitingShowToUser;
	}

	public boolean isVisibleToUser() {
		return visibleToUser;
	}

	public interface UserVisibleCallback {
		void setWaitingShowToUser(boolean waitingShowToUser);

		boolean isWaitingShowToUser();

		boolean isVisibleToUser();

		void callSuperSetUserVisibleHint(boolean isVisibleToUser);

		void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause);
	}
}
