/*
 * Describes a hotspot entered by the user instead of one read from XML settings. Its name, SQLite
 * key and SSID all come from the stored "ssid" value, so param must be loaded before init. It
 * always requests a username and password. SSID matching is exact, and the ready image is fixed.
 */
package lantetia.EasyWifi.core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import lantetia.EasyWifi.R;
import lantetia.EasyWifi.staticValue;

public class XMLHotspotUserDefined extends XMLHotspot{
	
	private static final String TAG=XMLHotspotUserDefined.class.getName();
	String wholeName="User Defined";
	/**
	 * The parent constructor runs first. The type is then set so that getSQLiteKeyName uses the
	 * bare name.
	 */
	public XMLHotspotUserDefined(){
		type=staticValue.XMLHotspotUserDefined;
		setRequestUser(true);
		setRequestPw(true);
	}

	/**
	 * Takes the identity from the stored "ssid": name, key and SSID all become that value, so
	 * param must be loaded first. Auto-connect comes from the stored setting, as in XMLHotspot.
	 */
	public void init(){
		type=staticValue.XMLHotspotUserDefined;
		setRequestUser(true);
		setRequestPw(true);
		name=param.getString("ssid");
		sqliteKeyName=name;
		wifiSSID=name;
		initPramOfSetting(null);
		Log.e(TAG+"wifiSSID", wifiSSID);
	}
    @Override
	public String getWholeName(){
		return getName();
	}
    
    /**
     * The implicit no-argument parent constructor runs before the parcel read, which overwrites
     * every parcelled field, including type.
     */
    public XMLHotspotUserDefined(Parcel in) {
    	super.readFromParcel(in);
	}
    public static final Parcelable.Creator<XMLHotspotUserDefined> CREATOR
	= new Parcelable.Creator<XMLHotspotUserDefined>() {
    	public XMLHotspotUserDefined createFromParcel(Parcel in) {
    		return new XMLHotspotUserDefined(in);
    	}
    
    	public XMLHotspotUserDefined[] newArray(int size) {
    		return new XMLHotspotUserDefined[size];
    	}
};
    @Override
    public int getConfigTypeImage(Context context){
    	
    	return R.drawable.user_setting;
    }
	@Override
	public boolean checkWifiSSID(String ssid) {
			return this.wifiSSID.equals(ssid);
	}
	@Override
	public void setName(String s) {
		name=s;
		wifiSSID=s;
		wholeName=s;
	}
	@Override
	public XMLHotspot getHotspotInited(Context c) {
		return this;
	}
	
	@Override
	public int getIsGetDataImage() {
		return R.drawable.button_bg_green;
	}
}
