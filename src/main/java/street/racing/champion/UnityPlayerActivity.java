/*
 * Hosts the Unity game view in a full-screen Android activity and gives the game public methods
 * for interstitial ads, XTAD dialogs, rating prompts, sharing and exit dialogs. onCreate builds
 * the UnityPlayer, opens the "main" preferences into the static mShared_main, starts loading two
 * AdMob interstitial slots, and starts the XTAD object, whose load callback sets xtad_flag. Entry
 * points such as UIEnterGame or GameEnd go through counter methods that decide, in a three-step
 * cycle, whether to try an interstitial, an XTAD dialog or the rating prompt. Dialogs and ads are
 * moved onto the UI thread with runOnUiThread before they are shown. Lifecycle, input and
 * configuration events are forwarded to the UnityPlayer.
 */
package street.racing.champion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;
import com.xt.ads.game.XTAD;

public class UnityPlayerActivity extends Activity
{
	
	/**
	 * Preference key that records whether the player has gone to the store through Rate_Game or
	 * RateExit; only GameoverRate reads it.
	 */
	public static final String KEY_IF_RATING = "rating";
	public static final String SHARED_MAIN = "main";
	public static final String SHARED_MAIN_XML = "main.xml";
	
	private static Handler mHandler = new Handler();  
	
	/**
	 * Two interstitial slots filled by initial_ads01 and initial_ads02; showadmob prefers the
	 * first, and each show replaces the slot it used with a newly loading object.
	 */
	public InterstitialAd mInterstitial01 ;
	public InterstitialAd mInterstitial02 ;
	public InterstitialAd mInterstitial_video;
	public InterstitialAd mVideo; 
    
    UnityPlayerActivity m_activity;
    
    public Message message;  
    XTAD xtad;
	
	public static SharedPreferences mShared_main = null;
    
    //自家应用聚合墙 最新app的链接
    String jfnew = "http://wall.example/api/a.php?cid=007018";
    //自家应用聚合墙 全部app的链接
    String jfall = "http://wall.example/api/a.php?cid=007018";
    
    /**
     * Because this is static, once the XTAD load callback sets it, it stays true for the rest of
     * the process, even for a new activity instance; nothing here sets it back to false.
     */
    public static boolean xtad_flag=false;
    
    protected UnityPlayer mUnityPlayer; // don't change the name of this variable; referenced from native code
    /**
     * Rotation counters, one per show method, each running 0, 1, 2 and back to 0. They are
     * instance fields and are not saved, so a recreated activity starts every cycle at 0.
     */
    public int adsshowcount = 0;
    public int gameoveradscount = 0;
    public int asdshowcount = 0;
    public int xtadsshowscount = 0;
    
	public Handler myHandler = new Handler() {  
        public void handleMessage(Message msg) {   
             super.handleMessage(msg);  
             switch (msg.what) {  
              case 0: 
                break;  
             }    
        }  
  };
    
    @Override protected void onCreate (Bundle savedInstanceState)
    {
      // requestWindowFeature has to run before any content is set, so it must stay ahead of
      // setContentView.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      super.onCreate(savedInstanceState);

      getWindow().setFormat(PixelFormat.RGBX_8888);
      // The UnityPlayer is the whole content view, and requestFocus lets it receive the key events
      // that the overrides at the end pass to it.
      mUnityPlayer = new UnityPlayer(this);
      setContentView(mUnityPlayer);
      mUnityPlayer.requestFocus(); 
      
      // mShared_main is static and stays null until this line runs, so every rating method assumes
      // onCreate has already happened.
      mShared_main = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
      
      // Both interstitials start loading here so the first showadmob call has a chance of finding
      // one ready.
      initial_ads01();
      initial_ads02();
      xtad = new XTAD(UnityPlayerActivity.this, jfnew, jfnew);
   		xtad.setDownAllAtStart(false);
   		// Until loadFinsh has run, xtad_flag is false and showxtadsss does nothing, so the three
   		// main-menu entry points show no ad at all before then.
   		xtad.setResultForDown(new XTAD.resultForDown() {
   			@Override
   			public void loadFinsh() {
   				xtad_flag = true;
   			}
   		});
   		xtad.start();
    }
    
    public void shareUI() 
    { 
      
       runOnUiThread(new Runnable() { 
          public void run() {
        	  
        	  share_game();

          }
       }); 
    }
    
    
    /**
     * showadsUI1 and showadsUI2 have the same body and both post showadmob to the UI thread. The
     * catch covers only the runOnUiThread call: from a background thread the runnable runs later,
     * outside this try.
     */
    public void showadsUI1() { 
        
        try {
     	   runOnUiThread(new Runnable() {
     	   public void run() {
     		   showadmob();
     	  }});
        } catch (Exception e) {
        	Log.e("djjd", "error", e);
        }
   }
    
    public void showadsUI2() { 
        
        try {
     	   runOnUiThread(new Runnable() {
     	   public void run() {
     		   showadmob();
     	  }});
        } catch (Exception e) {
        	Log.e("djjd", "error", e);
        }
   }
    
    public void share_game()
    {
    			
    			Intent intent = new Intent(Intent.ACTION_SEND);
    			intent.setType("text/plain");
    			intent.putExtra(Intent.EXTRA_SUBJECT, "Invite Friends");
    			intent.putExtra(Intent.EXTRA_TEXT, "Street Racing Championship！ Come on,Beat me!" +"\n"+ "https://play.google.com/store/apps/details?id=street.racing.champion");
    			// The chooser lists apps that accept plain text, and the activity title is used as
    			// the chooser title.
    			startActivity(Intent.createChooser(intent, getTitle()));
    			
    }

    /**
     * Builds a new InterstitialAd rather than reusing the old one, then starts loading it. A
     * failed load is ignored, so the slot stays unloaded until this method runs again.
     */
    public void initial_ads01()
    {
    	
    	 mInterstitial01 = new InterstitialAd(this);
    	 mInterstitial01.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
    	 	
    
		 AdRequest adRequest = new AdRequest.Builder().build();
		 mInterstitial01.loadAd(adRequest);
        
		 mInterstitial01.setAdListener(new AdListener(){
        	 
	         public void onAdFailedToLoad(int errorCode) {
             }
         
         // The listener reads the field, not the object it was attached to. If showadmob has
         // already swapped in a fresh object, this reload goes to that newer object.
         public void onAdClosed() {
         	 super.onAdClosed();
                 
         	// Preload the next interstitial once this one is closed
         	AdRequest adRequest = new AdRequest.Builder().build();
        	mInterstitial01.loadAd(adRequest);
    
         }
     
     });
    }
    
    public void initial_ads02()
    {
    	mInterstitial02 = new InterstitialAd(this);
   	 	mInterstitial02.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
   	 	
   
		 AdRequest adRequest = new AdRequest.Builder().build();
		 mInterstitial02.loadAd(adRequest);
       
		 mInterstitial02.setAdListener(new AdListener(){
       	 
	         public void onAdFailedToLoad(int errorCode) {
            }
        
        public void onAdClosed() {
        	 super.onAdClosed();
                
        	AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitial02.loadAd(adRequest);
   
        }
    
    });
    }
    
    // Shows the first interstitial if ready, otherwise falls back to the second one
    public void showadmob() {
    	
    	// Example: slot 01 is not loaded and slot 02 is loaded, so 02 is shown and then replaced.
    	// If neither is loaded, nothing is shown and the call has no effect.
    	if (mInterstitial01.isLoaded())
    	{
    		// Recreating the slot right after show means the next call finds a fresh load in
    		// progress instead of the ad just shown.
    		mInterstitial01.show();
    		initial_ads01();
    		
    	}else if ( !mInterstitial01.isLoaded() && mInterstitial02.isLoaded()){
    		mInterstitial02.show();
    		initial_ads02();
    		
    	}
    	
    }
    
    public void showXtadsUI() { 
    	try {
   	   runOnUiThread(new Runnable() {
   	   public void run() {
   		   showxtadsss();
   	  }});
      } catch (Exception e) {
      	Log.e("djjd", "error", e);
      }
   }
    
    public void showxtadsss() {
    	// Before the XTAD load callback has run, the request is dropped and the Xds_show counter
    	// does not advance.
    	if (xtad_flag) {
    		Xds_show();
    	}
    }
    
    public void Rate_Game() 
    {     

           // commit writes synchronously, so the flag is stored before the store page opens and
           // this activity is paused.
           SharedPreferences.Editor editor01 = mShared_main.edit();
           editor01.putBoolean(KEY_IF_RATING, true);
           editor01.commit();
        	
        	Uri uri = Uri.parse("market://details?id=" + getPackageName());
        	Intent it = new Intent(Intent.ACTION_VIEW, uri);
        	startActivity(it);
    }
    /**
     * Unlike Rate_Game, this leaves KEY_IF_RATING unset, so GameoverRate can still show the rate
     * dialog afterwards.
     */
    public void Rate_menu() 
    { 	
        	Uri uri = Uri.parse("market://details?id=" + getPackageName());
        	Intent it = new Intent(Intent.ACTION_VIEW, uri);
        	startActivity(it);
    }
    
    public void Ads_show() 
    { 
	   // Every branch ends in showadmob, so each call tries an interstitial. Trace: calls 1, 2, 3
	   // and 4 see counts 0, 1, 2 and 0, and call showadsUI1, showadsUI2, showadsUI1 and
	   // showadsUI1.
	   if(adsshowcount == 0){	   
		   showadsUI1();
		   adsshowcount ++ ;
	
	   }else if(adsshowcount == 1){
		   showadsUI2();
		   adsshowcount ++ ;
	   }else if(adsshowcount == 2){
		   showadsUI1();
		   adsshowcount = 0 ;
	   }
   }
    
    // Shows an interstitial only on the first of every three calls
    public void Asd_show() 
    { 
	   if(asdshowcount == 0){	   
		   showadsUI1();
		   asdshowcount ++ ;
	
	   }else if(asdshowcount == 1){
		   asdshowcount ++ ;
	   }else if(asdshowcount == 2){
		   asdshowcount = 0 ;
	   }
}
    
    // Two XTAD dialogs, then an AdMob interstitial, in rotation
    public void Xds_show() 
    { 
	   // This runs on the UI thread because it is reached through showXtadsUI and showxtadsss.
	   // Calling showDialog from a background thread would skip that step.
	   if(xtadsshowscount == 0){	   
		   xtad.showDialog();
		   xtadsshowscount ++ ;
	
	   }else if(xtadsshowscount == 1){
		   xtad.showDialog();
		   xtadsshowscount ++ ;
	   }else if(xtadsshowscount == 2){
		   showadmob();
		   xtadsshowscount = 0 ;
	   }
}

    public void GameOverAds_show() 
    { 
	   // Trace: calls 1 and 2 try an interstitial. Call 3 resets the counter and goes to
	   // GameoverRate, which shows either the rate dialog or another interstitial.
	   if(gameoveradscount == 0){	   
		   showadsUI1();
		   gameoveradscount ++ ;
	
	   }else if(gameoveradscount == 1){
		   showadsUI2();
		   gameoveradscount ++ ;
	   }else if(gameoveradscount == 2){
		   gameoveradscount = 0 ;
		   GameoverRate();
	   }
}
   
    
    public void GameoverRate() 
    { 

       // KEY_IF_RATING is written only by Rate_Game and RateExit.
       // Once it is true, this path never shows the rate dialog again.
       if(mShared_main.getBoolean(KEY_IF_RATING, false))
       {
    	   // Once the player has rated, the third game-over step becomes a normal interstitial
    	   // attempt.
    	   showadsUI1();
       } else {
    	   RateUI();
       	}
    }
    
    public void RateUI() { 
        
        try {
     	   runOnUiThread(new Runnable() {
     	   public void run() {
     		  Rate_Dialog();
     	  }});
        } catch (Exception e) {
        	Log.e("ExitUI", "error", e);
        }
   }
    
    public void RateUI_menu() { 
        
        try {
     	   runOnUiThread(new Runnable() {
     	   public void run() {
     		  Rate_menu();
     	  }});
        } catch (Exception e) {
        	Log.e("ExitUI", "error", e);
        }
   }
    
    /**
     * Builds a dialog, so it must run on the UI thread; RateUI posts it there.
     */
    public void Rate_Dialog()
    {		
    			AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayerActivity.this);
    			builder.setMessage("If you like our game, Please give us ★★★★★ , Thank You！");
    			builder.setTitle("★★★★★");
    			builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which)
    			{
    				// Rate_Game stores the flag and opens the store. finish then ends this
    				// activity, and onDestroy quits the Unity player.
    				Rate_Game();
    				UnityPlayerActivity.this.finish();
    				}				
    				});
    			builder.setNegativeButton("Later", new DialogInterface.OnClickListener()
    			{
    			public void onClick(DialogInterface dialog, int which)
    			{
    				// Later only closes the dialog and leaves the flag unset, so the next third
    				// game-over call asks again.
    				dialog.dismiss();
    				}
    				});
    			builder.create().show();				
    			
    }
    public void showmoregameUI() {	
    	try {
      	   runOnUiThread(new Runnable() {
      	   public void run() {
      		   MoreGames();
      	  }});
         } catch (Exception e) {
         }
    }
       
    public void MoreGames()
    {
    	Uri uri = Uri.parse("market://search?q=pub:Example-Publisher");
    	Intent it = new Intent(Intent.ACTION_VIEW, uri);
    	startActivity(it);
    }
    
    public void ExitUI() { 
        
        try {
     	   runOnUiThread(new Runnable() {
     	   public void run() {
     		   RateDialog();
     	  }});
        } catch (Exception e) {
        	Log.e("ExitUI", "error", e);
        }
   }
    
    /**
     * Reached through ExitUI. The positive button, labelled Maybe Later, tells the Unity object
     * MainMenu to run ExitFromJava with "true". The negative button, Rate Now, only stores the
     * flag and opens the store; it does not send that message.
     */
    public void RateDialog() {	
    	AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayerActivity.this);
    	      builder.setTitle("★★★★★");
    	      builder.setMessage("If you like this game,please give it ★★★★★ ,thanks!");  
 	         
    	      builder.setPositiveButton("Maybe Later", new DialogInterface.OnClickListener() {
	 		    	    	    	       
    	    	  public void onClick(DialogInterface dialog, int which) {
    	    		  UnityPlayer.UnitySendMessage("MainMenu", "ExitFromJava", "true");  
    	    	    }
    	    	});
	 		    	    	    	    
    	 builder.setNegativeButton("Rate Now", new DialogInterface.OnClickListener() {
	    	    	    	       
    	    	    	  public void onClick(DialogInterface dialog, int which) {
    	    	    		
    	    	    		  RateExit();
    	    	    		  
    	    	    	    }
    	    	    	});
    	    	    	builder.create().show();
    }
    
    // No-op; messages to Unity go through UnityPlayer.UnitySendMessage
    protected static void UnitySendMessage(String gameObject, String methodName, String message) {
    }
    
    public void RateExit() 
    { 

           SharedPreferences.Editor editor01 = mShared_main.edit();
           editor01.putBoolean(KEY_IF_RATING, true);
           editor01.commit();
        	
        	Uri uri = Uri.parse("market://details?id=" + getPackageName());
        	Intent it = new Intent(Intent.ACTION_VIEW, uri);
        	startActivity(it);
    	
    }
    
    /**
     * showadmob and ExitTIP run in the same UI-thread pass, with the interstitial call first, so
     * the dialog is built whether or not an ad was shown.
     */
    public void ExitTIPS_UI() { 
        
        try {
     	   runOnUiThread(new Runnable() {
     	   public void run() {
     		  showadmob();
     		  ExitTIP();
     	  }});
        } catch (Exception e) {
        	Log.e("ExitUI", "error", e);
        }
   }
    
    public void ExitTIP(){
		AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayerActivity.this);	
			builder.setTitle("Exit Tips");
			builder.setMessage("If you like this game, could you please share it to your friends");  
	     
			builder.setPositiveButton("Share Game", new DialogInterface.OnClickListener() {
			 	   	
			    public void onClick(DialogInterface dialog, int which) {
			      // Sharing leaves the game running. Only Quit Game sends ExitFromJava to the
			      // Unity object MainMenu.
			      share_game();
			    }
			});

			builder.setNegativeButton("Quit Game", new DialogInterface.OnClickListener() {
		  	   	
			    public void onClick(DialogInterface dialog, int which) {
			    	UnityPlayer.UnitySendMessage("MainMenu", "ExitFromJava", "true");
			    }
			});
			
			builder.create().show();
}
    
    /**
     * Test and Test2 differ only in the text of the short toast they post to the UI thread.
     */
    public void Test() { 
        
        try {
     	   runOnUiThread(new Runnable() {
     	   public void run() {
     		  Toast.makeText(UnityPlayerActivity.this, "-----------------", Toast.LENGTH_SHORT).show();          
     	  }});
        } catch (Exception e) {
        	Log.e("djjd", "error", e);
        }
   }
    
    public void Test2() { 
        
        try {
     	   runOnUiThread(new Runnable() {
     	   public void run() {
     		  Toast.makeText(UnityPlayerActivity.this, "--222222222222222222-", Toast.LENGTH_SHORT).show();          
     	  }});
        } catch (Exception e) {
        	Log.e("djjd", "error", e);
        }
   }
    
    /**
     * UIEnterGame, UIGet, UICustomized, UIEnterPlay, GamePauseRestart, GameEnd and GameEndRestart
     * all feed the same adsshowcount cycle, so their calls are counted together.
     */
    public void UIEnterGame() 
    {    	
        Ads_show();
    } 
    
    /**
     * UIMainMenu, GamePauseMainMenu and GameEndMainMenu share the xtadsshowscount cycle through
     * showXtadsUI, and do nothing until xtad_flag is set.
     */
    public void UIMainMenu() 
    {    	
    	showXtadsUI();
    } 
    
    public void UIGet() 
    {    	
        Ads_show();
    } 
    
    public void UICustomized() 
    {    	
        Ads_show();
    } 
    
    public void UIEnterPlay() 
    {    	
        Ads_show();
    } 

    public void GamePauseMainMenu() 
    {    	
    	showXtadsUI();
    } 
    
    public void GamePauseRestart() 
    {    	
        Ads_show();
    } 
    
    public void GameEnd() 
    {    	
        Ads_show();
    } 
    
    public void GameEndMainMenu() 
    {    	
    	showXtadsUI();
    } 
    
    public void GameEndRestart() 
    {    	
        Ads_show();
    } 
    
    @Override protected void onNewIntent(Intent intent)
    {
      // setIntent makes getIntent return this latest intent instead of the one the activity was
      // started with.
      setIntent(intent);
    }
    
    // Quit Unity
    @Override protected void onDestroy ()
    {
      mUnityPlayer.quit();
      super.onDestroy();
    }

    // Pause Unity
    @Override protected void onPause()
    {
      super.onPause();
      // Unity is paused after the activity's own pause and resumed after its resume, so it runs
      // only between onResume and onPause.
      mUnityPlayer.pause();
    }
    
    // Resume Unity
    @Override protected void onResume()
    {
      super.onResume();
      mUnityPlayer.resume();
    }
    
    @Override public void onLowMemory()
    {
      super.onLowMemory();
      mUnityPlayer.lowMemory();
    }
    
    @Override public void onTrimMemory(int level)
    {
      super.onTrimMemory(level);
      // Only the running-critical level is forwarded to Unity; lower trim levels reach the base
      // class alone.
      if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        mUnityPlayer.lowMemory();
    }
    
    // Pass configuration changes on to Unity
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
      super.onConfigurationChanged(newConfig);
      mUnityPlayer.configurationChanged(newConfig);
    }
    
    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
      super.onWindowFocusChanged(hasFocus);
      mUnityPlayer.windowFocusChanged(hasFocus);
    }
    
    // Force event injection of multiple-key events by overriding dispatchKeyEvent().
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
      // Multiple-key events go straight to Unity. Every other event takes the normal dispatch
      // path, which ends in onKeyDown or onKeyUp below when no view consumes it.
      if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
        return mUnityPlayer.injectEvent(event);
      return super.dispatchKeyEvent(event);
    }
    
    // Pass any events not handled by (unfocused) views straight to UnityPlayer 
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return mUnityPlayer.injectEvent(event); }
    /**
     * These return whatever the UnityPlayer returns and never call super, so the Activity's own
     * key handling, such as Back closing the activity, does not run.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)          { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }

}
