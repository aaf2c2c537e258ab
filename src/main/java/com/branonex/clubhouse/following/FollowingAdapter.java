package com.branonex.clubhouse.following;

import android.app.Activity;

import com.branonex.clubhouse.bean.FollowingBean;
import com.branonex.clubhouse.followers.FollowersAdapter;
import com.branonex.clubhouse.my_db.DatabaseManager;

import java.util.ArrayList;

/**
 * Adapter for the users a user follows: the followers list's rows, each showing the followed user
 * (the record's followingUserId). Every record is one of profileUserId's, so the rows do not need
 * that id.
 */
public class FollowingAdapter extends FollowersAdapter {

    public FollowingAdapter(ArrayList<FollowingBean> list, Activity activity, DatabaseManager databaseManager, String profileUserId) {
        super(list, activity, databaseManager);
    }

    /**
     * The row shows the followed user, since every record's userId is the profile's own and would
     * repeat on each row.
     */
    @Override
    protected String rowUserId(FollowingBean bean) {
        return bean.getFollowingUserId();
    }
}
