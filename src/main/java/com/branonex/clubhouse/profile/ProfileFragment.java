/*
 * Loads one profile through its own DatabaseManager: three listeners are set through setters, and
 * the counts query takes this fragment as an argument. onCreateView starts every read at once: the
 * user, the follow lists, and, for another user's profile, whether the signed-in user follows it.
 * Each answer fills only its own views, so the order they arrive in does not matter. The follow
 * button uses followingBean, set by the follow check, to choose between removing that record by
 * its id and adding a new following record.
 */
package com.branonex.clubhouse.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.button.MaterialButton;
import com.branonex.clubhouse.MainActivity;
import com.branonex.clubhouse.R;
import com.branonex.clubhouse.bean.FollowingBean;
import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.followers.FollowersFragment;
import com.branonex.clubhouse.following.FollowingFragment;
import com.branonex.clubhouse.my_db.DatabaseManager;
import com.branonex.clubhouse.search.SearchAdapter;
import com.branonex.clubhouse.utils.AppUtils;
import com.branonex.clubhouse.utils.MyApplication;

import java.util.ArrayList;

/**
 * Shows the user whose id comes in the "userId" argument, their follower and following counts
 * (each opens its list), and for another user than the signed-in one a follow/unfollow button. It
 * uses its own DatabaseManager, so its listeners do not replace those of other screens.
 */
public class ProfileFragment extends Fragment implements DatabaseManager.OnUserListener, DatabaseManager.FollowerFollowingListener, DatabaseManager.OnIsFollowingListener, DatabaseManager.OnUserFollowListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.txtNameInitial)
    TextView txtNameInitial;
    @BindView(R.id.imgUserPic)
    ImageView imgUserPic;
    @BindView(R.id.txtName)
    TextView txtName;
    @BindView(R.id.txtUserName)
    TextView txtUserName;
    @BindView(R.id.txtFollowers)
    TextView txtFollowers;
    @BindView(R.id.txtFollowing)
    TextView txtFollowing;
    @BindView(R.id.btnFollow)
    MaterialButton btnFollow;

    /**
     * Read once from the "userId" argument. Every query, and the argument passed to the follow
     * lists, uses it.
     */
    String profileUserId;
    MyApplication myApplication;
    DatabaseManager databaseManager;
    /**
     * The signed-in user's following record of this user, kept to unfollow by its id; null while
     * not following.
     */
    FollowingBean followingBean;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        ButterKnife.bind(this, view);
        // The arguments must exist and hold "userId", as HomeFragment and openList provide;
        // otherwise the equals call below throws NullPointerException.
        profileUserId = getArguments().getString("userId");
        myApplication = (MyApplication) getActivity().getApplicationContext();
        databaseManager = new DatabaseManager(getActivity());
        databaseManager.setOnUserListener(this);
        databaseManager.setOnIsFollowingListener(this);
        databaseManager.setOnUserFollowListener(this);
        databaseManager.getUser(profileUserId);
        // This query gets its listener as a parameter rather than through a setter.
        databaseManager.getFollowingAndFollowerCommon(profileUserId, this);
        String myId = myApplication.getUserInfo().getId();
        // On your own profile there is no button and no follow check, so followingBean stays null.
        if (profileUserId.equals(myId)) {
            btnFollow.setVisibility(View.GONE);
        } else {
            btnFollow.setVisibility(View.VISIBLE);
            databaseManager.checkIsFollowing(myId, profileUserId);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle(getActivity().getString(R.string.profile));
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        // The back arrow calls the activity's onBackPressed, the same as the system back key.
        toolbar.setNavigationOnClickListener(v ->
                ((MainActivity) getActivity()).onBackPressed());
    }

    @OnClick({R.id.llFollowers, R.id.llFollowing, R.id.btnFollow})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llFollowers:
                openList(new FollowersFragment());
                break;
            case R.id.llFollowing:
                openList(new FollowingFragment());
                break;
            case R.id.btnFollow:
                // Before checkIsFollowing answers, followingBean is null, so a tap made then adds
                // a record.
                if (followingBean != null) {
                    databaseManager.unfollow(followingBean.getId());
                } else {
                    FollowingBean bean = new FollowingBean();
                    bean.setUserId(myApplication.getUserInfo().getId());
                    bean.setFollowingUserId(profileUserId);
                    bean.setCreatedOn(AppUtils.getCreatedUpdatedDate());
                    bean.setUpdatedOn(AppUtils.getCreatedUpdatedDate());
                    databaseManager.addFollowing(bean);
                }
                break;
        }
    }

    /**
     * The follow lists read the same "userId" key that this screen reads.
     */
    private void openList(Fragment fragment) {
        Bundle args = new Bundle();
        args.putString("userId", profileUserId);
        fragment.setArguments(args);
        ((MainActivity) getActivity()).loadFragment(fragment);
    }

    @Override
    public void onUserFound(UserBean userBean) {
        // Uses the search row's drawing code, so the profile follows the same name, @handle and
        // initials-or-picture rules.
        SearchAdapter.showUser(userBean, txtName, txtUserName, txtNameInitial, imgUserPic);
    }

    @Override
    public void onUserNotFound() {
    }

    @Override
    public void onFollowerFollowingFound(ArrayList<FollowingBean> arrFollowing, ArrayList<FollowingBean> arrFollower) {
        // Each count is the size of its list; for example, three records show "3".
        txtFollowing.setText("" + arrFollowing.size());
        txtFollowers.setText("" + arrFollower.size());
    }

    @Override
    public void onFollowerFollowingNotFound() {
        // When no data is found, both counts show "0" instead of the layout's own text.
        txtFollowing.setText("0");
        txtFollowers.setText("0");
    }

    @Override
    public void onIsFollowing(FollowingBean followingBean) {
        // The record is kept so that a tap can unfollow by its id.
        this.followingBean = followingBean;
        btnFollow.setText(R.string.following);
    }

    @Override
    public void onIsNotFollowing() {
        followingBean = null;
        btnFollow.setText(R.string.follow);
    }

    @Override
    public void onUserFollowSuccess() {
        // Only the button label changes; the counts are not read again.
        btnFollow.setText(R.string.following);
    }

    /**
     * On failure, the button keeps its label.
     */
    @Override
    public void onUserFollowFail() {
    }

    @Override
    public void onUserUnFollowSuccess() {
        btnFollow.setText(R.string.follow);
    }

    @Override
    public void onUserUnFollowFail() {
    }
}
