/*
 * Holds typed references to the views of the fragment_reschedule layout. An inflate overload
 * builds the tree and hands its root to bind, or bind is called on an existing tree. bind resolves
 * ten required children by id before calling the private constructor. The root is held as a
 * LinearLayout and exposed only through getRoot. If any lookup fails, bind throws and no binding
 * is created.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.h2o.R;
import com.h2o.view.BulletTextView;

public final class FragmentRescheduleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  /**
   * Declared as TextView, so callers get only TextView methods for btn_cancel, while the schedule
   * control is a MaterialButton.
   */
  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final MaterialButton btnSchedule;

  @NonNull
  public final ImageView imgToolbar;

  @NonNull
  public final MaterialCardView materialCardView;

  @NonNull
  public final TextInputEditText selectDate;

  @NonNull
  public final TextInputEditText selectTime;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View toolbarDivider;

  /**
   * BulletTextView comes from com.h2o.view; the view stored under tv_onboarding_rules has to be
   * that class or a subclass of it.
   */
  @NonNull
  public final BulletTextView tvOnboardingRules;

  /**
   * Called only from bind once all ten views are known to be non-null.
   */
  private FragmentRescheduleBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView btnCancel, @NonNull MaterialButton btnSchedule,
      @NonNull ImageView imgToolbar, @NonNull MaterialCardView materialCardView,
      @NonNull TextInputEditText selectDate, @NonNull TextInputEditText selectTime,
      @NonNull MaterialToolbar toolbar, @NonNull View toolbarDivider,
      @NonNull BulletTextView tvOnboardingRules) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCancel = btnCancel;
    this.btnSchedule = btnSchedule;
    this.imgToolbar = imgToolbar;
    this.materialCardView = materialCardView;
    this.selectDate = selectDate;
    this.selectTime = selectTime;
    this.toolbar = toolbar;
    this.toolbarDivider = toolbarDivider;
    this.tvOnboardingRules = tvOnboardingRules;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRescheduleBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false mean the root is neither given container layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRescheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root itself; the parent
    // only supplies layout params here.
    View root = inflater.inflate(R.layout.fragment_reschedule, parent, false);
    // A true attachToParent with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRescheduleBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnBack;
      // Lookups run in field order. If both select_date and select_time were absent, the exception
      // would name only select_date, because the break stops the block at the first null.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_schedule;
      MaterialButton btnSchedule = ViewBindings.findChildViewById(rootView, id);
      if (btnSchedule == null) {
        break missingId;
      }

      id = R.id.img_toolbar;
      ImageView imgToolbar = ViewBindings.findChildViewById(rootView, id);
      if (imgToolbar == null) {
        break missingId;
      }

      id = R.id.materialCardView;
      MaterialCardView materialCardView = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView == null) {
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

      id = R.id.tv_onboarding_rules;
      BulletTextView tvOnboardingRules = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingRules == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; any other root type
      // throws ClassCastException here.
      return new FragmentRescheduleBinding((LinearLayout) rootView, btnBack, btnCancel,
          btnSchedule, imgToolbar, materialCardView, selectDate, selectTime, toolbar,
          toolbarDivider, tvOnboardingRules);
    }
    // id holds the value of the failed lookup, and getResourceName expands it to its
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
