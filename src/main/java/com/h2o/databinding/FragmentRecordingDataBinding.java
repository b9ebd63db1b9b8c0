/*
 * Holds typed references to the views of the fragment_recording_data layout. Either inflate
 * overload builds the view tree and passes its root to bind; a caller that already has the tree
 * can call bind directly. bind looks up seventeen required children by id and passes them to the
 * private constructor, which stores them in public final fields. The root is kept privately and
 * returned by getRoot as a RelativeLayout. The included days-protocol section is stored as its own
 * LayoutDaysProtocolBinding rather than as a plain view.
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
import com.h2o.R;
import com.h2o.view.CircularTimerView;

public final class FragmentRecordingDataBinding implements ViewBinding {
  /**
   * Root of the bound tree; it is private, so callers reach it through getRoot, which fulfils
   * ViewBinding with the narrower RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageView imgEndActivity;

  @NonNull
  public final ImageView imgToolbar;

  @NonNull
  public final ImageView imgTopActivity;

  /**
   * Stores a nested binding rather than the view itself, so callers reach the included section's
   * children through this object's own fields.
   */
  @NonNull
  public final LayoutDaysProtocolBinding layoutDaysProtocol;

  @NonNull
  public final LinearLayout llRecordTime;

  @NonNull
  public final CircularTimerView recordingProgress;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View toolbarDivider;

  @NonNull
  public final TextView tvEndOnboarding;

  @NonNull
  public final TextView tvRecordTimeMin;

  @NonNull
  public final TextView tvRecordTimeSec;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleRecordTime;

  @NonNull
  public final TextView tvTitleSessionEnd;

  @NonNull
  public final View viewRecording;

  private FragmentRecordingDataBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnBack, @NonNull ImageView imgEndActivity, @NonNull ImageView imgToolbar,
      @NonNull ImageView imgTopActivity, @NonNull LayoutDaysProtocolBinding layoutDaysProtocol,
      @NonNull LinearLayout llRecordTime, @NonNull CircularTimerView recordingProgress,
      @NonNull ScrollView scrollView, @NonNull MaterialToolbar toolbar,
      @NonNull View toolbarDivider, @NonNull TextView tvEndOnboarding,
      @NonNull TextView tvRecordTimeMin, @NonNull TextView tvRecordTimeSec,
      @NonNull TextView tvTitle, @NonNull TextView tvTitleRecordTime,
      @NonNull TextView tvTitleSessionEnd, @NonNull View viewRecording) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.imgEndActivity = imgEndActivity;
    this.imgToolbar = imgToolbar;
    this.imgTopActivity = imgTopActivity;
    this.layoutDaysProtocol = layoutDaysProtocol;
    this.llRecordTime = llRecordTime;
    this.recordingProgress = recordingProgress;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.toolbarDivider = toolbarDivider;
    this.tvEndOnboarding = tvEndOnboarding;
    this.tvRecordTimeMin = tvRecordTimeMin;
    this.tvRecordTimeSec = tvRecordTimeSec;
    this.tvTitle = tvTitle;
    this.tvTitleRecordTime = tvTitleRecordTime;
    this.tvTitleSessionEnd = tvTitleSessionEnd;
    this.viewRecording = viewRecording;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecordingDataBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordingDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root instead of the parent, while a
    // non-null parent is still used to build that root's layout params; attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.fragment_recording_data, parent, false);
    // A true attachToParent needs a non-null parent, because a null parent makes addView throw
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a child is missing, the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentRecordingDataBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnBack;
      // findChildViewById searches the views below rootView for this id; a null result means the
      // tree has no view with it.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.img_end_activity;
      ImageView imgEndActivity = ViewBindings.findChildViewById(rootView, id);
      if (imgEndActivity == null) {
        break missingId;
      }

      id = R.id.img_toolbar;
      ImageView imgToolbar = ViewBindings.findChildViewById(rootView, id);
      if (imgToolbar == null) {
        break missingId;
      }

      id = R.id.img_top_activity;
      ImageView imgTopActivity = ViewBindings.findChildViewById(rootView, id);
      if (imgTopActivity == null) {
        break missingId;
      }

      id = R.id.layout_days_protocol;
      // Found as a plain View, because only the binding built from it is stored.
      View layoutDaysProtocol = ViewBindings.findChildViewById(rootView, id);
      if (layoutDaysProtocol == null) {
        break missingId;
      }
      // The nested bind resolves the included layout's own children. It runs only once the five
      // lookups above have succeeded, and before the remaining eleven.
      LayoutDaysProtocolBinding binding_layoutDaysProtocol = LayoutDaysProtocolBinding.bind(layoutDaysProtocol);

      id = R.id.ll_record_time;
      LinearLayout llRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (llRecordTime == null) {
        break missingId;
      }

      id = R.id.recording_progress;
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

      id = R.id.tv_end_onboarding;
      TextView tvEndOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (tvEndOnboarding == null) {
        break missingId;
      }

      id = R.id.tv_record_time_min;
      TextView tvRecordTimeMin = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordTimeMin == null) {
        break missingId;
      }

      id = R.id.tv_record_time_sec;
      TextView tvRecordTimeSec = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordTimeSec == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_record_time;
      TextView tvTitleRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleRecordTime == null) {
        break missingId;
      }

      id = R.id.tv_title_session_end;
      TextView tvTitleSessionEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSessionEnd == null) {
        break missingId;
      }

      id = R.id.view_recording;
      View viewRecording = ViewBindings.findChildViewById(rootView, id);
      if (viewRecording == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; a root of another type throws
      // ClassCastException here, even after all seventeen lookups succeeded.
      return new FragmentRecordingDataBinding((RelativeLayout) rootView, btnBack, imgEndActivity,
          imgToolbar, imgTopActivity, binding_layoutDaysProtocol, llRecordTime,
          recordingProgress, scrollView, toolbar, toolbarDivider, tvEndOnboarding,
          tvRecordTimeMin, tvRecordTimeSec, tvTitle, tvTitleRecordTime, tvTitleSessionEnd,
          viewRecording);
    }
    // Only a break reaches this point, so id still holds the value whose lookup returned null.
    // getResourceName turns it into the full package:type/entry name; for example, a missing
    // tv_title gives a name ending in id/tv_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
