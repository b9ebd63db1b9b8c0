/*
 * Binds the bottom_sheet_schedule layout, whose root is a NestedScrollView, to six required
 * children: a MaterialButton, title and description TextViews, the selectDate and selectTime
 * TextInputEditText fields, and a BulletTextView from this app's view package. Both inflate
 * overloads end in bind, which resolves the children one by one and builds the binding only when
 * all six are present, otherwise throwing a NullPointerException that carries the first absent
 * view's resource name.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.h2o.R;
import com.h2o.view.BulletTextView;

public final class BottomSheetScheduleBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnSchedule;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextInputEditText selectDate;

  @NonNull
  public final TextInputEditText selectTime;

  @NonNull
  public final TextView title;

  @NonNull
  public final BulletTextView tvOnboardingRules;

  private BottomSheetScheduleBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnSchedule, @NonNull TextView description,
      @NonNull TextInputEditText selectDate, @NonNull TextInputEditText selectTime,
      @NonNull TextView title, @NonNull BulletTextView tvOnboardingRules) {
    this.rootView = rootView;
    this.btnSchedule = btnSchedule;
    this.description = description;
    this.selectDate = selectDate;
    this.selectTime = selectTime;
    this.title = title;
    this.tvOnboardingRules = tvOnboardingRules;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root take layout params from that parent
    // without joining it; the flag below decides attaching and needs a non-null parent when true.
    View root = inflater.inflate(R.layout.bottom_sheet_schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetScheduleBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be named in the exception.
    int id;
    // The id variable advances before each lookup, so a break reports the view being sought, e.g.
    // a missing select_time after btn_schedule, description and select_date succeeded.
    missingId: {
      id = R.id.btn_schedule;
      MaterialButton btnSchedule = ViewBindings.findChildViewById(rootView, id);
      if (btnSchedule == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.select_date;
      TextInputEditText selectDate = ViewBindings.findChildViewById(rootView, id);
      if (selectDate == null) {
        break missingId;
      }

      id = R.id.select_time;
      TextInputEditText selectTime = ViewBindings.findChildViewById(rootView, id);
      if (selectTime == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_rules;
      // The lookup's generic return type is inferred from this declaration, so a view with this id
      // that is not a BulletTextView fails with ClassCastException rather than the missing-view
      // exception.
      BulletTextView tvOnboardingRules = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingRules == null) {
        break missingId;
      }

      // Casting the root to NestedScrollView means the layout's top element must be of that class.
      return new BottomSheetScheduleBinding((NestedScrollView) rootView, btnSchedule, description,
          selectDate, selectTime, title, tvOnboardingRules);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
