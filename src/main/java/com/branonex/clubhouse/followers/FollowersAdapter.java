package com.branonex.clubhouse.followers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branonex.clubhouse.R;
import com.branonex.clubhouse.bean.FollowingBean;
import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.my_db.DatabaseManager;
import com.branonex.clubhouse.search.SearchAdapter;

import java.util.ArrayList;

/**
 * Adapter for a user's followers: each row reads the follower (the record's userId) from the users
 * collection and shows them as a search user row. A null list, given before the data comes, shows
 * no rows.
 */
public class FollowersAdapter extends RecyclerView.Adapter<SearchAdapter.UserViewHolder> {

    Activity activity;
    DatabaseManager databaseManager;
    ArrayList<FollowingBean> list;
    OnItemClickListener onItemClickListener;

    public FollowersAdapter(ArrayList<FollowingBean> list, Activity activity, DatabaseManager databaseManager) {
        // A null list is replaced by an empty one, so getItemCount works before the data arrives.
        this.list = list == null ? new ArrayList<>() : list;
        this.activity = activity;
        this.databaseManager = databaseManager;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public SearchAdapter.UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows reuse SearchAdapter's user layout and view holder.
        return new SearchAdapter.UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.itemview_search_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchAdapter.UserViewHolder holder, int position) {
        FollowingBean bean = list.get(position);
        // Every bind starts a read, so scrolling back reads the user again. A missing document
        // leaves the row's views as they were.
        databaseManager.getUserReference().document(rowUserId(bean)).get()
                .addOnSuccessListener(document -> {
                    if (document.exists())
                        holder.setUser(document.toObject(UserBean.class));
                });
        holder.itemView.setOnClickListener(v -> {
            // The click passes the position and record captured at bind time.
            if (onItemClickListener != null)
                onItemClickListener.onItemClickListener(position, bean);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The user a row shows: for followers, the one who follows.
     */
    protected String rowUserId(FollowingBean bean) {
        // Returning getFollowingUserId here would show the followed users instead.
        return bean.getUserId();
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, FollowingBean bean);

        /**
         * Kept for the callers' listener shape; these rows are never filtered, so it is not called.
         */
        void onViewHideListener(boolean isHide);
    }
}
