/*
 * Binds the custom_snackbar layout, a MaterialCardView with message and undo TextViews and a
 * water_drop ImageView, so code filling the snackbar can reach those views as fields. inflate
 * creates the tree and bind checks the three children in the order message, undo, water_drop,
 * returning the binding only when all exist and otherwise throwing with the first missing view's
 * resource name.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.h2o.R;

public final class CustomSnackbarBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView undo;

  @NonNull
  public final ImageView waterDrop;

  private CustomSnackbarBinding(@NonNull MaterialCardView rootView, @NonNull TextView message,
      @NonNull TextView undo, @NonNull ImageView waterDrop) {
    this.rootView = rootView;
    this.message = message;
    this.undo = undo;
    this.waterDrop = waterDrop;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomSnackbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomSnackbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that attaching follows attachToParent alone; parent still sets
    // the root's layout params and must be non-null when the flag is true.
    View root = inflater.inflate(R.layout.custom_snackbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomSnackbarBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.undo;
      TextView undo = ViewBindings.findChildViewById(rootView, id);
      if (undo == null) {
        break missingId;
      }

      // The last lookup: reaching the constructor below means message, undo and water_drop were
      // all found.
      id = R.id.water_drop;
      ImageView waterDrop = ViewBindings.findChildViewById(rootView, id);
      if (waterDrop == null) {
        break missingId;
      }

      // The root must be a MaterialCardView for this cast to succeed.
      return new CustomSnackbarBinding((MaterialCardView) rootView, message, undo, waterDrop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
