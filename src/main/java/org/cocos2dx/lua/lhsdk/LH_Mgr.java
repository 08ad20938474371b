/*
 * Connects the game to Facebook and Google sign-in and to Google Play billing, and reports results
 * through the login and pay callbacks set by setCallBall. init must run first: it stores the
 * Activity, reloads pending payment submissions from disk, starts the retry timer, and creates the
 * Facebook callback manager and the Google sign-in client. Every login route builds the same
 * JSONObject (uid, username, token, logintype) and saves it in SharedPreferences, so showLogin can
 * skip its dialog next time. A successful purchase is posted to a server URL; a failed post is
 * kept in a serialized map and retried every ten minutes until the server answers "true" or a
 * one-day expiry passes. The host Activity must forward onActivityResult so both sign-in flows and
 * billing receive their results.
 */
package org.cocos2dx.lua.lhsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wg.android.MOM.R;

import cz.msebera.android.httpclient.Header;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.IABUtil.IabResult;
import org.cocos2dx.lua.IABUtil.Purchase;
import org.cocos2dx.lua.IABUtil.SkuDetails;
import org.json.JSONException;
import org.json.JSONObject;

public class LH_Mgr {
	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static LH_Mgr m_lhmgr = null;
	
	private GoogleSignInClient mGoogleSignInClient = null;
	private  GooglePayWarp googlepay = null;
	private static final String TAG = "LH_Mgr";
	/**
	 * Request code for the Google sign-in activity; onActivityResult compares it to route that
	 * result.
	 */
	private static final int RC_SIGN_IN_GP = 6688;
	private Activity sContext = null;
	/**
	 * Fallback target for submit when the parameter map has no "url"; setCallback sets it, and so
	 * does every pay call.
	 */
	private String PAY_SUBMIT_URL = "";
	
	private LH_LoginCallBack m_loginCall = null;
	private LH_PayCallBack m_payCall = null;
	protected CallbackManager callbackManager = null;


    protected final String SUBMIT_LIST_NAME ="submit_list.dat";

    private String LoginInfoKey = "LH_LOGININFO";

    /**
     * Pending submissions keyed by OrderID; each value is the POST parameter map plus "expired"
     * and "isResubmit". HTTP callbacks and the timer thread both change it, so every access locks
     * this instance.
     */
    protected HashMap<String, HashMap<String, String>> sSubmitList = null;
    /**
     * When false, SaveLoginInfo stores nothing except the clearing write that logout makes with
     * type "not".
     */
    private boolean m_needSave = true;
    /**
     * Persists the last login in private SharedPreferences. The "not" type passes the guard even
     * when m_needSave is false, so logout's empty uid is always written and GetLoginInfo then
     * returns null. commit writes synchronously.
     */
    private void SaveLoginInfo(String username, String uid,String token, String type) {
		if (!m_needSave && !"not".equals(type))return;
        SharedPreferences settings = sContext.getSharedPreferences(LoginInfoKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("username", username);
        editor.putString("uid", uid);
        editor.putString("token", token);
        editor.putString("type", type);

        editor.commit();

    }


    /**
     * Rebuilds the saved login in the shape the login callbacks receive, returning null when no
     * uid is stored (first launch or after logout). Here logintype is the stored string such as
     * "1", while fresh logins put an int.
     */
    private JSONObject GetLoginInfo(){
        SharedPreferences settings = sContext.getSharedPreferences(LoginInfoKey, Context.MODE_PRIVATE);
        String username = settings.getString("username", "");
        String uid = settings.getString("uid", "");
        String token = settings.getString("token", "");
        String type = settings.getString("type", "");
        if (TextUtils.isEmpty(uid))return null;
        JSONObject param = new JSONObject();
        try {
            param.put("uid",uid);
            param.put("username",username);
            param.put("token",token);
            param.put("logintype",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  param;

    }

	/**
	 * Creates the instance on first call; init must still run on it before any login or payment.
	 */
	public static LH_Mgr getInstance(){
		if(m_lhmgr == null)
			m_lhmgr = new LH_Mgr();
		return m_lhmgr;
	}

	/**
	 * Codes sent as "logintype"; SaveLoginInfo stores them as the strings "0", "1" and "2".
	 */
	public static final int LT_NONAME = 0;
	public static final int LT_FACEBOOK = 1;
	public static final int LT_GOOGLE 	= 2;

	public LH_Mgr(){
	}

	public void setCallBall(LH_LoginCallBack loginc,LH_PayCallBack payc){
		m_loginCall = loginc;
		m_payCall = payc;
	}

	/**
	 * Builds a new billing helper for the given product ids, using the Activity from init. pay,
	 * queryAllInventory, getProductPrice and getSkuDetails all call through googlepay, so this
	 * must run before them.
	 */
	public void setupIAP(List<String> list)
	{
		Log.d(TAG,"setupIAP");
		googlepay = new GooglePayWarp();
		googlepay.init(sContext,list);
	}

	
	/**
	 * Stores the Activity used for preferences, dialogs and intents. gpid is passed to
	 * requestIdToken, so Google accounts come back with an ID token.
	 */
	public void init(Activity context,String gpid){

		this.sContext = context;
		initTimer();
		callbackManager = CallbackManager.Factory.create();
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestIdToken(gpid)
				.build();
		
		// Build a GoogleSignInClient with the options specified by gso.
		this.mGoogleSignInClient = GoogleSignIn.getClient(sContext, gso);
		
		
		 // Results arrive here only after onActivityResult hands them to callbackManager. A cancel
		 // still counts as success when a current access token exists; otherwise it reports
		 // OnFail(1). An error reports OnFail(2).
		 LoginManager.getInstance().registerCallback(callbackManager,
	               new FacebookCallback<LoginResult>() {
	                   @Override
	                   public void onSuccess(LoginResult loginResult) {
					   		Log.d(TAG,"facebook onSuccess");
							JSONObject param = new JSONObject();
							try {
								AccessToken accessToken = loginResult.getAccessToken();
								param.put("uid", accessToken.getUserId());
								param.put("username", "username");
								param.put("token", accessToken.getToken());
								param.put("logintype",LT_FACEBOOK);
								SaveLoginInfo("username", accessToken.getUserId(),accessToken.getToken(), "1");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							m_loginCall.OnSuccess(0,param);
	                   }

	                   @Override
	                   public void onCancel() {
						   Log.d(TAG,"facebook onCancel");
						   AccessToken accessToken = AccessToken.getCurrentAccessToken();
						   if (accessToken != null){
							   JSONObject param = new JSONObject();
							   try {
								   param.put("uid", accessToken.getUserId());
								   param.put("username", "username");
								   param.put("token", accessToken.getToken());
								   param.put("logintype",LT_FACEBOOK);
								   SaveLoginInfo("username", accessToken.getUserId(),accessToken.getToken(), "1");

							   } catch (JSONException e) {
								   e.printStackTrace();
							   }
							   m_loginCall.OnSuccess(0,param);
						   }
						   else{
							   m_loginCall.OnFail(1,null);
						   }
	                   }

	                   @Override
	                   public void onError(FacebookException exception) {
						   Log.d(TAG,"facebook onError");
                           m_loginCall.OnFail(2,null);
	                   }
	           });
	}

	public  void setCallback(String url)
	{
		PAY_SUBMIT_URL = url;
	}

	/**
	 * Puts the server fields into the shared listener before the purchase starts, so onPayFinished
	 * can add the purchase data to them. serverId becomes both the map's "url" and PAY_SUBMIT_URL.
	 * orderid also goes to googlepay. Returns true whatever happens.
	 */
	public  boolean pay(String orderid,String goods_id,String goods_name,float goods_price,String uid, String other,String serverId ,String roleid, String level,String productID,  String proxyPro,String gamename)
	{
		HashMap<String,String> PayParam = new HashMap<String, String>();
		PayParam.put("UID", uid);
		PayParam.put("url", serverId);
		PayParam.put("OrderID",orderid);
		PayParam.put("ChannelID",other);
		// There is one listener and it holds one map, so each pay call replaces the map set by the
		// previous call.
		sPayFinishedListener.setPostParams(PayParam);
		PAY_SUBMIT_URL = serverId;
		googlepay.pay(goods_id,sPayFinishedListener,orderid);
		return  true;
	}

	/**
	 * Only tells the pay callback, if one is set, whether the query finished or failed; no
	 * inventory data is passed on.
	 */
	public void queryAllInventory(String goods_id)
	{
		googlepay.queryAllInventory(new GooglePayWarp.OnQueryFinishedListener() {
			@Override
			public void onQueryFinished() {
				if(m_payCall!=null){
					m_payCall.onQuerySuccess();
				}
			}

			@Override
			public void onQueryFail() {
				if(m_payCall!=null){
					m_payCall.onQueryFail();
				}
			}
		});
	}

	public String getProductPrice(String goods_id){
		return googlepay.getProductPrice(goods_id);
	}


	public  SkuDetails getSkuDetails(String goods_id){
		return googlepay.getSkuDetails(goods_id);
	}
	
	/**
	 * Inflates the logindialog layout. Init attaches one listener to all three buttons, and that
	 * listener decides what to do from the clicked view's id.
	 */
	class LH_LGDialog extends Dialog
	{
		public LH_LGDialog(@NonNull Context context) {
			super(context);
			setContentView(R.layout.logindialog);
		}

		public LH_LGDialog(@NonNull Context context, int themeResId) {
			super(context, themeResId);
			setContentView(R.layout.logindialog);
		}

		public void Init(View.OnClickListener listener){
			findViewById(R.id.btn_fb).setOnClickListener(listener);
			findViewById(R.id.btn_gg).setOnClickListener(listener);
			findViewById(R.id.btn_guest).setOnClickListener(listener);
		}
	}

	/**
	 * With a saved login it reports success at once and shows no UI. Otherwise the outcome arrives
	 * later through m_loginCall. Returns true either way.
	 */
	public boolean showLogin(){

        JSONObject param = GetLoginInfo();
        if (param != null){
            m_loginCall.OnSuccess(0,param);
            return true;
        }

		final LH_LGDialog dialog = new LH_LGDialog(sContext,R.style.lh_dialog);
		dialog.Init(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int id = view.getId();
				if (id == R.id.btn_fb){
					// Logging out first clears the current token, so a cancelled login finds no
					// token and reports OnFail(1).
					LoginManager.getInstance().logOut();
					Log.d(TAG,"facebook");
					LoginManager.getInstance().logInWithReadPermissions(sContext, Arrays.asList("public_profile", "user_friends"));
				}

				if (id == R.id.btn_gg){
					//设置登录界面
					mGoogleSignInClient.signOut();
					Intent signInIntent = mGoogleSignInClient.getSignInIntent();
					sContext.startActivityForResult(signInIntent, RC_SIGN_IN_GP);
					Log.d(TAG,"google");
				}

				if (id == R.id.btn_guest){
					Log.d(TAG,"guest");
					JSONObject param = new JSONObject();
					try {
						// A guest's uid and token are both the device id from UniqueIdUtil.
						param.put("uid", UniqueIdUtil.getUniqueId(sContext));
						param.put("username", "username");
						param.put("token", UniqueIdUtil.getUniqueId(sContext));
						param.put("logintype",LT_NONAME);
						if (m_needSave)
						SaveLoginInfo("username", UniqueIdUtil.getUniqueId(sContext),UniqueIdUtil.getUniqueId(sContext), "0");

					} catch (JSONException e) {
						e.printStackTrace();
						m_loginCall.OnFail(0,null);

					}

					m_loginCall.OnSuccess(0,param);
				}


		 		// Any of the three buttons closes the dialog.
		 		dialog.dismiss();
			}
		});
		dialog.show();

		return true;
	}

	/**
	 * @param logintype "facebook" or "google"
	 */
	public void LoginWithType(String logintype, boolean need_save){

		// Starts the same flows as the dialog buttons without showing it; any other string starts
		// nothing. m_needSave is still set, and it stays in force for later logins, including
		// those from showLogin.
		if(logintype.equals("facebook")){
			LoginManager.getInstance().logOut();
			Log.d(TAG,"facebook");
			LoginManager.getInstance().logInWithReadPermissions(sContext, Arrays.asList("public_profile", "user_friends"));
		}
		if (logintype.equals("google")){
			//设置登录界面
			mGoogleSignInClient.signOut();
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			sContext.startActivityForResult(signInIntent, RC_SIGN_IN_GP);
		}
		m_needSave = need_save;

	}

	/**
	 * Every result goes to the Facebook callback manager first. Google sign-in is handled only for
	 * RC_SIGN_IN_GP, and billing receives the result only after setupIAP. Always returns true.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN_GP) {

			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				Log.w(TAG,"Google sign in ok");
				// getResult throws ApiException when sign-in failed or was cancelled, which ends
				// in OnFail(1).
				GoogleSignInAccount account = task.getResult(ApiException.class);
				JSONObject param = new JSONObject();
				try {
					param.put("uid", account.getId());
					param.put("username", account.getDisplayName());
					param.put("token", account.getIdToken());
					param.put("logintype",LT_GOOGLE);
					SaveLoginInfo(account.getDisplayName(), account.getId(),account.getIdToken(), "2");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				m_loginCall.OnSuccess(0,param);
			} catch (ApiException e) {

				Log.w(TAG, "Google sign in failed", e);
				m_loginCall.OnFail(1,null);
			}
		}

		if(googlepay != null)
			googlepay.onActivityResult(requestCode,resultCode,data);

		return true;
		
	}



	public void onDestroy(){
		if(googlepay != null)
			googlepay.onDestroy();
	}

	/**
	 * Signs out of both providers and blanks the saved login, so the next showLogin shows the
	 * dialog.
	 */
	public void logout() {
		LoginManager.getInstance().logOut();
		mGoogleSignInClient.signOut();
		SaveLoginInfo( "","", "","not");
	}

	/**
	 * The one listener used by every pay call.
	 */
	PayFinishedListener sPayFinishedListener = new PayFinishedListener();

	class PayFinishedListener implements GooglePayWarp.OnPayFinishedListener  {

		protected HashMap<String,String> mPostParams;

		public void  setPostParams(HashMap<String,String> params){
			mPostParams = params;
		}

		@Override
		public void onPayFinished(IabResult result, Purchase purchase) {
			// On success it adds the package name, SKU, purchase token and purchase time, replaces
			// OrderID with the developer payload, and posts with need_record true so a failed post
			// is kept for retry.
			if(mPostParams != null && result != null && purchase != null && result.isSuccess()) {
				mPostParams.put("Param1", sContext.getPackageName());
				mPostParams.put("Param2", purchase.getSku());
				mPostParams.put("Param3", purchase.getToken());
				mPostParams.put("OrderID", purchase.getDeveloperPayload());
				mPostParams.put("Param5", "" + purchase.getPurchaseTime());
				submit(mPostParams, true);

				if(m_payCall != null){
					SkuDetails skuinfo = getSkuDetails(purchase.getSku());
					if(skuinfo != null){
						DecimalFormat df = new DecimalFormat("0.00");
						// Converts micros to currency units with two decimals: 1990000 becomes
						// 1.99 and prints "1.99"; 5000000 prints "5.00".
						String itemPrice  = df.format(skuinfo.getPriceAmountMicros()/1000000.0);
						m_payCall.onPurchaseSuccess(purchase.getSku(),skuinfo.getPriceCurrencyCode(),itemPrice);
					}
				}

			}
			else{
				// Writes the result and purchase text into the parameter map; nothing is posted to
				// the server in this branch.
				if(m_payCall != null)
					m_payCall.onPurchaseFail();
				if(result != null) {
					mPostParams.put("Result", result.toString());
					mPostParams.put("PurchaseSuccess", String.valueOf(result.isSuccess()));
				}
				else
					mPostParams.put("Result", "null");

				if(purchase != null)
					mPostParams.put("Purchase", purchase.toString());
				else
					mPostParams.put("Purchase", "null");
			}
		}
	}

	/**
	 * Builds a two-field map with the current PAY_SUBMIT_URL and the order id, then posts it
	 * through the map overload.
	 */
	protected void submit(final String orderId, final boolean need_record){
		HashMap<String,String> PayParam = new HashMap<String, String>();
		Log.d(TAG,"submit:"+PAY_SUBMIT_URL);
		PayParam.put("url", PAY_SUBMIT_URL);
		PayParam.put("OrderID",orderId);
		submit(PayParam,need_record);
	}

	/**
	 * Sends every entry as a form field, "url" included, to the map's "url" or to PAY_SUBMIT_URL
	 * when that is empty. Callbacks run on the main looper. Only status 200 with a body of exactly
	 * "true" counts as accepted and removes the order from the pending list. Any other reply, or a
	 * transport failure, records the map for retry when need_record is true.
	 */
	protected void submit(final HashMap<String,String> postParams, final boolean need_record){

		Log.d(TAG,"submit:"+PAY_SUBMIT_URL);

		String url = postParams.get("url");
		if(url == null || url.length() == 0){
			url = PAY_SUBMIT_URL;
			Log.d(TAG,"suburl:"+PAY_SUBMIT_URL);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rparams = new RequestParams(postParams);
		Log.d(TAG,"submit: url" + url);
		client.post(url, rparams, new AsyncHttpResponseHandler(Looper.getMainLooper()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
				if (statusCode == 200) {
					try {
						String result = new String(responseBody, "utf-8");
						if (result.equals("true")) {
							Log.d(TAG, "Http post success!");
							String orderid = postParams.get("OrderID");
							removeSubmitByOrderId(orderid);
							return;
						} else
							Log.e(TAG, String.format("Http post failed result:%s", result));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
					// Reached for any status other than 200, and for a 200 whose body is not
					// "true".
					Log.e(TAG, String.format("Http post failed statusCode:%d", statusCode));
					if (need_record)
						recordForResubmit(postParams);


			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable error) {
				Log.e(TAG, String.format("Http post failed %s", error.toString()));
				if (need_record)
					recordForResubmit(postParams);
			}
		});


	}

	/**
	 * 把向服务器提交失败的记录在本地做记录 方便定时重新提交
	 */
    protected synchronized void recordForResubmit(HashMap<String,String> postParams){
        if (sSubmitList == null)
        	sSubmitList = new HashMap<String, HashMap<String, String>>();

        // Expiry is one day in seconds: at now = 1,000,000 it becomes 1,086,400.
        long curSecond = System.currentTimeMillis() / 1000;
        String orderId = postParams.get("OrderID");
        postParams.put("expired", String.valueOf(curSecond + 24 * 3600));//过期时间一天
        postParams.put("isResubmit", "true");//标识已提交至少1次
        // Entries are keyed by OrderID, so recording the same order again replaces its earlier
        // entry and expiry. The stored map is the same object the timer later posts again. The
        // whole list is rewritten to disk.
        sSubmitList.put(orderId, postParams);
        ser(sSubmitList,SUBMIT_LIST_NAME);
    }

    /**
     * Called after the server accepts an order. Does nothing when no list has been loaded or
     * recorded yet.
     */
    protected synchronized void removeSubmitByOrderId(String orderId){
        if (sSubmitList == null)
            return;
        sSubmitList.remove(orderId);
        ser(sSubmitList,SUBMIT_LIST_NAME);
    }
	/**
	 * Restores the pending list, which is null if the file is missing or unreadable. A
	 * single-thread executor then runs the retry pass 10 seconds later and every 600 seconds after
	 * that.
	 */
	protected void initTimer(){
		sSubmitList = (HashMap<String, HashMap<String, String>>)unser(SUBMIT_LIST_NAME);
		ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
		service.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {

				// Takes the same lock as recordForResubmit and removeSubmitByOrderId, so the map
				// does not change during iteration.
				synchronized (LH_Mgr.this) {
					if(sSubmitList == null)
						return;


					boolean isChanged  = false;
					Iterator<Map.Entry<String,HashMap<String,String>>> it = sSubmitList.entrySet().iterator();
					while (it.hasNext()){
						HashMap<String,String> value = it.next().getValue();
						long curSeconds = System.currentTimeMillis() / 1000;
						long expired = Long.parseLong(value.get("expired"));
						// A live entry is posted again with need_record false, so a failed retry
						// leaves the entry unchanged until the server accepts it or it expires.
						// With expired = 1,086,400, the entry is dropped on the first pass at or
						// after that second.
						if(curSeconds < expired)
							submit(value,false);
						else{
							it.remove();
							isChanged = true;
						}
					}

					if(isChanged)
						ser(sSubmitList,SUBMIT_LIST_NAME);
				}

			}
		},10L,60*10,TimeUnit.SECONDS);
	}

	/**
	 * Java-serializes the object to the Cocos writable path under fileName, replacing the file.
	 * Errors are logged and not rethrown.
	 */
	protected void ser(Serializable ser,String fileName){
		String cacheFilePath = String.format("%s/%s",Cocos2dxHelper.getCocos2dxWritablePath(),fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(cacheFilePath);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null)
				try { fos.close(); } catch (Exception e) { e.printStackTrace(); }
		}
	}

	/**
	 * Reads back what ser wrote and returns null on any exception, including a missing file.
	 */
	protected static Serializable unser(String fileName){
		String cacheFilePath = String.format("%s/%s",Cocos2dxHelper.getCocos2dxWritablePath(),fileName);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(cacheFilePath);
			ObjectInputStream ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null)
				try { fis.close(); } catch (Exception e) { e.printStackTrace(); }
		}
		return null;
	}


}
