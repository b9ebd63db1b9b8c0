/*
 * Wraps the forgot-password fragment layout, exposing its RelativeLayout root and five child views
 * as final, non-null fields. inflate builds R.layout.fragment_forgot_password and passes the root
 * to bind. bind looks each child up by ID and either constructs the binding or throws, naming the
 * first ID it could not find.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.h2o.R;

public final class FragmentForgotPasswordBinding implements ViewBinding {
  /**
   * getRoot returns this field. bind fills it by casting the view it received, after all five
   * children are found.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnBackLogin;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvForgotPasswordMessage;

  @NonNull
  public final TextView tvResendEmailTimer;

  /**
   * The constructor is private, so bind is the only source of instances, and it passes only views
   * that were found.
   */
  private FragmentForgotPasswordBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnBack, @NonNull MaterialButton btnBackLogin,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvForgotPasswordMessage,
      @NonNull TextView tvResendEmailTimer) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnBackLogin = btnBackLogin;
    this.toolbar = toolbar;
    this.tvForgotPasswordMessage = tvForgotPasswordMessage;
    this.tvResendEmailTimer = tvResendEmailTimer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor sized from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false on every call. The parent is used only for layout params, and
    // attaching is handled by the branch below.
    View root = inflater.inflate(R.layout.fragment_forgot_password, parent, false);
    // This branch calls addView on parent, so a true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgotPasswordBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up, so after a break it identifies the missing view.
    int id;
    // Each null result breaks out of this block. For example, if only tv_resend_email_timer is
    // absent, the first four lookups succeed and the exception names R.id.tv_resend_email_timer.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnBackLogin;
      MaterialButton btnBackLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnBackLogin == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvForgotPasswordMessage;
      TextView tvForgotPasswordMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvForgotPasswordMessage == null) {
        break missingId;
      }

      id = R.id.tv_resend_email_timer;
      TextView tvResendEmailTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvResendEmailTimer == null) {
        break missingId;
      }

      // The root is cast only after the children are resolved, so a missing view is reported
      // before a wrong root class.
      return new FragmentForgotPasswordBinding((RelativeLayout) rootView, btnBack, btnBackLogin,
          toolbar, tvForgotPasswordMessage, tvResendEmailTimer);
    }
    // Reached only through a break. The resource name of the failed ID becomes part of the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
