/*
 * Binds the drinking fragment layout: its RelativeLayout root, twenty other views found by ID, and
 * one included section exposed as a LayoutDaysProtocolBinding rather than as a plain view. Callers
 * go through inflate, which builds R.layout.fragment_drinking and hands the root to bind, or call
 * bind directly on a tree they already have. bind resolves the views in a fixed order, delegates
 * the included section to LayoutDaysProtocolBinding.bind, and throws at the first ID it cannot
 * find.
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

public final class FragmentDrinkingBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same view passed to bind, cast to RelativeLayout when the
   * binding is built.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnCompleteDrinking;

  @NonNull
  public final MaterialButton btnDrinking;

  @NonNull
  public final ImageView imgBottomActivity;

  @NonNull
  public final ImageView imgEndActivity;

  @NonNull
  public final ImageView imgStartActivity;

  @NonNull
  public final ImageView imgToolbar;

  @NonNull
  public final ImageView imgTopActivity;

  /**
   * A nested binding for the included section. That section's views are reached through this
   * object, not through fields of this class.
   */
  @NonNull
  public final LayoutDaysProtocolBinding layoutDaysProtocol;

  @NonNull
  public final LinearLayout llRecordTime;

  /**
   * Typed as the app's CircularTimerView. The generic lookup in bind casts the found view on
   * assignment, so a different class under this ID raises ClassCastException there.
   */
  @NonNull
  public final CircularTimerView recordingProgress;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * A plain View, so any view class carrying this ID satisfies the lookup.
   */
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
   * Also a plain View, accepted whatever its concrete class.
   */
  @NonNull
  public final View viewRecording;

  /**
   * The constructor is private, so every instance comes from bind with all twenty-one children and
   * the root already resolved.
   */
  private FragmentDrinkingBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnBack, @NonNull MaterialButton btnCompleteDrinking,
      @NonNull MaterialButton btnDrinking, @NonNull ImageView imgBottomActivity,
      @NonNull ImageView imgEndActivity, @NonNull ImageView imgStartActivity,
      @NonNull ImageView imgToolbar, @NonNull ImageView imgTopActivity,
      @NonNull LayoutDaysProtocolBinding layoutDaysProtocol, @NonNull LinearLayout llRecordTime,
      @NonNull CircularTimerView recordingProgress, @NonNull ScrollView scrollView,
      @NonNull MaterialToolbar toolbar, @NonNull View toolbarDivider,
      @NonNull TextView tvEndOnboarding, @NonNull TextView tvRecordTimeMin,
      @NonNull TextView tvRecordTimeSec, @NonNull TextView tvTitle,
      @NonNull TextView tvTitleRecordTime, @NonNull TextView tvTitleSessionEnd,
      @NonNull View viewRecording) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCompleteDrinking = btnCompleteDrinking;
    this.btnDrinking = btnDrinking;
    this.imgBottomActivity = imgBottomActivity;
    this.imgEndActivity = imgEndActivity;
    this.imgStartActivity = imgStartActivity;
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
  public static FragmentDrinkingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the returned root is standalone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDrinkingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. The parent only informs layout params, and
    // attachment is a separate addView step.
    View root = inflater.inflate(R.layout.fragment_drinking, parent, false);
    // When this flag is true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDrinkingBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it holds the ID whose view was not found.
    int id;
    // Leaving this block by break skips construction and falls through to the throw. For example,
    // a layout without img_toolbar passes the first six lookups and stops with id equal to
    // R.id.img_toolbar.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_complete_drinking;
      MaterialButton btnCompleteDrinking = ViewBindings.findChildViewById(rootView, id);
      if (btnCompleteDrinking == null) {
        break missingId;
      }

      id = R.id.btn_drinking;
      MaterialButton btnDrinking = ViewBindings.findChildViewById(rootView, id);
      if (btnDrinking == null) {
        break missingId;
      }

      id = R.id.img_bottom_activity;
      ImageView imgBottomActivity = ViewBindings.findChildViewById(rootView, id);
      if (imgBottomActivity == null) {
        break missingId;
      }

      id = R.id.img_end_activity;
      ImageView imgEndActivity = ViewBindings.findChildViewById(rootView, id);
      if (imgEndActivity == null) {
        break missingId;
      }

      id = R.id.img_start_activity;
      ImageView imgStartActivity = ViewBindings.findChildViewById(rootView, id);
      if (imgStartActivity == null) {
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
      // Only the included root is needed here, so it is fetched as a plain View. The null check
      // runs before delegation, so a missing include is reported under R.id.layout_days_protocol.
      View layoutDaysProtocol = ViewBindings.findChildViewById(rootView, id);
      if (layoutDaysProtocol == null) {
        break missingId;
      }
      // Hands the included root to LayoutDaysProtocolBinding.bind, which resolves that section's
      // children. Nothing here catches its exceptions, so any exception it throws leaves this
      // method directly, without passing through the missing-ID message below.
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

      // Reached only when every lookup has succeeded. The root cast comes last, so a missing child
      // is reported before a wrong root type.
      return new FragmentDrinkingBinding((RelativeLayout) rootView, btnBack, btnCompleteDrinking,
          btnDrinking, imgBottomActivity, imgEndActivity, imgStartActivity, imgToolbar,
          imgTopActivity, binding_layoutDaysProtocol, llRecordTime, recordingProgress, scrollView,
          toolbar, toolbarDivider, tvEndOnboarding, tvRecordTimeMin, tvRecordTimeSec, tvTitle,
          tvTitleRecordTime, tvTitleSessionEnd, viewRecording);
    }
    // The ID that failed is translated to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
