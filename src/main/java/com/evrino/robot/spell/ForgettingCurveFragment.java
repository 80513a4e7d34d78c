package com.evrino.robot.spell;

import android.support.v4.app.Fragment;

/**
 * 遗忘曲线
 */

public class ForgettingCurveFragment extends Fragment {
}
