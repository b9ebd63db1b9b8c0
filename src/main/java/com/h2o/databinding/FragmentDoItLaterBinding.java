/*
 * Gives typed, non-null access to the views of the do-it-later fragment layout, whose root is a
 * RelativeLayout. The inflate overloads build the tree from R.layout.fragment_do_it_later and pass
 * its root to bind. bind looks up eleven child views by ID. It either returns a fully populated
 * binding or throws at the first one that is missing. No field changes after construction.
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
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;
import com.h2o.R;

public final class FragmentDoItLaterBinding implements ViewBinding {
  /**
   * getRoot returns this view. bind obtains it by casting the view it was given, and that cast
   * runs only after all eleven lookups succeed.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnSchedule;

  @NonNull
  public final MaterialCardView cardDoItLater;

  @NonNull
  public final TextInputLayout dateLayout;

  @NonNull
  public final ImageView imgToolbar;

  @NonNull
  public final LinearLayout llBeginSetup;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextInputLayout timeLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Typed as a plain View, so callers get only the base View methods on it.
   */
  @NonNull
  public final View toolbarDivider;

  @NonNull
  public final TextView tvDoItLater;

  /**
   * The constructor is private, so the only way to get an instance is through bind, which checks
   * every argument for null first.
   */
  private FragmentDoItLaterBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnBack, @NonNull MaterialButton btnSchedule,
      @NonNull MaterialCardView cardDoItLater, @NonNull TextInputLayout dateLayout,
      @NonNull ImageView imgToolbar, @NonNull LinearLayout llBeginSetup,
      @NonNull ScrollView scrollView, @NonNull TextInputLayout timeLayout,
      @NonNull MaterialToolbar toolbar, @NonNull View toolbarDivider,
      @NonNull TextView tvDoItLater) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSchedule = btnSchedule;
    this.cardDoItLater = cardDoItLater;
    this.dateLayout = dateLayout;
    this.imgToolbar = imgToolbar;
    this.llBeginSetup = llBeginSetup;
    this.scrollView = scrollView;
    this.timeLayout = timeLayout;
    this.toolbar = toolbar;
    this.toolbarDivider = toolbarDivider;
    this.tvDoItLater = tvDoItLater;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDoItLaterBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDoItLaterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent, when given, only provides layout params, and
    // attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_do_it_later, parent, false);
    // A true flag with a null parent would make addView fail, so callers asking for attachment
    // must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDoItLaterBinding bind(@NonNull View rootView) {
    // Records which ID is being resolved, so the code after the block can name the one that
    // failed.
    int id;
    // Any null lookup breaks out of this block. For example, if toolbar is absent, the eight
    // lookups before it succeed, id is left at R.id.toolbar, and the exception names that ID.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSchedule;
      MaterialButton btnSchedule = ViewBindings.findChildViewById(rootView, id);
      if (btnSchedule == null) {
        break missingId;
      }

      id = R.id.card_do_it_later;
      MaterialCardView cardDoItLater = ViewBindings.findChildViewById(rootView, id);
      if (cardDoItLater == null) {
        break missingId;
      }

      id = R.id.date_layout;
      TextInputLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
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

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.time_layout;
      TextInputLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_divider;
      // Requested as a plain View, so any view class with this ID is accepted.
      View toolbarDivider = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDivider == null) {
        break missingId;
      }

      id = R.id.tv_do_it_later;
      TextView tvDoItLater = ViewBindings.findChildViewById(rootView, id);
      if (tvDoItLater == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only here, so a missing child is reported before a wrong
      // root type would be.
      return new FragmentDoItLaterBinding((RelativeLayout) rootView, btnBack, btnSchedule,
          cardDoItLater, dateLayout, imgToolbar, llBeginSetup, scrollView, timeLayout, toolbar,
          toolbarDivider, tvDoItLater);
    }
    // This point is reached only through a break. Its resource name is looked up from the same ID
    // that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
