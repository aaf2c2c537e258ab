/*
 * Lists the users that the person whose id arrives in the "userId" argument follows, using the
 * app-wide DatabaseManager and its follow callbacks. onCreateView binds the views, registers this
 * fragment as the manager's follow listener and user-updated listener, attaches an adapter before
 * any data exists, then calls fetchData to start the query. The manager answers through
 * onFollowingFound, which rebuilds the adapter over the manager's following list, or
 * onFollowingNotFound, which shows the error layout. Tapping a row opens ProfileFragment for the
 * followed user, and onDestroyView drops both listeners if this fragment still owns them.
 */
package com.branonex.clubhouse.following;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branonex.clubhouse.MainActivity;
import com.branonex.clubhouse.R;
import com.branonex.clubhouse.bean.FollowingBean;
import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.my_db.DatabaseManager;
import com.branonex.clubhouse.profile.ProfileFragment;
import com.branonex.clubhouse.utils.AppDialog;
import com.branonex.clubhouse.utils.AppUtils;
import com.branonex.clubhouse.utils.MyApplication;
import com.branonex.clubhouse.utils.ViewDialog;

import java.util.ArrayList;

public class FollowingFragment extends Fragment implements DatabaseManager.OnFollowListener {

    @BindView(R.id.llError)
    LinearLayout llError;
    @BindView(R.id.rvFollowing)
    RecyclerView rvFollowing;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.txtError)
    TextView txtError;

    /**
     * Id whose followed users are listed; read from the arguments and passed to both getFollowing
     * and the adapter.
     */
    String profileUserId;
    MyApplication myApplication;
    DatabaseManager databaseManager;
    UserBean userBean;
    /**
     * Null until onFollowingFound copies in the manager's following list.
     */
    ArrayList<FollowingBean> arrFollowing;
    FollowingAdapter followingAdapter;
    /**
     * Replaced on every showProgressDialog call, so dismissProgressDialog hides only the most
     * recent dialog.
     */
    private ViewDialog viewDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The back icon set above sends navigation to the activity's onBackPressed.
        toolbar.setTitle(getActivity().getString(R.string.following));
        toolbar.setSubtitle("");
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v ->
                ((MainActivity) getActivity()).onBackPressed());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_following, container, false);
        ButterKnife.bind(this, view);
        // Keeps the soft keyboard hidden while this screen is showing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Bundle bundle = getArguments();
        // The fragment must be created with an arguments bundle; a null bundle makes this call
        // throw a NullPointerException.
        profileUserId = bundle.getString("userId");
        myApplication = (MyApplication) getActivity().getApplicationContext();
        databaseManager = myApplication.getDatabaseManager();
        // Registration comes before fetchData so the getFollowing result reaches this fragment.
        databaseManager.setOnFollowListener(this);
        // Gives the RecyclerView an adapter before data arrives; onFollowingFound replaces it.
        setFollowingAdapter();

        databaseManager.setOnUserUpdatedListener(new DatabaseManager.OnUserUpdatedListener() {
            @Override
            public void onSuccess(UserBean user) {
                // Updates that arrive while this fragment is not shown are ignored and leave the
                // application's user info unchanged.
                if (isVisible()) {
                    myApplication.setUserInfo(user);
                    setUserData();
                }
            }

            @Override
            public void onFail() {
            }
        });
        // Runs last, after both listeners are registered.
        fetchData();

        return view;
    }

    /**
     * Hides the list and error layout first; with a network it shows the progress bar and requests
     * the list, and without one it only shows an alert, so neither list nor error is visible.
     */
    public void fetchData() {
        rvFollowing.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
        if (AppUtils.isNetworkConnected(getActivity())) {
            progressBar.setVisibility(View.VISIBLE);
            databaseManager.getFollowing(profileUserId);
        } else {
            AppDialog.showAlertDialog(getString(R.string.err_internet), getActivity());
        }
    }

    private void setFollowingAdapter() {
        // Unlike the followers screen, the adapter also receives the profile user's id.
        followingAdapter = new FollowingAdapter(arrFollowing, getActivity(), databaseManager, profileUserId);
        rvFollowing.setAdapter(followingAdapter);
        followingAdapter.setOnItemClickListener(new FollowingAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(final int position, final FollowingBean followingBean) {
                // Reuses a ProfileFragment tagged with its class name if one exists in the
                // activity's fragment manager, else creates one; its arguments are replaced either
                // way.
                ProfileFragment profileFragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
                if (profileFragment == null) {  //if Fragment doesn't exist then create it
                    profileFragment = new ProfileFragment();
                }
                Bundle args = new Bundle();
                // Opens the followed user's profile through getFollowingUserId, not the row's own
                // user id.
                args.putString("userId", followingBean.getFollowingUserId());
                profileFragment.setArguments(args);
                ((MainActivity) getActivity()).loadFragment(profileFragment);
            }

            @Override
            public void onViewHideListener(boolean isHide) {
            }
        });
    }

    /**
     * The shared manager stops calling this fragment once its views are gone; onCreateView
     * registers it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Comparing with this keeps a fragment that registered later from losing its registration.
        if (databaseManager.getOnFollowListener() == this) {
            databaseManager.setOnFollowListener(null);
            // Cleared only inside the same check, so another screen's user-updated listener stays
            // in place.
            databaseManager.setOnUserUpdatedListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserData();
    }

    @Override
    public void onFollowingFound() {
        arrFollowing = databaseManager.getArrFollowing();
        // A fresh adapter is built instead of refreshing the old one, which also reattaches the
        // click listener.
        setFollowingAdapter();
        llError.setVisibility(View.GONE);
        rvFollowing.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFollowingNotFound() {
        // Shows the error layout without changing the text in txtError.
        llError.setVisibility(View.VISIBLE);
        rvFollowing.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFollowersFound() {

    }

    @Override
    public void onFollowersNotFound() {

    }

    private void setUserData() {
        // Caches the application's current user; called on resume and after a user update.
        userBean = myApplication.getUserInfo();
    }

    public void showProgressDialog() {
        viewDialog = new ViewDialog(getActivity());
        // The dialog is stored even when the fragment is not visible and so not shown.
        if (isVisible())
            viewDialog.showDialog();
    }

    public void dismissProgressDialog() {
        // Does nothing if showProgressDialog was never called.
        if (viewDialog != null) {
            viewDialog.hideDialog();
        }
    }
}
