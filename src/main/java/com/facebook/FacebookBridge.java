/*
 * Bridges Lua game code to Facebook login. init saves the activity, starts the SDK, creates the
 * callback manager and a profile tracker, and logs the app's signing key hashes. loginFacebook
 * records a Lua callback id and opens the login dialog on the UI thread. The activity result must
 * then be passed to onActivityResult so the SDK can finish the login. A profile change, or a
 * cancelled dialog, then delivers either a JSON string or "-1" to that Lua callback on the GL
 * thread and resets the id.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.utils.CCLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.MainActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBridge
{
	/**
	 * Set by init; loginFacebook, getKeyHash and the Lua callbacks all use it, so init must run
	 * before them.
	 */
	private static MainActivity STATIC_REF;	
	private static volatile FacebookBridge instance;
	private static ProfileTracker profileTracker;
	private static CallbackManager callbackManager;
	private static String TAG = "FacebookBridge";
	/**
	 * Id of the Lua function waiting for a login result. A value of -1 or below means nobody is
	 * waiting, and each delivery sets it back to -1.
	 */
	private static int loginFacebookSuccId = -1;
	
	private static String facebookName = "";
	private static String facebookId = "";
	private static String facebookToken = "";
	
	/**
	 * Bound to the main looper when the class loads, so anything it posts runs on the UI thread.
	 */
	private static Handler sHandler = new Handler(Looper.getMainLooper());
	
	public static FacebookBridge getInstance(){
		if(instance == null){
			synchronized(FacebookBridge.class){
				if(instance == null){
			     instance = new FacebookBridge();
			    }
			}
		}
		return instance;
	}
	
	public void init(MainActivity context){
		STATIC_REF = context;
		// sdkInitialize comes before the logger, the callback manager and the tracker are created,
		// because those rely on the SDK being set up.
		FacebookSdk.sdkInitialize(context.getApplicationContext());	        
        AppEventsLogger.activateApp(context,"");
        callbackManager = CallbackManager.Factory.create();
		// The tracker starts tracking when it is built, and it calls onFacebookLogin each time the
		// current profile changes, including after a successful login.
		profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                CCLog.e(TAG,"FacebookBridge onCurrentProfileChanged:");
                onFacebookLogin();
            }
        };		
        
        getKeyHash();
        
	}
	
	public void onFacebookLogin(){		
		Profile profile = Profile.getCurrentProfile();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Each operand is 0 or 1, so the AND is 1 only when both token and profile exist. For
        // example, a token with no profile gives 1 & 0 = 0, which takes the failure branch.
        int ret = (accessToken == null ? 0 : 1) & (profile == null ? 0 : 1); 
		if(ret != 0){
			facebookToken = accessToken.getToken();
			facebookId = profile.getId();
			facebookName = profile.getName();
			CCLog.e(TAG, "FacebookBridge facebookName:" + facebookName);
			
			try {
				JSONObject json = new JSONObject();
	            json.put("token", facebookToken);
	            json.put("id", facebookId);
	            json.put("link", profile.getLinkUri());
	            json.put("name", facebookName);
	            final String result = json.toString();	            
	            // Sends the JSON only when a Lua callback is pending. A profile change with no
	            // pending login still refreshes the cached name, id and token.
	            if(loginFacebookSuccId > 0){
	            	CCLog.e(TAG, "FacebookBridge json prepared");
	            	CCLog.e(TAG, "FacebookBridge logInWithReadPermissions  onSuccess  1");
	            	CCLog.e(TAG, "FacebookBridge logInWithReadPermissions  onSuccess  11");
	            	// Lua callbacks must run on the GL thread. The id is reset inside the
	            	// runnable, after the call, so the same callback is not invoked twice by later
	            	// profile changes.
	            	STATIC_REF.runOnGLThread(new Runnable(){
        				public void run(){
        					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFacebookSuccId, result);        				
        					loginFacebookSuccId = -1;
        				}
        			});
	            }
	            else{
	            	CCLog.e(TAG, "FacebookBridge logInWithReadPermissions  onSuccess 2");
	            	if(loginFacebookSuccId > 0){
                        STATIC_REF.runOnGLThread(new Runnable(){
            				public void run(){        					
            					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFacebookSuccId, "-1");        				
            					loginFacebookSuccId = -1;
            				}
            			});
                    }
	            }
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON failure logs the user out and reports "-1" to a pending callback.
				LoginManager.getInstance().logOut();
				if(loginFacebookSuccId > 0){
                	STATIC_REF.runOnGLThread(new Runnable(){
        				public void run(){        					
        					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFacebookSuccId, "-1");        				
        					loginFacebookSuccId = -1;
        				}
        			});
                }
	            CCLog.e(TAG, "FacebookBridge logInWithReadPermissions  onSuccess 3");	            
			}	
		}
		else{
			if(loginFacebookSuccId > 0){
                STATIC_REF.runOnGLThread(new Runnable(){
    				public void run(){        					
    					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFacebookSuccId, "-1");        				
    					loginFacebookSuccId = -1;
    				}
    			});
            }
		}
	}
	
	/**
	 * Must receive the activity results of the login dialog; callbackManager is null before init.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		CCLog.e(TAG, "FacebookBridge onActivityResult:" +"resultCode-->" + resultCode + "  loginFacebookSuccId::" + loginFacebookSuccId);		
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// A cancelled login dialog gets "-1" here, since no profile change will follow.
		if(loginFacebookSuccId > 0 && resultCode == Activity.RESULT_CANCELED){
			CCLog.e(TAG, "2 FacebookBridge onActivityResult:" +"resultCode-->" + resultCode + "  loginFacebookSuccId::" + loginFacebookSuccId);
			STATIC_REF.runOnGLThread(new Runnable(){
				public void run(){
					CCLog.e(TAG, "3 FacebookBridge onActivityResult:" +"resultCode-->");					
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFacebookSuccId, "-1");        				
					loginFacebookSuccId = -1;
				}
			});
		}		
	}
	
	/**
	 * Stores the callback id before starting the dialog, so that the later profile change or
	 * cancel result knows which Lua function to call.
	 */
	public static void loginFacebook(int succId){
		CCLog.e(TAG, "FacebookBridge loginFacebook:");
		loginFacebookSuccId = succId;
		
		// The login dialog is opened on the UI thread, and STATIC_REF must already be set by init.
		STATIC_REF.runOnUiThread(new Runnable(){
			public void run(){
				LoginManager.getInstance().logInWithReadPermissions(STATIC_REF, Arrays.asList("public_profile", "email"));
			}
		});	
	}
	
	public static void logout(){
		CCLog.e(TAG, "FacebookBridge logout:");
		LoginManager.getInstance().logOut();
	}
	
	/**
	 * Returns the string "true" only when a current token exists and has not expired; otherwise it
	 * returns "false".
	 */
	public static String isLoggedFB(String param){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
		CCLog.e(TAG, "FacebookBridge isLoggedFB:" + isLoggedIn + "");
		return isLoggedIn + "";
	}
	
	/**
	 * For each signing certificate, takes a SHA-1 digest of its bytes and logs it in Base64. A
	 * missing package or algorithm is logged instead of thrown.
	 */
	public static void getKeyHash(){		                         
        try {
        	 
        	CCLog.e("KeyHash:", "getPackageName:" + STATIC_REF.getPackageName());
        	
            PackageInfo info = STATIC_REF.getPackageManager().getPackageInfo(STATIC_REF.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        	
        	CCLog.e("KeyHash:","name not found:" + e.toString());
        	
        } catch (NoSuchAlgorithmException e) {
        	
        	CCLog.e("KeyHash:","no such an algorithm::" + e.toString());
        	
        }
   	}
	
	/**
	 * Posts the runnable to the main thread with a 50 ms delay.
	 */
	private static void runOnMainthread(Runnable runnable){
		sHandler.postDelayed(runnable, 50);
	}
	
}
