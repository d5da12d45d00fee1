package com.galdezo.bt.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Node;

/**
 * Stand-in for the GaldeZo SDK's helpers: the members its ad code calls, written from those
 * callers.
 */
public class GaldeZoUtil {
	public static String AD_SERVER_URL = "";
	public static String VIDEO_TYPES = "mp4,3gp";
	public static final int CONNECTION_TIMEOUT_MILLIS = 10000;
	public static final int SOCKET_TIMEOUT_MILLIS = 10000;
	public static final int AD_SERVER_RETRY_TIMES = 3;
	public static final int AD_SERVER_RETRY_INTERVAL = 1000;

	/**
	 * GETs the URL with the given timeouts and cookies; the body of a 200 answer, else null.
	 */
	public static String syncHttpCommunicator(String url, int connectionTimeout, int socketTimeout,
			CookieStore cookieStore) {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), connectionTimeout);
			HttpConnectionParams.setSoTimeout(client.getParams(), socketTimeout);
			if (cookieStore != null)
				client.setCookieStore(cookieStore);
			HttpResponse response = client.execute(new HttpGet(url));
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			return response.getStatusLine().getStatusCode() == 200 ? body : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static BitmapDrawable fetchImage(Context context, String url, int connectionTimeout,
			int socketTimeout) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(connectionTimeout);
			connection.setReadTimeout(socketTimeout);
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			return null;
		}
	}

	public static int parseInt(String s) {
		return parseInt(s, 10);
	}

	/**
	 * 0 for text that is no number.
	 */
	public static int parseInt(String s, int radix) {
		try {
			return Integer.parseInt(s.trim(), radix);
		} catch (Exception e) {
			return 0;
		}
	}

	public static String defaultStr(String s, String defaultValue) {
		return (s == null || s.trim().length() == 0) ? defaultValue : s;
	}

	public static String getDomNodeName(Node node) {
		return node.getNodeName();
	}

	public static String getDomNodeValue(Node node) {
		String value = node.getTextContent();
		return value == null ? "" : value.trim();
	}

	/**
	 * "" when the node has no such attribute.
	 */
	public static String getDomNodeAttValue(Node node, String name) {
		Node attribute = node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
		return attribute == null ? "" : attribute.getNodeValue();
	}

	public static String decodeBase64(String s, String charset) throws Exception {
		return new String(Base64.decode(s, Base64.DEFAULT), charset);
	}

	/**
	 * Encodes each query-string value of the URL, leaving the rest as it is.
	 */
	public static String encodeQS(String url, String charset) throws Exception {
		int q = url.indexOf('?');
		if (q < 0)
			return url;
		StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
		String[] pairs = url.substring(q + 1).split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (i > 0)
				sb.append('&');
			if (eq < 0)
				sb.append(pairs[i]);
			else
				sb.append(pairs[i], 0, eq + 1).append(URLEncoder.encode(
						URLDecoder.decode(pairs[i].substring(eq + 1), charset), charset));
		}
		return sb.toString();
	}

	public static boolean isVideoFile(String url) {
		String path = url.toLowerCase();
		int q = path.indexOf('?');
		if (q >= 0)
			path = path.substring(0, q);
		for (String type : VIDEO_TYPES.split(",")) {
			if (type.trim().length() > 0 && path.endsWith("." + type.trim()))
				return true;
		}
		return false;
	}

	public static String getPhoneCarrierQS(Context context) throws Exception {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrier = tm == null ? null : tm.getNetworkOperatorName();
		return (carrier == null || carrier.length() == 0) ? "" : "&carrier=" + URLEncoder.encode(carrier, "UTF-8");
	}

	/**
	 * The street address of the phone's location, through the Geocoder; "" when there is no
	 * location or no address for it.
	 */
	public static String getPhoneAddressQS(Context context) {
		try {
			Location location = getPhoneLocation(context);
			if (location == null)
				return "";
			List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty())
				return "";
			Address address = addresses.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
				sb.append(i > 0 ? " " : "").append(address.getAddressLine(i));
			return sb.length() == 0 ? "" : String.format("&address=%s", URLEncoder.encode(sb.toString(), "UTF-8"));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The last known location of any provider, or null.
	 */
	public static Location getPhoneLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getProviders(true)) {
			Location location = lm.getLastKnownLocation(provider);
			if (location != null)
				return location;
		}
		return null;
	}

	public static void launchIntent(Activity activity, String uri) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	public static int[] getWindowWH(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
