/*
 * Finds the seven views of a user row by their IDs in the given root view and stores them in the
 * holder's fields, then clears those fields on unbind. The constructor binds everything at once.
 * findRequiredViewAsType fails when an ID is absent or its view has the wrong class, and the
 * quoted description names the field in that error. unbind works only once: it nulls target first,
 * so a second call throws IllegalStateException.
 */
package com.branonex.clubhouse.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.card.MaterialCardView;
import com.branonex.clubhouse.R;

public class UsersAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UsersAdapter.ViewHolder target;

  public UsersAdapter$ViewHolder_ViewBinding(UsersAdapter.ViewHolder target, View source) {
    this.target = target;

    target.txtRequest = Utils.findRequiredViewAsType(source, R.id.txtRequest, "field 'txtRequest'", TextView.class);
    target.txtGroup = Utils.findRequiredViewAsType(source, R.id.txtGroup, "field 'txtGroup'", TextView.class);
    target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUserName'", TextView.class);
    target.txtCity = Utils.findRequiredViewAsType(source, R.id.txtCity, "field 'txtCity'", TextView.class);
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUser'", ImageView.class);
    target.imgDonate = Utils.findRequiredViewAsType(source, R.id.imgDonate, "field 'imgDonate'", ImageView.class);
    // The view with this ID must be a MaterialCardView or a subclass, or the lookup fails.
    target.cardRoot = Utils.findRequiredViewAsType(source, R.id.cardRoot, "field 'cardRoot'", MaterialCardView.class);
  }

  @Override
  public void unbind() {
    UsersAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeated unbind stop at the check above.
    this.target = null;

    target.txtRequest = null;
    target.txtGroup = null;
    target.txtUserName = null;
    target.txtCity = null;
    target.imgUser = null;
    target.imgDonate = null;
    target.cardRoot = null;
  }
}
