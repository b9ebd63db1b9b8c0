/*
 * Holds direct references to the widgets of the fragment_sign_up layout, whose root is a
 * ScrollView. inflate creates the tree and calls bind; bind looks up nine children by id and takes
 * the root itself as one more field. A missing child ends in a NullPointerException naming its id,
 * so a returned instance has every field non-null.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.h2o.R;

public final class FragmentSignUpBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnSignUp;

  @NonNull
  public final TextInputLayout confirmPasswordLayout;

  /**
   * The only text field exposed directly; for first name, last name, password and confirm
   * password, only the surrounding TextInputLayout is held.
   */
  @NonNull
  public final TextInputEditText emailEditText;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputLayout firstNameLayout;

  /**
   * Refers to the same ScrollView as rootView; this field is public, while rootView is reached
   * through getRoot.
   */
  @NonNull
  public final ScrollView fragmentMain;

  @NonNull
  public final ImageView imgLogin;

  @NonNull
  public final TextInputLayout lastNameLayout;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextView tvLogin;

  /**
   * Private; the only caller is bind, after it has found every widget.
   */
  private FragmentSignUpBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnSignUp,
      @NonNull TextInputLayout confirmPasswordLayout, @NonNull TextInputEditText emailEditText,
      @NonNull TextInputLayout emailLayout, @NonNull TextInputLayout firstNameLayout,
      @NonNull ScrollView fragmentMain, @NonNull ImageView imgLogin,
      @NonNull TextInputLayout lastNameLayout, @NonNull TextInputLayout passwordLayout,
      @NonNull TextView tvLogin) {
    this.rootView = rootView;
    this.btnSignUp = btnSignUp;
    this.confirmPasswordLayout = confirmPasswordLayout;
    this.emailEditText = emailEditText;
    this.emailLayout = emailLayout;
    this.firstNameLayout = firstNameLayout;
    this.fragmentMain = fragmentMain;
    this.imgLogin = imgLogin;
    this.lastNameLayout = lastNameLayout;
    this.passwordLayout = passwordLayout;
    this.tvLogin = tvLogin;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only informs layout parameters during inflation; attaching is done afterwards with
   * addView, which throws NullPointerException when attachToParent is true and parent is null.
   */
  @NonNull
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sign_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignUpBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks out here with id still naming the view that failed, which skips
    // construction.
    missingId: {
      id = R.id.btnSignUp;
      MaterialButton btnSignUp = ViewBindings.findChildViewById(rootView, id);
      if (btnSignUp == null) {
        break missingId;
      }

      id = R.id.confirm_password_layout;
      TextInputLayout confirmPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordLayout == null) {
        break missingId;
      }

      id = R.id.email_edit_text;
      TextInputEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.email_layout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.first_name_layout;
      TextInputLayout firstNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstNameLayout == null) {
        break missingId;
      }

      // Not looked up: the root view itself is used, so there is no null check, and a root that is
      // not a ScrollView throws ClassCastException here before the remaining lookups run.
      ScrollView fragmentMain = (ScrollView) rootView;

      id = R.id.imgLogin;
      ImageView imgLogin = ViewBindings.findChildViewById(rootView, id);
      if (imgLogin == null) {
        break missingId;
      }

      id = R.id.last_name_layout;
      TextInputLayout lastNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (lastNameLayout == null) {
        break missingId;
      }

      id = R.id.password_layout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      // rootView and fragmentMain receive the same object, so both fields point at the scroll
      // container.
      return new FragmentSignUpBinding((ScrollView) rootView, btnSignUp, confirmPasswordLayout,
          emailEditText, emailLayout, firstNameLayout, fragmentMain, imgLogin, lastNameLayout,
          passwordLayout, tvLogin);
    }
    // The message uses the resource name of the id that failed; with emailLayout and tvLogin both
    // missing, email_layout is reported because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
