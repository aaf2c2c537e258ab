/*
 * Shows users as cards in a RecyclerView and narrows them by a typed first name. list holds every
 * user and listFilter holds the rows on screen, and both start as the same list object.
 * getItemCount, onBindViewHolder, getItem and adapterList all read listFilter, so every position
 * refers to the filtered rows. The Filter builds a fresh list from list, swaps it into listFilter
 * and then tells the listener whether any row is left. setOnItemClickListener must therefore be
 * called before filtering.
 */
package com.branonex.clubhouse.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.card.MaterialCardView;
import com.branonex.clubhouse.R;
import com.branonex.clubhouse.bean.UserBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> implements Filterable
{
	Context context;
	OnItemClickListener onItemClickListener;
	/**
	 * The filter only reassigns listFilter and never adds to or removes from list, so list stays
	 * the full set.
	 */
	ArrayList<UserBean> list, listFilter;
	String userId;

	public UsersAdapter(ArrayList<UserBean> list, Context context, String userId)
	{
		this.list = list;
		// Until the first filter runs, changes the caller makes to the passed list also change
		// what is shown.
		this.listFilter = list;
		this.context = context;
		this.userId = userId;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// attachToRoot is false because RecyclerView attaches the row itself.
		View v = LayoutInflater.from(parent.getContext()).inflate( R.layout.itemview_users, parent, false );
		return new ViewHolder( v );
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
	{
		try
		{
			// position indexes listFilter, so after a filter it counts only the matching rows.
			UserBean bean = listFilter.get( position );

			// TextUtils.isEmpty treats null as empty, so a missing URL also gets the avatar
			// drawable, and error() shows it when a URL fails to load.
			if (!TextUtils.isEmpty( bean.getProfilePic() )) {
				Picasso.get().load( bean.getProfilePic() ).error( R.drawable.avatar ).into( holder.imgUser );
			} else {
				Picasso.get().load( R.drawable.avatar ).into( holder.imgUser );
			}

			if (!TextUtils.isEmpty( bean.getFirstName() )) {
				holder.txtUserName.setText( bean.getFirstName() );
			} else {
				// Writing an empty string clears the name a recycled row showed for its previous
				// user.
				holder.txtUserName.setText( "" );
			}

			holder.itemView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					if(onItemClickListener != null) {
						// The listener receives the position captured at bind time and the
						// listFilter entry at that index when the click happens.
						onItemClickListener.onItemClickListener( position, listFilter.get( position ) );
					}
				}
			} );
		}
		catch(Exception e)
		{
			// A failing row is only logged and keeps whatever it last showed.
			e.printStackTrace();
		}
	}

	@Override
	public Filter getFilter()
	{
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence charSequence)
			{
				String charString = charSequence.toString();
				// The rows are collected apart on the filter's worker thread; only publishResults,
				// on the UI thread, replaces listFilter.
				ArrayList<UserBean> filteredList = new ArrayList<>();
				// An empty query copies every user, so clearing the search box restores the full
				// list.
				if (charString.isEmpty()) {
					filteredList.addAll(list);
				} else {
					for (UserBean row : list) {

						// exact first-name match, ignoring case
						if (row.getFirstName().toLowerCase().equalsIgnoreCase(charString.toLowerCase())) {
							filteredList.add(row);
						}
					}
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = filteredList;
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults)
			{
				// values always holds the ArrayList built in performFiltering, so the cast
				// matches.
				listFilter = (ArrayList<UserBean>) filterResults.values;

				// Passes true when at least one row matched. For example, query "ann" with no user
				// of that first name passes false.
				onItemClickListener.onViewHideListener( listFilter.size() > 0 );

				notifyDataSetChanged();
			}
		};
	}

	@Override
	public int getItemCount()
	{
		return listFilter.size();
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
	{
		super.onAttachedToRecyclerView( recyclerView );
	}

	public ArrayList<UserBean> adapterList()
	{
		return listFilter;
	}

	public UserBean getItem(int position)
	{
		return listFilter.get(position);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.txtGroup)
		TextView txtGroup;
		@BindView(R.id.txtCity)
		TextView txtCity;
		@BindView(R.id.txtRequest)
		TextView txtRequest;
		@BindView(R.id.imgDonate)
		ImageView imgDonate;
		@BindView(R.id.txtUserName)
		TextView txtUserName;
		@BindView(R.id.imgUser)
		ImageView imgUser;
		@BindView(R.id.cardRoot)
		MaterialCardView cardRoot;

		public ViewHolder(@NonNull View itemView) {
			super( itemView );
			ButterKnife.bind( this, itemView );
		}
	}

	/**
	 * onViewHideListener receives true when the filtered result is non-empty.
	 */
	public interface OnItemClickListener {
		void onItemClickListener(int pos, UserBean userBean);
		void onViewHideListener(boolean isShow);
	}
}
