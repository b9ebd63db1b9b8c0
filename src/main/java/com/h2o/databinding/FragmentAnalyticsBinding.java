/*
 * Binds the fragment_analytics layout, a LinearLayout with a ChipGroup, three Chips, a
 * CombinedChart, a WaterDropProgressView from this app's view package, a toolbar ImageView and
 * three TextViews, into final public fields. inflate builds the tree and hands its root to bind,
 * which resolves ten children in a fixed order and builds the binding only when every one is
 * present. Otherwise it throws a NullPointerException naming the first missing view, so a binding
 * in hand always has all ten views.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.h2o.R;
import com.h2o.view.WaterDropProgressView;

public final class FragmentAnalyticsBinding implements ViewBinding {
  /**
   * Stored privately and returned by getRoot typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ChipGroup analyticsChipsGroup;

  @NonNull
  public final TextView avgHeartRate;

  @NonNull
  public final Chip btnDaily;

  @NonNull
  public final Chip btnHourly;

  @NonNull
  public final Chip btnWeekly;

  @NonNull
  public final CombinedChart combinedChart;

  @NonNull
  public final ImageView imgToolbar;

  @NonNull
  public final TextView tvAvgHydration;

  @NonNull
  public final TextView tvWaterIntake;

  @NonNull
  public final WaterDropProgressView waterProgressView;

  /**
   * Private: bind is the only caller, and it passes views it has already found non-null.
   */
  private FragmentAnalyticsBinding(@NonNull LinearLayout rootView,
      @NonNull ChipGroup analyticsChipsGroup, @NonNull TextView avgHeartRate,
      @NonNull Chip btnDaily, @NonNull Chip btnHourly, @NonNull Chip btnWeekly,
      @NonNull CombinedChart combinedChart, @NonNull ImageView imgToolbar,
      @NonNull TextView tvAvgHydration, @NonNull TextView tvWaterIntake,
      @NonNull WaterDropProgressView waterProgressView) {
    this.rootView = rootView;
    this.analyticsChipsGroup = analyticsChipsGroup;
    this.avgHeartRate = avgHeartRate;
    this.btnDaily = btnDaily;
    this.btnHourly = btnHourly;
    this.btnWeekly = btnWeekly;
    this.combinedChart = combinedChart;
    this.imgToolbar = imgToolbar;
    this.tvAvgHydration = tvAvgHydration;
    this.tvWaterIntake = tvWaterIntake;
    this.waterProgressView = waterProgressView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAnalyticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAnalyticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached; parent, when non-null, gives it matching layout params, and
    // the step below attaches it only when attachToParent is true, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_analytics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAnalyticsBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be named in the exception.
    int id;
    // Ten lookups in field order; the first that returns null leaves id set to itself and jumps
    // past the constructor call. If btn_weekly is missing, the group, avg_heart_rate, btn_daily
    // and btn_hourly were found, the exception names btn_weekly, and the chart and later views are
    // never looked up.
    missingId: {
      id = R.id.analytics_chips_group;
      ChipGroup analyticsChipsGroup = ViewBindings.findChildViewById(rootView, id);
      if (analyticsChipsGroup == null) {
        break missingId;
      }

      id = R.id.avg_heart_rate;
      TextView avgHeartRate = ViewBindings.findChildViewById(rootView, id);
      if (avgHeartRate == null) {
        break missingId;
      }

      // The three chips are resolved by their own ids, apart from analytics_chips_group, so the
      // binding holds each chip directly.
      id = R.id.btn_daily;
      Chip btnDaily = ViewBindings.findChildViewById(rootView, id);
      if (btnDaily == null) {
        break missingId;
      }

      id = R.id.btn_hourly;
      Chip btnHourly = ViewBindings.findChildViewById(rootView, id);
      if (btnHourly == null) {
        break missingId;
      }

      id = R.id.btn_weekly;
      Chip btnWeekly = ViewBindings.findChildViewById(rootView, id);
      if (btnWeekly == null) {
        break missingId;
      }

      id = R.id.combinedChart;
      // The declared type drives the generic lookup, so a view with this id of another class
      // throws ClassCastException here instead of the missing-view exception.
      CombinedChart combinedChart = ViewBindings.findChildViewById(rootView, id);
      if (combinedChart == null) {
        break missingId;
      }

      id = R.id.img_toolbar;
      ImageView imgToolbar = ViewBindings.findChildViewById(rootView, id);
      if (imgToolbar == null) {
        break missingId;
      }

      id = R.id.tv_avg_hydration;
      TextView tvAvgHydration = ViewBindings.findChildViewById(rootView, id);
      if (tvAvgHydration == null) {
        break missingId;
      }

      id = R.id.tv_water_intake;
      TextView tvWaterIntake = ViewBindings.findChildViewById(rootView, id);
      if (tvWaterIntake == null) {
        break missingId;
      }

      id = R.id.waterProgressView;
      WaterDropProgressView waterProgressView = ViewBindings.findChildViewById(rootView, id);
      if (waterProgressView == null) {
        break missingId;
      }

      // Reached only when all ten views were found; the LinearLayout cast requires that type at
      // the layout's root.
      return new FragmentAnalyticsBinding((LinearLayout) rootView, analyticsChipsGroup,
          avgHeartRate, btnDaily, btnHourly, btnWeekly, combinedChart, imgToolbar, tvAvgHydration,
          tvWaterIntake, waterProgressView);
    }
    // getResourceName turns the failing id into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
