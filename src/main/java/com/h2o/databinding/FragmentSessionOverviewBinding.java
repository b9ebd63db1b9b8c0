/*
 * Holds direct references to the widgets of the fragment_session_overview layout, with a
 * RelativeLayout as its root. inflate builds the tree from that layout and passes it to bind,
 * which looks up each required child by id and either returns a fully filled object or throws.
 * Because the constructor is private and fed only from bind, all ten widget fields are non-null
 * once an instance exists.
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
import com.h2o.view.CircularTimerView;

public final class FragmentSessionOverviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnRetryUploading;

  @NonNull
  public final LinearLayout errorContainer;

  @NonNull
  public final ImageView imgToolbar;

  @NonNull
  public final ImageView mainImage;

  @NonNull
  public final CircularTimerView recordingProgress;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View toolbarDivider;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private and unchecked; bind is the only caller and has already ruled out nulls.
   */
  private FragmentSessionOverviewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnBack, @NonNull MaterialButton btnRetryUploading,
      @NonNull LinearLayout errorContainer, @NonNull ImageView imgToolbar,
      @NonNull ImageView mainImage, @NonNull CircularTimerView recordingProgress,
      @NonNull ScrollView scrollView, @NonNull MaterialToolbar toolbar, @NonNull View toolbarDivider,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRetryUploading = btnRetryUploading;
    this.errorContainer = errorContainer;
    this.imgToolbar = imgToolbar;
    this.mainImage = mainImage;
    this.recordingProgress = recordingProgress;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.toolbarDivider = toolbarDivider;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the RelativeLayout root that was given to bind.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSessionOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, if any, only shapes layout parameters during inflation; attaching happens
   * afterwards through addView, which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static FragmentSessionOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_session_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the ten required ids in order and reports the first one that is not found.
   */
  @NonNull
  public static FragmentSessionOverviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any null lookup breaks out of this block, skipping the constructor and falling through to
    // the exception with id still set to the failing id.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_retry_uploading;
      MaterialButton btnRetryUploading = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryUploading == null) {
        break missingId;
      }

      id = R.id.error_container;
      LinearLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorContainer == null) {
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

      id = R.id.recording_progress;
      // The result is cast to the declared type at assignment, so a view of another class under
      // this id throws ClassCastException instead of returning null.
      CircularTimerView recordingProgress = ViewBindings.findChildViewById(rootView, id);
      if (recordingProgress == null) {
        break missingId;
      }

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

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast of the root to RelativeLayout is the last step, so a root of another type fails
      // here only after every child was found.
      return new FragmentSessionOverviewBinding((RelativeLayout) rootView, btnBack,
          btnRetryUploading, errorContainer, imgToolbar, mainImage, recordingProgress, scrollView,
          toolbar, toolbarDivider, tvTitle);
    }
    // getResourceName gives the package-qualified name, so the message reads as a named id rather
    // than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
