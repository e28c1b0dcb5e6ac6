/*
 * Hosts the Unity player and connects it to a payment SDK, a game-center SDK and an analytics SDK.
 * onCreate loads two asset property files into chargePro and productPro, starts the SDKs and
 * creates the pay monitor. SDK calls that show UI are posted to a main-thread Handler, and results
 * go back to the game object named by callObj through UnitySendMessage. pay and payFinish share
 * the payFinish flag and orderId: pay refuses new charges until payFinish runs, and payFinish can
 * report the stored order as paid.
 */
package com.vellafen.armorherocaptor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.joym.PaymentSdkV2.PaymentJoy;
import com.joym.armorbloodwar.mi.R;
import com.joym.gamecenter.sdk.offline.api.SdkAPI;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.use.nice.INiceFace;
import com.xiaomi.gamecenter.wxwap.monitor.WxPayMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Random;

public class MainActivity extends UnityPlayerActivity {

	/**
	 * Bound to the main looper, so every posted Runnable runs on the UI thread whichever thread
	 * called the public method.
	 */
	Handler handler;
	/**
	 * Maps a key built from purchase type and index to the product id passed to doCharge; static,
	 * and null until initChargeConfig loads it.
	 */
	public static  Properties chargePro;
	/**
	 * Uses the same keys as chargePro, mapped to the product description sent to analytics.
	 */
	private Properties productPro;
	public static String tag = "ArmorHero";
	public static String callObj = "GlobalObject";
	public static String payCallObj = "";
	public static String callArg = "";
	public  String callFun = "";
	/**
	 * Becomes false once a charge starts and stays false until payFinish() is called; pay ignores
	 * requests while it is false.
	 */
	private boolean payFinish=true;
	/**
	 * Holds the id of the latest charge request; payFinish reports success against this value.
	 */
	private String orderId="";
	
	static Context mContext;
	/**
	 * Time of the last click accepted by isFastDoubleClick; starts at 0.
	 */
	private static long lastClickTime; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		handler = new Handler(Looper.getMainLooper());
		// Must run before any pay call, because pay reads both property sets.
		initChargeConfig(this);
		initLeTangSDK(this);
		// 设置账号类型为匿名
		TDGAAccount account = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(this));
		account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
		INiceFace.onCreateInject(this);
		// Creates the monitor singleton, which starts polling the top activity once per second.
		WxPayMonitor.init(getApplicationContext(), getString(R.string.xiaomi_app_id));

	}

	/**
	 * 初始化充值配置
	 */
	private void initChargeConfig(Context context) {
		InputStream in = null;
		InputStream productIn=null;
		// Both files load in one try block: if the first open fails, neither set is loaded; if
		// only the second fails, chargePro is loaded and productPro stays unloaded.
		try {
			in = context.getAssets().open("chargeConfig.properties");
			chargePro = new Properties();
			chargePro.load(in);
			productIn=context.getAssets().open("productConfig.properties");
			productPro=new Properties();
			productPro.load(productIn);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(productIn!=null){
				try{
					productIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initLeTangSDK(Activity context) {
		SdkAPI.initAPIT(context, 302,"1");
		PaymentJoy.onCreate(context);

		// Operator init runs here only when a network is present; getCoin and closeCoin can run it
		// later.
		boolean haveInternet =PaymentJoy.IsHaveInternet(context);
		if (haveInternet) {
			PaymentJoy.initOperator(context);// 联网时才调用
		} 
	}
	/*
	 * @brief 获取渠道ID
	 */
	public String getChannelId() {

		return SdkAPI.getChannelId();

	}
	/*
	 * @brief 兑换礼包激活码
	 */
	public void leTangGetCDKey(final String callbackName,final String cdkey) {
		//同sdk交流,callbackName为方法名
		//同sdk交流,cdkey为填入的cdkey
		// The SDK call is posted to the main thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				SdkAPI.getCDKeyT(cdkey, callbackName);
			}
		});

	}
	/*
	 * @brief 判断音乐是否可播放
	 */
	public boolean leTangIsMusic() {
		boolean isMusic=PaymentJoy.isMusicon();
		Log.i(tag, "isMusic =====" + isMusic);
		return isMusic;
	}
	/*
	 * @brief 重启应用
	 */
  public void restart()
  {  
      Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());  
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // The alarm fires the launch intent 500 ms from now, and the process is then killed, so the
      // app comes back in a fresh process.
      PendingIntent restartIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);  
      AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);  
      mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent); // 0.5秒钟后重启应用  
      finish();
      android.os.Process.killProcess(android.os.Process.myPid());  
  }
  /*
	 * @brief 获取帮助文档
	 */

	public String gethelpstr() {
		String helpString=PaymentJoy.gethelpstr();
		// A null from the SDK becomes an empty string, so callers never get null.
		if(helpString==null)
			helpString="";
		return helpString;
	}
  /*
	 * @brief 获取关于文档
	 */

	public String getaboutstr() {
		String aboutString=PaymentJoy.getaboutstr();
		if(aboutString==null)
			aboutString="";
		return aboutString;
	}

	public synchronized void pay(String callObj, String callFun, String callArg,
			final int type, final int index, final int price) {
		// Calls made while a charge is pending are dropped without notice; only payFinish clears
		// the flag.
		if(payFinish){
		MainActivity.callArg = callArg;
		String chargeProIndex;
		// For types 5, 8, 10 and 11 the index is ignored and 0 is used, and the key is the digits
		// placed side by side: type 5, index 3 gives "50", while type 2, index 3 gives "23".
		if(type == 5 || type == 8 || type == 11 || type == 10) {
			chargeProIndex = ""+type + 0;
		}
		else{
			chargeProIndex = ""+type + index;
		}
		//支付code
		final String productId = chargePro.getProperty(chargeProIndex);
		final String product_des=productPro.getProperty(chargeProIndex);
		// Millisecond time followed by the 20-character random suffix from generateOrder.
		orderId=System.currentTimeMillis()+generateOrder();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (productId != "") {
					payFinish=false;//支付期间不允许重复支付
					PaymentJoy.doCharge(Integer.valueOf(productId));
					//支付统计
					TDGAVirtualCurrency.onChargeRequest(orderId, product_des, price, "CNY", 0.0,
							"letang");
				}
			}
		});
		}
	}

	/**
	 * Without a network the game object gets noInternet, and without an activity page it gets
	 * noUserReward; otherwise player data goes to the SDK, with score, daily charge and total
	 * price all set to 0.
	 */
	public void getActivityPage(int level, String dropCount) {
		if (isHaveInternet()) {
			boolean haveEvidence = SdkAPI.getActivityPage();
			if (haveEvidence) {
				SdkAPI.setPlayerScore(0);
				SdkAPI.setPlayerDayCharge(0);
				SdkAPI.setPlayerTotalPrice(0);
				SdkAPI.setPlayerLevel(level);
				SdkAPI.setPlayerDropCount(dropCount);
			} else {
				Log.i(tag, "noUserReward ========" + callObj);
				UnityPlayer.UnitySendMessage(callObj, "noUserReward", "");
			}
		} else {
			Log.i(tag, "noInternet ========" + callObj);
			UnityPlayer.UnitySendMessage(callObj, "noInternet", "");
		}
	}

	public void giveUserReward(String itemsJson) {
		Log.i(tag, "giveReward ========" + callObj);
		UnityPlayer.UnitySendMessage(callObj, "giveReward", itemsJson);
	}

	public void reduceUserItems(String itemJson) {
		Log.i(tag, "reduceItems ========" + callObj);
		UnityPlayer.UnitySendMessage(callObj, "reduceItems", itemJson);
	}
	/*
	 * @brief 获取渠道标签
	 */
	public String getChannel() {
		// The meta-data value is appended to an empty string, so a missing key yields the text
		// "null", and a failed lookup yields "".
		String channel = "";
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			channel += appInfo.metaData.get("armorherocaptor_channel");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}
	public boolean isMoreGame(){
		Log.i(tag, "isMoreGame ========" + PaymentJoy.haveMoreGame());
		//判读游戏是否开放更多游戏功能
		return PaymentJoy.haveMoreGame();
	}
	/**
	 * 获取用户ID
	 */
	public String getUserId_2() {
		return SdkAPI.getUid();
	}
	/**
	 * 获取游戏的版本号
	 */
	public String getVersionCode() {
		PackageManager pm = getPackageManager();
		// Returns "0" if the package lookup fails.
		int version = 0;
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "" + version;
	}

	/**
	 * 获取游戏的版本号名称
	 */
	public String getVersionName() {
		PackageManager pm = getPackageManager();
		// "1.0" is kept only when the lookup throws.
		String version = "1.0";
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public void leTangMoreGame() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Log.i(tag, "leTangMoreGame");
				PaymentJoy.startMoreGame(MainActivity.this);
			}
		});
	}
	
	public boolean isHaveInternet() {
		Log.i(tag, "isHaveInternet ======" + PaymentJoy.IsHaveInternet(this));
		return PaymentJoy.IsHaveInternet(this);
	}
	//支付完成后，更改支付标志位
	public void payFinish(boolean have){
		payFinish=true;
		if(have){
			TDGAVirtualCurrency.onChargeSuccess(orderId);
		}
		
	}

	/**
	 * Turns mobile data on through the SDK, then reruns operator init 3000 ms after the first
	 * post.
	 */
	public void getCoin() {
		Log.i(tag, "getCoin");
	    handler.post(new Runnable() {
			@Override
				public void run() {
					PaymentJoy.setMobileNet(MainActivity.this,true);
				}
			});
	    handler.postDelayed(new Runnable() {
			@Override
				public void run() {
					PaymentJoy.initOperator(MainActivity.this);
				}
			}, 3000);
	}
	/**
	 * Reruns operator init without changing the mobile-data setting.
	 */
	public void closeCoin() {
		handler.post(new Runnable() {
			@Override
				public void run() {
					Log.i(tag, "closeCoin");
					PaymentJoy.initOperator(MainActivity.this);
				}
			});
	}
	public void exitGame() {
		handler.post(new Runnable() {
			@Override
				public void run() {
					Log.i(tag, "exitGame");
					PaymentJoy.exitGame(MainActivity.this);
				}
			});
	}
	
	public void moreGame() {
		handler.post(new Runnable() {
			@Override
				public void run() {
				}
			});
	}
	public void show(final String tex){
		handler.post(new Runnable() {
			@Override
				public void run() {
				 Toast toast = Toast.makeText(MainActivity.this, tex, Toast.LENGTH_LONG);  
				 toast.show();
					
				}
			});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override  
	protected void onPause() {
	    super.onPause();
	    TalkingDataGA.onPause(this);
	}
	@Override  
	protected void onResume() {  
	    super.onResume();  
	    TalkingDataGA.onResume(this); 
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns true for a call less than 500 ms after the last accepted one and leaves
	 * lastClickTime alone, so the window counts from the accepted click: accepted at 1000, a call
	 * at 1300 returns true, and a call at 1600 returns false and becomes the new start. A gap of
	 * zero or less counts as a new click.
	 */
	public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long s = now-lastClickTime;
        if ( 0< s && s< 500 ) {   
            return true;   
        }   
        lastClickTime = now;   
        return false;   
    } 
	
	/**
	 * Builds 20 characters, each picked uniformly from 62 letters and digits, using a new Random
	 * on each call.
	 */
	private static final String generateOrder() {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";   
        String result = "";
        Random r = new Random();   
        for (int i = 0; i < 20; i++) { 
            int index = r.nextInt(str.length());  
            result = result + str.charAt(index); 
        }   
        return result;   
    } 
}
