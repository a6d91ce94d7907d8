/*
 * Login screen that checks an email and password locally, then signs in through Parse in the
 * background. initControls binds and animates the controls and fills in the last used email from
 * preferences. Typing in a field clears that field's error, and leaving the email field flags a
 * malformed address. Submitting calls apiCallLoginUser only when all local checks pass; on success
 * it links the installation, logs a Firebase "login" event and replaces itself with MainActivity.
 * Links lead to password recovery and to registration.
 */
package com.miberix.authentication;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.miberix.BaseActivity;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.main.MainActivity;

import miberix.library.util.UtilityManager;

public class LoginActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener{
	private String TAG=getClass().getSimpleName();	
	private Toolbar toolbar;
	private CoordinatorLayout coordinatorLayout;
	private TextInputLayout textInputLayoutEmail,textInputLayoutPassword;
	private EditText editEmail,editPassword;
	private TextView textForgotPassword;
	private Button buttonLogin;
	private TextView textRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initControls();
	}


	private void initControls(){
		toolbar=(Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);

		// Set status bar color
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// setStatusBarColor only takes effect when the window draws system bar backgrounds and
			// the status bar is not translucent, so both flag changes come first; these calls only
			// exist from Lollipop on, hence the version guard.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(mUtilityManager.getColor(R.color.colorPrimary_status));
		}

		coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorLayout);
		textInputLayoutEmail=(TextInputLayout)findViewById(R.id.textInputLayoutEmail);
		textInputLayoutPassword=(TextInputLayout)findViewById(R.id.textInputLayoutPassword);
		editEmail=(EditText)findViewById(R.id.editEmail);
		editPassword=(EditText)findViewById(R.id.editPassword);
		// Each watcher keeps its own field, so afterTextChanged knows which layout's error to
		// clear.
		editEmail.addTextChangedListener(new CustomTextWatcher(editEmail));
		editPassword.addTextChangedListener(new CustomTextWatcher(editPassword));

		// Only the email field gets a focus listener; the password is checked only on submit.
		editEmail.setOnFocusChangeListener(this);
		textForgotPassword=(TextView)findViewById(R.id.textForgotPassword);
		textForgotPassword.setOnClickListener(this);
		buttonLogin=(Button)findViewById(R.id.buttonLogin);
		buttonLogin.setOnClickListener(this);
		textRegister=(TextView)findViewById(R.id.textRegister);
		textRegister.setOnClickListener(this);
		// setAnimation also fills in the email text, so it has to run after editEmail is bound.
		setAnimation();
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
				// The close action behaves exactly like the back button.
				onBackPressed();
				break;
			default:break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setAnimation(){
		mUtilityManager.animate(textInputLayoutEmail,500,150);
		mUtilityManager.animate(textInputLayoutPassword,500,150);
		mUtilityManager.animate(textForgotPassword,600,200);
		mUtilityManager.animate(buttonLogin,600,250);
		mUtilityManager.animate(textRegister,700,300);
		// Fills in the stored "user_email", or nothing when none is saved, then puts the cursor
		// after the trimmed text.
		editEmail.setText(SharedPreferences.getString("user_email",""));
		editEmail.setSelection(editEmail.getText().toString().trim().length());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.buttonLogin:
				mUtilityManager.hideSoftKeyboard();
				// All three checks run up front, but only the first failure is reported and
				// focused, in this order: empty email, malformed email, empty password. For
				// example, with both fields empty only the email error shows.
				boolean boolEmail=mUtilityManager.isValidText(editEmail);
				boolean boolValidateEmail=UtilityManager.isValidEmail(editEmail);
				boolean boolPassword=mUtilityManager.isValidText(editPassword);
				if(boolEmail && boolValidateEmail && boolPassword){
					apiCallLoginUser();
				}else{
					Animation shake=AnimationUtils.loadAnimation(baseActivity,R.anim.shake);
					if(!boolEmail){
						textInputLayoutEmail.startAnimation(shake);
						textInputLayoutEmail.setError(getString(R.string.error_enter_email_address));
						editEmail.requestFocus();
					}else if(!boolValidateEmail){
						textInputLayoutEmail.startAnimation(shake);
						textInputLayoutEmail.setError(getString(R.string.error_enter_valid_email_address));
						editEmail.requestFocus();
					}else if(!boolPassword){
						textInputLayoutPassword.startAnimation(shake);
						textInputLayoutPassword.setError(getString(R.string.error_enter_password));
						editPassword.requestFocus();
					}
				}
				break;
			case R.id.textForgotPassword:
				// Forgot password opens on top of this screen, so back returns here. Register
				// finishes this screen, so back from registration does not come back to login.
				startActivity(new Intent(baseActivity,ForgotPasswordActivity.class));
				overridePendingTransition(R.anim.right_in,R.anim.left_out);
				break;
			case R.id.textRegister:
				startActivity(new Intent(baseActivity,RegisterActivity.class));
				finish();
				overridePendingTransition(R.anim.right_in,R.anim.left_out);
				break;
			default:break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()){
			case R.id.editEmail:
				// Checks only when focus leaves a non-empty field, which leaves an empty email to
				// the submit check. The error stays until the next edit clears it through the
				// watcher.
				if(!hasFocus){
					if(editEmail.getText().toString().trim().length()>0){
						boolean boolValidateEmail=UtilityManager.isValidEmail(editEmail);
						if(!boolValidateEmail){
							Animation shake=AnimationUtils.loadAnimation(baseActivity,R.anim.shake);
							textInputLayoutEmail.startAnimation(shake);
							textInputLayoutEmail.setError(getString(R.string.error_enter_valid_email_address));
						}
					}
				}
				break;
			default:break;
		}
	}

	private class CustomTextWatcher implements TextWatcher{
		private View view;
		private CustomTextWatcher(View view){
			this.view=view;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Any edit clears both the message and the error state of the matching layout; turning
			// the error off also removes the space it reserved.
			switch (view.getId()){
				case R.id.editEmail:
					textInputLayoutEmail.setError(null);
					textInputLayoutEmail.setErrorEnabled(false);
					break;
				case R.id.editPassword:
					textInputLayoutPassword.setError(null);
					textInputLayoutPassword.setErrorEnabled(false);
					break;
				default:break;
			}
		}
	}

	private void apiCallLoginUser() {
		// Connectivity is checked before the fields are read; when offline, only an alert is shown
		// and no request is sent.
		if(!mUtilityManager.checkInternetConnection()){
			mUtilityManager.showAlertDialog(getString(R.string.app_name),
					getString(R.string.error_internet),getString(R.string.ok));
		}else{
			
			final String email=editEmail.getText().toString().trim();
			// Both values are trimmed, so leading or trailing spaces in the password are dropped
			// before it is sent.
			final String password=editPassword.getText().toString().trim();
			mUtilityManager.showProgressDialog(getString(R.string.loading),false);
			ParseUser.logInInBackground(email,password,new LogInCallback() {
				@Override
				public void done(ParseUser user, ParseException e) {
					// Dismissed first in both branches, so the dialog never outlives the request.
					mUtilityManager.dismissProgressDialog();
					if(user!=null){
						// Parse has already made the logged-in user current by the time this
						// callback runs, so updateInstallation and getCurrentUser see the new
						// account.
						GlobalContext.updateInstallation();
						GlobalContext.getAnalytics().setUserId(editEmail.getText().toString().trim());
						Bundle bundle = new Bundle();
						bundle.putString("UserObjectId", GlobalContext.getCurrentUser().getObjectId());
						bundle.putString("User",GlobalContext.getCurrentUser().getEmail());
						bundle.putString("Country",GlobalContext.getCurrentUser().getString("Country"));
						bundle.putString("Name",GlobalContext.getCurrentUser().getString("FullName"));
						// The event carries the object id, email, country and full name from the
						// user record; a value is null when that field is missing on the user.
						GlobalContext.getAnalytics().logEvent("login", bundle);

						String category = SharedPreferences.getString("Category","");
						SharedPreferencesEditor.putString("user_email",email).commit();

						startActivity(new Intent(baseActivity,MainActivity.class));
						// Finishing after the start keeps back from the main screen from returning
						// to login.
						finish();
						overridePendingTransition(R.anim.right_in,R.anim.left_out);
					}else {
						// On failure, the Parse error message is shown in an alert and the user
						// stays on this screen.
						mUtilityManager.showAlertDialog(getString(R.string.app_name),
								"Error: " + e.getMessage(),
								getString(R.string.ok));
					}
				}
			});
		}
	}
}
