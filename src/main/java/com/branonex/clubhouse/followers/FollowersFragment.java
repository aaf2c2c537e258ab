/*
 * Lists the followers of the user whose id arrives in the "userId" argument, using the app-wide
 * DatabaseManager and its follow callbacks. onCreateView binds the views, registers this fragment
 * as the manager's follow listener and user-updated listener, attaches an adapter before any data
 * exists, then calls fetchData to start the query. The manager answers through onFollowersFound,
 * which rebuilds the adapter over the manager's list, or onFollowersNotFound, which shows the
 * error layout. Tapping a row opens ProfileFragment for that follower, and onDestroyView drops
 * both listeners if this fragment still owns them.
 */
package com.branonex.clubhouse.followers;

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

public class FollowersFragment extends Fragment implements DatabaseManager.OnFollowListener {

    @BindView(R.id.llError)
    LinearLayout llError;
    @BindView(R.id.rvFollower)
    RecyclerView rvFollower;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.txtError)
    TextView txtError;

    /**
     * Id whose followers are listed; read from the arguments in onCreateView and passed to
     * getFollowers.
     */
    String profileUserId;
    MyApplication myApplication;
    DatabaseManager databaseManager;
    UserBean userBean;
    /**
     * Null until onFollowersFound copies in the manager's followers list.
     */
    ArrayList<FollowingBean> arrFollowers;
    FollowersAdapter followersAdapter;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_followers, container, false);
        ButterKnife.bind(this, view);
        // Keeps the soft keyboard hidden while this screen is showing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Bundle bundle = getArguments();
        // The fragment must be created with an arguments bundle; a null bundle makes this call
        // throw a NullPointerException.
        profileUserId = bundle.getString("userId");
        myApplication = (MyApplication) getActivity().getApplicationContext();
        databaseManager = myApplication.getDatabaseManager();
        // Registration comes before fetchData so the result callback for getFollowers reaches this
        // fragment.
        databaseManager.setOnFollowListener(this);

        // Gives the RecyclerView an adapter before data arrives; onFollowersFound replaces it.
        setFollowersAdapter();
        databaseManager.setOnUserUpdatedListener(new DatabaseManager.OnUserUpdatedListener() {
            @Override
            public void onSuccess(UserBean user) {
                // Updates that arrive while this fragment is not shown are ignored, so the
                // application's user info is not changed by them.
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

    private void setFollowersAdapter() {
        followersAdapter = new FollowersAdapter(arrFollowers, getActivity(), databaseManager);

        followersAdapter.setOnItemClickListener(new FollowersAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(final int position, final FollowingBean followersBean) {
                // Reuses a ProfileFragment tagged with its class name if the activity's fragment
                // manager holds one, otherwise makes a new one, and in both cases replaces its
                // arguments.
                ProfileFragment profileFragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
                if (profileFragment == null) {  //if Fragment doesn't exist then create it
                    profileFragment = new ProfileFragment();
                }
                Bundle args = new Bundle();
                // Passes the follower's own id from getUserId.
                args.putString("userId", followersBean.getUserId());
                profileFragment.setArguments(args);
                ((MainActivity) getActivity()).loadFragment(profileFragment);
            }

            @Override
            public void onViewHideListener(boolean isHide) {
            }
        });
        rvFollower.setAdapter(followersAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserData();
    }

    /**
     * Hides the list and the error layout first; with a network it shows the progress bar and asks
     * for followers, and without one it only shows an alert, leaving neither list nor error
     * visible.
     */
    public void fetchData() {
        rvFollower.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
        if (AppUtils.isNetworkConnected(getActivity())) {
            progressBar.setVisibility(View.VISIBLE);
            databaseManager.getFollowers(profileUserId);
        } else {
            AppDialog.showAlertDialog(getString(R.string.err_internet), getActivity());
        }
    }


    private void setUserData() {
        // Caches the application's current user; called on resume and after a user update.
        userBean = myApplication.getUserInfo();
    }

    @Override
    public void onFollowingFound() {

    }

    @Override
    public void onFollowingNotFound() {

    }

    @Override
    public void onFollowersFound() {
        arrFollowers = databaseManager.getArrFollowers();
        // A new adapter is built rather than the old one refreshed, which also attaches the row
        // click listener again.
        setFollowersAdapter();
        llError.setVisibility(View.GONE);
        rvFollower.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFollowersNotFound() {
        // Shows the error layout without changing the text in txtError.
        llError.setVisibility(View.VISIBLE);
        rvFollower.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The shared manager stops calling this fragment once its views are gone; onCreateView
     * registers it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Comparing with this keeps a fragment that registered later from losing its registration
        // when this one's views are destroyed.
        if (databaseManager.getOnFollowListener() == this) {
            databaseManager.setOnFollowListener(null);
            // The user-updated listener is cleared only inside the same check, so another screen's
            // listener is left in place too.
            databaseManager.setOnUserUpdatedListener(null);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        // The back icon sends navigation to the activity's onBackPressed.
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle(getActivity().getString(R.string.followers));
        toolbar.setSubtitle("");
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v ->
                ((MainActivity) getActivity()).onBackPressed());
    }


    /**
     * The dialog is stored even when the fragment is not visible and so not shown.
     */
    public void showProgressDialog() {
        viewDialog = new ViewDialog(getActivity());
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
