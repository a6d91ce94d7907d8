/*
 * Password recovery screen: checks the email the way LoginActivity does, then asks Parse to send a
 * password reset mail. On success a message is shown and the screen closes; on failure the server's
 * message is shown in an alert.
 */
package com.miberix.authentication;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.miberix.BaseActivity;
import com.miberix.GlobalContext;
import com.miberix.R;

import miberix.library.util.UtilityManager;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
	private Toolbar toolbar;
	private TextInputLayout textInputLayoutEmail;
	private EditText editEmail;
	private Button buttonSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first, because BaseActivity creates mUtilityManager there and
		// initControls uses it for the status bar colour.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		initControls();
	}

	private void initControls(){
		toolbar=(Toolbar)findViewById(R.id.toolbar);
		// getSupportActionBar below configures this toolbar, so it has to be installed as the
		// action bar first.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);

		// setStatusBarColor exists from Lollipop on, and it takes effect only when the window
		// draws its own system bar background and the translucent status flag is off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(mUtilityManager.getColor(R.color.colorPrimary_status));
		}

		textInputLayoutEmail=(TextInputLayout)findViewById(R.id.textInputLayoutEmail);
		editEmail=(EditText)findViewById(R.id.editEmail);
		buttonSubmit=(Button)findViewById(R.id.buttonSubmit);
		buttonSubmit.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_close,menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case R.id.action_close:
				onBackPressed();
				break;
			default:break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		mUtilityManager.hideSoftKeyboard();
		// Both checks trim the text. For "   " both fail and the empty-field message wins; for
		// "abc" only the format check fails, giving the valid-address message.
		boolean boolEmail=mUtilityManager.isValidText(editEmail);
		boolean boolValidateEmail=UtilityManager.isValidEmail(editEmail);
		if(boolEmail && boolValidateEmail){
			// Clears an error left over from an earlier failed attempt.
			textInputLayoutEmail.setErrorEnabled(false);
			apiCallForgotPassword();
		}else{
			Animation shake=AnimationUtils.loadAnimation(baseActivity,R.anim.shake);
			textInputLayoutEmail.startAnimation(shake);
			textInputLayoutEmail.setError(getString(!boolEmail?R.string.error_enter_email_address:R.string.error_enter_valid_email_address));
			editEmail.requestFocus();
		}
	}

	private void apiCallForgotPassword() {
		// With no connected network the request is not sent and no progress dialog is opened.
		if(!mUtilityManager.checkInternetConnection()){
			mUtilityManager.showAlertDialog(getString(R.string.app_name),
					getString(R.string.error_internet),getString(R.string.ok));
		}else{
			// The address is trimmed the same way as in the checks, so the address sent is the one
			// that was validated.
			final String email=editEmail.getText().toString().trim();
			mUtilityManager.showProgressDialog(getString(R.string.loading),false);
			ParseUser.requestPasswordResetInBackground(email,new RequestPasswordResetCallback() {
				@Override
				public void done(ParseException e) {
					// The progress dialog is closed before either outcome is shown.
					mUtilityManager.dismissProgressDialog();
					if(e==null){
						Bundle bundle = new Bundle();
						bundle.putString("User",email);
						GlobalContext.getAnalytics().logEvent("forgot_password", bundle);

						mUtilityManager.showMessage("Password reset mail has been sent to your email.");
						// The toast is queued before the screen closes, and the transition
						// override follows finish so the exit uses the slide animations.
						finish();
						overridePendingTransition(R.anim.left_in,R.anim.right_out);
					}else {
						mUtilityManager.showAlertDialog(getString(R.string.app_name),
								"Error: " + e.getMessage(),
								getString(R.string.ok));
					}
				}
			});
		}
	}
}
