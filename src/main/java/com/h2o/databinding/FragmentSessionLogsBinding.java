/*
 * Holds direct references to the widgets of the fragment_session_logs layout so callers can reach
 * them without their own lookups. An instance comes only from bind, either called directly on a
 * tree that is already inflated or through inflate, which builds the tree first and then calls
 * bind. bind fetches every required child by id and throws if any is absent, so a returned object
 * never carries a null field. The fields are final and set once in the private constructor, so the
 * object mirrors one view tree and never changes afterwards.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.h2o.R;

/**
 * Implements ViewBinding so generic code can ask any binding for its root through getRoot.
 */
public final class FragmentSessionLogsBinding implements ViewBinding {
  /**
   * The top of the layout, kept private and exposed through getRoot with its concrete LinearLayout
   * type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageView imgToolbar;

  /**
   * Only days 4 and 5 expose a container layout; days 1 to 3 are reachable only through their text
   * views.
   */
  @NonNull
  public final RelativeLayout layoutDay4;

  @NonNull
  public final RelativeLayout layoutDay5;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View toolbarDivider;

  /**
   * Indexed by day from 1 to 5, in parallel with the onboarding and onboarding-state sets below.
   */
  @NonNull
  public final TextView tvActionDay1;

  @NonNull
  public final TextView tvActionDay2;

  @NonNull
  public final TextView tvActionDay3;

  @NonNull
  public final TextView tvActionDay4;

  @NonNull
  public final TextView tvActionDay5;

  @NonNull
  public final TextView tvOnboardingDay1;

  @NonNull
  public final TextView tvOnboardingDay2;

  @NonNull
  public final TextView tvOnboardingDay3;

  @NonNull
  public final TextView tvOnboardingDay4;

  @NonNull
  public final TextView tvOnboardingDay5;

  @NonNull
  public final TextView tvOnboardingStateDay1;

  @NonNull
  public final TextView tvOnboardingStateDay2;

  @NonNull
  public final TextView tvOnboardingStateDay3;

  @NonNull
  public final TextView tvOnboardingStateDay4;

  @NonNull
  public final TextView tvOnboardingStateDay5;

  /**
   * Private so that bind is the only way in; it stores each argument as given without checking,
   * relying on bind to have rejected nulls first.
   */
  private FragmentSessionLogsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageView imgToolbar, @NonNull RelativeLayout layoutDay4,
      @NonNull RelativeLayout layoutDay5, @NonNull MaterialToolbar toolbar,
      @NonNull View toolbarDivider, @NonNull TextView tvActionDay1, @NonNull TextView tvActionDay2,
      @NonNull TextView tvActionDay3, @NonNull TextView tvActionDay4, @NonNull TextView tvActionDay5,
      @NonNull TextView tvOnboardingDay1, @NonNull TextView tvOnboardingDay2,
      @NonNull TextView tvOnboardingDay3, @NonNull TextView tvOnboardingDay4,
      @NonNull TextView tvOnboardingDay5, @NonNull TextView tvOnboardingStateDay1,
      @NonNull TextView tvOnboardingStateDay2, @NonNull TextView tvOnboardingStateDay3,
      @NonNull TextView tvOnboardingStateDay4, @NonNull TextView tvOnboardingStateDay5) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.imgToolbar = imgToolbar;
    this.layoutDay4 = layoutDay4;
    this.layoutDay5 = layoutDay5;
    this.toolbar = toolbar;
    this.toolbarDivider = toolbarDivider;
    this.tvActionDay1 = tvActionDay1;
    this.tvActionDay2 = tvActionDay2;
    this.tvActionDay3 = tvActionDay3;
    this.tvActionDay4 = tvActionDay4;
    this.tvActionDay5 = tvActionDay5;
    this.tvOnboardingDay1 = tvOnboardingDay1;
    this.tvOnboardingDay2 = tvOnboardingDay2;
    this.tvOnboardingDay3 = tvOnboardingDay3;
    this.tvOnboardingDay4 = tvOnboardingDay4;
    this.tvOnboardingDay5 = tvOnboardingDay5;
    this.tvOnboardingStateDay1 = tvOnboardingStateDay1;
    this.tvOnboardingStateDay2 = tvOnboardingStateDay2;
    this.tvOnboardingStateDay3 = tvOnboardingStateDay3;
    this.tvOnboardingStateDay4 = tvOnboardingStateDay4;
    this.tvOnboardingStateDay5 = tvOnboardingStateDay5;
  }

  /**
   * Returns the root that was passed to bind, typed as the layout's top LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent, so the root gets no layout parameters from a container
   * and stays detached.
   */
  @NonNull
  public static FragmentSessionLogsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSessionLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; the parent, when given, only supplies layout parameters,
    // and attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_session_logs, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // bind runs after attaching, so a missing view throws with the root already added to the
    // parent.
    return bind(root);
  }

  /**
   * Looks up each required child in a fixed order and stops at the first one missing.
   */
  @NonNull
  public static FragmentSessionLogsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below, with id
    // still holding the id that failed.
    missingId: {
      // id is assigned before each lookup so it always names the view being searched for; if
      // btnBack and toolbar were both missing, the break at btnBack leaves id as R.id.btnBack, and
      // only that one is reported.
      id = R.id.btnBack;
      // findChildViewById searches the root's descendants and returns null, not an exception, when
      // nothing matches.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.img_toolbar;
      ImageView imgToolbar = ViewBindings.findChildViewById(rootView, id);
      if (imgToolbar == null) {
        break missingId;
      }

      id = R.id.layout_day_4;
      RelativeLayout layoutDay4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutDay4 == null) {
        break missingId;
      }

      id = R.id.layout_day_5;
      RelativeLayout layoutDay5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutDay5 == null) {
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

      id = R.id.tv_action_day_1;
      TextView tvActionDay1 = ViewBindings.findChildViewById(rootView, id);
      if (tvActionDay1 == null) {
        break missingId;
      }

      id = R.id.tv_action_day_2;
      TextView tvActionDay2 = ViewBindings.findChildViewById(rootView, id);
      if (tvActionDay2 == null) {
        break missingId;
      }

      id = R.id.tv_action_day_3;
      TextView tvActionDay3 = ViewBindings.findChildViewById(rootView, id);
      if (tvActionDay3 == null) {
        break missingId;
      }

      id = R.id.tv_action_day_4;
      TextView tvActionDay4 = ViewBindings.findChildViewById(rootView, id);
      if (tvActionDay4 == null) {
        break missingId;
      }

      id = R.id.tv_action_day_5;
      TextView tvActionDay5 = ViewBindings.findChildViewById(rootView, id);
      if (tvActionDay5 == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_day1;
      TextView tvOnboardingDay1 = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingDay1 == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_day2;
      TextView tvOnboardingDay2 = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingDay2 == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_day3;
      TextView tvOnboardingDay3 = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingDay3 == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_day4;
      TextView tvOnboardingDay4 = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingDay4 == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_day5;
      TextView tvOnboardingDay5 = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingDay5 == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_state_day1;
      TextView tvOnboardingStateDay1 = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingStateDay1 == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_state_day2;
      TextView tvOnboardingStateDay2 = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingStateDay2 == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_state_day3;
      TextView tvOnboardingStateDay3 = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingStateDay3 == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_state_day4;
      TextView tvOnboardingStateDay4 = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingStateDay4 == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_state_day5;
      TextView tvOnboardingStateDay5 = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingStateDay5 == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeeded; the cast assumes the layout's top
      // element is a LinearLayout, and a root of another type throws ClassCastException here.
      return new FragmentSessionLogsBinding((LinearLayout) rootView, btnBack, imgToolbar, layoutDay4,
          layoutDay5, toolbar, toolbarDivider, tvActionDay1, tvActionDay2, tvActionDay3, tvActionDay4,
          tvActionDay5, tvOnboardingDay1, tvOnboardingDay2, tvOnboardingDay3, tvOnboardingDay4,
          tvOnboardingDay5, tvOnboardingStateDay1, tvOnboardingStateDay2, tvOnboardingStateDay3,
          tvOnboardingStateDay4, tvOnboardingStateDay5);
    }
    // Turns the numeric id into its full resource name so the message identifies the view by name
    // rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of bind and inflate need not declare or catch
    // it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
