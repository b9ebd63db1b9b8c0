/*
 * Holds typed references to the views of the item_bottom_navigation layout so callers skip
 * repeated findViewById calls. Either inflate overload builds the view tree and passes it to bind.
 * bind looks up each required child by ID and builds one immutable instance, and it can also be
 * called on a tree inflated elsewhere. The root must be a RelativeLayout, and motionView is that
 * same root object rather than a separate child.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.h2o.R;

public final class ItemBottomNavigationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout highlight;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  /**
   * Same object as rootView: bind sets it by casting the root, not by an ID lookup, so it is never
   * missing.
   */
  @NonNull
  public final RelativeLayout motionView;

  @NonNull
  public final View pill;

  private ItemBottomNavigationBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout highlight, @NonNull ImageView icon, @NonNull TextView label,
      @NonNull RelativeLayout motionView, @NonNull View pill) {
    this.rootView = rootView;
    this.highlight = highlight;
    this.icon = icon;
    this.label = label;
    this.motionView = motionView;
    this.pill = pill;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBottomNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBottomNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false here, so parent only supplies layout params. The view is
    // added by hand only when attachToParent is true, which needs a non-null parent or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_bottom_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBottomNavigationBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID to id before searching, so breaking out of this labelled block
    // leaves id naming the first required view not found. The order is highlight, icon, label,
    // then pill.
    missingId: {
      id = R.id.highlight;
      LinearLayout highlight = ViewBindings.findChildViewById(rootView, id);
      if (highlight == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // Casting the root fails with ClassCastException if the layout's root is not a
      // RelativeLayout.
      RelativeLayout motionView = (RelativeLayout) rootView;

      id = R.id.pill;
      View pill = ViewBindings.findChildViewById(rootView, id);
      if (pill == null) {
        break missingId;
      }

      return new ItemBottomNavigationBinding((RelativeLayout) rootView, highlight, icon, label,
          motionView, pill);
    }
    // Turns the numeric ID into its resource name so the exception says which view is missing, for
    // example the pill ID when only that child lacks its ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
