/*
 * The only state is the two bound views. The choice of start screen reads MyApplication's user
 * once in onCreate, and the number is passed on inside a Parcelable UserBean rather than as a
 * plain string.
 */
package com.branonex.clubhouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.button.MaterialButton;
import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.utils.AppConstants;
import com.branonex.clubhouse.utils.AppUtils;
import com.branonex.clubhouse.utils.MyApplication;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The launcher. A stored user goes straight to the main screen; otherwise the mobile number is
 * asked for, in the international form that phone sign-in takes (e.g. +15551234567), and passed
 * on to OTPVerificationActivity.
 */
public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.edtMobile)
    EditText edtMobile;

    @BindView(R.id.btnNext)
    MaterialButton btnNext;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before setContentView, so a returning user never inflates or binds the
        // login layout, and finish takes this screen off the back stack.
        if (((MyApplication) getApplicationContext()).getUserInfo() != null) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btnNext)
    public void onClick(View view) {
        AppUtils.hideKeyboard(btnNext, this);
        // Only emptiness after trimming is checked here, and no number format is checked.
        String mobile = edtMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            AppUtils.showSnackBar(getString(R.string.err_mobile_required), btnNext);
            return;
        }
        // A new bean with only the mobile set; the later screens add the rest of the user's fields
        // to it.
        UserBean userBean = new UserBean();
        userBean.setMobile(mobile);
        Intent intent = new Intent(LoginActivity.this, OTPVerificationActivity.class);
        intent.putExtra(AppConstants.IntentExtra.BEAN_DATA, userBean);
        // This screen is not finished, so going back from the next screen returns here with the
        // number still typed.
        startActivity(intent);
    }
}
