/*
 * Binds a mixed list of SearchBean rows. getItemViewType picks the user layout when the bean holds
 * a user and the room layout otherwise, and onBindViewHolder casts the holder by the same test, so
 * the two must stay in step. Taps go to the single OnItemClickListener set by the caller, with the
 * row position and its user or room. showUser is static, so the profile screen and UserViewHolder
 * draw a user the same way.
 */
package com.branonex.clubhouse.search;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branonex.clubhouse.R;
import com.branonex.clubhouse.bean.RoomBean;
import com.branonex.clubhouse.bean.SearchBean;
import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.my_db.DatabaseManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for search results: a SearchBean holding a user shows as a user row, one holding a room
 * as a room row. The search has already left out the signed-in user, so the rows need neither the
 * DatabaseManager nor the user id.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids that getItemViewType returns and onCreateViewHolder matches.
     */
    private static final int TYPE_USER = 0;
    private static final int TYPE_ROOM = 1;

    Activity activity;
    ArrayList<SearchBean> list;
    OnItemClickListener onItemClickListener;

    public SearchAdapter(ArrayList<SearchBean> list, Activity activity, DatabaseManager databaseManager, String userId) {
        // The caller's list is kept, not copied, so later changes to it show once the adapter is
        // notified.
        this.list = list;
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A bean holding a user is a user row, even if it also holds a room.
        return list.get(position).getUserBean() != null ? TYPE_USER : TYPE_ROOM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_USER) {
            return new UserViewHolder(inflater.inflate(R.layout.itemview_search_user, parent, false));
        }
        return new RoomViewHolder(inflater.inflate(R.layout.itemview_search_room, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchBean bean = list.get(position);
        // This test must match getItemViewType, or the cast below throws ClassCastException.
        if (bean.getUserBean() != null) {
            ((UserViewHolder) holder).setUser(bean.getUserBean());
            // The listener field is read at tap time, so a listener set after binding still gets
            // the tap; with none set, taps do nothing.
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null)
                    onItemClickListener.onUserClickListener(position, bean.getUserBean());
            });
        } else {
            RoomViewHolder roomHolder = (RoomViewHolder) holder;
            // Room rows show only the name and the description.
            roomHolder.txtRoomTitle.setText(bean.getRoomBean().getRoomName());
            roomHolder.txtRoomDescription.setText(bean.getRoomBean().getRoomDescription());
            // The lambda keeps the position from this bind and passes it back unchanged.
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null)
                    onItemClickListener.onRoomClickListener(position, bean.getRoomBean());
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Shows a user: "First Last" (or the first name alone), "@userName", and the initials, or the
     * picture in their place when the user has one.
     */
    public static void showUser(UserBean userBean, TextView txtName, TextView txtUserName, TextView txtNameInitial, ImageView imgUserPic) {
        // Null and empty names both become "". First name "Sam" with no last name shows "Sam"
        // after trim, and the initial "S".
        String fName = TextUtils.isEmpty(userBean.getFirstName()) ? "" : userBean.getFirstName();
        String lName = TextUtils.isEmpty(userBean.getLastName()) ? "" : userBean.getLastName();
        txtName.setText((fName + " " + lName).trim());
        txtUserName.setText("@" + userBean.getUserName());
        // The initials keep the names' case, unlike HomeFragment's, which are upper-cased.
        txtNameInitial.setText((fName.isEmpty() ? "" : fName.substring(0, 1)) + (lName.isEmpty() ? "" : lName.substring(0, 1)));
        boolean hasPic = !TextUtils.isEmpty(userBean.getProfilePic());
        if (hasPic) {
            // With no picture, nothing is loaded, so a reused view may keep an earlier image; the
            // visibility below hides it.
            Picasso.get().load(userBean.getProfilePic()).error(R.drawable.avatar).into(imgUserPic);
        }
        txtNameInitial.setVisibility(hasPic ? View.GONE : View.VISIBLE);
        imgUserPic.setVisibility(hasPic ? View.VISIBLE : View.GONE);
    }

    /**
     * A user row (itemview_search_user); the follow lists use it too.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txtNameInitial)
        TextView txtNameInitial;
        @BindView(R.id.imgUserPic)
        ImageView imgUserPic;
        @BindView(R.id.txtName)
        TextView txtName;
        @BindView(R.id.txtUserName)
        TextView txtUserName;

        /**
         * The views are bound once per holder; each bind only sets their contents.
         */
        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setUser(UserBean userBean) {
            showUser(userBean, txtName, txtUserName, txtNameInitial, imgUserPic);
        }
    }

    static class RoomViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txtRoomTitle)
        TextView txtRoomTitle;
        @BindView(R.id.txtRoomDescription)
        TextView txtRoomDescription;

        RoomViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Implemented by the screens that host this adapter; HomeFragment acts only on room taps.
     */
    public interface OnItemClickListener {
        void onUserClickListener(int position, UserBean bean);

        void onRoomClickListener(int position, RoomBean bean);

        /**
         * Kept for the callers' listener shape; these rows are never filtered, so it is not called.
         */
        void onViewHideListener(boolean hideShow);
    }
}
