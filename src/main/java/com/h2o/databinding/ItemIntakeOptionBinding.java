/*
 * Binds the item_intake_option layout, whose root is itself a MaterialButton with no child views
 * to look up. bind only checks the root for null and casts it, so btnAddIntake and getRoot return
 * the same button.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.h2o.R;

public final class ItemIntakeOptionBinding implements ViewBinding {
  @NonNull
  private final MaterialButton rootView;

  @NonNull
  public final MaterialButton btnAddIntake;

  private ItemIntakeOptionBinding(@NonNull MaterialButton rootView,
      @NonNull MaterialButton btnAddIntake) {
    this.rootView = rootView;
    this.btnAddIntake = btnAddIntake;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIntakeOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIntakeOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_intake_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIntakeOptionBinding bind(@NonNull View rootView) {
    // No ID lookup runs here, so this explicit check is what rejects a null root before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is anything but a MaterialButton.
    MaterialButton btnAddIntake = (MaterialButton) rootView;

    return new ItemIntakeOptionBinding((MaterialButton) rootView, btnAddIntake);
  }
}
