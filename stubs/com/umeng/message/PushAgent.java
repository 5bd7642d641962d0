// Stand-in for the push SDK's agent: enabling registers the device (a registration id made once
// and kept in the app's preferences, handed to the register callback on the main thread); the
// message channel and the aliases are kept in memory. No push server is reached.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.proguard.k;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
	private static PushAgent sInstance;
	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> mAliases = new HashMap<String, String>();
	private String mChannel;

	private PushAgent(Context context) {
		mContext = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new PushAgent(app);
		}
		return sInstance;
	}

	public void onAppStart() {
		Log.d("PushAgent", "app start");
	}

	public void enable(final RegisterCallback callback) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				String id = UmengRegistrar.getRegistrationId(mContext);
				if (id.length() == 0) {
					id = UUID.randomUUID().toString().replace("-", "");
					UmengRegistrar.prefs(mContext).edit().putString(UmengRegistrar.KEY_ID, id).commit();
				}
				callback.onRegistered(id);
			}
		});
	}

	public void disable(final UnregisterCallback callback) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onUnregistered(UmengRegistrar.getRegistrationId(mContext));
			}
		});
	}

	public void setMessageChannel(String channel) {
		mChannel = channel;
	}

	public String getMessageChannel() {
		return mChannel;
	}

	/** Binds the alias of the given type to this device; the device must be registered first. */
	public synchronized boolean addAlias(String alias, String type) throws k.e, JSONException {
		if (UmengRegistrar.getRegistrationId(mContext).length() == 0) {
			throw new k.e("device not registered");
		}
		mAliases.put(type, alias);
		return true;
	}

	public synchronized boolean removeAlias(String alias, String type) throws k.e, JSONException {
		return alias != null && alias.equals(mAliases.get(type)) && mAliases.remove(type) != null;
	}

	public synchronized String getAlias(String type) {
		return mAliases.get(type);
	}
}
