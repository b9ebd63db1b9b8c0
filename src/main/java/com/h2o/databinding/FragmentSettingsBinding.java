/*
 * Holds direct references to the widgets of the fragment_settings layout, rooted in a FrameLayout.
 * Callers either inflate the layout through inflate or pass an existing tree to bind, and both
 * paths end in bind, which resolves the eleven required children by id. A missing child aborts
 * with a NullPointerException naming its resource, so any instance that is returned has every
 * field set.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.h2o.R;

/**
 * Implements ViewBinding, whose getRoot is narrowed here to return FrameLayout.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnDeviceConnect;

  @NonNull
  public final ImageView icBle;

  @NonNull
  public final LinearLayout llNotification;

  @NonNull
  public final MaterialSwitch switchNotification;

  @NonNull
  public final TextView tvChangePassword;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDeviceStatus;

  @NonNull
  public final TextView tvEditProfile;

  @NonNull
  public final TextView tvIntakeLog;

  @NonNull
  public final TextView tvLogout;

  /**
   * Typed only as View, so bind accepts a view of any class under this id without a type mismatch.
   */
  @NonNull
  public final View viewStatusCircle;

  /**
   * Takes every widget already resolved and performs no lookups or checks of its own.
   */
  private FragmentSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnDeviceConnect, @NonNull ImageView icBle,
      @NonNull LinearLayout llNotification, @NonNull MaterialSwitch switchNotification,
      @NonNull TextView tvChangePassword, @NonNull TextView tvDeviceName,
      @NonNull TextView tvDeviceStatus, @NonNull TextView tvEditProfile,
      @NonNull TextView tvIntakeLog, @NonNull TextView tvLogout, @NonNull View viewStatusCircle) {
    this.rootView = rootView;
    this.btnDeviceConnect = btnDeviceConnect;
    this.icBle = icBle;
    this.llNotification = llNotification;
    this.switchNotification = switchNotification;
    this.tvChangePassword = tvChangePassword;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceStatus = tvDeviceStatus;
    this.tvEditProfile = tvEditProfile;
    this.tvIntakeLog = tvIntakeLog;
    this.tvLogout = tvLogout;
    this.viewStatusCircle = viewStatusCircle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the returned root is detached and has no parent-derived layout
   * parameters.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; the optional addView below does it instead,
    // and that throws NullPointerException if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the ids in a fixed order; when several are absent, the first in that order is the one
   * named in the exception.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out of this block, which skips the constructor and leaves id holding
    // the id that could not be found.
    missingId: {
      id = R.id.btnDeviceConnect;
      MaterialButton btnDeviceConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceConnect == null) {
        break missingId;
      }

      id = R.id.ic_ble;
      ImageView icBle = ViewBindings.findChildViewById(rootView, id);
      if (icBle == null) {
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

      id = R.id.tv_change_password;
      TextView tvChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (tvChangePassword == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tvDeviceStatus;
      TextView tvDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceStatus == null) {
        break missingId;
      }

      id = R.id.tv_edit_profile;
      TextView tvEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (tvEditProfile == null) {
        break missingId;
      }

      id = R.id.tv_intake_log;
      TextView tvIntakeLog = ViewBindings.findChildViewById(rootView, id);
      if (tvIntakeLog == null) {
        break missingId;
      }

      id = R.id.tv_logout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.viewStatusCircle;
      View viewStatusCircle = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusCircle == null) {
        break missingId;
      }

      // Runs only after all eleven lookups returned non-null; the cast requires the layout's top
      // element to be a FrameLayout.
      return new FragmentSettingsBinding((FrameLayout) rootView, btnDeviceConnect, icBle,
          llNotification, switchNotification, tvChangePassword, tvDeviceName, tvDeviceStatus,
          tvEditProfile, tvIntakeLog, tvLogout, viewStatusCircle);
    }
    // Converts the failing numeric id into a readable resource name for the message; for example,
    // a missing tv_logout is reported by its name, not by its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
