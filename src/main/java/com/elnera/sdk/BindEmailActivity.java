/*
 * Shows a screen where the logged-in user binds an email address to the account. startMe stores
 * the caller's context, callback and style flag in static fields and starts the activity; onCreate
 * reads those statics to pick orientation and title-bar style, fills in the account name and wires
 * the buttons. Submitting checks the login and the email format, then sends a GET request through
 * HttpUtil. On a 200 status it updates the cached user email and closes the screen; other statuses
 * show the server's error message.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;

import java.io.IOException;
import java.util.Timer;

public class BindEmailActivity extends Activity {
    /**
     * Context of the activity that called startMe, or this activity after a system rebuild; the
     * handlers below cast it to Activity, so it has to be one.
     */
    static Context mContext;
    String[] needUrl;
    int requestCode;
    Timer timer;
    String game = "lmzz_web";
    static String payUrl;
    static ElneraSDKInterface listener;
    static int ft;
    CusProcessDialog cusProcessDialog;
    Handler mUiThreadHandler;
    /**
     * 1 selects the title-bar background and back icon, 2 a dark gray bar with the login back
     * icon; any other value leaves the layout's own look. Being static, the last value passed to
     * startMe carries over to later launches.
     */
    private static int personCenterFlag = 1;

    //控件
    private ImageView gamecenterback;
    private ImageView goback;
    private TextView userAccount;
    private Button mail_submit;

    String key = "0";
    private ImageView gamecenter;
    private ImageView bbs;
    private ImageView webrefresh;
    private TextView bindmail;
    private RelativeLayout relativeLayout1;


    /**
     * The statics are set after startActivity; when called on the main thread this still works,
     * because the new activity's onCreate runs only after this method returns.
     */
    public static void startMe(Context context, ElneraSDKInterface callBack, int flag) {
        listener = callBack;
        Intent intent = new Intent(context, BindEmailActivity.class);
        context.startActivity(intent);
        mContext = context;
        personCenterFlag = flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) { // 系统重建本页时startMe未被调用
            mContext = this;
        }
        // Must come before setContentView, since the platform only accepts window features
        // requested before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 1 forces portrait, 2 landscape; other values keep the default orientation.
        if (ElneraSDK.sStatus == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (ElneraSDK.sStatus == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(MResource.getIdByName(mContext, "layout", "new_bind_email_activity"));
        cusProcessDialog = new CusProcessDialog(this, "加载中...", false);

        // Runs after setContentView, since the lookups need the inflated layout, and before the
        // style and text calls that use the found views.
        findView();
        if (personCenterFlag == 1) {
            relativeLayout1.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "titlebg"));
            gamecenterback.setImageResource(MResource.getIdByName(mContext, "drawable", "back"));
        } else if (personCenterFlag == 2) {
            relativeLayout1.setBackgroundColor(Color.DKGRAY);
            gamecenterback.setImageResource(MResource.getIdByName(mContext, "drawable", "login_back"));
        }
        userAccount.setText(Users.getLogin_userName());
        setOnClick();


    }

    /**
     * 事件处理
     */
    public void setOnClick() {

        gamecenterback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the screen that launched this one when it is PersonalActivity, so that
                // after the callback is told, the user returns straight to the game.
                Activity activity = (Activity) mContext;
                if (listener != null) {
                    listener.backToGame();
                }
                if (activity instanceof PersonalActivity) {
                    activity.finish();
                }
                finish();
            }
        });

        mail_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null or empty cached user name counts as not logged in, and no request is
                // sent.
                if (Users.getLogin_userName() == null || "".equals(Users.getLogin_userName())) {
                    Toast.makeText(BindEmailActivity.this, "您还没有登录", Toast.LENGTH_LONG).show();
                } else {
                    String mail = bindmail.getText().toString();
                    // Only addresses that RegisterCheck.isEmail accepts are sent; others get a
                    // format hint toast.
                    if (RegisterCheck.isEmail(mail)) {
                        cusProcessDialog.show();
                        // The request carries the user name, the typed address, advert info and
                        // the login token; the listener below reports the outcome.
                        HttpUtil.elneRa_DoGet(HttpUtil.elneRa_phonebindingemail(BindEmailActivity.this, Users.getLogin_userName(), mail, ElneraSDK.getAdvertInfo(BindEmailActivity.this), Users.getLogin_tocken()), new RequestListener() {

                            @Override
                            public void onIOException(IOException e) {
                                ZqDebug.debug("onIOException", "onIOException");
                                // Network and SDK errors both close the progress dialog through
                                // dismissOnFailure and leave the screen open.
                                cusProcessDialog.dismissOnFailure(BindEmailActivity.this);

                            }

                            @Override
                            public void onError(ZQException e) {
                                ZqDebug.debug("onError", "onError");
                                cusProcessDialog.dismissOnFailure(BindEmailActivity.this);
                            }

                            @SuppressWarnings("deprecation")
                            @Override
                            public void onComplete(final int status, final String msg) {
                                ZqDebug.debug("onComplete", "onComplete");
                                Activity activity = (Activity) mContext;

                                // Only status 200 counts as success; any other status shows the
                                // text that HttpUtil.getHttpErrorMsg derives from the response
                                // message.
                                if (status == 200) {
                                    // The UI work is posted with runOnUiThread so the dialog,
                                    // toast and finish calls run on the main thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            cusProcessDialog.dismiss();
                                            Toast.makeText(mContext, "绑定成功", Toast.LENGTH_LONG).show();
                                            Users.setEmail(bindmail.getText().toString()); //绑定后需即时更新邮箱
                                            finish();
                                        }
                                    });
                                } else {
                                    BindEmailActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            cusProcessDialog.dismiss();
                                            Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(msg), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        Toast.makeText(mContext, "请输入正确的邮箱地址", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

    }

    /**
     * 读取控件
     */
    public void findView() {

        // Each id is looked up through MResource by resource type and name rather than through
        // generated constants.
        relativeLayout1 = (RelativeLayout) findViewById(MResource.getIdByName(mContext, "id", "relativeLayout1"));
        gamecenterback = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "mail_gamecenterback"));
        userAccount = (TextView) findViewById(MResource.getIdByName(mContext, "id", "useraccount"));
        bindmail = (TextView) findViewById(MResource.getIdByName(mContext, "id", "bindmail"));
        mail_submit = (Button) findViewById(MResource.getIdByName(mContext, "id", "mail_submit"));
    }
}
