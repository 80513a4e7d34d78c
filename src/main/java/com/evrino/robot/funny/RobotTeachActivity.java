/*
 * Sets up the teach screen: it inflates its layout, builds an in-memory list of five sample
 * question and answer pairs, then looks up the content list view.
 */
package com.evrino.robot.funny;

import android.os.Bundle;
import android.widget.ListView;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;
import com.evrino.robot.funny.modul.Teach;

import java.util.ArrayList;
import java.util.List;

public class RobotTeachActivity extends BaseActivity {
    private ListView lv_teach_content;
    private List<Teach> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teach_funny_activity);
        TestData();
        initView();

    }

    private void initView() {
        lv_teach_content = (ListView) findViewById(R.id.lv_teach_content);
    }

    /**
     * Creates five entries for i = 0 to 4; for example, i = 2 gives question "Test2" and answer
     * "Answer2".
     */
    private void TestData() {
        list = new ArrayList<Teach>();
        for (int i = 0; i < 5; i++) {
            Teach teach = new Teach();
            teach.setQuestion("Test" + i);
            teach.setAnswer("Answer" + i);
            list.add(teach);
        }
    }
}
