/*
 * Static helpers that tell the user about hotspot events: a custom toast shown once per newly seen
 * device MAC, a notification that opens a web address for login, and a notification that opens the
 * app's ViewActivity. The toast path keeps the last Config in a shared static field and compares
 * MACs to drop repeats. Both notification paths go through the same private builder and post under
 * the same tag and id 0. As a result, each posted notification replaces whichever one was shown
 * before. showNotification posts only while the Notification_Be_Show setting is true.
 */
package lantetia.EasyWifi.Notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lantetia.EasyWifi.EasyWifiSetting;
import lantetia.EasyWifi.R;
import lantetia.EasyWifi.core.Config;
import lantetia.EasyWifi.staticValue;
import lantetia.feedback.ADs;

public class NotiM {
	private static final String TAG = "NotiM";
	/**
	 * Last Config passed to showToast, shared by every caller; it is null before the first call,
	 * so the first call always tries to show a toast.
	 */
	public static Config getInterentConfig=null;
	
	public static void showToast(Context context,Config c,String ID){
		// Only show the toast when the device (MAC) changes
		if(getInterentConfig!=null && getInterentConfig.getMAC().equals(c.getMAC())){
			//没有改变设备
			getInterentConfig=c;
		}else{
			getInterentConfig=c;
			try{
				String MSG = staticValue.getStringResourceByName(context, ID);
				LayoutInflater mLayoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with a null parent, so the view stands alone and is handed to the Toast
				// as its whole content.
				View layout=mLayoutInflater.inflate(R.layout.incoming_message_panel, null);
				TextView text=(TextView) layout.findViewById(R.id.form);
				text.setText(c.getWifiHotSpotName());
				TextView text2=(TextView) layout.findViewById(R.id.message);
				text2.setText(MSG);
				TextView adsword=(TextView) layout.findViewById(R.id.adsword);
				adsword.setText(ADs.getAdsWord(context));
				ImageView wifiicon=(ImageView) layout.findViewById(R.id.wifiicon);
				wifiicon.setImageResource(c.getConfigTypeImage(context));
				// Shown on the main thread, whichever thread reports the config.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// The Toast is built inside the posted Runnable, so both its creation and
						// show() run on the main looper.
						Toast mytoast = new Toast(context);
						mytoast.setView(layout); // 从xml获取页面作为toast
						mytoast.setDuration(Toast.LENGTH_LONG);
						mytoast.show();
					}
				});

			}
			catch(Exception e){
				// Any failure, such as a missing resource, is only logged
				// and the toast is dropped. The Config is still recorded, so the same MAC will not
				// retry.
				Log.e(TAG, e.toString());
			}
		}
	}
	

	/**
	 * Shared by both notification paths so they set the same six fields; auto-cancel is not set,
	 * so a tapped notification stays until replaced or cleared.
	 */
	private static Notification build(Context context, int icon, CharSequence tickerText, long when,
			CharSequence contentTitle, CharSequence contentText, PendingIntent contentIntent) {
		return new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText)
				.setWhen(when).setContentTitle(contentTitle).setContentText(contentText)
				.setContentIntent(contentIntent).build();
	}

	/**
	 * Inflates a layout with no parent, the same way showToast does inline.
	 */
	private static View inflateView(Context context,int resource) {
    	LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	return vi.inflate(resource, null);
    }
	
	
	/**
	 * Suppresses lint warnings about APIs newer than the minimum SDK for calls made in this
	 * method.
	 */
	@SuppressLint("NewApi")
	public static void askForStartWebPageToLogin(Context context,String apName,String address){
	        // 取得系统服务。  
	        String ns = Context.NOTIFICATION_SERVICE;  
	        NotificationManager nm = (NotificationManager) context.getSystemService(ns);  
	  
	        // The address is used as-is as a URI; tapping the notification fires ACTION_VIEW on
	        // it, so its scheme decides which app opens it.
	        Uri uri = Uri.parse(address);
	        Intent i = new Intent(Intent.ACTION_VIEW, uri);
	        // 设置PendingIntent。  
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);
	        int icon = R.drawable.icon_64;    // 通知图标  
	        CharSequence tickerText = context.getString(R.string.NEEDWEBLOGIN);  // 状态栏显示的通知文本提示  
	        long when = System.currentTimeMillis();  // 通知产生的时间，会在通知信息里显示  
	  
	        CharSequence contentTitle = apName; // 通知栏标题  
	        CharSequence contentText = context.getString(R.string.NEEDWEBLOGIN);    // 通知栏内容  
	        // 用上面的属性初始化 Nofification  
	        // 设置发生事件，即点击通知时发送的内容  
	        Notification notification = build(context, icon, tickerText, when, contentTitle, contentText, contentIntent);
	        // The tag is a literal string, not a resource lookup; tag plus id 0 is the
	        // notification's key, so this replaces any earlier notification from either method.
	        nm.notify("R.string.imcoming_message_ticker_text", 0, notification);  
	}
	
	
	public static void showNotification(Context context,String apName,String address,Config c){
		if(EasyWifiSetting.getInstance().getBoolean(context,EasyWifiSetting.Notification_Be_Show)){
	        // 取得系统服务。  
	        String ns = Context.NOTIFICATION_SERVICE;  
	        NotificationManager nm = (NotificationManager) context.getSystemService(ns);  
	  
	        Intent i = new Intent(Intent.ACTION_RUN);
		   	// The component is named explicitly, so tapping always opens ViewActivity in package
		   	// lantetia.EasyWifi.
		   	i.setComponent(new ComponentName("lantetia.EasyWifi","lantetia.EasyWifi.View.ViewActivity"));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   	
	        // 设置PendingIntent。  
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);
	        // Ticker joins both texts with a space, e.g. apName "A" and address "B" give "A B".
	        String tickerText = apName+ " "+ address;  // 状态栏显示的通知文本提示 
	        int icon = R.drawable.icon_64;    // 通知图标  
	        // With no Config the generic app icon stays; otherwise the icon reflects the config
	        // type.
	        if(c!=null){
	        	icon =c.getConfigTypeImage(context);
	        }
	        CharSequence contentTitle = apName; // 通知栏标题  
	        CharSequence contentText = address;   // 通知栏内容  
	        // 用上面的属性初始化 Nofification  
	        // 设置发生事件，即点击通知时发送的内容  
	        Notification notification = build(context, icon, tickerText, System.currentTimeMillis(), contentTitle, contentText, contentIntent);
	        // 用mNotificationManager的notify方法通知用户生成标题栏消息通知  
	        nm.notify("R.string.imcoming_message_ticker_text", 0, notification);
		}
	}
	
}
