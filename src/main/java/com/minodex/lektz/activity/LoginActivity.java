/*
 * Login screen that signs a user in either with an e-mail and password checked by the Lektz
 * service, or with Google sign-in passed through Firebase and then registered with the same
 * service. Both paths run a background task that parses a nested JSON reply. On success that task
 * stores the user name and numeric user id as preferences and starts GetBooksDataAsyncTask to load
 * the library. Public static flags set before this screen opens decide where the back button, the
 * skip link and the system back key go, and each flag is cleared as it is used. The Google path
 * needs a fixed order: an activity result carrying RC_SIGN_IN, then the Firebase credential
 * exchange, then GoogleLoginAsyncTask.
 */
package com.minodex.lektz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import minodex.lektzlite.R;

import com.minodex.lektz.asyntask.GetBooksDataAsyncTask;
import com.minodex.lektz.external.NetworkStatus;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.ExceptionHandler;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity {
    /**
     * Route flags read in the same order by the back button, the skip link and onBackPressed. Only
     * the first true one acts and is reset to false. It either reopens StoreActivity (for
     * booleanStoreLogin) or just finishes. With no flag set, MainActivity is opened. Because they
     * are static, they outlive this activity instance.
     */
    public static boolean booleanStoreLogin = false;
    public static boolean booleanBuyBookLogin = false;
    public static boolean booleanBuyStoreLogin = false;
    public static boolean booleanFreeBookLogin = false;
    public static boolean booleanFreeStoreLogin = false;
    public static boolean booleanSetIdLogin = false;
    public static int intPositionBuyStoreLogin = 0;
    public static String stringBookIdBuyStoreLogin = "0";

    private RelativeLayout loginControls;
    private RelativeLayout rvBack;
    private Button bLogin;
    private EditText etLektzId;
    private EditText etPassword;
    private Button bsignUp;
    private Button bBack;
    private TextView errorMessage;
    private TextView loginHintInfo;
    private TextView tvLoginError;
    private TextView tvskipLogin;
    private View forgotPassword;
    /**
     * Filled from the input fields on each login tap; LoginAsyncTask reads strUsername from here
     * when saving the Username preference.
     */
    private String strPassword;

    private String strUsername;
    SignInButton signInButton;
    Button signOutButton;
    /**
     * Request code for the Google sign-in intent; onActivityResult only handles results that carry
     * this same value.
     */
    int RC_SIGN_IN = 200;
    GoogleApiClient mGoogleApiClient;

    /**
     * Shared by the Google path. It is created in onActivityResult and dismissed on a failure
     * there, on a Firebase failure, or at the end of GoogleLoginAsyncTask.onPostExecute, which has
     * no dialog of its own.
     */
    ProgressDialog progressDialog;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    private String TAG = "LoginActivity";

    /**
     * Returns false for null. Otherwise the whole text must match the platform e-mail pattern, so
     * a name without an @ sign, or text with a trailing space, fails.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
                    .matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Keeps the keyboard hidden when the window first appears; the end of onCreate then
        // explicitly asks for it on the user id field.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Installs the handler as the default for every thread that has no handler of its own, not
        // only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        signOutButton = (Button) findViewById(R.id.sign_out_button);

        // Google sign-in asks for the ID token that firebaseAuthWithGoogle hands to Firebase, and
        // the e-mail. The client is connected and disconnected with this activity.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, null)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // The Firebase instance is needed by firebaseAuthWithGoogle and by the listener hooks in
        // onStart and onStop.
        mAuth = FirebaseAuth.getInstance();

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Firebase sign out
                FirebaseAuth.getInstance().signOut();

                // Google sign-out runs after Firebase sign-out, and the Google sign-in button is
                // shown again only when Google reports back.
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                signInButton.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });


        loginControls = (RelativeLayout) findViewById(R.id.loginControls);

        bBack = (Button) findViewById(R.id.bBack);
        tvskipLogin = (TextView) findViewById(R.id.tvskipLogin);
        bLogin = (Button) findViewById(R.id.bLogin);
        etLektzId = findViewById(R.id.etLektzId);
        etPassword = findViewById(R.id.etPassword);

        etLektzId.setHintTextColor(getResources().getColor(R.color.lightGreen));
        etPassword.setHintTextColor(getResources().getColor(R.color.lightGreen));

        tvLoginError = findViewById(R.id.tvLoginError);
        bsignUp = (Button) findViewById(R.id.bSignUp);
        forgotPassword = findViewById(R.id.forgot_passtext);

        // Picks the initial background from the current orientation; onConfigurationChanged swaps
        // it later if the orientation changes while the screen is open.
        if (AELUtil.getOrientation(LoginActivity.this) == Configuration.ORIENTATION_PORTRAIT) {
            loginControls.setBackgroundResource(R.drawable.login_logo_bg_land);
        } else {
            loginControls.setBackgroundResource(R.drawable.login_logo_bg);
        }

        bsignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-up screen opens only when NetworkStatus reports a connection; otherwise
                // an alert is shown and nothing else happens.
                NetworkStatus net = new NetworkStatus(getThis());

                if (net.getstatus()) {
                    Intent intent = new Intent(
                            LoginActivity.this,
                            SignUpActivity.class);
                    startActivity(intent);
                } else {
                    AELUtil.showAlert(LoginActivity.this, "Device not connected to the internet.");
                }
            }
        });

        // Any edit to either field hides the error text that a failed validation or a rejected
        // login made visible.
        etLektzId.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                tvLoginError.setVisibility(View.INVISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                tvLoginError.setVisibility(View.INVISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same routing as the skip link and onBackPressed, driven by the static flags declared at
        // the top of the class.
        bBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (booleanStoreLogin) {
                    booleanStoreLogin = false;
                    // Only the store case starts a new screen; the other flagged cases just finish
                    // and return to whatever started this activity.
                    Intent intent = new Intent(getThis(), StoreActivity.class);
                    startActivity(intent);
                    finish();

                } else if (booleanBuyBookLogin) {
                    booleanBuyBookLogin = false;
                    getThis().finish();

                } else if (booleanBuyStoreLogin) {
                    booleanBuyStoreLogin = false;
                    getThis().finish();

                } else if (booleanFreeBookLogin) {
                    booleanFreeBookLogin = false;
                    getThis().finish();

                } else if (booleanFreeStoreLogin) {
                    booleanFreeStoreLogin = false;
                    getThis().finish();

                } else {
                    // With no flag set the activity finishes and opens MainActivity. finish only
                    // takes effect after this handler returns, so the startActivity call after it
                    // still runs.
                    getThis().finish();
                    Intent intent = new Intent(getThis(), MainActivity.class);
                    startActivity(intent);
                }
            }
        });

        tvskipLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (booleanStoreLogin) {
                    booleanStoreLogin = false;
                    Intent intent = new Intent(getThis(), StoreActivity.class);
                    startActivity(intent);
                    finish();

                } else if (booleanBuyBookLogin) {
                    booleanBuyBookLogin = false;
                    finish();

                } else if (booleanBuyStoreLogin) {
                    booleanBuyStoreLogin = false;
                    getThis().finish();

                } else if (booleanFreeBookLogin) {
                    booleanFreeBookLogin = false;
                    getThis().finish();

                } else if (booleanFreeStoreLogin) {
                    booleanFreeStoreLogin = false;
                    getThis().finish();

                } else {
                    getThis().finish();
                    Intent intent = new Intent(getThis(), MainActivity.class);
                    startActivity(intent);
                }
            }
        });

        bLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Disabled at once so repeated taps cannot start a second login. Every failure
                // path below and in LoginAsyncTask enables it again, while a successful login
                // leaves it disabled.
                bLogin.setEnabled(false);

                strUsername = etLektzId.getText().toString();
                strPassword = etPassword.getText().toString();
                NetworkStatus net = new NetworkStatus(getThis());
                if (net.getstatus()) {
                    // Local check before any network call. An empty user id, an empty password, or
                    // a user id that is not an e-mail shows the error, clears only the password
                    // and returns focus to the user id field.
                    if (strUsername.length() == 0 || strPassword.length() == 0 || !isValidEmail(strUsername)) {
                        bLogin.setEnabled(true);
                        etPassword.setText(null);
                        etLektzId.setFocusableInTouchMode(true);
                        etLektzId.requestFocus();
                        tvLoginError.setVisibility(View.VISIBLE);
                    } else {
                        // Passes the raw field texts with no trimming; the e-mail check above has
                        // already rejected any surrounding spaces in the user id.
                        new LoginAsyncTask(getThis(), strUsername, strPassword).execute();
                    }
                } else {
                    bLogin.setEnabled(true);
                    AELUtil.showAlert(getThis(), getResources().getString(R.string.unabletoconnect));
                }
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkStatus net = new NetworkStatus(getThis());
                if (net.getstatus()) {
                    Intent intent = new Intent(LoginActivity.this,
                            ForgotpasswordActivity.class);
                    startActivity(intent);
                } else {
                    AELUtil.showAlert(LoginActivity.this, "Device not connected to the internet.");
                }
            }
        });
        // Focus and an implicit keyboard request come last, after all listeners are attached.
        etLektzId.requestFocus();
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etLektzId, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Opens the Google account picker; the outcome arrives in onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is guarded so it happens only when both the Firebase instance and a
        // listener exist; onStop removes the same listener to keep the pair balanced.
        if (mAuth != null && mAuthListener != null) {
            mAuth.addAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The dialog is shown before the result is inspected. On success it stays up until
            // firebaseAuthWithGoogle fails or GoogleLoginAsyncTask finishes.
            progressDialog = new ProgressDialog(this);
            progressDialog = ProgressDialog.show(this, "", "Verifying Google signin..");
            // A cancelled picker or a failed account choice gives an unsuccessful result and ends
            // at the toast below.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Google Sign In failed, update UI appropriately
                Toast.makeText(this, "Login Failed. Please try again!", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // The Google account id is kept for the Lektz call; Firebase only receives the ID token
        // requested in onCreate.
        final String authId = acct.getId();

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // Passing the activity to addOnCompleteListener ties the callback to it, so the callback
        // is dropped once the activity stops.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        mAuth.getCurrentUser();
                        if (task.isSuccessful()) {
                            final String strLoginAuthId = authId;
                            // The Firebase user's e-mail is sent both as e-mail and as user name,
                            // so the Username preference saved later is that e-mail.
                            final String strLoginEmail = mAuth.getCurrentUser().getEmail();
                            final String strLoginUName = mAuth.getCurrentUser().getEmail();
                            new GoogleLoginAsyncTask(LoginActivity.this, strLoginAuthId, strLoginEmail, strLoginUName).execute();
                        } else {
                            // If sign in fails, display a message to the user.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(LoginActivity.this, "Login Failed. Please try again", Toast.LENGTH_LONG).show();

                        }
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the login background when the orientation changes to landscape or portrait;
        // any other orientation value leaves it unchanged.
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            loginControls.setBackgroundResource(R.drawable.login_logo_bg_land);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            loginControls.setBackgroundResource(R.drawable.login_logo_bg);
        }
    }

    /**
     * Sends the e-mail and password to the Lektz login service off the main thread. UI feedback,
     * including dismissing its own progress dialog, happens in onPostExecute on the main thread.
     */
    public class LoginAsyncTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private ProgressDialog progressDialog;
        private String strLoginUName = "";
        private String strLoginPWord = "";
        private String strJSONResponse;

        public LoginAsyncTask(Context context, String strLoginUName, String strLoginPWord) {

            this.strLoginUName = strLoginUName;
            this.strLoginPWord = strLoginPWord;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog = ProgressDialog.show(context,
                    "",
                    getResources().getString(R.string.loading));
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String strJSONOutput;
            LektzService lektzService = new LektzService(context);
            // The reply nests JSON inside strings: the top object's Output string parses to an
            // object whose Result and UserInfo values are themselves JSON strings. For example,
            // Result {"Status":"Success"} with UserInfo {"UserId":"42"} stores UserId 42, because
            // the status match ignores case.
            strJSONOutput = lektzService.loginServicesApiCall_Lektz(strLoginUName, strLoginPWord);
            try {
                JSONObject json = new JSONObject(strJSONOutput);
                String output = json.getString("Output");
                JSONObject lektzJSONObject = new JSONObject(output);
                // strJSONResponse is set before the status is read. That lets onPostExecute tell a
                // readable Result, whatever its status, from a reply that failed before this point
                // and left it null.
                strJSONResponse = lektzJSONObject.getString("Result");
                String statstr = new JSONObject(strJSONResponse).getString("Status");

                if ("success".equalsIgnoreCase(statstr)) {
                    String userinfo = lektzJSONObject.getString("UserInfo");
                    JSONObject jsLoginResponse = new JSONObject(userinfo);
                    String strUserId = jsLoginResponse.getString("UserId");

                    // An empty UserId saves nothing, yet the login still counts as successful in
                    // onPostExecute. A non-numeric id throws inside parseInt after Username was
                    // already saved, and the catch below only logs it.
                    if (strUserId.length() > 0) {
                        AELUtil.setPreference(getThis(), "Username", strUsername);
                        AELUtil.setPreference(getThis(), "UserId", Integer.parseInt(strUserId));
                    }
                }
            } catch (Exception e) {
                // Any failure, including a null or malformed reply, is only logged here;
                // onPostExecute decides what the user sees.
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Null means the reply could not be read as far as Result and is reported as a
            // connection problem. A readable Result with a non-success status shows the inline
            // error instead.
            if (strJSONResponse != null) {
                try {
                    JSONObject reader = new JSONObject(strJSONResponse);
                    String status = reader.getString("Status");
                    if ("success".equalsIgnoreCase(status)) {
                        // On success the button stays disabled and control passes to
                        // GetBooksDataAsyncTask with MainActivity's shared library list.
                        final GetBooksDataAsyncTask getBooks = new GetBooksDataAsyncTask(
                                getThis(), MainActivity.arrayLibraryBean);
                        getBooks.execute();


                    } else {
                        bLogin.setEnabled(true);
                        etPassword.setText(null);
                        etLektzId.setFocusable(true);
                        tvLoginError.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the Result string was stored but is not valid JSON, or has no
                    // Status key; this shows the server error alert.
                    AELUtil.showAlert(context, getResources().getString(R.string.servererror));
                    bLogin.setEnabled(true);
                }

            } else {
                AELUtil.showAlert(context, getResources().getString(R.string.unabletoconnect));
                bLogin.setEnabled(true);
            }
        }
    }

    /**
     * Registers the Firebase-confirmed Google account with the Lektz service. On success it loads
     * the library the same way the password path does, and it also sets the googleSignIn
     * preference.
     */
    public class GoogleLoginAsyncTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private String strLoginUName = "";
        private String strLoginEmail = "";
        private String strLoginAuthId = "";
        private String strJSONResponse;


        public GoogleLoginAsyncTask(Context context, String strLoginAuthId, String strLoginEmail, String strLoginUName) {
            this.strLoginUName = strLoginUName;
            this.strLoginEmail = strLoginEmail;
            this.strLoginAuthId = strLoginAuthId;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String strJSONOutput;
            LektzService lektzService = new LektzService(context);
            // The reply is parsed the same way as in LoginAsyncTask; the saved Username is the
            // e-mail passed in as strLoginUName.
            strJSONOutput = lektzService.googleAuthenticationSignIn(strLoginAuthId, strLoginEmail, strLoginUName);
            try {
                JSONObject json = new JSONObject(strJSONOutput);
                String output = json.getString("Output");
                JSONObject lektzJSONObject = new JSONObject(output);
                strJSONResponse = lektzJSONObject.getString("Result");
                String statstr = new JSONObject(strJSONResponse).getString("Status");

                if ("success".equalsIgnoreCase(statstr)) {
                    String userinfo = lektzJSONObject.getString("UserInfo");
                    JSONObject jsLoginResponse = new JSONObject(userinfo);
                    String strUserId = jsLoginResponse.getString("UserId");

                    if (strUserId.length() > 0) {
                        AELUtil.setPreference(getThis(), "Username", strLoginUName);
                        AELUtil.setPreference(getThis(), "UserId", Integer.parseInt(strUserId));
                        AELUtil.setPreference(getThis(), "googleSignIn", true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (strJSONResponse != null) {
                try {
                    JSONObject reader = new JSONObject(strJSONResponse);
                    String status = reader.getString("Status");
                    if ("success".equalsIgnoreCase(status)) {
                        final GetBooksDataAsyncTask getBooks = new GetBooksDataAsyncTask(
                                getThis(), MainActivity.arrayLibraryBean);
                        getBooks.execute();

                    } else {
                        // A missing ErrorMessage key throws here and lands in the catch, which
                        // only logs, so no alert is shown in that case.
                        String strErrMsg = reader.getString("ErrorMessage");

                        // When the service reports the e-mail as already registered, an alert is
                        // shown. Firebase and Google sign-in are then ended and the Google grant
                        // revoked, so the account does not stay signed in locally after the
                        // service refused it.
                        if (strErrMsg.equalsIgnoreCase("Already registered")){
                            AELUtil.showAlert(LoginActivity.this, getResources().getString(R.string.emailIdGSignInError));
                            FirebaseAuth.getInstance().signOut();
                            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient);
                        } else {
                            AELUtil.showAlert(LoginActivity.this, getResources().getString(R.string.errorMsg));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AELUtil.showAlert(context, getResources().getString(R.string.errorMsg));
            }
            // Dismisses the activity's dialog opened in onActivityResult; it runs after every
            // branch, including a JSON error.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * System back follows the same flag order as the back button and the skip link; any exception
     * during routing is only logged.
     */
    @Override
    public void onBackPressed() {
        try {
            if (booleanStoreLogin) {
                booleanStoreLogin = false;
                startActivity(new Intent(getThis(), StoreActivity.class));
                finish();
            } else if (booleanBuyBookLogin) {
                booleanBuyBookLogin = false;
                finish();
            } else if (booleanBuyStoreLogin) {
                booleanBuyStoreLogin = false;
                getThis().finish();

            } else if (booleanFreeBookLogin) {
                booleanFreeBookLogin = false;
                getThis().finish();

            } else if (booleanFreeStoreLogin) {
                booleanFreeStoreLogin = false;
                getThis().finish();

            } else {
                getThis().finish();
                startActivity(new Intent(getThis(), MainActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lets anonymous listeners and the inner tasks refer to the activity in places where this
     * would mean the listener itself.
     */
    private LoginActivity getThis() {
        return this;
    }
}
