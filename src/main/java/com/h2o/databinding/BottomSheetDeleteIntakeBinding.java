/*
 * Binds the bottom_sheet_delete_intake layout: cancel and delete MaterialButtons, a close
 * ImageButton, and four TextViews for date-time, water intake, message and title. Either inflate
 * overload creates the tree and calls bind, which looks up the seven ids under the root in
 * declaration order. The constructor runs only when all seven are present; the first one missing
 * ends bind with a NullPointerException carrying its resource name.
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

import com.google.android.material.button.MaterialButton;
import com.h2o.R;

public final class BottomSheetDeleteIntakeBinding implements ViewBinding {
  /**
   * LinearLayout root returned by getRoot; the cast in bind fixes this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonCancel;

  @NonNull
  public final ImageButton buttonClose;

  @NonNull
  public final MaterialButton buttonDelete;

  /**
   * TextViews found under label_date_time and label_water_intake; bind requires both, as it does
   * every field.
   */
  @NonNull
  public final TextView labelDateTime;

  @NonNull
  public final TextView labelWaterIntake;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, reached only from bind after all seven lookups returned non-null views.
   */
  private BottomSheetDeleteIntakeBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonCancel, @NonNull ImageButton buttonClose,
      @NonNull MaterialButton buttonDelete, @NonNull TextView labelDateTime,
      @NonNull TextView labelWaterIntake, @NonNull TextView tvMessage, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonClose = buttonClose;
    this.buttonDelete = buttonDelete;
    this.labelDateTime = labelDateTime;
    this.labelWaterIntake = labelWaterIntake;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetDeleteIntakeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must attach the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetDeleteIntakeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_delete_intake, parent, false);
    // Attaches by hand after inflating with attachToRoot false; parent must be non-null here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetDeleteIntakeBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // id is reassigned before every lookup, so at a break it names the missing view. For example,
    // with the buttons and label_date_time found but label_water_intake absent, the exception
    // names label_water_intake.
    missingId: {
      id = R.id.button_cancel;
      MaterialButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_close;
      ImageButton buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_delete;
      MaterialButton buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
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

      // tvMessage and tvTitle use the same ids as the change-password sheet; the lookup searches
      // only under this root, so the shared names do not clash.
      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new BottomSheetDeleteIntakeBinding((LinearLayout) rootView, buttonCancel, buttonClose,
          buttonDelete, labelDateTime, labelWaterIntake, tvMessage, tvTitle);
    }
    // getResourceName converts the int id to its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
