/*
 * Holds typed references to the views of the fragment_schedule layout. Both inflate overloads end
 * in bind, which looks up ten required children by id and passes them to the private constructor.
 * The root is held as a RelativeLayout and returned by getRoot. Unlike the reschedule binding,
 * this one holds mainImage and textView5 and has no cancel control or rules text. A missing child
 * makes bind throw, naming the first missing id in lookup order.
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
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.h2o.R;

public final class FragmentScheduleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnSchedule;

  @NonNull
  public final ImageView imgToolbar;

  @NonNull
  public final ImageView mainImage;

  @NonNull
  public final MaterialCardView materialCardView;

  @NonNull
  public final TextInputEditText selectDate;

  @NonNull
  public final TextInputEditText selectTime;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View toolbarDivider;

  /**
   * Reached only from bind, after each of the ten views has been found, so no field is ever null.
   */
  private FragmentScheduleBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnSchedule, @NonNull ImageView imgToolbar,
      @NonNull ImageView mainImage, @NonNull MaterialCardView materialCardView,
      @NonNull TextInputEditText selectDate, @NonNull TextInputEditText selectTime,
      @NonNull TextView textView5, @NonNull MaterialToolbar toolbar, @NonNull View toolbarDivider) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSchedule = btnSchedule;
    this.imgToolbar = imgToolbar;
    this.mainImage = mainImage;
    this.materialCardView = materialCardView;
    this.selectDate = selectDate;
    this.selectTime = selectTime;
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
  public static FragmentScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, which leaves the root detached and without
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout root; the parent, when given, only shapes its
    // layout params.
    View root = inflater.inflate(R.layout.fragment_schedule, parent, false);
    // Attaching is done by hand after inflation; a true flag with a null parent throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScheduleBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnBack;
      // Each findChildViewById call searches the views under rootView; a null result diverts
      // control to the throw after the block.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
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

      id = R.id.main_image;
      ImageView mainImage = ViewBindings.findChildViewById(rootView, id);
      if (mainImage == null) {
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

      // The id name textView5 is used as it stands in the layout resources.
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

      // The cast assumes the layout root is a RelativeLayout; a different root type throws
      // ClassCastException after every lookup has passed.
      return new FragmentScheduleBinding((RelativeLayout) rootView, btnBack, btnSchedule, imgToolbar,
          mainImage, materialCardView, selectDate, selectTime, textView5, toolbar, toolbarDivider);
    }
    // id is still the value assigned just before the failed lookup, and getResourceName turns it
    // into the package:type/entry name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
