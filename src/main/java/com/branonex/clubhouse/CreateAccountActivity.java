/*
 * Collects the first name, last name and user name for a user who arrives carrying only a mobile
 * number, checks that the user name is free, then stores the user and opens the main screen. A tap
 * on the create button checks the three fields, swaps the button for the progress bar and asks
 * DatabaseManager about the lowercased user name. The answer comes back through the listener
 * methods registered in onCreate. A taken name ends with a message. A free name fills the bean
 * from the fields and the signed-in account and calls addUser, and its onSuccess or onFail ends
 * the wait.
 */
package com.branonex.clubhouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.my_db.DatabaseManager;
import com.branonex.clubhouse.utils.AppConstants;
import com.branonex.clubhouse.utils.AppUtils;
import com.branonex.clubhouse.utils.MyApplication;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Creates the account of a signed-in user that is not stored yet. The "BeanData" extra carries
 * the mobile number; the names and a free user name are asked for here.
 */
public class CreateAccountActivity extends AppCompatActivity implements DatabaseManager.OnSearchUserNameListener, DatabaseManager.OnUserAddedListener {

    @BindView(R.id.edtFirstName)
    EditText edtFirstName;

    @BindView(R.id.edtLastName)
    EditText edtLastName;

    @BindView(R.id.edtUserName)
    EditText edtUserName;

    @BindView(R.id.btnCreate)
    MaterialButton btnCreate;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Comes from the intent holding the mobile number, and is filled in and stored only once the
     * user name is found free.
     */
    UserBean userBean;
    DatabaseManager databaseManager;
    MyApplication myApplication;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with ViewPump so that views inflated for this screen pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        ButterKnife.bind(this);
        myApplication = (MyApplication) getApplicationContext();
        databaseManager = new DatabaseManager(this);
        // Both listeners are set before any search or add can run, so every answer from this
        // DatabaseManager reaches this activity.
        databaseManager.setOnSearchUserNameListener(this);
        databaseManager.setOnUserAddedListener(this);
        userBean = getIntent().getParcelableExtra(AppConstants.IntentExtra.BEAN_DATA);
    }

    @OnClick(R.id.btnCreate)
    public void onClick(View view) {
        AppUtils.hideKeyboard(btnCreate, this);
        // The checks run first name, last name, then user name, and stop at the first empty one;
        // the text is trimmed first, so a field of only spaces ("   " becomes "") counts as empty.
        if (TextUtils.isEmpty(textOf(edtFirstName))) {
            AppUtils.showSnackBar(getString(R.string.err_first_name_required), btnCreate);
            return;
        }
        if (TextUtils.isEmpty(textOf(edtLastName))) {
            AppUtils.showSnackBar(getString(R.string.err_last_name_required), btnCreate);
            return;
        }
        if (TextUtils.isEmpty(textOf(edtUserName))) {
            AppUtils.showSnackBar(getString(R.string.err_user_name_required), btnCreate);
            return;
        }
        // From here until a callback arrives the button is gone, so a second tap cannot start
        // another search.
        showProgressBar(true);
        // The answer arrives through onSearchUserNameFound or onSearchUserNameNotFound.
        databaseManager.searchUserName(textOf(edtUserName).toLowerCase());
    }

    private String textOf(EditText editText) {
        return editText.getText().toString().trim();
    }

    private void showProgressBar(boolean isVisible) {
        progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        btnCreate.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSearchUserNameFound() {
        showProgressBar(false);
        AppUtils.showSnackBar(getString(R.string.err_user_name_taken), btnCreate);
    }

    @Override
    public void onSearchUserNameNotFound() {
        // The name is stored as typed with a lowercased copy, e.g. "JaneDoe" gives userName
        // "JaneDoe" and userNameLower "janedoe", the same form that was searched.
        String userName = textOf(edtUserName);
        // The record's id is the uid of the account that is signed in.
        userBean.setId(FirebaseAuth.getInstance().getUid());
        userBean.setFirstName(textOf(edtFirstName));
        userBean.setLastName(textOf(edtLastName));
        userBean.setUserName(userName);
        userBean.setUserNameLower(userName.toLowerCase());
        userBean.setCreatedOn(AppUtils.getCreatedUpdatedDate());
        // The progress bar stays up through the add; onSuccess or onFail takes it down.
        databaseManager.addUser(userBean);
    }

    /**
     * Reached once addUser has stored the user: it is kept as the signed-in user and the main
     * screen becomes the only one in the task.
     */
    @Override
    public void onSuccess(UserBean user) {
        showProgressBar(false);
        myApplication.setUserInfo(user);
        Intent intent = new Intent(CreateAccountActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // Together with FLAG_ACTIVITY_NO_ANIMATION, this makes the switch to the main screen show
        // no transition.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onFail() {
        showProgressBar(false);
        AppUtils.showSnackBar(getString(R.string.something_went_wrong), btnCreate);
    }
}
