/*
 * Holds direct references to the views of the activity_subscription layout, so callers reach them
 * as fields instead of repeating lookups. Either inflate overload builds the view tree and hands
 * its root to bind. bind looks up twelve child ids under that root, types each result and passes
 * them all, with the root, to the private constructor. The root itself also fills the main field.
 * If any id is missing, bind throws a NullPointerException naming it, so a binding exists only
 * when every one of the twelve views was found.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.h2o.R;

public final class ActivitySubscriptionBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, returned by getRoot; main refers to this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  /**
   * Chips found under btn_monthly and btn_yearly; like every public field here, they are final and
   * set once in the constructor.
   */
  @NonNull
  public final Chip btnMonthly;

  @NonNull
  public final MaterialButton btnSubscriptionContinue;

  @NonNull
  public final Chip btnYearly;

  @NonNull
  public final LinearLayout llSubscriptionBasic;

  @NonNull
  public final LinearLayout llSubscriptionPro;

  /**
   * Not found by id: bind assigns the root view itself, so main and getRoot() return the same
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final MaterialRadioButton radioSubscriptionBasic;

  @NonNull
  public final MaterialRadioButton radioSubscriptionPro;

  /**
   * ChipGroup found under subscription_plan_chips_group; bind looks it up separately from the two
   * chips, so the group and both chips must all be present.
   */
  @NonNull
  public final ChipGroup subscriptionPlanChipsGroup;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvSubscriptionPlanContent;

  @NonNull
  public final TextView tvSubscriptionPrice;

  /**
   * Private, so instances come only from bind, which passes a view only after its lookup returned
   * non-null.
   */
  private ActivitySubscriptionBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull Chip btnMonthly, @NonNull MaterialButton btnSubscriptionContinue,
      @NonNull Chip btnYearly, @NonNull LinearLayout llSubscriptionBasic,
      @NonNull LinearLayout llSubscriptionPro, @NonNull LinearLayout main,
      @NonNull MaterialRadioButton radioSubscriptionBasic,
      @NonNull MaterialRadioButton radioSubscriptionPro, @NonNull ChipGroup subscriptionPlanChipsGroup,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvSubscriptionPlanContent,
      @NonNull TextView tvSubscriptionPrice) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnMonthly = btnMonthly;
    this.btnSubscriptionContinue = btnSubscriptionContinue;
    this.btnYearly = btnYearly;
    this.llSubscriptionBasic = llSubscriptionBasic;
    this.llSubscriptionPro = llSubscriptionPro;
    this.main = main;
    this.radioSubscriptionBasic = radioSubscriptionBasic;
    this.radioSubscriptionPro = radioSubscriptionPro;
    this.subscriptionPlanChipsGroup = subscriptionPlanChipsGroup;
    this.toolbar = toolbar;
    this.tvSubscriptionPlanContent = tvSubscriptionPlanContent;
    this.tvSubscriptionPrice = tvSubscriptionPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root from it, but
    // attachToRoot is false so the layout's own root comes back rather than the parent.
    View root = inflater.inflate(R.layout.activity_subscription, parent, false);
    // Attaching happens here rather than in the inflater; with attachToParent true, a null parent
    // fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubscriptionBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // Each failed lookup breaks out of this labelled block, which skips the return and leaves id
    // holding the id that was not found. For example, if btnBack and btn_monthly are found but
    // btnSubscriptionContinue is not, the break leaves id equal to R.id.btnSubscriptionContinue,
    // and that name goes into the exception.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_monthly;
      Chip btnMonthly = ViewBindings.findChildViewById(rootView, id);
      if (btnMonthly == null) {
        break missingId;
      }

      id = R.id.btnSubscriptionContinue;
      MaterialButton btnSubscriptionContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnSubscriptionContinue == null) {
        break missingId;
      }

      id = R.id.btn_yearly;
      Chip btnYearly = ViewBindings.findChildViewById(rootView, id);
      if (btnYearly == null) {
        break missingId;
      }

      id = R.id.ll_subscription_basic;
      LinearLayout llSubscriptionBasic = ViewBindings.findChildViewById(rootView, id);
      if (llSubscriptionBasic == null) {
        break missingId;
      }

      id = R.id.ll_subscription_pro;
      LinearLayout llSubscriptionPro = ViewBindings.findChildViewById(rootView, id);
      if (llSubscriptionPro == null) {
        break missingId;
      }

      // Reuses the root instead of a lookup; the cast throws ClassCastException if the layout's
      // root is not a LinearLayout.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.radio_subscription_basic;
      MaterialRadioButton radioSubscriptionBasic = ViewBindings.findChildViewById(rootView, id);
      if (radioSubscriptionBasic == null) {
        break missingId;
      }

      id = R.id.radio_subscription_pro;
      MaterialRadioButton radioSubscriptionPro = ViewBindings.findChildViewById(rootView, id);
      if (radioSubscriptionPro == null) {
        break missingId;
      }

      id = R.id.subscription_plan_chips_group;
      ChipGroup subscriptionPlanChipsGroup = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionPlanChipsGroup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_subscription_plan_content;
      TextView tvSubscriptionPlanContent = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscriptionPlanContent == null) {
        break missingId;
      }

      id = R.id.tv_subscription_price;
      TextView tvSubscriptionPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscriptionPrice == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded.
      return new ActivitySubscriptionBinding((LinearLayout) rootView, btnBack, btnMonthly,
          btnSubscriptionContinue, btnYearly, llSubscriptionBasic, llSubscriptionPro, main,
          radioSubscriptionBasic, radioSubscriptionPro, subscriptionPlanChipsGroup, toolbar,
          tvSubscriptionPlanContent, tvSubscriptionPrice);
    }
    // Turns the numeric id into its package:type/entry resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
