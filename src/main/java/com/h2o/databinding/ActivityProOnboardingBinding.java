/*
 * Inflates the pro onboarding layout and keeps typed, final references to ten of its views so
 * callers need no repeated lookups. Both inflate overloads end in bind. bind walks a fixed list of
 * IDs and fetches each view from below the root. It then either builds the binding through the
 * private constructor or throws a NullPointerException naming the first ID it did not find.
 * getRoot returns the same RelativeLayout that the main field holds.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.h2o.R;

public final class ActivityProOnboardingBinding implements ViewBinding {
  /**
   * Same object as main, because bind passes the cast root view for both parameters.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnBeginSetup;

  @NonNull
  public final ImageView imgToolbar;

  @NonNull
  public final LinearLayout llBeginSetup;

  /**
   * Never looked up by ID: bind fills it with the root view itself, cast to RelativeLayout.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View toolbarDivider;

  @NonNull
  public final TextView tvDoItLater;

  @NonNull
  public final TextView tvRules;

  private ActivityProOnboardingBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnBack, @NonNull MaterialButton btnBeginSetup,
      @NonNull ImageView imgToolbar, @NonNull LinearLayout llBeginSetup,
      @NonNull RelativeLayout main, @NonNull ScrollView scrollView,
      @NonNull MaterialToolbar toolbar, @NonNull View toolbarDivider,
      @NonNull TextView tvDoItLater, @NonNull TextView tvRules) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnBeginSetup = btnBeginSetup;
    this.imgToolbar = imgToolbar;
    this.llBeginSetup = llBeginSetup;
    this.main = main;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.toolbarDivider = toolbarDivider;
    this.tvDoItLater = tvDoItLater;
    this.tvRules = tvRules;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container supplies layout parameters for the root and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout parameters; attaching is
    // left to the next step, so false is always given here.
    View root = inflater.inflate(R.layout.activity_pro_onboarding, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Besides the missing-view case, this throws ClassCastException if the root is not a
   * RelativeLayout or if a found view's type differs from its field, because each generic lookup
   * result is cast on assignment.
   */
  @NonNull
  public static ActivityProOnboardingBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the ID of the first missing view.
    int id;
    missingId: {
      // IDs are tried in alphabetical order of field name, not layout order, so the reported ID is
      // the first missing one in this sequence; with both btnBack and tvRules absent, btnBack is
      // named.
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnBeginSetup;
      MaterialButton btnBeginSetup = ViewBindings.findChildViewById(rootView, id);
      if (btnBeginSetup == null) {
        break missingId;
      }

      id = R.id.img_toolbar;
      ImageView imgToolbar = ViewBindings.findChildViewById(rootView, id);
      if (imgToolbar == null) {
        break missingId;
      }

      id = R.id.ll_begin_setup;
      LinearLayout llBeginSetup = ViewBindings.findChildViewById(rootView, id);
      if (llBeginSetup == null) {
        break missingId;
      }

      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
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

      id = R.id.tv_do_it_later;
      TextView tvDoItLater = ViewBindings.findChildViewById(rootView, id);
      if (tvDoItLater == null) {
        break missingId;
      }

      id = R.id.tv_rules;
      TextView tvRules = ViewBindings.findChildViewById(rootView, id);
      if (tvRules == null) {
        break missingId;
      }

      return new ActivityProOnboardingBinding((RelativeLayout) rootView, btnBack, btnBeginSetup,
          imgToolbar, llBeginSetup, main, scrollView, toolbar, toolbarDivider, tvDoItLater, tvRules);
    }
    // getResourceName turns the int ID into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
