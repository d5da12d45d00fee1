/*
 * Shows the details of one Wi-Fi configuration and the actions on it, plus a WebView for its login
 * page. newLoginDialog is the only way to build one, because the constructor is private. It calls
 * setConfig, which loads the stored parameters, binds every view through init and fills the
 * header. The WebView hands page start and finish events to whichever configuration WifiM reports
 * as currently connecting, not to the one held here. After each finished page it injects a bundled
 * jQuery script, which is read once and cached.
 */
package lantetia.EasyWifi.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import lantetia.EasyWifi.R;
import lantetia.EasyWifi.core.Config;
import lantetia.EasyWifi.core.WifiM;
import lantetia.EasyWifi.core.XMLHotspotUserDefined;
import lantetia.EasyWifi.staticValue;

public class LoginDialog extends Dialog {
	private String TAG = "LoginDialog";
	public TextView stauts, SSID, SecurityTextView, mac;
	public Button bOk, bCancel, bSwitch,bOpenPage,bLogout,bShare,bAdvice,bPoint;
	public CheckBox checkBoxAutoopenwebpage;
	public ImageView SignalImage, WifiHotSpotImage;
	private WebView wv;
	Button bEDH ;
	public boolean beDoing = false;
	public boolean beSwitch=false;
	private Config config;
		/**
		 * These flags only record that the matching click handler ran.
		 */
		boolean beClickUser = false, beClickPw = false, beClickSpinner = false;
	public Dialog dialog;
	
	public Activity ACT;
	private String JQUERY;
	private LoginDialog(Activity activity) {
		super(activity);
		ACT = activity;
		setContentView(R.layout.login_dialog2);
	}
	/**
	 * Joins the lines of the raw jQuery resource into one string. readLine strips line breaks, so
	 * the result has none. If reading fails, whatever was read so far is kept.
	 */
	public void readJquery(){
		InputStream inStream = ACT.getResources().openRawResource(R.raw.jquery);
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(inStream));
		String line = "";
		try {
			for (String str = reader.readLine(); str != null; str = reader.readLine()) {
					line += str;
			}
			reader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		JQUERY=line;
	}
	public void setStatus(String st) {
		stauts.setText(st);
	}
	public void init() {
		checkBoxAutoopenwebpage= (CheckBox)findViewById(R.id.checkBoxAutoopenwebpage);
		SignalImage = (ImageView) findViewById(R.id.ItemImage2);
		WifiHotSpotImage = (ImageView) findViewById(R.id.ItemImage);

		SSID = (TextView) findViewById(R.id.ItemSSID);
		SecurityTextView = (TextView) findViewById(R.id.ItemCapabilities);
		mac = (TextView) findViewById(R.id.ItemMac);

		bOk = (Button) findViewById(R.id.buttonOk);
		bOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickOk();
			}
		});
		bCancel = (Button) findViewById(R.id.buttonCancel);
		bCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickCancel();
			}
		});
		View.OnClickListener so=new View.OnClickListener() {
			public void onClick(View v) {
				clickSwitch();
			}
		};
		bSwitch = (Button) findViewById(R.id.buttonSwitch);
		bSwitch.setOnClickListener(so);
		
		stauts = (TextView) findViewById(R.id.text_stauts);
		bOpenPage = (Button) findViewById(R.id.buttonOpenWebPage);
		bOpenPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickOpenPage();
			}
		});
		bLogout = (Button) findViewById(R.id.buttonLogout);
		bLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickLogout();
			}
		});
		bShare= (Button) findViewById(R.id.buttonShare);
		bShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickShare();
			}
		});
		bAdvice= (Button) findViewById(R.id.buttonAdvice);
		bAdvice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickAdvice();
			}
		});
		bPoint= (Button) findViewById(R.id.buttonPoint);
		bPoint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickPoint();
			}
		});
		wv = (WebView) findViewById(R.id.webview);
		 // initWV returns the same WebView it was given, after configuring it.
		 wv=initWV(wv);
		 bEDH= (Button) findViewById(R.id.buttonShowEditHotspotDialog);
		 bEDH.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a configuration the editor has nothing to show, so a web-error toast
				// appears instead.
				if (config == null) {
					Toast.makeText(v.getContext(),
							v.getContext().getString(R.string.WEB_ERROR),
							Toast.LENGTH_SHORT).show();
					return;
				}
				EditXMLHotspotDialog EDH = new EditXMLHotspotDialog(ACT, config,
						config.getConfigTypeImage(v.getContext()), false);
				EDH.show();
			}
		});
	}
	private WebView initWV(WebView wv) {
		WebSettings webSettings = wv.getSettings();
		webSettings.setLoadsImagesAutomatically(false);
		webSettings.setJavaScriptEnabled(true);
		// Defines the methods a page can call as HTMLOUT. Only processHTML does anything: it logs
		// the HTML it is handed.
		class HTMLOUTJavaScriptInterface {
			boolean beReload = false;
			@JavascriptInterface
			public void processHTML(String html) {
				Log.e(TAG + "WV" + "HTMLOUT", html);
			}
			@JavascriptInterface
			public void askOpenUrl(String url) {
			}
		}
		// Before API 17 the interface is not registered at all. From API 17, only methods marked
		// @JavascriptInterface are exposed to the page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			wv.addJavascriptInterface(
					new HTMLOUTJavaScriptInterface(),
					"HTMLOUT");
		}
		wv.setWebChromeClient(new WebChromeClient() {
			// Returning true marks the alert as handled, so the page's alert text is shown as a
			// long toast instead of a native dialog, and the alert is confirmed so the page's
			// script goes on.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG)
						.show();
				result.confirm();
				return true;
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView webView, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(webView, errorCode, description,
						failingUrl);
				Log.i(TAG + "WV" + "WEB_VIEW_ERROR", "error code:" + errorCode);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The delegate is looked up on every event, so if no configuration is connecting,
				// the page loads with no extra handling.
				WifiM w=WifiM.getInstance();
				Config c=w.getCurrentStartingConnectingConfig();
				if (c != null) {
					c.onPageStarted(view,url,favicon);
				}
			}
			
			@Override
			public void onPageFinished(WebView webView, String url) {
				WifiM w=WifiM.getInstance();
				Config c=w.getCurrentStartingConnectingConfig();
				if (c != null) {
					// The script is read on the first finished page only, then reused. It is
					// injected before the configuration's own handler runs, so that handler's page
					// scripts can use jQuery.
					if(JQUERY==null)
						readJquery();
					webView.loadUrl("javascript:"+JQUERY);
					c.onPageFinished(webView,url,c);
				}
			}
		});
		return wv ;
	}
	protected void clickbSetAutoWifi() {
		XMLHotspotUserDefined x=new XMLHotspotUserDefined();
		x.name=config.getWifiHotSpotName() ;
		x.wifiSSID=config.getWifiHotSpotName();
		EditXMLHotspotDialog e=new EditXMLHotspotDialog(ACT, x,R.drawable.user_setting,false);
		e.show();
	}
	public void clearData(){
		setStatus("");
	}
	/**
	 * Loads the stored parameters before anything reads from the configuration. It must run before
	 * the dialog is shown, since init and the header fields depend on config. Both the WebView and
	 * connect sections start hidden; clickSwitch reveals one of them.
	 */
	public void setConfig(Config c, int ti, int si) {
		c.readSQLAndSetParamGetCount(ACT);
		config = c;
		init();
		
		this.setTitle(config.getWifiHotSpotName());
		SignalImage.setImageResource(si);
		WifiHotSpotImage.setImageResource(ti);
		SSID.setText(config.getSSID());
		SecurityTextView.setText(config.getSecurity());
		mac.setText(config.getMAC());
		((LinearLayout)findViewById(R.id.linearLayoutWebview)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.linearLayoutConnect)).setVisibility(View.GONE);
		Button bSetAutoWifi=(Button) findViewById(R.id.ButtonSetAutoWifi);
		bSetAutoWifi.setVisibility(View.VISIBLE);
		// The auto-Wi-Fi button is hidden when the configuration does not allow it, so its click
		// handler is only attached when it will be shown.
		if(config.isCanSetAutoWifi()){
			bSetAutoWifi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickbSetAutoWifi();
				}
			});
		}else
			bSetAutoWifi.setVisibility(View.GONE);
		clearData();
	}
	
	public static LoginDialog newLoginDialog(Activity activity, Config c,
			int ti, int si) {
		LoginDialog ld = new LoginDialog(activity);
		// setConfig already calls init, so this second call binds the same views and listeners
		// again.
		ld.setConfig(c, ti, si);
		ld.init();
		ld.setCancelable(true);
		return ld;
	}

	public void clickCancel() {
		cancel();
	}


	/**
	 * beSwitch starts false, so the first click shows the connect section and hides the WebView.
	 * Each later click swaps the two sections.
	 */
	public void clickSwitch() {
		if(beSwitch){
			((LinearLayout)findViewById(R.id.linearLayoutWebview)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.linearLayoutConnect)).setVisibility(View.GONE);
		}else{
			((LinearLayout)findViewById(R.id.linearLayoutWebview)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.linearLayoutConnect)).setVisibility(View.VISIBLE);
		}
		beSwitch=!beSwitch;
	}

	public void update(Bundle bundle) {
	}

	public void clickUser() {
		beClickUser = true;
	}

	public void clickPw() {
		Log.d("clickPw()", "" + beClickPw);
		beClickPw = true;
		Log.d("clickPw()", "" + beClickPw);
	}

	public void clickSpinner() {
		beClickSpinner = true;
	}

	public void clickOk() {
		// Writes the configuration through its own ACTION_WRITE with a null third argument, then
		// cancels the dialog, which fires any cancel listener.
		config.ACTION_WRITE(config, ACT,null);
		cancel();
	}

	public void clickReDo() {
		clickOk();
	}
	public void clickOpenPage() {
		staticValue.openPage(ACT, staticValue.TEST_LINK);
	}
	public void clickLogout() {
		Log.e(TAG,config.toString());
		config.disConnect(ACT);
	}
	public void clickShare() {
		// Shares plain text: the app name as subject and the app description as body, offered
		// through a chooser titled with the app name.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, ACT.getString(R.string.app_name)); 
		shareIntent.putExtra(Intent.EXTRA_TEXT, ACT.getString(R.string.app_desc)); 
		ACT.startActivity(Intent.createChooser(shareIntent, ACT.getString(R.string.app_name)));
	}
	public void clickAdvice() {
		 staticValue.openPage(getContext(), "https://docs.google.com/spreadsheet/viewform?formkey=dFUySnFHeHZQRlZCdVZkeF9TYTVIeWc6MQ");
	} 
	public void clickPoint() {
		 staticValue.openPage(getContext(), "https://play.google.com/store/apps/details?id=lantetia.EasyWifi");
	} 
	public void clickClose() {
		// hide keeps the dialog alive and does not fire cancel listeners, unlike clickCancel.
		hide();
	}
	public WebView getWebView() {
		// This reapplies the settings and clients to the existing WebView and returns that same
		// instance.
		wv=initWV(wv);
		return wv;
	}
}
