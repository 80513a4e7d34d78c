package com.evrino.robot.spell;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;

/**
 * The word picking screen: holds pickwords_frame with SpellUnitFragment as its root; the unit, book, words and
 * search pages replace each other there, and SpellUnitFragment's back finishes this activity.
 */
public class PickWordsActivity extends BaseActivity {
	private SpellUnitFragment spellUnitFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pickwords_main);
		initView();
	}

	private void initView() {
		spellUnitFragment = new SpellUnitFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.pickwords_frame, spellUnitFragment);
		ft.commit();
	}
}
