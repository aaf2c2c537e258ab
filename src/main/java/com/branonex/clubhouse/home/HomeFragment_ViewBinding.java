/*
 * Fills HomeFragment's view fields from a root view and sends clicks on four views to
 * HomeFragment.onClick, then undoes all of it in unbind. The constructor looks up each view by id
 * and fails if a required id is missing or has the wrong type. Each clickable view is also kept in
 * its own field so unbind can remove its listener. unbind may run once; it clears the target's
 * fields and every listener it set.
 */
package com.branonex.clubhouse.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.branonex.clubhouse.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private HomeFragment target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View btnStartRoomView;

  private View llLeaveRoomView;

  private View llProfileView;

  private View imgSearchView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from source or the view is not of the requested class.
    target.llError = Utils.findRequiredViewAsType(source, R.id.llError, "field 'llError'", LinearLayout.class);
    target.txtError = Utils.findRequiredViewAsType(source, R.id.txtError, "field 'txtError'", TextView.class);
    target.rvDonor = Utils.findRequiredViewAsType(source, R.id.rvDonor, "field 'rvDonor'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.txtNameInitial = Utils.findRequiredViewAsType(source, R.id.txtNameInitial, "field 'txtNameInitial'", TextView.class);
    target.imgUserPic = Utils.findRequiredViewAsType(source, R.id.imgUserPic, "field 'imgUserPic'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The view is looked up once, cast into the fragment's field and stored for unbind.
    view = Utils.findRequiredView(source, R.id.btnStartRoom, "field 'btnStartRoom' and method 'onClick'");
    target.btnStartRoom = Utils.castView(view, R.id.btnStartRoom, "field 'btnStartRoom'", MaterialButton.class);
    btnStartRoomView = view;
    // ButterKnife's DebouncingOnClickListener filters out clicks repeated in quick succession
    // before handing one on to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llActiveRoom = Utils.findRequiredViewAsType(source, R.id.llActiveRoom, "field 'llActiveRoom'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.llLeaveRoom, "field 'llLeaveRoom' and method 'onClick'");
    target.llLeaveRoom = Utils.castView(view, R.id.llLeaveRoom, "field 'llLeaveRoom'", LinearLayout.class);
    llLeaveRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.txtRoomName = Utils.findRequiredViewAsType(source, R.id.txtRoomName, "field 'txtRoomName'", TextView.class);
    // This view gets only a click handler; the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.llProfile, "method 'onClick'");
    llProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Like llProfile, bound only for its click handler.
    view = Utils.findRequiredView(source, R.id.imgSearch, "method 'onClick'");
    imgSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second call to unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the fragment holding no views from the released layout.
    target.llError = null;
    target.txtError = null;
    target.rvDonor = null;
    target.progressBar = null;
    target.txtNameInitial = null;
    target.imgUserPic = null;
    target.toolbar = null;
    target.btnStartRoom = null;
    target.llActiveRoom = null;
    target.llLeaveRoom = null;
    target.txtRoomName = null;

    // Removing each listener drops the views' references to the fragment through the click
    // callbacks.
    btnStartRoomView.setOnClickListener(null);
    btnStartRoomView = null;
    llLeaveRoomView.setOnClickListener(null);
    llLeaveRoomView = null;
    llProfileView.setOnClickListener(null);
    llProfileView = null;
    imgSearchView.setOnClickListener(null);
    imgSearchView = null;
  }
}
