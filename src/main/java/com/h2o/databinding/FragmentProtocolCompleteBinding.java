/*
 * Holds typed references to the views of the fragment_protocol_complete layout under a
 * RelativeLayout root. inflate builds the tree and forwards its root to bind; bind can also be
 * called on a root inflated elsewhere. bind resolves seven required children in a fixed order. It
 * creates the binding only if none are missing, and otherwise throws, naming the first absent id.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.h2o.R;

public final class FragmentProtocolCompleteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnDashboard;

  @NonNull
  public final ImageView imgToolbar;

  @NonNull
  public final ImageView mainImage;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View toolbarDivider;

  /**
   * Private; bind is the only caller and passes views it has already checked for null.
   */
  private FragmentProtocolCompleteBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnBack, @NonNull MaterialButton btnDashboard,
      @NonNull ImageView imgToolbar, @NonNull ImageView mainImage, @NonNull TextView textView5,
      @NonNull MaterialToolbar toolbar, @NonNull View toolbarDivider) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnDashboard = btnDashboard;
    this.imgToolbar = imgToolbar;
    this.mainImage = mainImage;
    this.textView5 = textView5;
    this.toolbar = toolbar;
    this.toolbarDivider = toolbarDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProtocolCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so root layout attributes that need a container are not applied as
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProtocolCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. Attaching is left to the next step, so the
    // root, not the parent, is handed to bind.
    View root = inflater.inflate(R.layout.fragment_protocol_complete, parent, false);
    // Attaching needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProtocolCompleteBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block, so any failed lookup can jump straight to the error path with id still naming
    // the missing view.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      // Order matters only for reporting: if both btn_dashboard and main_image were missing, the
      // error would name btn_dashboard, since it is checked first.
      id = R.id.btn_dashboard;
      MaterialButton btnDashboard = ViewBindings.findChildViewById(rootView, id);
      if (btnDashboard == null) {
        break missingId;
      }

      id = R.id.img_toolbar;
      ImageView imgToolbar = ViewBindings.findChildViewById(rootView, id);
      if (imgToolbar == null) {
        break missingId;
      }

      id = R.id.main_image;
      ImageView mainImage = ViewBindings.findChildViewById(rootView, id);
      if (mainImage == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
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

      // Reached only after all seven lookups succeed; the root cast to RelativeLayout throws
      // ClassCastException for any other root type.
      return new FragmentProtocolCompleteBinding((RelativeLayout) rootView, btnBack, btnDashboard,
          imgToolbar, mainImage, textView5, toolbar, toolbarDivider);
    }
    // getResourceName turns the int id into a readable package:id/name string for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
