/*
 * Verifies a phone number by SMS code with Firebase phone auth, then sends the signed-in user on
 * to the right screen. onCreate reads a user bean from the intent and requests a code. The shared
 * callbacks store the verification id and resend token, enable Verify and start a two-minute
 * countdown that hides the resend link until it ends. A code that is typed or read from the SMS
 * becomes a credential, and a successful sign-in asks the database manager for the user by uid.
 * The manager answers through this activity's listener methods: a known user opens MainActivity on
 * a cleared task, and an unknown one goes to account creation with the same bean.
 */
package com.branonex.clubhouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chaos.view.PinView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.my_db.DatabaseManager;
import com.branonex.clubhouse.utils.AppConstants;
import com.branonex.clubhouse.utils.AppDialog;
import com.branonex.clubhouse.utils.AppUtils;
import com.branonex.clubhouse.utils.MyApplication;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.concurrent.TimeUnit;

public class OTPVerificationActivity extends AppCompatActivity implements DatabaseManager.OnUserListener, DatabaseManager.OnUserAddedListener {

    private static final String TAG = "OTPVerificationActivity";
    /**
     * Timeout in seconds, used both for Firebase and, times 1000, as the countdown length: 120
     * becomes 120000 ms, which shows as 02:00 at the start.
     */
    private static final long OTP_TIMEOUT = 120L;
    DatabaseManager databaseManager;

    @BindView(R.id.btnVerify)
    MaterialButton btnVerify;

    @BindView(R.id.loginProgressBar)
    ProgressBar loginProgressBar;

    @BindView(R.id.llResendOTP)
    LinearLayout llResendOTP;

    @BindView(R.id.otpView)
    PinView otpView;

    @BindView(R.id.txtMobile)
    TextView txtMobile;

    @BindView(R.id.txtTimer)
    MaterialTextView txtTimer;

    UserBean userBean;

    boolean otpSend = true;

    CountDownTimer cTimer = null;

    /**
     * Set only in onCodeSent and null before it, so verifying before a code is sent ends in the
     * catch block of verifyVerificationCode.
     */
    private String mVerificationId;

    /**
     * The first send and every resend use the same callbacks, so each new code re-enables Verify,
     * clears the pin and restarts the countdown.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            Log.e("onVerificationCompleted", "onVerificationCompleted");
            String code = phoneAuthCredential.getSmsCode();
            // Before onCodeSent there is no verification id, so an instant verification signs in
            // with the given credential. After a code was sent, the SMS code is put in the PinView
            // and goes the same way as a typed code. A null code at that point does nothing.
            if (codeSent) {
                if (code != null) {
                    otpView.setText(code);
                    verifyVerificationCode(code);
                }
            } else {
                signInWithPhoneAuthCredential(phoneAuthCredential);
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            Log.e("onVerificationFailed", "onVerificationFailed - " + e.getMessage());
            // Verify is enabled only in onCodeSent, so if the first request fails here it stays
            // disabled.
            AppDialog.showAlertDialog(e.getMessage(), OTPVerificationActivity.this);
        }

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            btnVerify.setEnabled(true);
            // Clearing the input keeps a code from before a resend from being submitted against
            // the new verification id.
            otpView.setText("");
            Log.e("onCodeSent", "onCodeSent");
            mVerificationId = s;
            codeSent = true;
            mResendToken = forceResendingToken;

            startTimer();
        }

        @Override
        public void onCodeAutoRetrievalTimeOut(String s) {
            super.onCodeAutoRetrievalTimeOut(s);
        }

    };
    boolean codeSent = false;
    private FirebaseAuth firebaseAuth;
    MyApplication myApplication;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        ButterKnife.bind(this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The mode set here keeps pan resizing and keeps the keyboard hidden when the screen
        // opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        firebaseAuth = FirebaseAuth.getInstance();
        myApplication = (MyApplication) getApplicationContext();
        databaseManager = new DatabaseManager(this);
        databaseManager.setOnUserListener(this);
        databaseManager.setOnUserAddedListener(this);

        // Without this extra no code is requested, and Verify stays disabled because onCodeSent
        // never runs.
        if (getIntent().hasExtra(AppConstants.IntentExtra.BEAN_DATA)) {
            userBean = getIntent().getParcelableExtra(AppConstants.IntentExtra.BEAN_DATA);
            txtMobile.setText(userBean.getMobile());
            sendVerificationCode(userBean.getMobile());
        }
        btnVerify.setEnabled(false);

    }

    /*
     * This method is used to generate the OTP through firebase API to send it to the mobile number entered by user.
     * */
    private void sendVerificationCode(String phone) {
        Log.e("phone", phone);
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                        .setPhoneNumber(phone)       // Phone number to verify
                        .setTimeout(OTP_TIMEOUT, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(this)                 // Activity (for callback binding)
                        .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                        .build();
        // The call is asynchronous; its results arrive on mCallbacks, which is bound to this
        // activity.
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    private void verifyVerificationCode(String code) {
        //creating the credential
        try {
            // getCredential throws on a missing verification id or an empty code. The catch turns
            // any such failure into the "Incorrect OTP" message and gives Verify back.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
            signInWithPhoneAuthCredential(credential);
        } catch (Exception e) {
            AppUtils.showSnackBar("Incorrect OTP", btnVerify);
            showProgressBar(false);
        }

    }

    /**
     * The stored token asks Firebase for a fresh SMS to the same number, with the same timeout and
     * callbacks as the first send.
     */
    private void resendVerificationCode(String phone, PhoneAuthProvider.ForceResendingToken token) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phone,             // Phone number to verify
                OTP_TIMEOUT,            // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                OTPVerificationActivity.this, // Activity (for callback binding)
                mCallbacks, // OnVerificationStateChangedCallbacks
                token           // ForceResendingToken from callbacks
        );
    }


    /**
     * A successful sign-in leaves the progress bar up while the user lookup runs; the lookup
     * answers in onUserFound or onUserNotFound. On failure, invalid-credential errors such as a
     * wrong code show their own message, and any other failure shows the generic text.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            //verification successful, look up the signed-in user
                            showProgressBar(true);
                            // getUid here is the uid of the user who has just signed in.
                            databaseManager.getUserDetailsById(firebaseAuth.getUid());

                        } else {
                            String message = getString(R.string.something_went_wrong);
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                message = task.getException().getMessage();
                            }
                            AppUtils.showSnackBar(message, btnVerify);
                            showProgressBar(false);
                            if (cTimer != null) {
                                // The countdown is stopped and ended here so the resend link
                                // becomes visible after a failed sign-in.
                                cTimer.cancel();
                                cTimer.onFinish();
                            }
                        }
                    }
                });
    }


    /**
     * The progress bar and Verify swap places, so Verify cannot be tapped while a request runs.
     */
    private void showProgressBar(boolean isVisible) {
        loginProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        btnVerify.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * OnUserAddedListener callback. It stores the user and leaves for MainActivity exactly as
     * onUserFound does.
     */
    @Override
    public void onSuccess(UserBean userBean) {
        showProgressBar(false);
        myApplication.setUserInfo(userBean);

        Intent intent = new Intent(OTPVerificationActivity.this, MainActivity.class);
        // Clearing the task means Back cannot return to verification. NO_ANIMATION together with
        // overridePendingTransition(0, 0) removes the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onFail() {
        showProgressBar(false);
    }

    @Override
    public void onUserFound(UserBean userBean) {
        showProgressBar(false);
        myApplication.setUserInfo(userBean);
        Intent intent = new Intent(OTPVerificationActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onUserNotFound() {
        // The bean from the incoming intent, which holds the mobile number, is passed on to
        // account creation. The progress bar is left as is because this activity finishes.
        Intent intent = new Intent(OTPVerificationActivity.this, CreateAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(AppConstants.IntentExtra.BEAN_DATA, userBean);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void addUser() {
        if (firebaseAuth.getUid() != null) {
            userBean.setId(firebaseAuth.getUid());
            userBean.setCreatedOn(AppUtils.getCreatedUpdatedDate());
            myApplication.setUserInfo(userBean);
            databaseManager.addUser(userBean);
            Log.e(TAG, "addUser: Created" + firebaseAuth.getUid());
        } else {
            Log.e(TAG, "addUser: Uid" + firebaseAuth.getUid());
        }
    }

    private void startTimer() {
        // A resent code replaces the running countdown.
        if (cTimer != null)
            cTimer.cancel();
        // The timer ticks once a second for OTP_TIMEOUT seconds.
        cTimer = new CountDownTimer(OTP_TIMEOUT * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                llResendOTP.setVisibility(View.INVISIBLE);
                txtTimer.setVisibility(View.VISIBLE);
                final String FORMAT = "%02d:%02d";
                // Example: at 95000 ms, minutes are 1 - 0 = 1 and seconds are 95 - 60 = 35, so the
                // text is "01:35". Subtracting the hours keeps minutes below 60, which a
                // 120-second countdown never reaches.
                txtTimer.setText(String.format(FORMAT,
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

            }

            // A failed sign-in also calls this directly, so the resend link shows at once.
            public void onFinish() {
                llResendOTP.setVisibility(View.VISIBLE);
                txtTimer.setVisibility(View.INVISIBLE);
            }
        };
        cTimer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private PhoneAuthProvider.ForceResendingToken mResendToken;

    @OnClick({R.id.btnVerify, R.id.llResendOTP, R.id.rlVerify})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.llResendOTP:
                // Resends with the token saved by the last onCodeSent.
                resendVerificationCode(userBean.getMobile(), mResendToken);
                break;
            case R.id.rlVerify:
            case R.id.btnVerify:
                AppUtils.hideKeyboard(btnVerify, this);
                if (AppUtils.isNetworkConnected(this)) {
                    showProgressBar(true);
                    btnVerify.setEnabled(false);
                    // Verify turns back on after 1.5 seconds, which blocks taps in quick
                    // succession without locking the button.
                    btnVerify.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnVerify.setEnabled(true);
                        }
                    }, 1500);

                    // Empty input and short input give different messages, and both hide the
                    // progress bar again. For example, "123" has length 3, which is below 6, so it
                    // gets errValidOTPRequired.
                    if (otpView.getText().length() == 0) {
                        AppUtils.showSnackBar(getString(R.string.enter_otp), otpView);
                        showProgressBar(false);
                        return;
                    }
                    Log.e("onClick: OTP count ", otpView.getItemCount() + "");
                    if (otpView.getText().length() < 6) {
                        AppUtils.showSnackBar(getString(R.string.errValidOTPRequired), otpView);
                        showProgressBar(false);
                        return;
                    }
                    // Only input of six or more characters gets here; the length was checked on
                    // the untrimmed text.
                    verifyVerificationCode(otpView.getText().toString().trim());
                } else {
                    // When offline, only the dialog appears, and no progress is shown.
                    AppDialog.showAlertDialog(getString(R.string.err_internet), OTPVerificationActivity.this);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from changing views after the activity is gone.
        if (cTimer != null)
            cTimer.cancel();
        super.onDestroy();
    }
}
