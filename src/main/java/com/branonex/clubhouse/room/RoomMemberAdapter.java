/*
 * Shows the members of a room, marking moderators, talking speakers and muted speakers, and fills
 * each row's name, initials and picture from the member's user profile. Each bind starts a
 * UserAsyncTask owned by the holder. That task either reuses the profile already cached on the
 * RoomMember, or attaches a Firestore snapshot listener that caches the profile and redraws the
 * row when it changes. Every view write goes through a Handler on the main looper. Rebinding a
 * holder cancels its previous task and removes that task's listener first.
 */
package com.branonex.clubhouse.room;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.branonex.clubhouse.R;
import com.branonex.clubhouse.bean.RoomMember;
import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.my_db.DatabaseManager;
import com.branonex.clubhouse.utils.AppConstants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RoomMemberAdapter extends RecyclerView.Adapter<RoomMemberAdapter.RoomViewHolder>
{
	Context context;
	OnItemClickListener onItemClickListener;
	List<RoomMember> list;
	String userId;
	/**
	 * Holds the integer IDs of users currently talking. The caller passes it in, and the adapter
	 * compares it against getIntUserId when binding.
	 */
	ArrayList<Integer> speakingUsers;
	DatabaseManager databaseManager;

	public RoomMemberAdapter(List<RoomMember> list, ArrayList<Integer> speakingUsers, Context context, String userId)
	{
		this.list = list;
		this.speakingUsers = speakingUsers;
		this.context = context;
		this.userId = userId;
		databaseManager = new DatabaseManager(context);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}

	@NonNull
	@Override
	public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View v = LayoutInflater.from(parent.getContext()).inflate( R.layout.itemview_room_member, parent, false );
		return new RoomViewHolder( v );
	}

	@Override
	public void onBindViewHolder(@NonNull RoomViewHolder holder, int position)
	{
		final RoomMember bean = list.get(position);

		// The moderator badge takes no space when hidden, because GONE is used instead of
		// INVISIBLE.
		holder.imgModerator.setVisibility(bean.isModerator() ? View.VISIBLE : View.GONE);

		// highlight speakers that are currently talking
		if (bean.isSpeaker()) {
			// The int is boxed by contains, so it is compared by value against the Integer entries.
			holder.speaker_border.setAlpha(speakingUsers.contains(bean.getIntUserId()) ? 1.0f : 0.0f);
		} else {
			// A recycled row that showed a talking speaker is cleared for a listener.
			holder.speaker_border.setAlpha(0.0f);
		}

		// The muted icon is shown only for speakers, so a listener's row never shows it even if
		// isMuted is true.
		if(bean.isSpeaker())
			holder.muted.setVisibility(bean.isMuted() ? View.VISIBLE : View.GONE);
		else
			holder.muted.setVisibility(View.GONE);

		// A new task is started on every bind; the previous task of this holder is cancelled and its
		// profile listener removed, so its late result no longer writes into these views.
		if (holder.userAsyncTask != null) {
			holder.userAsyncTask.cancel(true);
			if (holder.userAsyncTask.registration != null)
				holder.userAsyncTask.registration.remove();
		}
		holder.userAsyncTask = new UserAsyncTask(holder.txtName, holder.txtNameInitial, holder.imgUserPic, bean, position);
		holder.userAsyncTask.execute();

		holder.itemView.setOnClickListener(v -> {

			if(onItemClickListener != null) {
				// The click reports the position captured at bind time and the list entry at that
				// index when the click happens.
				onItemClickListener.onItemClickListener( position, list.get( position ) );
			}
		} );
	}

	@Override
	public int getItemCount()
	{
		return list.size();
	}

	public class RoomViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.txtNameInitial)
		TextView txtNameInitial;

		@BindView(R.id.txtName)
		TextView txtName;

		@BindView(R.id.imgUserPic)
		ImageView imgUserPic;

		@BindView(R.id.imgModerator)
		ImageView imgModerator;

		@BindView(R.id.speaker_border)
		public View speaker_border;

		@BindView(R.id.muted)
		public ImageView muted;

		/**
		 * This is the task last started for this holder, kept so the next bind can cancel it and
		 * remove its listener.
		 */
		UserAsyncTask userAsyncTask;

		public RoomViewHolder(@NonNull View itemView) {
			super( itemView );
			ButterKnife.bind( this, itemView );
			// muted stays INVISIBLE until the first bind sets it to VISIBLE or GONE.
			muted.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The String result is always empty, and all visible work happens through setUserData.
	 */
	class UserAsyncTask extends AsyncTask<Void, Integer, String> {

		TextView txtName, txtNameInitial;
		ImageView imgUserPic;
		RoomMember bean;
		int pos;
		CollectionReference docRefUser;
		ListenerRegistration registration;

		UserAsyncTask(TextView txtName, TextView txtNameInitial, ImageView imgUserPic, RoomMember beanMain, final int pos) {
			this.txtName = txtName;
			this.txtNameInitial = txtNameInitial;
			this.imgUserPic = imgUserPic;
			this.pos = pos;
			this.bean = beanMain;
			docRefUser = FirebaseFirestore.getInstance().collection( AppConstants.Table.USERS );
		}

		@Override
		protected String doInBackground(Void... voids) {
			// A task cancelled before it starts attaches no listener and posts nothing.
			if (!isCancelled()) {
				// load the member's user profile once, then reuse the cached bean
				if (bean.getUserBean() == null) {
					// A snapshot listener, not a one-time read: it fires again on every change to
					// the profile document until the row is bound again.
					registration = docRefUser.document(bean.getUserId()).addSnapshotListener( new EventListener<DocumentSnapshot>() {
						@Override
						public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error)
						{
							// An error delivers a null value, and a missing document fails
							// exists(), so in both cases the row keeps its previous text.
							if (value != null && value.exists()) {
								Log.e( "getUser", "User Found" );
								UserBean userBean = value.toObject( UserBean.class );
								// Caching the profile on the member makes later binds of this
								// member take the else branch instead of opening another listener.
								bean.setUserBean( userBean );

								// setUserData posts to the main looper, so it works whichever
								// thread onEvent is called on.
								UserAsyncTask.this.setUserData( userBean );
							}
						}
					} );
				} else {
					setUserData( bean.getUserBean() );
				}
			}

			return "";
		}

		public void setUserData(UserBean userBean) {
			// The post is needed because doInBackground calls this from a worker thread, and views
			// may only be changed on the main thread.
			Handler uiHandler = new Handler( Looper.getMainLooper() );
			uiHandler.post( new Runnable() {
				@Override
				public void run()
				{
					// isCancelled is checked when the Runnable runs, so an update from a task
					// replaced by a later bind is dropped.
					if (userBean != null && !isCancelled()) {
						String name = "";
						String fName = "";
						String lName = "";
						if (!TextUtils.isEmpty( userBean.getFirstName() )) {
							fName = userBean.getFirstName();
							// Initials take the first letter of each name part. For example, "Sam"
							// and "Reed" give "SR" and the name line "Sam Reed".
							name = userBean.getFirstName().substring( 0, 1 );
						}
						if (!TextUtils.isEmpty( userBean.getLastName() )) {
							lName = userBean.getLastName();
							name += userBean.getLastName().substring( 0, 1 );
						}
						if (!TextUtils.isEmpty( fName ) && !TextUtils.isEmpty( lName )) {
							txtName.setText( fName + " " + lName );
							txtNameInitial.setText( name );
							txtNameInitial.setVisibility( View.VISIBLE );
							imgUserPic.setVisibility( View.GONE );
						} else if (!TextUtils.isEmpty( fName ) && TextUtils.isEmpty( lName )) {
							txtName.setText( fName );
							txtNameInitial.setText( name );
							txtNameInitial.setVisibility( View.VISIBLE );
							imgUserPic.setVisibility( View.GONE );
						} else {
							// With no first name the name line is empty and the initials show what
							// there is, so a recycled row keeps nothing of its previous member.
							txtName.setText( "" );
							txtNameInitial.setText( name );
							txtNameInitial.setVisibility( View.VISIBLE );
							imgUserPic.setVisibility( View.GONE );
						}

						// A picture URL overrides the initials: the initials are hidden and the
						// image is loaded, with the avatar drawable shown if loading fails.
						if (!TextUtils.isEmpty( userBean.getProfilePic() )) {
							Log.e( "Pic", userBean.getProfilePic() );
							Picasso.get().load( userBean.getProfilePic() ).error( R.drawable.avatar ).into( imgUserPic );
							txtNameInitial.setVisibility( View.GONE );
							imgUserPic.setVisibility( View.VISIBLE );
						}
					}
				}
			} );
		}
	}

	/**
	 * The callback receives the bound position and the RoomMember found at that position.
	 */
	public interface OnItemClickListener {
		void onItemClickListener(int pos, RoomMember bean);
	}

	public void setItem(int pos, RoomMember roomMember)
	{
		// This only replaces the entry and does not notify the RecyclerView, so the caller must
		// trigger the redraw.
		list.set( pos, roomMember );
	}
}
