/*
 * Gives typed access to the views of the fragment_notification_settings layout, whose root is a
 * LinearLayout. The inflate overloads create the view tree and pass its root to bind. bind looks
 * up seven children by id in turn and builds the binding only when all are found; otherwise it
 * throws with the name of the first id not found. The fields are final, so a binding always refers
 * to the views present when bind ran.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.h2o.R;

public final class FragmentNotificationSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageView imgToolbar;

  @NonNull
  public final LinearLayout llNotification;

  @NonNull
  public final MaterialSwitch switchNotification;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Typed as a plain View, so callers get only View methods on this divider.
   */
  @NonNull
  public final View toolbarDivider;

  @NonNull
  public final TextView tvCancel;

  /**
   * Private; bind is the only caller and passes views it has already checked for null.
   */
  private FragmentNotificationSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBack, @NonNull ImageView imgToolbar,
      @NonNull LinearLayout llNotification, @NonNull MaterialSwitch switchNotification,
      @NonNull MaterialToolbar toolbar, @NonNull View toolbarDivider, @NonNull TextView tvCancel) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.imgToolbar = imgToolbar;
    this.llNotification = llNotification;
    this.switchNotification = switchNotification;
    this.toolbar = toolbar;
    this.toolbarDivider = toolbarDivider;
    this.tvCancel = tvCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Forcing the attach flag to false keeps the returned view the layout root, which bind needs.
    // The parent still supplies layout params, and attaching happens in the next step.
    View root = inflater.inflate(R.layout.fragment_notification_settings, parent, false);
    // A true flag with a null parent fails at addView, so callers must pass a parent when
    // attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id left at the view being sought, skipping
    // the constructor and reaching the throw.
    missingId: {
      id = R.id.btnBack;
      // findChildViewById searches beneath rootView; lookups run in this order, so if several ids
      // are absent, the error names the earliest one.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.img_toolbar;
      ImageView imgToolbar = ViewBindings.findChildViewById(rootView, id);
      if (imgToolbar == null) {
        break missingId;
      }

      id = R.id.ll_notification;
      LinearLayout llNotification = ViewBindings.findChildViewById(rootView, id);
      if (llNotification == null) {
        break missingId;
      }

      id = R.id.switch_notification;
      MaterialSwitch switchNotification = ViewBindings.findChildViewById(rootView, id);
      if (switchNotification == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_divider;
      View toolbarDivider = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDivider == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a root of another type makes this cast throw
      // ClassCastException.
      return new FragmentNotificationSettingsBinding((LinearLayout) rootView, btnBack, imgToolbar,
          llNotification, switchNotification, toolbar, toolbarDivider, tvCancel);
    }
    // Example: a layout without switch_notification, where the four earlier lookups succeed,
    // yields a message ending in :id/switch_notification.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
