/*
 * Dialog that edits the stored settings of one hotspot held as an InterfaceConfigAndHotspot. The
 * constructor inflates the layout, init binds the views and button listeners, and setInterface
 * loads the saved record and shows only the sections that hotspot supports. The beClick flags
 * record which inputs the user touched. clickOk always sends both checkbox states but only the
 * touched values, packed into a Bundle for ACTION_WRITE. Delete asks for confirmation, clears the
 * fields, calls delPARAM and sends an ACTION_DEL_DATA intent. The Register and Tel buttons open
 * the hotspot's registration URL or start a phone call.
 */
package lantetia.EasyWifi.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import lantetia.EasyWifi.R;
import lantetia.EasyWifi.core.InterfaceConfigAndHotspot;
import lantetia.EasyWifi.core.XMLHotspot;
import lantetia.EasyWifi.core.XMLHotspotUserDefined;
import lantetia.EasyWifi.staticValue;

public class EditXMLHotspotDialog extends Dialog {
	private String TAG = "EditXMLHotspotDialog";
	public CheckBox checkBoxAutoConnect,checkBoxAutoopenwebpage;
	public LinearLayout linearLayoutLogin,linearLayoutConnect,linearLayoutWebview,layoutUsername,layoutPassword;
	public ImageView WifiHotSpotImage;
	public EditText user, pw;
	public TextView stauts,textUsername,textPassword,ssid;
	public Spinner spinner;
	public Button bOk,bCancel,bDel,buttonRegister,bTel;
	private InterfaceConfigAndHotspot CHI;
	public Activity ACT;
	public CheckBox cpwShowOrHide;
	public boolean beDoing=false;
	/**
	 * Each flag turns true on the first touch or selection and is never reset; clickOk adds a
	 * Bundle key only for flagged inputs, so untouched fields send nothing.
	 */
	boolean beClickUser=false,beClickPw=false,beClickSpinner=false;
	public EditXMLHotspotDialog(Activity act, InterfaceConfigAndHotspot chi, int imageResource,boolean ifClickSSID) {
		super(act);
		this.ACT=act;
		setContentView(R.layout.edit_hotspot_dialog);
		// init must run before setInterface, which reads the view fields init assigns.
		init();
		setInterface(act, chi,imageResource);
		setCancelable(true);
		// When true the SSID field becomes editable and each keystroke renames CHI at once, before
		// OK is pressed; the cast requires CHI to be an XMLHotspotUserDefined in that case.
		if(ifClickSSID){
			ssid.setEnabled(true);
			ssid.addTextChangedListener(new TextWatcher(){
			    @Override
			    public void afterTextChanged(Editable e){
			    	((XMLHotspotUserDefined)CHI).setName(e.toString());
			    }
			    @Override
			    public void beforeTextChanged(CharSequence s,int start, int count, int after){
			    }
			    @Override
			    public void onTextChanged(CharSequence s,int start, int before, int count){
			    }
			});
		}
	}
	
	private void setStatus(String status){
		stauts.setText(status);
	}
	
	public void init(){
		checkBoxAutoConnect=(CheckBox) findViewById(R.id.checkBoxAutoConnect);
		checkBoxAutoopenwebpage=(CheckBox) findViewById(R.id.checkBoxAutoopenwebpage);
		
		linearLayoutLogin=(LinearLayout) findViewById(R.id.linearLayoutLogin);
		linearLayoutConnect=(LinearLayout) findViewById(R.id.linearLayoutConnect);		
		linearLayoutWebview=(LinearLayout) findViewById(R.id.linearLayoutWebview);
		
		WifiHotSpotImage=(ImageView) findViewById(R.id.ItemImage);
		
		layoutUsername=(LinearLayout) findViewById(R.id.LayoutUsername);
		textUsername=(TextView) findViewById(R.id.TextUsername);
		user = (EditText) findViewById(R.id.editUsername);
		
		layoutPassword=(LinearLayout) findViewById(R.id.LayoutPassword);
		textPassword=(TextView) findViewById(R.id.TextPassword);
		pw = (EditText) findViewById(R.id.editPassword);
		// The password starts masked; the checkBoxPW listener below switches between masked and
		// plain text.
		pw.setTransformationMethod(new PasswordTransformationMethod());
		
		cpwShowOrHide = (CheckBox) findViewById(R.id.checkBoxPW);
		cpwShowOrHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked shows the password as plain text, unchecked masks it again.
				if(((CheckBox)v).isChecked()) 
					pw.setTransformationMethod(new HideReturnsTransformationMethod());
				else 
					pw.setTransformationMethod(new PasswordTransformationMethod());
				}
			});
		
		spinner = (Spinner) findViewById(R.id.spinner1);
		
		bOk = (Button) findViewById(R.id.buttonOk);
		bCancel = (Button) findViewById(R.id.buttonCancel);
		bDel=(Button) findViewById(R.id.ButtonDeleteData);
		bTel=(Button) findViewById(R.id.ButtonTel);
		stauts=(TextView) findViewById(R.id.text_stauts);
		ssid=(EditText) findViewById(R.id.editTextSSID);
		buttonRegister=(Button) findViewById(R.id.ButtonRegister);
		
		
		
		bOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOk();
			}
		});
		
		bCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickCancel();
			}
		});
		
		bDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDel();
			}
		});
	}
	
	public void clickDel(){
		new AlertDialog.Builder(getContext())
		 .setMessage(
				 ACT.getString(R.string.deldata)
		          )
		 .setCancelable(true)
		 .setPositiveButton("OK",new DialogInterface.OnClickListener() {
	        @Override
			public void onClick(DialogInterface dialog, int which)
	        {
	        	// Logs the three touch flags before the data is cleared; the flags themselves keep
	        	// their values.
	        	Log.d("clickOk", ""
				+beClickUser+beClickPw+beClickSpinner);
		 	    user.setText("");
		 	    pw.setText("");
		 	    // The UI fields are emptied and the parameters deleted on CHI before the intent is
		 	    // sent, and CHI travels as the "InterfaceConfigAndHotspot" extra; the edit dialog
		 	    // itself stays open.
		 	    CHI.delPARAM();
		 	    Intent i=new Intent();
				i.setAction(staticValue.ACTION_DEL_DATA);
				i.putExtra("InterfaceConfigAndHotspot",CHI);
				try {
					// If the pending intent was cancelled the failure is only printed.
					staticValue.sendPendingIntent(ACT, i);
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
	        }
	         })
	        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	         @Override
			public void onClick(DialogInterface dialog, int which) {
	         }
	        }).show();
	}
	
	public void clearData() {
		setStatus("");
	}
	
	private void setInterface(Activity act, InterfaceConfigAndHotspot chi,int imageResource) {
		// Reads the saved record first so that every getter used below returns stored values
		// rather than defaults.
		chi.readSQLAndSetParamGetCount(act);
		CHI=chi;
		ACT=act;
		
		clearData();
		setTitle(ACT.getString(R.string.edithotspot));
		ssid.setText(CHI.getWholeName());
		WifiHotSpotImage.setImageResource(imageResource);
		textUsername.setText(ACT.getString(R.string.username));
		textPassword.setText(ACT.getString(R.string.password));
		setLoginDialogLayout();
		
		CheckBox cUser=(CheckBox)findViewById(R.id.checkBoxNeedUsername);
		CheckBox cPW=(CheckBox)findViewById(R.id.checkBoxNeedPassword);
		//如果是你新增的
		if(CHI.getType().equals(staticValue.XMLHotspotUserDefined)){
			cUser.setChecked(CHI.hasUser());
			cUser.setVisibility(View.VISIBLE);
			user.setEnabled(CHI.hasUser());
			cUser.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(((CheckBox)v).isChecked()) 
							user.setEnabled(true);
						else 
							user.setEnabled(false);
					}  
				 });
			
			
			cPW.setVisibility(View.VISIBLE);
			cPW.setChecked(CHI.hasPw());
			pw.setEnabled(CHI.hasPw());
			cPW.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(((CheckBox)v).isChecked()) 
							pw.setEnabled(true);
						else 
							pw.setEnabled(false);
					}
			});
		}else{
			// Other hotspot types hide both boxes; whether the username and password rows appear
			// is then decided only by hasUser and hasPw in setLoginDialogLayout.
			cUser.setVisibility(View.GONE);
			cPW.setVisibility(View.GONE);
		}
	}
	
	public void setLoginDialogLayout() {
		checkBoxAutoConnect.setChecked(CHI.getIsAutoCconnectThisWifi());
		checkBoxAutoopenwebpage.setChecked(CHI.getAUTOOPENWEBPAGE());
		
		
		
		// Each optional part is hidden with GONE when the hotspot lacks it, otherwise shown and
		// given its listener.
		if (!CHI.hasRegisterUrl(CHI)) 
				buttonRegister.setVisibility(View.GONE);
		else {
			buttonRegister.setVisibility(View.VISIBLE);
			buttonRegister.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickbuttonRegister(ACT);
				}
			});
		}
		
		if (!CHI.hasTel(CHI)) 
				bTel.setVisibility(View.GONE);
		else {
			bTel.setVisibility(View.VISIBLE);
			bTel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickbuttonTel(ACT);
				}
			});
		}

		if (!CHI.hasUser())
			layoutUsername.setVisibility(View.GONE);
		else {
			layoutUsername.setVisibility(View.VISIBLE);
			// Prefilled with the saved value; returning false from the touch listener lets the
			// EditText still take focus and place the cursor while the touch is recorded.
			user.setText(CHI.getUserName());// default value
			user.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					clickUser();
					return false;
				}
			});
		}
		if (!CHI.hasPw())
			layoutPassword.setVisibility(View.GONE);
		else {
			layoutPassword.setVisibility(View.VISIBLE);
			pw.setText(CHI.getPassword());//default value
			pw.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					clickPw();
					return false;
				}
			});
		}
		if (!CHI.hasSpinner()) 
			spinner.setVisibility(View.GONE);
		else {
			spinner.setVisibility(View.VISIBLE);
			// Spinner entries are the names of the hotspot's Pram list, in list order.
			ArrayList<XMLHotspot.Pram> pl = CHI.getSpinnerPram();
			ArrayList<String> ss = new ArrayList<String>();
			for (XMLHotspot.Pram pram : pl) {
				ss.add(pram.name);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ACT,android.R.layout.simple_spinner_item, ss);

			String item=CHI.getPARM_NAME();
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// A saved name reselects its entry by position, e.g. saved "B" in ["A","B"] selects
			// position 1; an empty or null name leaves the default selection.
			if (item != null && item.length() > 0) {
				int i = adapter.getPosition(item);
				spinner.setSelection(i);
			}
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					clickSpinner();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}
	
	public void clickCancel() {
		cancel();
	}

	public void clickUser() {
		beClickUser=true;
	}

	public void clickPw() {
		beClickPw=true;
	}

	public void clickSpinner() {
		beClickSpinner=true;
	}

	/**
	 * "setting" always carries "AUTOCONNECT:1;" or "AUTOCONNECT:0;", and "autoopenpage" always
	 * carries "1" or "0", whatever was touched.
	 */
	public void clickOk() {
		Bundle okp = new Bundle();
		if(checkBoxAutoConnect.isChecked())
			okp.putString("setting", "AUTOCONNECT:1;");
		else
			okp.putString("setting", "AUTOCONNECT:0;");
		if(checkBoxAutoopenwebpage.isChecked())
			okp.putString("autoopenpage", "1");
		else
			okp.putString("autoopenpage", "0");
		Log.i(TAG+"clickOk", checkBoxAutoopenwebpage.isChecked()+"");
		
		if (beClickUser)
			okp.putString("username", user.getText().toString());
		if (beClickPw)
			okp.putString("password", pw.getText().toString());
		if (beClickSpinner)
			okp.putString("parm", spinner.getSelectedItem().toString());
		// For user-defined hotspots an unchecked need box drops that key even if text was typed,
		// e.g. a typed username with checkBoxNeedUsername unchecked sends no "username".
		if(CHI.getType().equals(staticValue.XMLHotspotUserDefined)){
			if(!((CheckBox)findViewById(R.id.checkBoxNeedUsername)).isChecked())
				okp.remove("username");
			if(!((CheckBox)findViewById(R.id.checkBoxNeedPassword)).isChecked())
				okp.remove("password");
		}
		CHI.ACTION_WRITE(CHI, ACT, okp);
		// The dialog closes with cancel() after writing, the same way Cancel closes it, so any
		// cancel listener also runs after a save.
		cancel();
	}

	public void clickbuttonRegister(Activity ACT) {
		String url=CHI.getRegisterURL();
		// With no registration URL only a short toast is shown.
		if(url==null){
			Toast.makeText(ACT, "can not register!", Toast.LENGTH_SHORT).show();
		}else{
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			ACT.startActivity(it);
		}
	}
	
	public void clickbuttonTel(Activity ACT) {
		String tel=CHI.getTel(CHI);
		if(tel==null){
			Toast.makeText(ACT, "can not call", Toast.LENGTH_SHORT).show();
		}else{
			// ACTION_CALL places the call directly and needs the CALL_PHONE permission; without it
			// startActivity throws a SecurityException.
			Intent intentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
			ACT.startActivity(intentDial);
		}
	}
}
