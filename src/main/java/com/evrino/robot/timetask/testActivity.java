/*
 * Activity that only shows the item_today_ifttlist layout as its whole content, with no data or
 * listeners.
 */
package com.evrino.robot.timetask;

import android.app.Activity;
import android.os.Bundle;

import com.evrino.robot.R;

public class testActivity  extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_today_ifttlist);
    }
}
