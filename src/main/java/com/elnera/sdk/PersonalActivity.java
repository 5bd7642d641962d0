/*
 * Personal-center screen that shows the account name and the bound phone and email. It offers
 * entries to bind a phone, bind an email, change the password, open the game center and log out.
 * As in ModifyPwdActivity, startMe stores the callback, the context and the style flag in statics
 * that onCreate reads. The account and binding labels are refreshed from Users in onCreate, on
 * each focus change and in onResume, so data changed on a child screen shows on return. onResume
 * closes the screen for third-party logins.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.util.AccessTokenKeeper;

public class PersonalActivity extends Activity {

	/**
	 * Passed on to the bind, password and game-center screens. The back button calls it directly.
	 */
	private static ElneraSDKInterface listener;

	private ImageView gamecenterback;
	
	/**
	 * Launching context from startMe. onCreate uses it for layout lookups, so startMe must have
	 * run first.
	 */
	private static Context mContext;
	private RelativeLayout bindPhoneNum;
	private RelativeLayout bindEmail;
	private RelativeLayout modifyPassword;
	private RelativeLayout more;
	private RelativeLayout logOut;
	private TextView account;
	private TextView bindPhoneText;
	private TextView bindMailboxText;
	private RelativeLayout relativeLayout1;
	private String url;
	
	private SharedPreferences userInfo;
	/**
	 * Read from the "UserInfo" preferences in onCreate and here only written to the debug log.
	 */
	private static String nickName;
	private static String headPicture;
	
	/**
	 * Recomputed in onCreate and on each focus change. The change-password click reads it.
	 */
	private static boolean isVisitor = false; 
	/**
	 * 1 shows "more" with the titlebg bar, and 2 hides "more" and uses a dark-grey bar. The flag
	 * is forwarded unchanged to the child screens.
	 */
	private static int personCenterFlag = 1;
	
	private static AccessTokenKeeper atk;

	public static void startMe(Context context, ElneraSDKInterface callBack, int personcenterflag) {
		listener = callBack;
		Intent intent = new Intent(context, PersonalActivity.class);
		context.startActivity(intent);
		mContext = context;
		personCenterFlag = personcenterflag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(ElneraSDK.sStatus == 1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if(ElneraSDK.sStatus == 2){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		setContentView(MResource.getIdByName(mContext, "layout",
				"new_personal_activity"));
		
		atk = new AccessTokenKeeper(mContext);
		userInfo = getSharedPreferences("UserInfo",
				Activity.MODE_PRIVATE);
		nickName = userInfo.getString("nickname", "");
		headPicture = userInfo.getString("headpic", "");
		ZqDebug.debug("======nickname", nickName);
		ZqDebug.debug("======headPicture", headPicture);
		
		findView();
		if (personCenterFlag == 1) {
			more.setVisibility(View.VISIBLE);
			relativeLayout1.setBackgroundResource(MResource.getIdByName(
					mContext, "drawable", "titlebg"));
			gamecenterback.setImageResource(MResource.getIdByName(mContext,
					"drawable", "back"));
		} else if (personCenterFlag == 2) {
			more.setVisibility(View.GONE);
			relativeLayout1.setBackgroundColor(Color.DKGRAY);
			gamecenterback.setImageResource(MResource.getIdByName(mContext,
					"drawable", "login_back"));
		}
		setOnClick();
		
		// For example, zqw123456789 (zqw plus exactly nine digits) with no phone counts as a
		// visitor and gets a blue suffix. zqw12345678, or any name with a bound phone, is shown
		// plain. The login name must be non-null, since matches is called on it.
		String loginUserName = Users.getLogin_userName();
		String regex = "^zqw[0-9]{9}$";
		if(loginUserName.matches(regex) && (Users.getPhone() == null || "".equals(Users.getPhone()))) {
			isVisitor = true;
			account.setText(Html.fromHtml(loginUserName+"<font color='#0000ff'>(游客身份)</font>"));
			
		}else {
			isVisitor = false;
			account.setText(loginUserName);
		}
		
		// A null or empty phone or email shows the unbound text instead.
		if(Users.getPhone() != null && !"".equals(Users.getPhone())) {
			bindPhoneText.setText(Users.getPhone());
		}else {
			bindPhoneText.setText("未绑定");
		}
		
		if(Users.getEmail() != null && !"".equals(Users.getEmail())) {
			bindMailboxText.setText(Users.getEmail());
		}else {
			bindMailboxText.setText("未绑定");
		}

	}

	public void setOnClick() {
		gamecenterback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the launching screen was a bind-phone, bind-email or password screen, it is
				// finished along with this one.
				Activity ac = (Activity) mContext;
				listener.backToGame();
				if (ac instanceof BindPhoneActivity) {
					ac.finish();
				}
				if (ac instanceof BindEmailActivity) {
					ac.finish();
				}
				if (ac instanceof ModifyPwdActivity) {
					ac.finish();
				}
				finish();
			}
		});
        bindPhoneNum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Children receive this activity as their context, which lets ModifyPwdActivity's
				// back button finish it.
				BindPhoneActivity.startMe(PersonalActivity.this, listener, personCenterFlag);
			}
		});
        bindEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BindEmailActivity.startMe(PersonalActivity.this, listener, personCenterFlag);
			}
		});
        modifyPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Visitors get a toast telling them to bind a phone and reset the password from
				// the login screen instead.
				if(isVisitor) {
					Toast.makeText(mContext, "您的帐号是游客，请绑定手机后通过登录界面的找回密码功能重置密码", Toast.LENGTH_LONG).show();
				}else {
					ModifyPwdActivity.startMe(PersonalActivity.this, listener, personCenterFlag);
				}
			}
		});

        more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the game center with null and 6 as arguments, then finishes this screen.
				GameCenterActivity.startMe(mContext, null, 6, listener);
				finish();
			}
		});
        
        logOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs out through ElneraSDK, then closes this screen.
				ElneraSDK.loginOut(PersonalActivity.this, listener);
				finish();
			}
		});

	}

	/**
	 * Unlike onCreate, ids here are resolved with this rather than mContext.
	 */
	public void findView() {
		relativeLayout1 = (RelativeLayout) findViewById(MResource.getIdByName(
				this, "id", "relativeLayout1"));
		gamecenterback = (ImageView) findViewById(MResource.getIdByName(this,
				"id", "per_gamecenterback"));
		bindPhoneNum = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "bindPhoneNum"));
		bindEmail = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "bindEmail"));
		modifyPassword = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "modifyPassword"));
		more = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "more"));
		logOut = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "logOut"));
		account = (TextView) findViewById(MResource.getIdByName(this, "id", "account"));
		bindPhoneText = (TextView) findViewById(MResource.getIdByName(this, "id", "bindphonetext"));
		bindMailboxText = (TextView) findViewById(MResource.getIdByName(this, "id", "bindmailboxtext"));

	}

	

	/**
	 * Repeats onCreate's label refresh on every focus gain or loss, before passing the event to
	 * the superclass.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		String loginUserName = Users.getLogin_userName();
		String regex = "^zqw[0-9]{9}$";
		if(loginUserName.matches(regex) && (Users.getPhone() == null || "".equals(Users.getPhone()))) {
			isVisitor = true;
			account.setText(Html.fromHtml(loginUserName+"<font color='#0000ff'>(游客身份)</font>"));
			
		}else {
			isVisitor = false;
			account.setText(loginUserName);
		}
		
		if(Users.getPhone() != null && !"".equals(Users.getPhone())) {
			bindPhoneText.setText(Users.getPhone());
		}else {
			bindPhoneText.setText("未绑定");
		}
		
		if(Users.getEmail() != null && !"".equals(Users.getEmail())) {
			bindMailboxText.setText(Users.getEmail());
		}else {
			bindMailboxText.setText("未绑定");
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A non-null thirdType other than OWN_ACCOUNT counts as a third-party login. The screen
		// finishes at once, and the toast is posted 300 ms later using mContext.
		if (LoginDialogDefault.thirdType!= null && !DoNetRequest.OWN_ACCOUNT.equals(LoginDialogDefault.thirdType)){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext, "对不起，第三方登录暂不支持此功能!", Toast.LENGTH_LONG).show();
				}
			}, 300);
			finish();
		}else{
			// The visitor suffix is not added here. onWindowFocusChanged sets it again when the
			// window gains focus.
			account.setText(Users.getLogin_userName());
			if(Users.getPhone() != null && !"".equals(Users.getPhone())) {
				bindPhoneText.setText(Users.getPhone());
			}else {
				bindPhoneText.setText("未绑定");
			}
			
			if(Users.getEmail() != null && !"".equals(Users.getEmail())) {
				bindMailboxText.setText(Users.getEmail());
			}else {
				bindMailboxText.setText("未绑定");
			}
		}
		
		
	}
}
