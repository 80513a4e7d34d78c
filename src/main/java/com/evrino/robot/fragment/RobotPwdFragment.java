/*
 * Lets the user change either the admin password or the connect password of the current device,
 * chosen by the "pwd_type" argument. Three fields are filtered as the user types. On submit, the
 * two new entries must match and hold at least 6 characters, with the 8-character limit set in
 * initEvent. A command built by Constent is queued as a PrivateUdpSend on the shared
 * PrivateUdpQueue, and a progress dialog stays up until the reply comes back. On an exact "ok", a
 * new connect password is also saved to the local database and DeviceList, and the page leaves
 * after a short delay.
 */
package com.evrino.robot.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.robot.Global;
import com.evrino.robot.R;
import com.evrino.robot.database.DeviceHelper;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.speak.util.SpeakConstent;
import com.evrino.robot.util.Constent;

import www.glinkwin.com.glink.database.DeviceList;
import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

public class RobotPwdFragment extends Fragment implements View.OnClickListener{
    private ImageView left_img, right_img;
    private TextView back_title;
    private TextView center_title;
    private LinearLayout layout_left;
    private Button btn_pwd_commit;
    private EditText et_new_pwd1, et_new_pwd2, et_admin_pwd;
    private View view;
    private Context mContext;

    /**
     * Either Constent.ADMIN_PWD or Constent.LOGIN_PWD. It sets the title text and decides which
     * command is built and whether the password is saved locally.
     */
    private int PWD_TYPE;
    PrivateUdpQueue privateQueueModel;
    private ProgressDialogHelper progressDialogHelper =null;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_pwd_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // The fragment must be created with an arguments Bundle; a missing "pwd_type" key reads as
        // 0.
        PWD_TYPE = getArguments().getInt("pwd_type");
        // initTitle needs PWD_TYPE and assigns layout_left, which initEvent uses, so this order
        // must hold.
        initTitle();
        initView();
        initEvent();
        initGlink();
        initHanlder();
    }

    private void initHanlder() {
        // Created on the main thread, so the delayed Runnable in onComplete runs there too.
        handler = new Handler();
    }

    private void initGlink(){
        privateQueueModel =PrivateUdpQueue.getInstance();
    }

    private void initView(){
        et_new_pwd1 = (EditText)view.findViewById(R.id.et_new_pwd1);
        et_new_pwd2 = (EditText)view.findViewById(R.id.et_new_pwd2);
        et_admin_pwd = (EditText)view.findViewById(R.id.et_admin_pwd);
        btn_pwd_commit = (Button)view.findViewById(R.id.btn_pwd_commit);
    }

    private void initEvent(){
        layout_left.setOnClickListener(this);
        // Together with the 6-character minimum in onClick, a new password must be 6 to 8
        // characters long.
        et_new_pwd1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        et_new_pwd2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        et_admin_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rewrites the field with whatever SpeakConstent.stringEnFilter returns. The
                // setText call fires this watcher again, but the text then passes the filter
                // unchanged, so the rewrite stops after one round.
                String editable = et_admin_pwd.getText().toString();
                String str = SpeakConstent.stringEnFilter(editable);
                if(!editable.equals(str)){
                    et_admin_pwd.setText(str);
                }
                // Moves the cursor to the end, since setText would otherwise leave it at the
                // start.
                et_admin_pwd.setSelection(et_admin_pwd.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_new_pwd1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = et_new_pwd1.getText().toString();
                String str = SpeakConstent.stringEnFilter(editable);
                if(!editable.equals(str)){
                    et_new_pwd1.setText(str);
                }
                et_new_pwd1.setSelection(et_new_pwd1.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_new_pwd2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = et_new_pwd2.getText().toString();
                String str = SpeakConstent.stringEnFilter(editable);
                if(!editable.equals(str)){
                    et_new_pwd2.setText(str);
                }
                et_new_pwd2.setSelection(et_new_pwd2.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_pwd_commit.setOnClickListener(this);
    }

    private void initTitle(){
        left_img = (ImageView)view.findViewById(R.id.left_img);
        back_title = (TextView)view.findViewById(R.id.back_title);
        center_title = (TextView)view.findViewById(R.id.center_title);
        left_img.setVisibility(View.VISIBLE);
        back_title.setText(getResources().getString(R.string.setting_secure));
        back_title.setVisibility(View.INVISIBLE);
        if(PWD_TYPE == Constent.ADMIN_PWD)
            center_title.setText(getResources().getString(R.string.setting_secure_pwd_administration));
        else
            center_title.setText(getResources().getString(R.string.setting_secure_pwd_connect));
        layout_left = (LinearLayout)view.findViewById(R.id.layout_left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_left:
                getFragmentManager().popBackStack();
                break;

            case R.id.btn_pwd_commit:
                // Nothing is checked or sent unless the global current client is connected.
                if(Global.getInstance().getSsudpClient().isConnected){
                    if(!et_new_pwd1.getText().toString().equals(et_new_pwd2.getText().toString())){
                        Toast.makeText(mContext, getString(R.string.setting_pwd_nomatch), Toast.LENGTH_SHORT).show();
                    }else if(et_new_pwd1.getText().toString().length()<6){
                        Toast.makeText(mContext, getString(R.string.password_short), Toast.LENGTH_SHORT).show();
                    }else {
                        String MODIFY_PWD="";
                        // The admin password field goes with the new password into the command for
                        // either type.
                        if(PWD_TYPE == Constent.ADMIN_PWD)
                            MODIFY_PWD = Constent.MODIFY_ADMIN_PWD(et_admin_pwd.getText().toString(), et_new_pwd1.getText().toString());
                        else if(PWD_TYPE == Constent.LOGIN_PWD)
                            MODIFY_PWD = Constent.MODIFY_CONNECT_PWD(et_admin_pwd.getText().toString(), et_new_pwd1.getText().toString());

                        // onComplete runs once the queued request gets a reply. It reads the
                        // fields again at that point, so edits made while waiting are what gets
                        // saved.
                        PrivateUdpSend ADMIN_PWD = new PrivateUdpSend(mContext, MODIFY_PWD, new PrivateUdpSend.RequestListener() {

                            @Override
                            public void onComplete(String response) {
                                if(progressDialogHelper!=null){
                                    progressDialogHelper.dismiss();
                                }
                                System.out.println(response);
                                // Only an exact "ok" counts as success.
                                // The toasts take their text from the activity, which the page
                                // may have left before the answer came.
                                if(response.contains("Error") || !response.equals("ok")){
                                    Toast.makeText(mContext, mContext.getString(R.string.setting_pwd_fail), Toast.LENGTH_SHORT).show();
                                }else {
                                    if(PWD_TYPE == Constent.LOGIN_PWD)
                                        changeLoginPWD(et_new_pwd1.getText().toString());

                                    Toast.makeText(mContext, mContext.getString(R.string.setting_pwd_success), Toast.LENGTH_SHORT).show();
                                    // Waits 500ms before leaving so the success toast appears
                                    // first. The Runnable runs on the main thread that created the
                                    // handler, and does nothing once the user has left the page.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAdded())
                                                getFragmentManager().popBackStack();
                                        }
                                    },500);
                                }
                            }
                        });
                        // The dialog is shown only after the request is queued, which is why
                        // onComplete checks progressDialogHelper for null.
                        privateQueueModel.addRequest(ADMIN_PWD);
                        progressDialogHelper = ProgressDialogHelper.Show(mContext, getString(R.string.progress_wait));
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.setting_pwd_offline), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Called only for LOGIN_PWD after an "ok" reply. It writes the new password for the current
     * device's cid to the database and closes the helper, then updates DeviceList for the same
     * cid.
     */
    protected void changeLoginPWD(String pwd) {
        DeviceHelper helper = new DeviceHelper(mContext);
        String strcid = Global.getInstance().getSsudpClient().clientCfg.strcid;
        helper.UpdatePWD(strcid, pwd);
        helper.Close();
        DeviceList.getInstance().updatePWD(mContext, strcid);
    }


}
