/*
 * Binds the item_intake_log row: a LinearLayout root holding delete and edit image buttons plus
 * date-time and intake text views. inflate creates the tree and calls bind, which resolves the
 * four children by ID and builds one instance holding them as final fields. A missing child stops
 * bind with a NullPointerException naming that child's ID. The binding holds only view references
 * and adds no listeners or text.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.h2o.R;

public final class ItemIntakeLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final ImageButton btnEdit;

  @NonNull
  public final TextView labelDateTime;

  @NonNull
  public final TextView labelWaterIntake;

  private ItemIntakeLogBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnDelete,
      @NonNull ImageButton btnEdit, @NonNull TextView labelDateTime,
      @NonNull TextView labelWaterIntake) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.labelDateTime = labelDateTime;
    this.labelWaterIntake = labelWaterIntake;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIntakeLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIntakeLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; the row is added to parent separately when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_intake_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIntakeLogBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order btn_delete, btn_edit, label_date_time, label_water_intake, and
    // id keeps the last ID tried, so a break reports exactly the first absent view.
    missingId: {
      id = R.id.btn_delete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_edit;
      ImageButton btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.label_date_time;
      TextView labelDateTime = ViewBindings.findChildViewById(rootView, id);
      if (labelDateTime == null) {
        break missingId;
      }

      id = R.id.label_water_intake;
      TextView labelWaterIntake = ViewBindings.findChildViewById(rootView, id);
      if (labelWaterIntake == null) {
        break missingId;
      }

      // Every lookup has succeeded here; the root must be a LinearLayout or the cast throws
      // ClassCastException.
      return new ItemIntakeLogBinding((LinearLayout) rootView, btnDelete, btnEdit, labelDateTime,
          labelWaterIntake);
    }
    // The resource name replaces the bare integer ID in the message so the missing view can be
    // found in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
