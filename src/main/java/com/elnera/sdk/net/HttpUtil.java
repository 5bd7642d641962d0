/*
 * Builds account server URLs, sends each request on a new thread and reads error answers. Every
 * builder goes through url, which needs the server that setServer stores (called from
 * ElneraSDK.init) to be set first. elneRa_DoGet and elneRa_DoPost both hand off to request, which
 * reports to a RequestListener from its own thread, so callers that touch views must switch to the
 * UI thread.
 */
package com.elnera.sdk.net;

import android.content.Context;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.ZQException;
import com.elnera.sdk.util.AccessTokenKeeper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** The account server's requests: URL builders, the GET request itself and its answers. */
public class HttpUtil {
	private static final String TAG = "HttpUtil";
	/**
	 * Null until setServer runs; url() would then throw NullPointerException, because
	 * StringBuilder's String constructor rejects null.
	 */
	private static String sServer;

	/** The account server's address, from the SDK's settings. */
	public static void setServer(String server) {
		sServer = server;
	}

	private static String url(String path, String... params) {
		StringBuilder url = new StringBuilder(sServer).append('/').append(path);
		try {
			for (int i = 0; i < params.length; i += 2) {
				url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return url.toString();
	}

	public static String elneRa_InitNetwork(String version, String platform, String advert,
			String gameId, String appKey, String channel) {
		return url("init", "version", version, "platform", platform, "advert", advert,
				"gameId", gameId, "appKey", appKey, "channel", channel);
	}

	public static String elneRa_Login(Context context, String name, String password) {
		return url("login", "name", name, "password", password,
				"gameId", ElneraSDK.getGameId(context), "advert", ElneraSDK.getAdvertInfo(context));
	}

	/** The server makes a visitor account and answers with its password. */
	public static String elneRa_VisitorLogin(Context context) {
		return url("visitor", "gameId", ElneraSDK.getGameId(context),
				"advert", ElneraSDK.getAdvertInfo(context));
	}

	public static String elneRa_WXLogin(Context context, String code) {
		return url("wxlogin", "code", code, "gameId", ElneraSDK.getGameId(context),
				"advert", ElneraSDK.getAdvertInfo(context));
	}

	public static String elneRa_PhoneBingDingValidate(Context context, String name, String phone,
			String advert, String token) {
		return url("phonecode", "name", name, "phone", phone, "gameId", ElneraSDK.getGameId(context),
				"advert", advert, "token", token);
	}

	public static String elneRa_Phonebindingphone(Context context, String name, String phone,
			String code, String advert, String token) {
		return url("bindphone", "name", name, "phone", phone, "code", code,
				"gameId", ElneraSDK.getGameId(context), "advert", advert, "token", token);
	}

	public static String elneRa_phonebindingemail(Context context, String name, String email,
			String advert, String token) {
		return url("bindemail", "name", name, "email", email, "gameId", ElneraSDK.getGameId(context),
				"advert", advert, "token", token);
	}

	public static String elneRa_phonerevisepass(Context context, String name, String oldPassword,
			String newPassword, String advert, String token) {
		return url("password", "name", name, "oldPassword", oldPassword, "newPassword", newPassword,
				"gameId", ElneraSDK.getGameId(context), "advert", advert, "token", token);
	}

	public static String elneRa_Advert(Context context, String event) {
		return url("advert", "event", event, "gameId", ElneraSDK.getGameId(context),
				"advert", ElneraSDK.getAdvertInfo(context));
	}

	public static String elneRa_GameCenter(int type) {
		return url("gamecenter", "type", String.valueOf(type));
	}

	/** Sends the GET request on a thread of its own and tells the listener the answer there. */
	public static void elneRa_DoGet(final String url, final RequestListener listener) {
		request(url, false, listener);
	}

	/** As elneRa_DoGet, but sends the URL's parameters as a form body (POST), out of the URL. */
	public static void elneRa_DoPost(final String url, final RequestListener listener) {
		request(url, true, listener);
	}

	private static void request(final String url, final boolean post, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection;
				int status;
				try {
					int query = post ? url.indexOf('?') : -1;
					connection = (HttpURLConnection) new URL(query < 0 ? url : url.substring(0, query))
							.openConnection();
					// Allows 10 s to connect and 10 s per read; a timeout is an IOException,
					// reported as onError or onIOException depending on where it happens.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					if (query >= 0) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = connection.getOutputStream();
						out.write(url.substring(query + 1).getBytes("UTF-8"));
						out.close();
					}
					// Up to this point, any IOException means no answer came, and it is reported
					// through onError.
					status = connection.getResponseCode();
				} catch (IOException e) {
					listener.onError(new ZQException(e));
					return;
				}
				try {
					// Statuses of 400 and above carry their body in the error stream, which may be
					// null; the body is then empty.
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) > 0;) {
							body.write(buffer, 0, n);
						}
						in.close();
					}
					// onComplete gets every status, so the caller decides what counts as success.
					listener.onComplete(status, body.toString("UTF-8"));
				} catch (IOException e) {
					listener.onIOException(e);
				} finally {
					connection.disconnect();
				}
			}
		}).start();
	}

	/** Keeps the init answer, so the next login skips the init request. */
	public static void elneRa_AnalyticalInitData(String response, Context context) {
		try {
			// Parsed only to check that it is JSON; only a JSON answer sets the init state.
			new JSONObject(response);
			new AccessTokenKeeper(context).keepInitData(response);
		} catch (JSONException e) {
			ZqDebug.debug(TAG, "bad init data " + response);
		}
	}

	/** The message of an error answer ({"msg": ...}). */
	public static String getHttpErrorMsg(String response) {
		try {
			// A body that is not JSON, or has no "msg", gives the fixed fallback text.
			return new JSONObject(response).getString("msg");
		} catch (JSONException e) {
			return "请求失败，请稍后重试";
		}
	}
}
