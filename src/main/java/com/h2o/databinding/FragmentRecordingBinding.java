/*
 * Binds the views of the fragment_recording layout, rooted in a RelativeLayout, into final typed
 * fields. inflate creates the tree and passes its root to bind. bind checks seventeen children by
 * id in a fixed order and throws, naming the first missing id, if any lookup returns null. One
 * child is an included layout: bind finds its root view and wraps it in a
 * LayoutDaysProtocolBinding. Callers therefore reach the included views through that nested
 * binding rather than directly.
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

public final class FragmentRecordingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnStartRecording;

  @NonNull
  public final ImageView imgToolbar;

  @NonNull
  public final ImageView imgTopActivity;

  /**
   * Nested binding for the included layout rather than a raw view; its own fields give access to
   * the views inside that include.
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

  /**
   * Plain View type, like toolbarDivider, so only View methods are available on it.
   */
  @NonNull
  public final View viewRecording;

  /**
   * Private; bind is the only caller, and every argument it passes has been checked for null or
   * built from a checked view.
   */
  private FragmentRecordingBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnStartRecording, @NonNull ImageView imgToolbar,
      @NonNull ImageView imgTopActivity, @NonNull LayoutDaysProtocolBinding layoutDaysProtocol,
      @NonNull LinearLayout llRecordTime, @NonNull CircularTimerView recordingProgress,
      @NonNull ScrollView scrollView, @NonNull MaterialToolbar toolbar,
      @NonNull View toolbarDivider, @NonNull TextView tvEndOnboarding,
      @NonNull TextView tvRecordTimeMin, @NonNull TextView tvRecordTimeSec, @NonNull TextView tvTitle,
      @NonNull TextView tvTitleRecordTime, @NonNull TextView tvTitleSessionEnd,
      @NonNull View viewRecording) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnStartRecording = btnStartRecording;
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
  public static FragmentRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so root layout attributes that need a container are not applied
    // as layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the returned view is the layout root that bind expects;
    // the parent still shapes the root's layout params.
    View root = inflater.inflate(R.layout.fragment_recording, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordingBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so a failed lookup leaves the missing view's id here for the
    // error message.
    int id;
    // Labeled block: any null lookup breaks to the throw below, skipping the rest of the lookups
    // and the constructor.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_start_recording;
      MaterialButton btnStartRecording = ViewBindings.findChildViewById(rootView, id);
      if (btnStartRecording == null) {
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
      // Fetched as a plain View because it is the root of an included layout; only its presence is
      // checked here.
      View layoutDaysProtocol = ViewBindings.findChildViewById(rootView, id);
      if (layoutDaysProtocol == null) {
        break missingId;
      }
      // Binds the included layout only after its root is confirmed non-null. What that call does
      // when its own views are missing is decided in LayoutDaysProtocolBinding, not in this
      // block's error path, and it runs before the lookups below.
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

      // Passes the nested binding, not the raw include view, so the layoutDaysProtocol field holds
      // binding_layoutDaysProtocol. The root cast to RelativeLayout throws ClassCastException for
      // any other root type.
      return new FragmentRecordingBinding((RelativeLayout) rootView, btnBack, btnStartRecording,
          imgToolbar, imgTopActivity, binding_layoutDaysProtocol, llRecordTime, recordingProgress,
          scrollView, toolbar, toolbarDivider, tvEndOnboarding, tvRecordTimeMin, tvRecordTimeSec,
          tvTitle, tvTitleRecordTime, tvTitleSessionEnd, viewRecording);
    }
    // Example: if only view_recording is absent, the sixteen earlier lookups and the nested bind
    // have already run, id holds R.id.view_recording, and the message ends with
    // :id/view_recording.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
