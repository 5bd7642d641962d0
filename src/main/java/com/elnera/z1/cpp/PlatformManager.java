/*
 * Routes game requests according to nPlatformType. Login, logout, ordering, exit and extended-data
 * calls reach UCManager only when the type is PLATFORM_UC; the other types take empty branches.
 * Local notifications use the shared pNotifiContent fields and a Handler message, so they are
 * built on the handler's thread. Push aliases are added to Umeng on a background AsyncTask. The
 * constructor writes the static Instance and mContext, so the most recently built manager wins.
 */
package com.elnera.z1.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.proguard.k;
import com.elnera.z1.uc.R;
import com.elnera.z1.uc.UCManager;

import org.json.JSONException;

public class PlatformManager{
	private static final String TAG = "PlatformManager";
	
	/**
	 * Starts as UC. Only Android_WeiXinLogin changes it.
	 */
	private int nPlatformType = PlatformType.PLATFORM_UC;
    private static Context mContext;
    private static final long serialVersionUID = 1L;
    /**
     * Set by the constructor. getInstance returns it typed as Object, so callers must cast it.
     */
    private static PlatformManager Instance = null;
    private UCManager mUcGameMgr;
    private Class<?> mCls;
    private NotificationManager mNotificationManager;

    /**
     * A single id is used, so each new notification replaces the previous one. Cancelling affects
     * only this id.
     */
    private static final int NOTIFICATION_ID = 1000;
    private PendingIntent mPIntent;
    private static final int NOTIFICATION = 1;
    private static final int NOTIFICATION_CANCEL = 2;
    private String mLastUserId;
	private String mUserId;
	private int nPlatformId;
    
    public PlatformManager(Context ctx,Class<?> cls)
    {
    	mContext = ctx;
    	mCls = cls;
    	Instance = this;

    	mUcGameMgr = new UCManager(mContext);

    	mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public int getPlatformType()
    {
    	return nPlatformType;
    }
    
    /**
     * Returns null until a PlatformManager has been constructed.
     */
    public static Object getInstance()
    {
    	return Instance;
    }
    
    
    public void Android_Init()
    {
		Log.d(TAG, "Android_Init");
    	// Every branch here is empty, so the call only logs.
    	if(PlatformType.PLATFORM_ELNERA == nPlatformType
    			|| PlatformType.PLATFORM_WEIXIN == nPlatformType
    			|| PlatformType.PLATFORM_QIHOO == nPlatformType){
    	}
    }
    
   
    public void Android_WeiXinLogin()
    {
    	// After this, the login, logout, order and exit calls take their empty WEIXIN branches,
    	// and UCManager is no longer called.
    	nPlatformType = PlatformType.PLATFORM_WEIXIN;
    }
    
    
    
    public void Android_Login()
	{
    	Log.d(TAG, "Android_Login " + nPlatformType);
    	if (PlatformType.PLATFORM_ELNERA == nPlatformType || PlatformType.PLATFORM_WEIXIN == nPlatformType) {

    	} else if(PlatformType.PLATFORM_QIHOO == nPlatformType) {
    		Log.d(TAG, "mQihooManager.login()");
    	} else if (PlatformType.PLATFORM_UC == nPlatformType){
    		mUcGameMgr.UCGameLogin();
    	}
	}
    
    public void Android_LoginOut()
    {
    	if(PlatformType.PLATFORM_ELNERA == nPlatformType
    			|| PlatformType.PLATFORM_WEIXIN == nPlatformType
    			|| PlatformType.PLATFORM_QIHOO == nPlatformType){
    	}else if (PlatformType.PLATFORM_UC == nPlatformType){
    	mUcGameMgr.UCGameLogOut();
    	}
    }

	public void Android_OrderBuy(String pOrder, int nNum, String pParam1)
	{
		Log.d(TAG, "Android_OrderBuy");
    	if(PlatformType.PLATFORM_ELNERA == nPlatformType 
    			|| PlatformType.PLATFORM_WEIXIN == nPlatformType
    			|| PlatformType.PLATFORM_QIHOO == nPlatformType){}
    	else if (PlatformType.PLATFORM_UC == nPlatformType){
    		// The order string, count and extra parameter are passed unchanged to UCManager.
    		mUcGameMgr.UCGameOrderBuy(pOrder, nNum, pParam1);
        }
	}
    
    
    public void Android_BuyProduct(int nItemId)
    {
    	if(PlatformType.PLATFORM_ELNERA == nPlatformType
    			|| PlatformType.PLATFORM_WEIXIN == nPlatformType){
    	}
    }
    
    public void Android_UserCenter()
	{
    	if(PlatformType.PLATFORM_ELNERA == nPlatformType
    			|| PlatformType.PLATFORM_WEIXIN == nPlatformType){
    	}
	}
 
    public void Android_SendWXAppContent(String pContent, int nSession)
    {

    }
    
    public void Android_SendWXAppURL(String pContent, int nSession)
    {

    }

    public void addLocalNotificationAndroid(int pIndex, String pContent, int pTime)
    {
    	// These fields are read later by showNotification on the handler thread. Two calls made
    	// before the first message is handled both display the second call's content.
    	pNotifiContent = pContent;
    	pNotifiTime = pTime;
        // Posting to mHandler moves the notification work onto the thread that built this manager,
        // whatever thread called this method.
        mHandler.sendEmptyMessage(NOTIFICATION);
    }
    String pNotifiContent;
    int pNotifiTime;
    private void showNotification(){
    	Log.d(TAG, "showNotification");
    	// Cancels before posting, so the notification is shown again fresh with the same id rather
    	// than only being updated.
    	mNotificationManager.cancel(NOTIFICATION_ID);

    	Intent intent = new Intent(mContext.getApplicationContext(), AppActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
    	// extras on each call.
    	PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    	Notification notification = new NotificationCompat.Builder(mContext.getApplicationContext())
    			.setSmallIcon(R.drawable.icon)
    			.setContentText(pNotifiContent)
    			.setContentTitle(mContext.getString(R.string.app_name))
    			.setAutoCancel(true)
    			.setDefaults(Notification.DEFAULT_ALL)
    			.setContentIntent(pIntent)
    			.build();

    	notification.flags = Notification.FLAG_AUTO_CANCEL; 
    	if(notification != null) {
    		mNotificationManager.notify(NOTIFICATION_ID, notification);
    	}
    }

    private void cancelNotification()
    {
    	if(mNotificationManager != null) {
    		mNotificationManager.cancel(NOTIFICATION_ID);
    	}
    }
    
    public void cancelAllLocalNotificationsAndroid()
    {
    	mHandler.sendEmptyMessage(NOTIFICATION_CANCEL);
    }
    
    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs PlatformManager (AppActivity.onCreate, the main thread).
     */
    private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFICATION:
				 showNotification();
	        	break;
	        case NOTIFICATION_CANCEL:
	        	cancelNotification();
	        	break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Called from AppActivity for the Back key. Only UC shows an exit flow. The other types ignore
	 * the key.
	 */
	public void exitGame()
	{
		if(PlatformType.PLATFORM_ELNERA == nPlatformType 
				|| PlatformType.PLATFORM_WEIXIN == nPlatformType 
				|| PlatformType.PLATFORM_QIHOO == nPlatformType){
		}
		else if(PlatformType.PLATFORM_UC == nPlatformType){
            mUcGameMgr.UCGameExit();
		}
	}
	public void OnDestroy()
	{
	}

	public void Android_submitExtendData(String roleId, String roleName, int roleLv, int serverId, String serverName)
	{
		Log.d(TAG, "Android_submitExtendData");
		// Role data is forwarded only on UC. Any other type drops it silently.
		if(PlatformType.PLATFORM_UC == nPlatformType)
			mUcGameMgr.UCGameSubmitExtendData(roleId, roleName, roleLv, serverId, serverName);
	}

	/**
	 * 设备注册之后，可以设置发送消息的渠道标记。
	 * 
	 */
	@SuppressWarnings("unused")
	private void setChannel() {
		PushAgent.getInstance(mContext)
				.setMessageChannel("AppPlatform" + nPlatformType);
	}
	
	/**
	 * 添加Alias，第一个参数就是alias的值，第二个参数是alias的类型
	 * @param userId
	 * @param platformId
	 */
	public void Android_addAlias(String userId,int platformId ) {
		// The previous user id is kept so that removeAlias can tell whether an alias was set
		// before.
		mLastUserId = mUserId;
		mUserId = userId;
		nPlatformId = platformId;
		// The alias type is the decimal platform id. For example, platformId 6 gives type "6".
		Log.d(TAG, "addAlias userId " + userId + " platformId " + platformId);

		// 添加Alias至友盟服务器
		new AddAliasTask(userId, String.valueOf(platformId)).execute();
	}

	/**
	 * addAlias runs on the background thread of doInBackground instead of the caller's thread. Any
	 * exception turns into false.
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {

		String alias;
		String aliasType;

		public AddAliasTask(String aliasString, String aliasTypeString) {
			alias = aliasString;
			aliasType = aliasTypeString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return PushAgent.getInstance(mContext).addAlias(alias,
						aliasType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Boolean.TRUE.equals accepts a null result and only logs on true.
			if (Boolean.TRUE.equals(result)) {
				Log.i(TAG, "alias was set successfully.");
			}
		}
	}

	/**
	 * 移除Alias，仅在之前已设置过用户时执行
	 */
	private void removeAlias() {
		// Without a previous user there is nothing to remove, so the call is skipped.
		if (mLastUserId != null) {
			try {
				PushAgent.getInstance(mContext).removeAlias(mUserId, "AppPlatform" + nPlatformId);
			} catch (k.e e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setAlias() {
				// Removal runs first, so an alias from an earlier login is dropped before the new
				// one is added. Each step catches its own exceptions and only prints them.
				removeAlias();
		try {
			PushAgent.getInstance(mContext).addAlias(mUserId, "AppPlatform" + nPlatformId);
		} catch (k.e e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
