/*
 * Collects a device password of at least six characters and either stores it for the current
 * global client's device or returns it to the caller as an activity result, depending on the
 * password_type extra. The caller must supply the password_type and strcid extras. onCreate reads
 * them before building the views because initView displays strcid. A text watcher filters every
 * edit through SpeakConstent.stringEnFilter, and the commit button chooses between the save path
 * and the return path.
 */
package com.evrino.robot;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.robot.database.DeviceHelper;
import com.evrino.robot.speak.util.SpeakConstent;
import com.evrino.robot.util.Constent;

import www.glinkwin.com.glink.database.DeviceList;

public class PwdInputActivity extends BaseActivity implements View.OnClickListener {
	/** 标题栏左边按键 */
	private LinearLayout layout_left;
	/** 标题返回文字 */
	private TextView back_title;
	/** 中间文题文字 */
	private TextView center_title;
	/** 标题左边图片 */
	private ImageView left_img;
	/** 标题右边图片 */
	private ImageView right_img;

	private EditText et_new_pwd1;
	private Button btn_pwd_commit;
	private TextView tv_strcid;
	private String parentStrcid;
	private Intent parentIntent;
	private int myType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_pwd_activity);
		parentIntent = getIntent();
		// getExtras() returns null when the caller passed no extras, so both reads below depend on
		// the caller always attaching a bundle.
		Bundle bundle = parentIntent.getExtras();
		myType = bundle.getInt("password_type");
		parentStrcid = bundle.getString("strcid");
		initTitle();
		initView();
		initEvent();
	}

	// 标题初始化
	private void initTitle() {
		left_img = (ImageView) findViewById(R.id.left_img);
		back_title = (TextView) findViewById(R.id.back_title);
		center_title = (TextView) findViewById(R.id.center_title);
		left_img.setVisibility(View.VISIBLE);
		center_title
				.setText(getString(R.string.network_configure_Connect_PWD));
		back_title.setVisibility(View.INVISIBLE);
		layout_left = (LinearLayout) findViewById(R.id.layout_left);

	}

	/**
	 * UI初始化
	 */
	private void initView() {
		et_new_pwd1 = (EditText) findViewById(R.id.et_new_pwd1);
		tv_strcid = (TextView) findViewById(R.id.tv_strcid);
		tv_strcid.setText(parentStrcid);
		btn_pwd_commit = (Button) findViewById(R.id.btn_pwd_commit);
	}

	/**
	 * 逻辑初始化
	 */
	private void initEvent() {
		layout_left.setOnClickListener(this);
		et_new_pwd1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String editable = et_new_pwd1.getText().toString();
				String str = SpeakConstent.stringEnFilter(editable);
				// setText triggers this watcher again. Rewriting only when the filter actually
				// changed something stops the nested call once the text no longer changes.
				if (!editable.equals(str)) {
					et_new_pwd1.setText(str);
				}
				// Puts the cursor back at the end, because setText would otherwise move it to the
				// start.
				et_new_pwd1.setSelection(et_new_pwd1.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		btn_pwd_commit.setOnClickListener(this);
	}

	/**
	 * 更改设备登录密码
	 */
	protected void changeLoginPWD(String strpwd) {
		// The password is written to the local database first, and the helper is closed before
		// DeviceList updates its own copy. The id used comes from the global client, not from the
		// strcid extra.
		DeviceHelper ds = new DeviceHelper(this);
		String strcid = Global.getInstance().getSsudpClient().clientCfg.strcid;
		ds.UpdatePWD(strcid, strpwd);
		ds.Close();

		DeviceList.getInstance().updatePWD(this, strcid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.btn_pwd_commit:
			// Entries shorter than 6 characters only show a toast and leave the screen open. A
			// 6-character entry is accepted.
			if (et_new_pwd1.getText().toString().length() < 6) {
				Toast.makeText(this, getString(R.string.password_short),
						Toast.LENGTH_SHORT).show();
			} else {
				if (myType == Constent.TYPE_PASSWORD_RE) {
					changeLoginPWD(et_new_pwd1.getText().toString());
					Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
				} else if (myType == Constent.TYPE_PASSWORD_NEW) {
					// For a new device, the original extras plus strcid and strpwd are returned
					// under PASSWORD_INPUT_RESULTCODE for the caller's onActivityResult.
					Bundle bundle = parentIntent.getExtras();
					bundle.putString("strcid", parentStrcid);
					bundle.putString("strpwd", et_new_pwd1.getText().toString());
					parentIntent.putExtras(bundle);
					setResult(Constent.PASSWORD_INPUT_RESULTCODE, parentIntent);
				}
				// Any other password_type also reaches this line and simply closes the screen
				// without saving or returning anything.
				finish();
			}
			break;

		default:
			break;
		}
	}

}
