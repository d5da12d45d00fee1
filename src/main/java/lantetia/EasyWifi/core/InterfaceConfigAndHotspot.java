/*
 * Lists what a config or hotspot must offer the rest of the app: names, credential flags and
 * values, spinner parameters, loading and deleting of SQLite-stored parameters, activity actions
 * for writing or deleting data, and Wi-Fi preparation. Because it extends Parcelable, every
 * implementation must also write itself to a Parcel.
 */
package lantetia.EasyWifi.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

public interface InterfaceConfigAndHotspot  extends Parcelable{

	boolean hasTel(InterfaceConfigAndHotspot config);

	/**
	 * A field in an interface is implicitly public static final, so this is one shared constant
	 * that is always null, not a per-instance URL.
	 */
	String url = null;
	public boolean prepareConnetWifi(Context con);

	public String getRegisterURL();

	public String getName();

	public String getWholeName();

	public boolean hasUser();
	public boolean hasPw();
	public boolean hasSpinner();
	public CharSequence getPassword();
	public CharSequence getUserName();
	public int getConfigTypeImage(Context con);
	public String getType();
	public ArrayList<XMLHotspot.Pram> getSpinnerPram();

	public boolean getAUTOOPENWEBPAGE();
	public int readSQLAndSetParamGetCount(Context con);

	public boolean getIsAutoCconnectThisWifi();

	public boolean delParamAndSaveSQLiteData(Context con);

	public void ACTION_DEL_DATA(InterfaceConfigAndHotspot config, Activity activity);
	public void ACTION_WRITE(InterfaceConfigAndHotspot config, Activity activity,Bundle bundle);
	public void delParam();
	public void delPARAM();
	public String getPARM_NAME();
	
	public boolean hasRegisterUrl(InterfaceConfigAndHotspot config);
	public String getTel(InterfaceConfigAndHotspot config);
	
}
