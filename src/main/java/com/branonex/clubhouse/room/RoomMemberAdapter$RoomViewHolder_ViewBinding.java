/*
 * Finds the six views of a room-member row by their IDs and stores them in the holder's fields,
 * then clears them on unbind. All lookups happen once in the constructor, and a missing ID or
 * wrong view class fails there. unbind nulls target before the fields, so a second call throws
 * IllegalStateException.
 */
package com.branonex.clubhouse.room;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branonex.clubhouse.R;

public class RoomMemberAdapter$RoomViewHolder_ViewBinding implements Unbinder {
  private RoomMemberAdapter.RoomViewHolder target;

  public RoomMemberAdapter$RoomViewHolder_ViewBinding(RoomMemberAdapter.RoomViewHolder target,
      View source) {
    this.target = target;

    target.txtNameInitial = Utils.findRequiredViewAsType(source, R.id.txtNameInitial, "field 'txtNameInitial'", TextView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", TextView.class);
    target.imgUserPic = Utils.findRequiredViewAsType(source, R.id.imgUserPic, "field 'imgUserPic'", ImageView.class);
    target.imgModerator = Utils.findRequiredViewAsType(source, R.id.imgModerator, "field 'imgModerator'", ImageView.class);
    // speaker_border is found as a plain View with no class check, since the adapter only sets its
    // alpha.
    target.speaker_border = Utils.findRequiredView(source, R.id.speaker_border, "field 'speaker_border'");
    target.muted = Utils.findRequiredViewAsType(source, R.id.muted, "field 'muted'", ImageView.class);
  }

  @Override
  public void unbind() {
    RoomMemberAdapter.RoomViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtNameInitial = null;
    target.txtName = null;
    target.imgUserPic = null;
    target.imgModerator = null;
    target.speaker_border = null;
    target.muted = null;
  }
}
