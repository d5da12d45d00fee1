/*
 * Shows the feedback form with the keyboard hidden, fills an ad strip and wires one button that
 * mails the text of the edit field. How the button behaves depends on the static adv flag. The
 * first press sets that flag, and it then stays set for every later instance in the same process,
 * so a reopened screen sends mail on its first press.
 */
package lantetia.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adwhirl.AdWhirlManager;

public class feedbackDisplay extends Activity
{
	private AdWhirlManager adm;
	public static boolean adv = false;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		// Keeps the keyboard closed when the screen opens, even though the layout holds an
		// editable field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Toast.makeText(this, getString(R.string.app_name), Toast.LENGTH_LONG).show();
		lantetiaMethod.initComercail((LinearLayout) findViewById(R.id.adsLayout1), this, getString(R.string.adWhirlID));
		// The first click only shows a support hint; later clicks send the feedback mail
		OnClickListener listen1 = new OnClickListener()
		{
			public void onClick(View v)
			{
				if (adv == false)
				{
					Toast.makeText(feedbackDisplay.this, getString(R.string.give_us_support), Toast.LENGTH_SHORT).show();
					adv = true;
				}
				else
				{
					Toast.makeText(feedbackDisplay.this, getString(R.string.sign), Toast.LENGTH_SHORT).show();
					// ACTION_SEND with the rfc822 type asks for apps that handle mail messages.
					// The subject is the app name, and the body is whatever editText2 holds at the
					// moment of the press.
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					TextView text2 = (TextView) findViewById(R.id.editText2);
					CharSequence sss = text2.getText();
					intent.putExtra(android.content.Intent.EXTRA_TEXT, sss);
					intent.setType("message/rfc822");
					startActivity(intent);
				}
			}
		};
		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(listen1);
	}
}
