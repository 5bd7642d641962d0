/*
 * Shows a screen where the logged-in user binds a phone number using a verification code. startMe
 * stores the caller's context, callback and style flag in statics before the activity starts;
 * onCreate sets orientation and style, opens four SharedPreferences files and wires three buttons.
 * The code button validates the number, starts a 60-second TimeCount that locks the button and
 * asks the server to send a code; the submit button sends the number and the code. A successful
 * bind moves the stored visitor credentials into the regular login records, stamps the bind time,
 * clears the visitor record and closes the screen.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class BindPhoneActivity extends Activity {
    /**
     * Context of the activity that called startMe, or this activity after a system rebuild; the
     * click and response handlers cast it to Activity.
     */
    static Context mContext;
    String[] needUrl;
    int requestCode;
    Timer timer;
    static String payUrl;
    static ElneraSDKInterface listener;
    static int ft;
    CusProcessDialog cusProcessDialog_getYzm;
    CusProcessDialog cusProcessDialog_confrim;
    Handler mUiThreadHandler;
    /**
     * 1 gives the title-bar background and back icon, 2 a dark gray bar with the login back icon,
     * and other values the layout's own look; the static keeps the last startMe value.
     */
    private static int personCenterFlag = 1;
    /**
     * Drives the 60-second lock on the code button; it is cancelled in onDestroy.
     */
    private TimeCount time;
    private static AccessTokenKeeper atk;

    /**
     * The statics are set after startActivity; when called on the main thread this still happens
     * before the new activity's onCreate, which reads them.
     */
    public static void startMe(Context context, ElneraSDKInterface callBack, int tag) {
        listener = callBack;
        Intent intent = new Intent(context, BindPhoneActivity.class);
        context.startActivity(intent);
        mContext = context;
        personCenterFlag = tag;
    }

    private ImageView gamecenterback;
    private ImageView goback;
    private ImageView gamegift;
    private ImageView gamenews;
    private ImageView gamequestion;

    private RelativeLayout relativeLayout1;
    private ImageView webrefresh;
    private TextView userAccount;
    private TextView phoneNum;
    private TextView phone_yzm_text;
    private Button phone_yzm_button;
    private Button bindPhone_Submit;

    /**
     * Maps saved login names to their stored passwords; after a bind, the visitor name is added
     * here.
     */
    private static SharedPreferences sp;
    /**
     * Last-login record: a name, a password and a mark flag that says whether visitor credentials
     * still have to be written to the SD card.
     */
    private static SharedPreferences splastLoginInfo;
    private static SharedPreferences spAutoLogin;
    /**
     * Credentials saved by a visitor login; they are read and then cleared after a successful
     * bind.
     */
    private static SharedPreferences visitorLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) { // 系统重建本页时startMe未被调用
            mContext = this;
        }
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (ElneraSDK.sStatus == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (ElneraSDK.sStatus == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(MResource.getIdByName(this, "layout", "new_bind_phone_activity"));
        // 60000 ms in total with 1000 ms ticks, so the button counts down once per second.
        time = new TimeCount(60000, 1000);
        atk = new AccessTokenKeeper(mContext);
        cusProcessDialog_getYzm = new CusProcessDialog(this, "获取中...", false);
        cusProcessDialog_confrim = new CusProcessDialog(this, "绑定中...", false);

        // Opened here so the bind success handler can read and rewrite them; as statics they keep
        // the instances from the latest onCreate.
        sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        splastLoginInfo = getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
        spAutoLogin = getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
        visitorLogin = getSharedPreferences("visitorLogin", Context.MODE_PRIVATE);
        // Runs after setContentView so the lookups find the inflated views, and before the style
        // and text calls that use them.
        findView();
        if (personCenterFlag == 1) {
            relativeLayout1.setBackgroundResource(MResource.getIdByName(mContext, "drawable",
                    "titlebg"));
            gamecenterback.setImageResource(MResource.getIdByName(mContext, "drawable",
                    "back"));
        } else if (personCenterFlag == 2) {
            relativeLayout1.setBackgroundColor(Color.DKGRAY);
            gamecenterback.setImageResource(MResource.getIdByName(mContext, "drawable",
                    "login_back"));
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
                // If the launcher is PersonalActivity it is closed too; then the callback is told
                // and this screen finishes, returning the user to the game.
                Activity activity = (Activity) mContext;
                if (activity instanceof PersonalActivity) {
                    activity.finish();
                }
                if (listener != null) {
                    listener.backToGame();
                }
                finish();
            }
        });

        phone_yzm_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null or empty cached user name counts as not logged in.
                if (Users.getLogin_userName() == null
                        || "".equals(Users.getLogin_userName())) {
                    Toast.makeText(BindPhoneActivity.this, "您还没有登录", Toast.LENGTH_LONG).show();
                } else {
                    String phoneNumber = phoneNum.getText().toString();
                    if (phoneNumber == null || "".equals(phoneNumber)) {
                        Toast.makeText(BindPhoneActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
                    } else {
                        // Empty input and numbers that RegisterCheck.isMobileNO rejects get
                        // separate toasts and send nothing.
                        if (!RegisterCheck.isMobileNO(phoneNumber)) {
                            Toast.makeText(BindPhoneActivity.this, "请输入正确的手机号码",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            cusProcessDialog_getYzm.show();
                            //启动60秒倒计时
                            time.start();
                            // The timer is already running here, so the button stays locked for
                            // the full minute whatever the request returns. The code request
                            // carries the user name, the number as typed, advert info and the
                            // login token.
                            HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneBingDingValidate(BindPhoneActivity.this, Users.getLogin_userName(), phoneNum.getText().toString(), ElneraSDK.getAdvertInfo(BindPhoneActivity.this), Users.getLogin_tocken()), new RequestListener() {

                                @Override
                                public void onIOException(IOException e) {
                                    ZqDebug.debug("onIOException", "onIOException");
                                    // Network and SDK errors close the dialog through
                                    // dismissOnFailure.
                                    cusProcessDialog_getYzm.dismissOnFailure(BindPhoneActivity.this);
                                }

                                @Override
                                public void onError(ZQException e) {
                                    ZqDebug.debug("onError", "onError");
                                    cusProcessDialog_getYzm.dismissOnFailure(BindPhoneActivity.this);
                                }

                                @SuppressWarnings("deprecation")
                                @Override
                                public void onComplete(final int status, final String msg) {
                                    ZqDebug.debug("onComplete", "onComplete");
                                    Activity activity = (Activity) mContext;

                                    // 200 confirms the code was sent; 417 also clears the saved
                                    // access token before showing the server's message; other
                                    // statuses only show the message from
                                    // HttpUtil.getHttpErrorMsg.
                                    if (status == 200) {
                                        // Dialog and toast changes are posted to the main thread
                                        // through runOnUiThread.
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                cusProcessDialog_getYzm.dismiss();
                                                Toast.makeText(mContext, "发送成功", Toast.LENGTH_LONG).show();

                                            }
                                        });
                                    } else if (status == 417) {
                                        BindPhoneActivity.this.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                cusProcessDialog_getYzm.dismiss();
                                                AccessTokenKeeper atk = new AccessTokenKeeper(mContext);
                                                atk.cleanAccessToken();
                                                Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(msg), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } else {
                                        BindPhoneActivity.this.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                cusProcessDialog_getYzm.dismiss();
                                                Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(msg), Toast.LENGTH_LONG).show();

                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
        bindPhone_Submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Users.getLogin_userName() == null
                        || "".equals(Users.getLogin_userName())) {
                    Toast.makeText(BindPhoneActivity.this, "您还没有登录", Toast.LENGTH_LONG).show();
                } else {
                    String phoneNumber = phoneNum.getText().toString();
                    if (phoneNumber == null || "".equals(phoneNumber)) {
                        Toast.makeText(BindPhoneActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
                    } else {
                        if (!RegisterCheck.isMobileNO(phoneNumber)) {
                            Toast.makeText(BindPhoneActivity.this, "请输入正确的手机号码",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Any non-empty code passes the local checks and is sent.
                            String yzm = phone_yzm_text.getText().toString();
                            if (yzm == null || "".equals(yzm)) {
                                Toast.makeText(BindPhoneActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                            } else {
                                if (yzm.length() < 1) {
                                    Toast.makeText(BindPhoneActivity.this, "请输入正确的验证码",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // The bind request sends the same number and code, together
                                    // with the user name, advert info and the login token.
                                    cusProcessDialog_confrim.show();
                                    HttpUtil.elneRa_DoGet(HttpUtil.elneRa_Phonebindingphone(
                                            BindPhoneActivity.this, Users.getLogin_userName(),
                                            phoneNumber, yzm,
                                            ElneraSDK.getAdvertInfo(BindPhoneActivity.this),
                                            Users.getLogin_tocken()), new RequestListener() {

                                        @Override
                                        public void onIOException(IOException e) {
                                            // Failures close the dialog and leave the inputs in
                                            // place for another try.
                                            cusProcessDialog_confrim.dismissOnFailure(BindPhoneActivity.this);
                                            ZqDebug.debug("onIOException", "onIOException");
                                        }

                                        @Override
                                        public void onError(ZQException e) {
                                            cusProcessDialog_confrim.dismissOnFailure(BindPhoneActivity.this);
                                            ZqDebug.debug("onError", "onError");
                                        }

                                        @SuppressWarnings("deprecation")
                                        @Override
                                        public void onComplete(final int status, final String msg) {

                                            Activity activity = (Activity) mContext;

                                            // Only 200 counts as success; other statuses show the
                                            // text from HttpUtil.getHttpErrorMsg and keep the
                                            // screen open.
                                            if (status == 200) {
                                                activity.runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        cusProcessDialog_confrim.dismiss();
                                                        //绑定成功后对游客信息的一系列资源的处理
                                                        String visitorName = visitorLogin.getString("name", "");   //游客名
                                                        String visitor_pwd = visitorLogin.getString("password", "");//游客密码
                                                        boolean isWroteToSDcard = splastLoginInfo.getBoolean("mark", true); //默认为true,如果游客名密码还未写到到文件,则写入到SD卡

                                                        // Both name and password must be non-empty. The mark
                                                        // is set to false below, so a later success with
                                                        // this record skips the file write. The password is
                                                        // decrypted with ZQSDK_3DesKey only for the file;
                                                        // the preferences keep the encrypted form.
                                                        if (isWroteToSDcard && (!"".equals(visitorName)) && (!"".equals(visitor_pwd))) {        //游客信息写到sd卡
                                                            SDCardUtil.writeFile(visitorName, ZQSDK_3DesKey.DES3_Decrypt(visitor_pwd));
                                                        }

                                                        // clear() drops every earlier entry, so afterwards
                                                        // the last-login record holds only the visitor name,
                                                        // the encrypted password and mark false; commit
                                                        // writes synchronously before the code goes on.
                                                        SharedPreferences.Editor lastEditor = splastLoginInfo.edit();
                                                        lastEditor.clear();
                                                        lastEditor.putString("name", visitorName);
                                                        lastEditor.putString("password", visitor_pwd);
                                                        lastEditor.putBoolean("mark", false);
                                                        lastEditor.commit();
                                                        // Adds the visitor name to the saved-password map
                                                        // with its encrypted password.
                                                        sp.edit().putString(visitorName, visitor_pwd).commit();

                                                        //将时间写入以用户名为key的本地中,在游客升为正式用户时,将时间戳写入
                                                        String time;
                                                        SharedPreferences spLoginInfo = mContext.getSharedPreferences("loginInfo", MODE_PRIVATE);
                                                        // The pattern puts a literal %20 between date and
                                                        // time: 10 date characters, 3 for %20 and 8 for the
                                                        // time make 21, so substring(0, 21) drops the space
                                                        // and the weekday from E.
                                                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                                                "yyyy-MM-dd%20HH:mm:ss E");
                                                        String s = dateFormat.format(new Date()).substring(0, 21);
                                                        // On any exception the stored time becomes the word
                                                        // error instead of the partial string.
                                                        try {
                                                            //进行URL Decode,将%20还原为空格
                                                            time = URLDecoder.decode(s, "UTF-8");
                                                            ZqDebug.debug("==time=Decode==", time);
                                                        } catch (Exception e) {
                                                            time = "error";
                                                            e.printStackTrace();
                                                        }

                                                        SharedPreferences.Editor loginInfoEditor = spLoginInfo
                                                                .edit();
                                                        // The timestamp is keyed by the visitor name, which
                                                        // is empty when no visitor was stored.
                                                        loginInfoEditor.putString(visitorName, time);
                                                        loginInfoEditor.commit();
                                                        //清除掉游客登录后保存的信息
                                                        visitorLogin.edit().clear().commit();

                                                        Toast.makeText(mContext, "绑定成功", Toast.LENGTH_LONG).show();
                                                        Users.setPhone(phoneNum.getText().toString()); //绑定后需即时进行更新
                                                        finish();
                                                    }
                                                });

                                            } else {
                                                BindPhoneActivity.this.runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        cusProcessDialog_confrim.dismiss();
                                                        Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(msg), Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer touch this screen's button after it is
        // gone.
        time.cancel();
    }

    /**
     * 读取控件
     */
    public void findView() {

        // Each view is looked up through MResource by resource type and name.
        relativeLayout1 = (RelativeLayout) findViewById(MResource.getIdByName(mContext,
                "id", "relativeLayout1"));
        gamecenterback = (ImageView) findViewById(MResource.getIdByName(mContext, "id",
                "phone_gamecenterback"));
        userAccount = (TextView) findViewById(MResource.getIdByName(mContext, "id", "useraccount"));
        phoneNum = (TextView) findViewById(MResource.getIdByName(mContext, "id", "bindnum"));
        phone_yzm_text = (TextView) findViewById(MResource.getIdByName(mContext, "id",
                "phone_yzm_text"));
        phone_yzm_button = (Button) findViewById(MResource.getIdByName(mContext, "id",
                "phone_yzm_button"));
        bindPhone_Submit = (Button) findViewById(MResource.getIdByName(mContext, "id",
                "bindPhone_submit"));
    }

    /*
     * 改变获取验证码的按钮样式
     */
    private void showButtonEnable(boolean isEnable) {
        // Any failure while opening or decoding the asset is printed, and the button keeps its
        // current background.
        try {
            AssetManager assetManager = getResources().getAssets();

            InputStream inputStream = null ;
            // true loads the focused image used once the button is clickable again; false loads
            // the plain image used while counting down.
            if(isEnable) {
                inputStream = assetManager.open("game_center_btn_focus.png");
            }else {
                inputStream = assetManager.open("game_center_btn.png");
            }


            // decodeStream returns null for data it cannot decode, and the background is only
            // replaced when a bitmap came back.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            Drawable drawable = new BitmapDrawable(bitmap);
            if (bitmap != null) {
                phone_yzm_button.setBackgroundDrawable(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //计时器，倒计时60秒
    class TimeCount extends CountDownTimer {
        /**
         * An inner class, so its callbacks can reach phone_yzm_button and showButtonEnable of the
         * enclosing activity.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After the last tick the button is relabelled, restyled and made clickable again.
            phone_yzm_button.setText("重新获取验证码");
            showButtonEnable(true);
            phone_yzm_button.setClickable(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick reloads the plain image, keeps the button unclickable and shows the whole
            // seconds left; for example, 42500 ms left shows 42.
            showButtonEnable(false);
            phone_yzm_button.setClickable(false);
            phone_yzm_button.setText(millisUntilFinished / 1000 + "秒");
        }

    }

}
