/*
 * Screen that lets a logged-in user change their password. startMe stores the SDK callback, the
 * launching context and a style flag in static fields, and onCreate reads them to pick the
 * orientation, title styling and resource lookups. The submit handler checks both fields locally,
 * then posts the old and new passwords with the login name and token through HttpUtil. On a 200
 * reply it writes the new password, encrypted with ZQSDK_3DesKey, into two preference files and
 * closes. The back button also finishes the launching screen when that screen is a
 * PersonalActivity.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;

public class ModifyPwdActivity extends Activity {

	/**
	 * Callback from the latest startMe call. It is static, so all instances share it, and it stays
	 * null when the system recreates the screen without startMe.
	 */
	private static ElneraSDKInterface listener;
	
	private RelativeLayout relativeLayout1;
	private ImageView gamecenterback;
	/**
	 * Context passed to startMe, or this screen itself after recreation. It is used for resource
	 * lookups and toasts, and the back button casts it to Activity.
	 */
	static Context mContext;
	private CheckBox showPwd;
	private EditText oldPwd;
	private EditText newPwd;
	private Button submit;
	CusProcessDialog cusProcessDialog;
	/**
	 * 1 selects the title-bar background and the "back" icon, and 2 selects a dark-grey bar and
	 * the "login_back" icon. Any other value leaves the layout defaults. Being static, it keeps
	 * the value from the previous startMe.
	 */
	private static int personCenterFlag = 1;
	private AccessTokenKeeper atk;
	private SharedPreferences sp;

	private ImageView gamecenter;
	private ImageView online;
	private ImageView bbs;
	private ImageView webrefresh;
	
	/**
	 * The statics are assigned after startActivity, and onCreate reads them. This works because,
	 * on the main thread, the new activity is created only after this method returns.
	 */
	public static void startMe(Context context,
			ElneraSDKInterface callBack, int personcenterflag) {
		listener = callBack;
		Intent intent = new Intent(context, ModifyPwdActivity.class);
		context.startActivity(intent);
		mContext = context;
		personCenterFlag = personcenterflag;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mContext == null) { // 系统重建本页时startMe未被调用
			mContext = this;
		}
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A value of 1 forces portrait and 2 forces landscape. Any other value keeps the default
		// orientation.
		if(ElneraSDK.sStatus == 1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if(ElneraSDK.sStatus == 2){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		setContentView(MResource.getIdByName(mContext, "layout",
				"new_modify_pwd_activity"));
		
		atk = new AccessTokenKeeper(mContext);
		// Maps each login name to its encrypted password. It is rewritten after a successful
		// change.
		sp = getSharedPreferences("passwordFile", Activity.MODE_PRIVATE);
		
		cusProcessDialog = new CusProcessDialog(ModifyPwdActivity.this, "正在提交...", false);
		findView();
		if (personCenterFlag == 1) {
			relativeLayout1.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "titlebg"));
			gamecenterback.setImageResource(MResource.getIdByName(mContext, "drawable", "back"));
		}else if (personCenterFlag == 2) {
			relativeLayout1.setBackgroundColor(Color.DKGRAY);
			gamecenterback.setImageResource(MResource.getIdByName(mContext, "drawable", "login_back"));
		}
		
		setOnClick();
	}

	public void setOnClick(){

		gamecenterback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When onCreate fell back to this screen, the check below fails and only this
				// screen finishes.
				Activity ac = (Activity) mContext;
				if (ac instanceof PersonalActivity) {
					ac.finish();
				}
				// The listener is null after a recreation without startMe, hence the check.
				if (listener != null) {
					listener.backToGame();
				}
				finish();
			}
		});
		
		// Only the new-password field toggles between plain and masked text. The old-password
		// field keeps the layout's setting.
		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(showPwd.isChecked()) {
					newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else {
					newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

				}
				
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// toString never returns null, so the empty-string test is what blocks the
				// request. An empty old password only shows a toast.
				if(oldPwd.getText().toString() != null && !"".equals(oldPwd.getText().toString())) {
					if(newPwd.getText().toString() != null && !"".equals(newPwd.getText().toString())) {
						// Both passwords must pass RegisterCheck.isPwdUseful. Otherwise the toast
						// states the rule as 6 to 32 letters, digits or underscores.
						if(RegisterCheck.isPwdUseful(oldPwd.getText().toString()) && RegisterCheck.isPwdUseful(newPwd.getText().toString())) {
							cusProcessDialog.show();
							// The request carries the login name, both passwords, the advert info
							// and the login token. The dialog shown above is closed in every
							// callback branch.
							HttpUtil.elneRa_DoPost(HttpUtil.elneRa_phonerevisepass(ModifyPwdActivity.this, Users.getLogin_userName(), oldPwd.getText().toString(), newPwd.getText().toString(), ElneraSDK.getAdvertInfo(ModifyPwdActivity.this),Users.getLogin_tocken()),
									 new RequestListener() {

										@Override
										public void onIOException(IOException e) {
											// On an IO failure or SDK error, the dialog closes
											// through dismissOnFailure and a debug line is logged.
											cusProcessDialog.dismissOnFailure(ModifyPwdActivity.this);
											ZqDebug.debug("onIOException", "onIOException");
										}
										
										@Override
										public void onError(ZQException e) {
											cusProcessDialog.dismissOnFailure(ModifyPwdActivity.this);
											ZqDebug.debug("onError", "onError");
										}
										
										@Override
										public void onComplete(final int netStatus,final String response) {
											ZqDebug.debug("onComplete", "onComplete");
											// Status handling runs through runOnUiThread because
											// it touches the dialog, the views, the preferences
											// and the toasts.
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													// A 200 saves the password and closes the screen. A
													// 416 shows the old-password toast, and a 417 clears
													// the token and asks the user to log in again. Any
													// other status shows the server message from the
													// response in a short toast.
													if(netStatus == 200) {
														cusProcessDialog.dismiss();
														//保存新密码
														sp.edit().putString(Users.getLogin_userName(), ZQSDK_3DesKey.DES3_encrypt(newPwd.getText().toString())).commit();
														// lastLoginInfo is cleared first, so afterwards it
														// holds only the name, the encrypted new password
														// and mark=false. Any other keys stored there are
														// dropped.
														SharedPreferences splastLoginInfo = getSharedPreferences("lastLoginInfo", Activity.MODE_PRIVATE);
														SharedPreferences.Editor lastEditor = splastLoginInfo.edit();
														lastEditor.clear();
														lastEditor.putString("name", Users.getLogin_userName());
														lastEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(newPwd.getText().toString()));
														lastEditor.putBoolean("mark", false);
														lastEditor.commit();
														
														Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
														ModifyPwdActivity.this.finish();
														
													}else if(netStatus == 416) {
														// This already runs on the UI thread, so
														// runOnUiThread executes the block immediately.
														runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																cusProcessDialog.dismiss();
																Toast.makeText(mContext, "旧密码错误", Toast.LENGTH_LONG).show();
															}
														});
													}else if(netStatus == 417) {
														runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																cusProcessDialog.dismiss();
																// The stored access token is removed and the screen
																// stays open.
																atk.cleanAccessToken();
																Toast.makeText(ModifyPwdActivity.this, HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆", Toast.LENGTH_LONG).show();
															}
														});
													}else {
														cusProcessDialog.dismiss();
														Toast toast=Toast.makeText(ModifyPwdActivity.this, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_SHORT);
														// A vertical margin of 0.5 shifts the toast by half
														// the container height from its default position.
														toast.setMargin(0, 0.5f);
														toast.show();
													}
												}
											});
										}
									});
						}else {
							Toast.makeText(mContext, "密码由6-32位字母,数字,下划线组成", Toast.LENGTH_LONG).show();
						}
						
					}else {
						Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_LONG).show();
					}
					
				}else {
					Toast.makeText(mContext, "请输入旧密码", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
	}
	
	/**
	 * Every view is resolved by name through MResource. This must run after setContentView and
	 * before setOnClick, which uses these fields.
	 */
	public void findView(){
		relativeLayout1 = (RelativeLayout) findViewById(MResource.getIdByName(mContext, "id", "relativeLayout1"));
		gamecenterback = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "mopw_gamecenterback"));
		oldPwd = (EditText) findViewById(MResource.getIdByName(mContext, "id", "oldPwd"));
		newPwd = (EditText) findViewById(MResource.getIdByName(mContext, "id", "newPwd"));
		showPwd = (CheckBox) findViewById(MResource.getIdByName(mContext, "id", "show_pwd"));
		submit = (Button) findViewById(MResource.getIdByName(mContext, "id", "modify_pwd_submit"));
	}
	
}
