/*
 * Holds typed references to the views of the create-password fragment layout, so callers reach
 * them without repeated lookups. Both inflate methods build the tree from
 * R.layout.fragment_create_password and pass its root to bind. bind resolves each child by ID and
 * stops at the first one it cannot find. No field changes after construction, and getRoot returns
 * the top-level FrameLayout.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.h2o.R;

public final class FragmentCreatePasswordBinding implements ViewBinding {
  /**
   * This is the root of the bound tree. bind casts the view it is given to FrameLayout, so the
   * layout's top-level element must be that class.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnContinue;

  @NonNull
  public final TextInputEditText confirmPasswordEditText;

  @NonNull
  public final TextInputLayout confirmPasswordLayout;

  @NonNull
  public final ImageView imgLogin;

  /**
   * This field refers to the same object as rootView, not to a separate child.
   */
  @NonNull
  public final FrameLayout main;

  @NonNull
  public final TextInputEditText newPasswordEditText;

  @NonNull
  public final TextInputLayout newPasswordLayout;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvWelcome;

  /**
   * The constructor is private, so instances come only from bind, and only after every lookup has
   * returned a non-null view.
   */
  private FragmentCreatePasswordBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnContinue, @NonNull TextInputEditText confirmPasswordEditText,
      @NonNull TextInputLayout confirmPasswordLayout, @NonNull ImageView imgLogin,
      @NonNull FrameLayout main, @NonNull TextInputEditText newPasswordEditText,
      @NonNull TextInputLayout newPasswordLayout, @NonNull TextView tvEmail,
      @NonNull TextView tvWelcome) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.confirmPasswordEditText = confirmPasswordEditText;
    this.confirmPasswordLayout = confirmPasswordLayout;
    this.imgLogin = imgLogin;
    this.main = main;
    this.newPasswordEditText = newPasswordEditText;
    this.newPasswordLayout = newPasswordLayout;
    this.tvEmail = tvEmail;
    this.tvWelcome = tvWelcome;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreatePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreatePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. Here parent only supplies layout params, and any
    // attaching is done by the addView call below.
    View root = inflater.inflate(R.layout.fragment_create_password, parent, false);
    // Passing true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreatePasswordBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the view that was missing.
    int id;
    // Lookups run in order and leave this block at the first null, which skips construction. For
    // example, if btnContinue is found but confirm_password_edit_text is not, id still equals
    // R.id.confirm_password_edit_text when control reaches the throw.
    missingId: {
      id = R.id.btnContinue;
      MaterialButton btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.confirm_password_edit_text;
      TextInputEditText confirmPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordEditText == null) {
        break missingId;
      }

      id = R.id.confirm_password_layout;
      TextInputLayout confirmPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordLayout == null) {
        break missingId;
      }

      id = R.id.imgLogin;
      ImageView imgLogin = ViewBindings.findChildViewById(rootView, id);
      if (imgLogin == null) {
        break missingId;
      }

      // Taken from the root itself instead of looked up, because findChildViewById searches only
      // the root's descendants. A root that is not a FrameLayout fails here with
      // ClassCastException, before the remaining IDs are checked.
      FrameLayout main = (FrameLayout) rootView;

      id = R.id.new_password_edit_text;
      TextInputEditText newPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordEditText == null) {
        break missingId;
      }

      id = R.id.new_password_layout;
      TextInputLayout newPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordLayout == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tvWelcome;
      TextView tvWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcome == null) {
        break missingId;
      }

      return new FragmentCreatePasswordBinding((FrameLayout) rootView, btnContinue,
          confirmPasswordEditText, confirmPasswordLayout, imgLogin, main, newPasswordEditText,
          newPasswordLayout, tvEmail, tvWelcome);
    }
    // Converts the numeric ID into its resource name, so the exception message shows a readable
    // identifier instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
