/*
 * Wraps the private preferences file "mc_ad.prefs" in one shared instance. Per-app flags and a
 * user id are stored under keys formed by appending a fixed suffix to the app key, and two more
 * strings are stored under global keys. Every setter commits at once. Getters fall back to 0,
 * false, 0L or null when nothing has been saved.
 */
package com.brasanix.ad.android.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasanix.ad.android.api.constant.AdConstant;
import com.brasanix.ad.android.db.constant.SharedPreferencesDBConstant;

public class SharedPreferencesDB implements SharedPreferencesDBConstant, AdConstant{

   private static SharedPreferencesDB sharedPreferencesDB = null;
   
   private SharedPreferences prefs = null;
   
   protected SharedPreferencesDB(Context context){
       prefs = context.getSharedPreferences("mc_ad.prefs", Context.MODE_PRIVATE);
   }
   
   /**
    * The instance is built from the first context passed in; later contexts are ignored, because
    * prefs is already bound.
    */
   public static SharedPreferencesDB getInstance(Context context){
      if(sharedPreferencesDB == null){
          sharedPreferencesDB = new SharedPreferencesDB(context);
      }
      return sharedPreferencesDB;
   }
   
   
   public void setIsHaveAd(String appKey, int isReqAd){
	   SharedPreferences.Editor editor = prefs.edit();
	   // The key is the app key plus a suffix, so app key "k1" is stored under "k1isReqAd".
	   editor.putInt(appKey + "isReqAd", isReqAd);
	   // commit writes synchronously, and its boolean success result is discarded.
	   editor.commit();
   }
   
   public int getIsHaveAd(String appKey){
	      return prefs.getInt(appKey + "isReqAd", 0);
	   }
   
   public void setIsShowAd(String appKey, boolean isShowAd){
	   SharedPreferences.Editor editor = prefs.edit();
	   editor.putBoolean(appKey + "isShowAd", isShowAd);
	   editor.commit();
  }
  
  public boolean getIsShowAd(String appKey){
	     return prefs.getBoolean(appKey + "isShowAd", false);
  }
   
   /**
    * Removes only the isReqAd value; the isShowAd flag and the user id for the same app key
    * remain.
    */
   public void removeInfo(String appKey){
	   SharedPreferences.Editor editor = prefs.edit();
	   editor.remove(appKey + "isReqAd");
	   editor.commit();
   }
   
   public void setUserId(String appKey, long userId){
	   SharedPreferences.Editor editor = prefs.edit();
	   editor.putLong(appKey + "userId", userId);
	   editor.commit();
   }
   
   public long getUserId(String appKey){
	   return prefs.getLong(appKey + "userId" , 0L);
   }
   
   /**
    * Read from the single key "jwd", which all app keys share, unlike the per-app values above.
    */
   public String getJWD(){
   	return prefs.getString("jwd", null);
   }
   
   public void setJWD(String jwd){
   	SharedPreferences.Editor editor = prefs.edit();
   	editor.putString("jwd", jwd);
   	editor.commit();
   }
   
   
   public String getLocation(){
   	return prefs.getString("lo", null);
   }
   
   public void setLocation(String location){
   	SharedPreferences.Editor editor = prefs.edit();
   	editor.putString("lo", location);
   	editor.commit();
   }
  
    
}
