/*
 * Robot motion and expression test screen with two lists of preset commands (17 motor actions and
 * 20 LED expressions) and five motor commands built from text fields. Each choice becomes a
 * command string, is wrapped in a PrivateUdpSend and is queued on the shared PrivateUdpQueue
 * instance. Entering the screen queues "demo_enter" and destroying its view queues "demo_exit", so
 * those two bracket the commands sent here. Each request callback shows a short toast unless the
 * response text contains "Error". The lists are filled before the adapters are built, and the
 * queue is fetched in initGlink; the click handlers and onDestroyView then use it.
 */
package com.evrino.robot.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.robot.R;

import java.util.ArrayList;
import java.util.List;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

/**
 * Acts as its own click listener for the back header and the five parameter buttons, while list
 * rows use separate item listeners.
 */
public class ActionExpressFragment extends Fragment implements View.OnClickListener {

    private ImageView left_img;
    private TextView back_title, center_title;
    private LinearLayout layout_left;
    private View view;
    private Context mContext;
    /**
     * Labels shown in the action list; index i pairs with the command at index i of action, so
     * both lists must keep the same length and order.
     */
    private List<String> actionlists = new ArrayList<>();
    /**
     * Labels shown in the expression list, paired by index with express.
     */
    private List<String> expresslists = new ArrayList<>();
    /**
     * Command strings sent for action rows, e.g. row 0 sends "motor_reset".
     */
    private List<String> action = new ArrayList<>();
    /**
     * Command strings sent for expression rows, e.g. row 0 sends "LED_CLOSE".
     */
    private List<String> express = new ArrayList<>();

    private ListView actionlistView;
    private ArrayAdapter<String> actionAdapter;

    private ListView expresslistView;
    private ArrayAdapter<String> expressAdapter;
    /**
     * Shared send queue, assigned in initGlink; it stays null until onActivityCreated has run.
     */
    PrivateUdpQueue privateQueueModel;
    /**
     * Text views used as buttons; each one's id selects the command built in sendParamCommend.
     */
    TextView bt_motor_eyelid_angle;
    TextView bt_motor_head_angle;
    TextView bt_motor_sysballh_angle;
    TextView bt_motor_eyeballv;
    TextView bt_motor_speed;
    /**
     * Value inputs read by sendParamCommend; et_motor_number and et_motor_speed are both needed
     * for the speed command.
     */
    EditText et_motor_head_angle;
    EditText et_motor_eyelid_angle;
    EditText et_motor_eyeballv;
    EditText et_motor_sysballh_angle;
    EditText et_motor_number;
    EditText et_motor_speed;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Only inflates and stores the layout; every view lookup happens later in
        // onActivityCreated against this stored view.
        view = inflater.inflate(R.layout.setting_test_fragment, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Queued after super so the device leaves the mode entered by "demo_enter" when the screen
        // goes away; it uses the queue fetched in initGlink.
        PrivateUdpSend actions_commend = new PrivateUdpSend(getContext(), "demo_exit", new PrivateUdpSend.RequestListener() {
            @Override
            public void onComplete(String response) {
                if (!response.contains("Error")) {
                    Toast.makeText(mContext, "demo_exit", Toast.LENGTH_SHORT).show();
                }
            }
        });
        privateQueueModel.addRequest(actions_commend);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Context cached for the toasts shown from request callbacks.
        mContext = getContext();
        // Order matters here: the lists must be filled before initView wraps them in adapters, and
        // initView must find the views before initEvent attaches listeners to them.
        initList();
        initTitle();
        initView();
        initEvent();
        // Fetches the queue last; nothing before this point sends a request.
        initGlink();
    }

    private void initGlink() {
        // Singleton queue, the same instance used by every request in this fragment.
        privateQueueModel=PrivateUdpQueue.getInstance();
        PrivateUdpSend actions_commend = new PrivateUdpSend(getContext(),"demo_enter", new PrivateUdpSend.RequestListener() {
            @Override
            public void onComplete(String response) {
                if (!response.contains("Error")) {
                    Toast.makeText(mContext, "demo_enter", Toast.LENGTH_SHORT).show();
                }
            }
        });
        privateQueueModel.addRequest(actions_commend);
    }
    /**
     * Builds a command from the text fields tied to the tapped button and queues it. An id outside
     * the five buttons, or a blank field, leaves the command empty and nothing is sent. Any
     * non-blank text is appended after trimming with no further checks, e.g. an eyelid field of "
     * 30 " gives "motor_eyelid_angle_30".
     */
    private void sendParamCommend(int id) {
        String commmend="";
        if (id==R.id.bt_motor_eyelid_angle){
            if (!et_motor_eyelid_angle.getText().toString().trim().equals("") ){
                commmend="motor_eyelid_angle_"+et_motor_eyelid_angle.getText().toString().trim();
            }
        }else if (id== R.id.bt_motor_head_angle){
            if (!et_motor_head_angle.getText().toString().trim().equals("")){
                commmend="motor_head_angle_"+et_motor_head_angle.getText().toString().trim();
            }
        }else if (id==R.id.bt_motor_sysballh_angle){
            if (!et_motor_sysballh_angle.getText().toString().trim().equals("")){
                commmend="motor_sysballh_angle_"+et_motor_sysballh_angle.getText().toString().trim();
            }
        }else if (id==R.id.bt_motor_eyeballv){
            if (!et_motor_eyeballv.getText().toString().trim().equals("")){
                commmend="motor_eyeballv_"+et_motor_eyeballv.getText().toString().trim();
            }
        }else if (id==R.id.bt_motor_speed){
            // Needs both the motor number and the speed, e.g. number "2" and speed "50" give
            // "motor_speed_2_50"; if either is blank, nothing is sent.
            if ((!et_motor_number.getText().toString().trim().equals(""))&&
                    (!et_motor_speed.getText().toString().trim().equals("") )){
                commmend="motor_speed_"+et_motor_number.getText().toString().trim()
                        +"_"+et_motor_speed.getText().toString().trim();
            }
        }

        // An empty command means no matching button or missing input, so nothing is queued.
        if (!commmend.trim().equals("")){
            PrivateUdpSend actions_commend = new PrivateUdpSend(getContext(), commmend, new PrivateUdpSend.RequestListener() {
                @Override
                public void onComplete(String response) {
                    if (!response.contains("Error")) {
                        Toast.makeText(mContext, "自定义参数指令", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            privateQueueModel.addRequest(actions_commend);
        }

    }

    private void initEvent() {

        actionlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                long id) {

                // position indexes both lists: it picks the command to send and, in the callback,
                // the label to toast. It is final so the inner callback can read it.
                PrivateUdpSend actions_commend = new PrivateUdpSend(getContext(), action.get(position), new PrivateUdpSend.RequestListener() {
                    @Override
                    public void onComplete(String response) {
                        if (!response.contains("Error")) {
                            Toast.makeText(mContext, actionlists.get(position), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                privateQueueModel.addRequest(actions_commend);
            }
        });

        expresslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                    // Same pattern for expressions, e.g. row 3 sends "LED_3" and toasts the label
                    // at index 3.
                    PrivateUdpSend express_commend = new PrivateUdpSend(getContext(), express.get(position), new PrivateUdpSend.RequestListener() {
                        @Override
                        public void onComplete(String response) {
                            if (!response.contains("Error")) {
                                Toast.makeText(mContext, expresslists.get(position), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    privateQueueModel.addRequest(express_commend);
                }

        });

        // Routed to onClick, which forwards the view id to sendParamCommend.
        bt_motor_eyelid_angle.setOnClickListener(this);
        bt_motor_head_angle.setOnClickListener(this);
        bt_motor_sysballh_angle.setOnClickListener(this);
        bt_motor_eyeballv.setOnClickListener(this);
        bt_motor_speed.setOnClickListener(this);
    }

    /**
     * Fills the four parallel lists. A new entry must be added to both the label list and its
     * command list at the same index, or taps would send the wrong command or index past the end.
     */
    private void initList() {
        actionlists.add("复位");
        actionlists.add("睁大眼");
        actionlists.add("闭眼");
        actionlists.add("睁眼");
        actionlists.add("眨眼");
        actionlists.add("苏醒");
        actionlists.add("头左转到底");
        actionlists.add("头右转到底");
        actionlists.add("头转到正面");
        actionlists.add("摇头");
        actionlists.add("眼球左转");
        actionlists.add("眼球右转");
        actionlists.add("左白眼");
        actionlists.add("眼球上转");
        actionlists.add("眼球下转");
        actionlists.add("跳舞开始");
        actionlists.add("跳舞结束");

        // Command strings in the same order as the labels above.
        action.add("motor_reset");
        action.add("motor_open_large");
        action.add("motor_eye_close");
        action.add("motor_open");
        action.add("motor_eye_Blink");
        action.add("motor_wake");
        action.add("motor_head_turn_left");
        action.add("motor_head_turn_right");
        action.add("motor_head_turn_mid");
        action.add("motor_head_shake");
        action.add("motor_eyeball_left");
        action.add("motor_eyeball_right");
        action.add("motor_eye_left_while");
        action.add("motor_eyeballv_up");
        action.add("motor_eyeballv_dn");
        action.add("dance_start");
        action.add("dance_stop");

        expresslists.add("表情关");
        expresslists.add("表情1");
        expresslists.add("表情2");
        expresslists.add("表情3");
        expresslists.add("表情4");
        expresslists.add("表情5");
        expresslists.add("表情6");
        expresslists.add("表情7");
        expresslists.add("表情8");
        expresslists.add("表情9");
        expresslists.add("表情10");
        expresslists.add("表情11");
        expresslists.add("表情12");
        expresslists.add("表情13");
        expresslists.add("表情14");
        expresslists.add("表情15");
        expresslists.add("表情16");
        expresslists.add("表情17");
        expresslists.add("表情18");
        expresslists.add("表情19");
        // LED command strings in the same order as the expression labels above.
        express.add("LED_CLOSE");
        express.add("LED_1");
        express.add("LED_2");
        express.add("LED_3");
        express.add("LED_4");
        express.add("LED_5");
        express.add("LED_6");
        express.add("LED_7");
        express.add("LED_8");
        express.add("LED_9");
        express.add("LED_10");
        express.add("LED_11");
        express.add("LED_12");
        express.add("LED_13");
        express.add("LED_14");
        express.add("LED_15");
        express.add("LED_16");
        express.add("LED_17");
        express.add("LED_18");
        express.add("LED_19");
    }

    private void initView() {
        actionlistView = (ListView) view.findViewById(R.id.actionlistView);
        // The adapter reads actionlists directly, so rows appear in the order the list was filled.
        actionAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, actionlists);
        actionlistView.setAdapter(actionAdapter);

        expresslistView = (ListView) view.findViewById(R.id.expresslistView);
        expressAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, expresslists);
        expresslistView.setAdapter(expressAdapter);

        // Inputs are read again on each button tap; their values are not cached.
        et_motor_eyelid_angle=(EditText)view.findViewById(R.id.et_motor_eyelid_angle);
        et_motor_head_angle=(EditText)view.findViewById(R.id.et_motor_head_angle);
        et_motor_sysballh_angle=(EditText)view.findViewById(R.id.et_motor_sysballh_angle);
        et_motor_eyeballv=(EditText)view.findViewById(R.id.et_motor_eyeballv);
        et_motor_number=(EditText)view.findViewById(R.id.et_motor_number);
        et_motor_speed=(EditText)view.findViewById(R.id.et_motor_speed);

        bt_motor_eyelid_angle =(TextView) view.findViewById(R.id.bt_motor_eyelid_angle);
        bt_motor_head_angle=(TextView) view.findViewById(R.id.bt_motor_head_angle);
        bt_motor_sysballh_angle=(TextView) view.findViewById(R.id.bt_motor_sysballh_angle);
        bt_motor_eyeballv=(TextView) view.findViewById(R.id.bt_motor_eyeballv);
        bt_motor_speed=(TextView) view.findViewById(R.id.bt_motor_speed);
    }

    private void initTitle() {

        left_img = (ImageView) view.findViewById(R.id.left_img);
        back_title = (TextView) view.findViewById(R.id.back_title);
        center_title = (TextView) view.findViewById(R.id.center_title);

        // Shows the back arrow and label in the title bar; the whole left layout is the tap
        // target.
        left_img.setVisibility(View.VISIBLE);
        back_title.setText("设置");
        back_title.setVisibility(View.VISIBLE);
        center_title.setText("动作表情");

        layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
        layout_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layout_left:

                // Back header returns to the previous entry on the fragment back stack.
                getFragmentManager().popBackStack();

                break;
            case R.id.bt_motor_eyelid_angle:

                // Each parameter button passes its own id so sendParamCommend picks the matching
                // input fields.
                sendParamCommend(R.id.bt_motor_eyelid_angle);

                break;

            case R.id.bt_motor_head_angle:

                sendParamCommend(R.id.bt_motor_head_angle);

                break;

            case R.id.bt_motor_sysballh_angle:

                sendParamCommend(R.id.bt_motor_sysballh_angle);

                break;

            case R.id.bt_motor_eyeballv:

                sendParamCommend(R.id.bt_motor_eyeballv);

                break;

            case R.id.bt_motor_speed:

                sendParamCommend(R.id.bt_motor_speed);

                break;

            default:
                break;
        }
    }
}
