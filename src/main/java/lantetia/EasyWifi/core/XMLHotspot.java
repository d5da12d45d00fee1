/*
 * Models a Wi-Fi hotspot that logs in through scripted web pages. Its credentials live in a Bundle
 * that is loaded from and saved to SQLite under a key built from the hotspot name. Readiness and
 * the button image depend on which credentials are requested and which are stored. WebStep entries
 * are matched by host and path, and their JavaScript gets credential placeholders replaced before
 * it runs in a WebView. The object is Parcelable so it can travel in intents. getHotspotInited
 * must run before the cached readiness and image values mean anything.
 */
package lantetia.EasyWifi.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.WebView;

import java.util.ArrayList;

import lantetia.EasyWifi.R;
import lantetia.EasyWifi.staticValue;

public class XMLHotspot implements Parcelable,InterfaceConfigAndHotspot {
		private static final String TAG="XMLHotspot";
		public String wholeName,url;
		public String name,tel,wifiSSID;	//這是該hotspot的ID,也是預設的name
		public String sqliteKeyName;//存於Sqlite的key值
		/**
		 * Holds stored values under keys such as "username", "password", "parm", "setting" and
		 * "AUTOCONNECT". delParam replaces it rather than clearing it.
		 */
		protected Bundle param=new Bundle();
		private boolean requestUser=false,requestPw=false,requestPram=false;
		/**
		 * Not written to the parcel, so instances rebuilt from a Parcel start with null here and
		 * create it lazily on first SQLite use.
		 */
		protected SQLite sql=null;
		public String type=staticValue.XMLHotspot;//type用來記錄物件是哪個class 因為有繼將所以要分
		public ArrayList<Pram> PramList;
		public ArrayList<WebStep> WebStepList;
		public WebStep webStepLogout;
		/**
		 * Set only by init. It makes getHotspotInited skip XML parsing and reloading on later
		 * calls.
		 */
		public boolean beInit=false;
		private boolean isprepareConnetWifi=false;
		/**
		 * Cached by init: isGetDataImage follows isprepareConnetWifi, and configImage is looked up
		 * from the name.
		 */
		private int isGetDataImage,configImage;
		
		public String getRegisterURL(){
			return url;
		}
		public boolean hasRegisterUrl(InterfaceConfigAndHotspot c){
			return url!=null;
		}
		public String getLogoutHost(){
			return null;
		}
		public void setRequestUser(boolean beok){
			requestUser=beok;
		}
		public void setRequestPw(boolean beok){
			requestPw=beok;
		}
		public void setRequestPram(boolean beok){
			requestPram=beok;
		}
		public boolean hasUser(){
			Log.d(name, "hasUser"+requestUser);
			return requestUser;
		}
		public boolean hasPw(){
			Log.d(name, "hasPw"+requestPw);
			return requestPw;
		}
		public boolean hasSpinner(){
			return requestPram;
		}
		/**
		 * @return the tel
		 */
		public String getTel(InterfaceConfigAndHotspot c) {
			return tel;
		}
		/**
		 * @return whether a tel is set
		 */
		public boolean hasTel(InterfaceConfigAndHotspot cHI) {
			return tel!=null && tel.length()>0;
		}
		/**
		 * @return the type
		 */
		public String getType() {
			return this.getClass().getName();
		}
		public int getIsGetDataImage(){
			return isGetDataImage;
		}
		public int getConfigTypeImage(Context context){
			
			// Looks the resource up by name on every call instead of returning the cached
			// configImage.
			return staticValue.getIntResourceByName(context, getName());
		}
		private void initConfigImage(Context c){
			configImage=staticValue.getIntResourceByName(c, getName());
		}
		/**
		 * Ready unless some requested credential is missing. For example, with hasUser true and no
		 * "username" stored the result is false, whatever the password holds.
		 */
		private void initIsPrepareConnectWifi(Context c){
			if(hasUser() && getUserName()==null){
				isprepareConnetWifi=false;
			}else if(hasPw() && getPassword()==null){
				isprepareConnetWifi=false;
			}else if(hasSpinner() && getPARM_NAME()==null){
				isprepareConnetWifi=false;
			}else{
				isprepareConnetWifi=true;
			}
		}
		/**
		 * Reads isprepareConnetWifi, so it must run after initIsPrepareConnectWifi, as init does.
		 */
		private void initIsGetDataImage(Context c){
			if(isprepareConnetWifi){
				isGetDataImage=R.drawable.button_bg_green;
			}else{
				isGetDataImage=R.drawable.button_bg_red;
			}
		}
		public String getUserName() {
			return param.getString("username");
		}
		public String getPassword() {
			return param.getString("password");
		}
		public String getPARM_NAME() {
			return param.getString("parm");
		}
		/**
		 * A missing key makes getString return null, and the resulting NullPointerException is
		 * caught, giving false. Only the exact value "1" gives true.
		 */
		public boolean getAUTOOPENWEBPAGE() {
			try{
				return param.getString("autoopenpage").equals("1");
			}catch(Exception e){
				return false;
			}
		}
		/**
		 * Returns "" when no parm is stored, the type of the Pram whose name equals the stored
		 * parm, or null when no Pram matches.
		 */
		public static String getPARMTYPE(Config c){
			String p=c.param.getString("parm");
			
			if(p!=null){
				for(Pram i:c.hotspot.PramList){
					if(p.equals(i.name)){
						return i.type;
					}
				}
			}else{
				return "";
			}
			return null;
		}
		public ArrayList<Pram> getSpinnerPram(){
			return PramList;
		}
		/**
		 * wifiSSID holds ';'-separated fragments, and a match needs only containment. For example,
		 * "AB;CD" matches the SSID "xCDy".
		 */
		public boolean checkWifiSSID(String ssid){
			Log.e(TAG+"checkWifiSSID", this.wifiSSID);
			String[] ss=this.wifiSSID.split(";");
			for(String s:ss){
				if(ssid.contains(s)){
					return true;
				}
			}
			return false;
			
		}
		public String getXMLHotspotType(){
			return this.type;
		}
		 public XMLHotspot(Context context){
			 PramList=new ArrayList<Pram>();
			 WebStepList=new ArrayList<XMLHotspot.WebStep>();
			 param=new Bundle();
			 if(sql==null){
				 sql=new SQLite(context);
			 }
		    }
		/**
		 * The key is computed lazily and cached. For the base type it is name+"web" ("abc" gives
		 * "abcweb"), for the user-defined type it is the bare name, and for any other type it
		 * stays null.
		 */
		public String getSQLiteKeyName() {
			if(this.sqliteKeyName==null){
				if(getXMLHotspotType().equals(staticValue.XMLHotspot)){
					this.sqliteKeyName=name+"web";
				}else if(getXMLHotspotType().equals(  staticValue.XMLHotspotUserDefined)){
					this.sqliteKeyName=name;
				}
			}
			return sqliteKeyName;
		}
		/**
		 * CHI must be an XMLHotspot or a subclass, because the cast throws otherwise. A cancelled
		 * PendingIntent is only printed.
		 */
		@Override
		public void ACTION_WRITE(InterfaceConfigAndHotspot CHI, Activity ACT,Bundle okp) {
			Intent i=new Intent();
			i.setAction(staticValue.ACTION_WRITE_HOTSPOT_SQLITE);
			i.putExtra(staticValue.XMLHotspot,(XMLHotspot)CHI);
			i.putExtra("data",okp);
			Log.e("XMLHotspotname", CHI.getName());
			try {
				staticValue.sendPendingIntent(ACT,i);
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void ACTION_DEL_DATA(InterfaceConfigAndHotspot CHI, Activity ACT) {
			Intent i=new Intent();
			i.setAction(staticValue.ACTION_DEL_DATA);
			i.putExtra(staticValue.XMLHotspot,(XMLHotspot)CHI);
			try {
				staticValue.sendPendingIntent(ACT,i);
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Must read fields in exactly the order writeToParcel writes them. Booleans are encoded
		 * with 0 meaning true.
		 */
		protected void readFromParcel(Parcel in) {

			this.tel =in.readString();
			this.isprepareConnetWifi =in.readInt()==0?true:false;
			this.isGetDataImage =in.readInt();
			this.configImage =in.readInt();
			this.beInit =in.readInt()==0?true:false;
			this.sqliteKeyName =in.readString();
			this.type =in.readString();
			this.name =in.readString();
			this.wifiSSID =in.readString();
			this.wholeName =in.readString();
			this.url =in.readString();
			this.param =in.readBundle();
			this.requestUser =in.readInt()==0?true:false;
			this.requestPw =in.readInt()==0?true:false;
			this.requestPram =in.readInt()==0?true:false;
			this.PramList =in.readArrayList(Pram.class.getClassLoader());
			this.WebStepList =in.readArrayList(WebStep.class.getClassLoader());
			this.webStepLogout =in.readParcelable(WebStep.class.getClassLoader());
		}
		public XMLHotspot(Parcel in) {
			
				readFromParcel(in);
			
		}
		public XMLHotspot() {
			this.sqliteKeyName=name+"web";
		}
		@Override
		public int describeContents() {
			return 0;
		}
		/**
		 * Each boolean is written as 0 for true and 1 for false, mirrored in readFromParcel. The
		 * SQLite handle is not written.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(tel);
			dest.writeInt(isprepareConnetWifi?0:1);
			dest.writeInt(isGetDataImage);
			dest.writeInt(configImage);
			dest.writeInt(beInit?0:1);
			dest.writeString(sqliteKeyName);
			dest.writeString(type);
			dest.writeString(name);
			dest.writeString(wifiSSID);
			dest.writeString(wholeName);
			dest.writeString(url);
			dest.writeBundle(param);
			dest.writeInt(requestUser?0:1);
			dest.writeInt(requestPw?0:1);
			dest.writeInt(requestPram?0:1);
			dest.writeList(PramList);
			dest.writeList(WebStepList);
			dest.writeParcelable(webStepLogout, 1);
		}
		public static final Parcelable.Creator<XMLHotspot> CREATOR
				= new Parcelable.Creator<XMLHotspot>() {
			public XMLHotspot createFromParcel(Parcel in) {
				return new XMLHotspot(in);
			}

			public XMLHotspot[] newArray(int size) {
				return new XMLHotspot[size];
			}
		};
		public void sqliteInit(Context c) {
			readSQLAndSetParamGetCount(c);
		}
		/**
		 * Fills param from the rows stored under getSQLiteKeyName() and returns how many were
		 * read.
		 */
		@Override
		public int readSQLAndSetParamGetCount(Context c) {
			if(this.sql==null){
				this.sql=new SQLite(c);
			}
			return this.sql.readSQLAndSetParamGetCount(getSQLiteKeyName(),this.param);//這個回的是讀到的資料的數目
		}
		/**
		 * The returned flag comes straight from SQLite.setParamAndSaveSQLiteData, which receives
		 * the live param together with the type and key.
		 */
		public boolean setParamAndSaveSQLiteData(Bundle data,Context c){
			boolean beok;
			if(this.sql==null){
				this.sql=new SQLite(c);
			}
			beok=this.sql.setParamAndSaveSQLiteData(data,this.param,this.getXMLHotspotType(),this.getSQLiteKeyName());
			return beok;
		}
		/**
		 * Empties the in-memory param first, then deletes the stored rows under the key.
		 */
		public boolean delParamAndSaveSQLiteData(Context c) {
			delParam();
			if(this.sql==null){
				this.sql=new SQLite(c);
			}
			return this.sql.delParamAndDeleteSQLiteDataUseEqual(getSQLiteKeyName());
		}
		public void delParam() {
			this.param=null;
			this.param=new Bundle();
		}
		/**
		 * Keeps sqliteKeyName in step with the new name, so save and delete use the new key. Any
		 * other type leaves the key unchanged.
		 */
		public void setName(String attribute) {
			this.name=attribute;
			if(getXMLHotspotType().equals(staticValue.XMLHotspot)){
				this.sqliteKeyName=name+"web";
			}else if(getXMLHotspotType().equals(  staticValue.XMLHotspotUserDefined)){
				this.sqliteKeyName=name;
			}
		}
		public String getName() {
			return this.name;
		}
		public String getWholeName(){
			return this.wholeName;
		}
		public boolean prepareConnetWifi(Context c,boolean checkAgain){
			if(checkAgain){
				initIsPrepareConnectWifi(c);
			}
			return isprepareConnetWifi;
		}
		/**
		 * Returns the cached readiness without recomputing it. Use the two-argument form with
		 * checkAgain true after the credentials change.
		 */
		public boolean prepareConnetWifi(Context c){
			return isprepareConnetWifi;
		}
		public void delPARAM() {
			delParam();
		}
		/**
		 * Maps a placeholder token to its value. Credential tokens read from c, and the three
		 * entity tokens decode to their character. Unknown tokens give null.
		 */
		public static String GETDATA(String p,Config c){
			if(p.equals("GETPARMTYPE")){
				return getPARMTYPE(c);
			}else if(p.equals("GETPARM")){
				return c.getPARM_NAME();
			}else if(p.equals("GETUSERNAME")){
				return c.getUserName();
			}else if(p.equals("GETPASSWORD")){
				return c.getPassword();
			}else if(p.equals("&lt;")){
				return "<";
			}else if(p.equals("&gt;")){
				return ">";
			}else if(p.equals("&amp;")){
				return "&";
			}else {
				return null;
			}
		}
		/**
		 * Returns the first step whose host equals the given host and whose path is contained in
		 * the given path, both ignoring case, or null. For example, a step path "/auth" matches
		 * "/AUTH/page".
		 */
		public WebStep getWebStep(String host,String path,Config c){
			WebStep rWebSep=null;
			for(WebStep s:WebStepList){
				if(host.toLowerCase().equals(s.host.toLowerCase())){
					if(path.toLowerCase().contains(s.path.toLowerCase())){
						// A copy of the step carries the substituted javascript, so the shared
						// WebStep keeps its placeholders for the next call.
						rWebSep=new WebStep();
						rWebSep.step=s.step;
						rWebSep.action=s.action;
						rWebSep.name=s.name;
						rWebSep.host=s.host;
						rWebSep.path=s.path;
						String js=s.javascript;
						if(js!=null){
							// A placeholder whose value is null or empty stays in place.
							for(String ss:new String[]{"GETPARMTYPE","GETUSERNAME","GETPASSWORD","GETPARM","&lt;","&gt;","&amp;"}){
								String sss=GETDATA(ss,c);
								if(sss!=null && sss.length()>0){
									js=js.replace(ss,GETDATA(ss,c));
								}
							}
						}
						rWebSep.javascript=js;
						return rWebSep;	
					}
				}
			}
			return null;
		}
		public String getWISPrUserName() {
			return null;
		}
		/**
		 * When parsing or init throws, the exception is printed and this uninitialised object is
		 * returned. Once beInit is set, this is returned at once.
		 */
		public XMLHotspot getHotspotInited(Context c) {
			if (!beInit) {
				try {
					XMLHotspot h = DomParseXML.ReadXMLHotspotSetting(this, c);
					return h.init(c);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return this;
		}
		
		/**
		 * Steps run in dependency order: clear param, reload it from SQLite, then compute
		 * readiness, then the image from readiness, then expand the "setting" string.
		 */
		private XMLHotspot init(Context c){
			delPARAM();
			readSQLAndSetParamGetCount(c);
			initIsPrepareConnectWifi(c);
			initConfigImage(c);
			initIsGetDataImage(c);
			initPramOfSetting(null);
			beInit=true;
			return this;
		}
		/**
		 * Auto-connect is on unless AUTOCONNECT is exactly "0", and a missing value also counts as
		 * on.
		 */
		public boolean isAutoCconnectThisWifi(Config c){
			
			try{
				return !param.getString("AUTOCONNECT").equals("0");
			}catch(Exception e){
				return true;
			}
		}
		/**
		 * Expands the "setting" string into AUTOCONNECT. For example, "AUTOCONNECT:1;X:Y" stores
		 * "1", and any value other than "1" stores "0".
		 */
		public void initPramOfSetting(Config c){
			String s=param.getString("setting");
			if(s!=null){
				for(String ss:s.split(";")){
					String[] parts=ss.split(":");
					if(parts[0].equals("AUTOCONNECT")){
						if(parts[1].equals("1")){
							param.putString("AUTOCONNECT", "1");
						}else{
							param.putString("AUTOCONNECT", "0");
						}
					}
				}
			}
		}
		public boolean getIsAutoCconnectThisWifi() {
			return isAutoCconnectThisWifi(null);
			}
		
		/**
		 * A selectable parameter option, chosen by the "parm" value, whose type feeds GETPARMTYPE.
		 */
		static public class Pram implements Parcelable{
			public String name,type,wisprUsername,way="";
			public Pram(){
			}
			public Pram(Parcel in){
				readFromParcel(in);
			}
			
			public String getWISPrUserName(Config c) {
				// With no username stored there is none to build into the template.
				if(wisprUsername==null || c.getUserName()==null){
					return c.getUserName();
				}
				return wisprUsername.replace("GETUSERNAME", GETDATA("GETUSERNAME",c));
			}
			@Override
			public int describeContents() {
				return 0;
			}
			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(name);
				dest.writeString(type);
			}
			private void readFromParcel(Parcel in) {

				name =in.readString();
				type=in.readString();
			}
			public static final Parcelable.Creator<Pram> CREATOR
					= new Parcelable.Creator<Pram>() {
				public Pram createFromParcel(Parcel in) {
					return new Pram(in);
				}

				public Pram[] newArray(int size) {
					return new Pram[size];
				}
			};
		}
		
		/**
		 * One scripted action tied to a host and a path fragment. Its name selects how exec
		 * updates the login state on the Config.
		 */
		static public class WebStep implements Parcelable{
			public int step=0;
			public String action,name,host,path,javascript;
			public WebStep(){
				
			}
			public WebStep(Parcel in){
				readFromParcel(in);
			}
			@Override
			public int describeContents() {
				return 0;
			}
			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeInt(step);
				dest.writeString(name);
				dest.writeString(action);
				dest.writeString(host);
				dest.writeString(path);
				dest.writeString(javascript);
			}
			private void readFromParcel(Parcel in) {

				step=in.readInt();
				name=in.readString();
				action=in.readString();
				host =in.readString();
				path =in.readString();
				javascript=in.readString();
			}
			public static final Parcelable.Creator<WebStep> CREATOR
					= new Parcelable.Creator<WebStep>() {
				public WebStep createFromParcel(Parcel in) {
					return new WebStep(in);
				}

				public WebStep[] newArray(int size) {
					return new WebStep[size];
				}
			};
			/**
			 * name must be non-null. A second auth_login while a login is marked as started counts
			 * as a failure: the flag is reset, auth_fail is broadcast, and the script is not run.
			 */
			public void exec(WebView w,Config c){
				if(javascript!=null){
					Log.d("loadjs webdetail:", w+javascript);
					if(name.equals( "auth_login")){
						if(c.getIsStartAuthLogin()){//login was already started, so this attempt failed
							
							c.setIsStartAuthLogin(false);
							WifiM.getInstance().sendConfigMessageToAll("auth_fail",c);
							return;
						}
					}
					w.loadUrl("javascript:"+javascript);
				}
				if(name.equals( "auth_login")){
					c.setIsStartAuthLogin(true);
				}else if(name.equals( "auth_success")){
					staticValue.sendPendingIntent(w.getContext(),staticValue.CurrentStaringConfigGetInterent);
					c.setIsStartAuthLogin(false);
				}else if(name.equals("auth_fail")){
					WifiM.getInstance().sendConfigMessageToAll("auth_fail",c);
					Log.d("XMLHotspot", "auth_fail");
					c.setIsStartAuthLogin(false);
				}else if(name.equals(staticValue.LOGOUT)){
					String url=getUrl();
					Log.e("logout",url);
					w.loadUrl(url);
					c.setIsStartAuthLogin(false);
				}
				
			}
			
			public String getUrl(){
				return "http://"+((host!=null)?host:"")+((path!=null)?path:"");
			}
		}
}
