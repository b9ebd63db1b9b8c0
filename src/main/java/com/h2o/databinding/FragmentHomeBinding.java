/*
 * Binds the views of the fragment_home layout to typed final fields, so callers reach them without
 * repeated lookups. Callers either inflate the layout through one of the inflate overloads, which
 * then hand the new root to bind, or call bind directly on a root inflated elsewhere. bind looks
 * up each required child by id in a fixed order and builds the instance only when every lookup
 * succeeds. Otherwise it throws, naming the first id not found. Once built, the fields never
 * change, and getRoot returns the top-level FrameLayout that the other views sit beneath.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;
import com.google.android.material.card.MaterialCardView;
import com.h2o.R;
import com.h2o.view.WaterDropProgressView;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and handed out only through getRoot, which narrows
   * the return type to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView cardDeviceStatus;

  @NonNull
  public final MaterialCardView cardHydrationPercentage;

  @NonNull
  public final CombinedChart combinedChart;

  @NonNull
  public final RelativeLayout flWaterProgressView;

  /**
   * A second CombinedChart, separate from combinedChart: this one comes from R.id.hydration_chart
   * and the other from R.id.combinedChart, so they are distinct views.
   */
  @NonNull
  public final CombinedChart hydrationChart;

  @NonNull
  public final RecyclerView intakeRecyclerView;

  @NonNull
  public final ImageView ivInfoAddIntake;

  @NonNull
  public final RelativeLayout rlHydrationChart;

  /**
   * Same object as rootView: bind takes it by casting the root rather than by an id lookup, so
   * both fields point to one FrameLayout.
   */
  @NonNull
  public final FrameLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvAddCustomEntry;

  @NonNull
  public final TextView tvCoreTempHome;

  @NonNull
  public final TextView tvDeviceStatus;

  @NonNull
  public final TextView tvEngagementMessage;

  @NonNull
  public final TextView tvHeartRateHome;

  @NonNull
  public final TextView tvPrimaryMessage;

  @NonNull
  public final TextView tvTitleAddIntake;

  @NonNull
  public final TextView tvTotalWaterIntake;

  @NonNull
  public final TextView userRealName;

  @NonNull
  public final WaterDropProgressView waterProgressView;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before calling it.
   */
  private FragmentHomeBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView cardDeviceStatus, @NonNull MaterialCardView cardHydrationPercentage,
      @NonNull CombinedChart combinedChart, @NonNull RelativeLayout flWaterProgressView,
      @NonNull CombinedChart hydrationChart, @NonNull RecyclerView intakeRecyclerView,
      @NonNull ImageView ivInfoAddIntake, @NonNull RelativeLayout rlHydrationChart,
      @NonNull FrameLayout swipeRefreshLayout, @NonNull TextView tvAddCustomEntry,
      @NonNull TextView tvCoreTempHome, @NonNull TextView tvDeviceStatus,
      @NonNull TextView tvEngagementMessage, @NonNull TextView tvHeartRateHome,
      @NonNull TextView tvPrimaryMessage, @NonNull TextView tvTitleAddIntake,
      @NonNull TextView tvTotalWaterIntake, @NonNull TextView userRealName,
      @NonNull WaterDropProgressView waterProgressView) {
    this.rootView = rootView;
    this.cardDeviceStatus = cardDeviceStatus;
    this.cardHydrationPercentage = cardHydrationPercentage;
    this.combinedChart = combinedChart;
    this.flWaterProgressView = flWaterProgressView;
    this.hydrationChart = hydrationChart;
    this.intakeRecyclerView = intakeRecyclerView;
    this.ivInfoAddIntake = ivInfoAddIntake;
    this.rlHydrationChart = rlHydrationChart;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvAddCustomEntry = tvAddCustomEntry;
    this.tvCoreTempHome = tvCoreTempHome;
    this.tvDeviceStatus = tvDeviceStatus;
    this.tvEngagementMessage = tvEngagementMessage;
    this.tvHeartRateHome = tvHeartRateHome;
    this.tvPrimaryMessage = tvPrimaryMessage;
    this.tvTitleAddIntake = tvTitleAddIntake;
    this.tvTotalWaterIntake = tvTotalWaterIntake;
    this.userRealName = userRealName;
    this.waterProgressView = waterProgressView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so root layout attributes that need a container
    // are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here even when attachToParent is true. The parent is still given so the root
    // gets layout params suited to it. Attaching is done by hand below, because inflate would
    // return the parent rather than the layout root when attaching, and bind needs the root.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. When a lookup fails, the block is left with id still
    // set, which is how the error below knows which view was missing.
    int id;
    // Labeled block: each break jumps past the constructor call to the throw, so the first missing
    // view ends binding and later lookups are skipped.
    missingId: {
      id = R.id.card_device_status;
      // findChildViewById searches the views under rootView; a null result means the layout has no
      // view with this id.
      MaterialCardView cardDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardDeviceStatus == null) {
        break missingId;
      }

      id = R.id.cardHydrationPercentage;
      MaterialCardView cardHydrationPercentage = ViewBindings.findChildViewById(rootView, id);
      if (cardHydrationPercentage == null) {
        break missingId;
      }

      id = R.id.combinedChart;
      CombinedChart combinedChart = ViewBindings.findChildViewById(rootView, id);
      if (combinedChart == null) {
        break missingId;
      }

      id = R.id.flWaterProgressView;
      RelativeLayout flWaterProgressView = ViewBindings.findChildViewById(rootView, id);
      if (flWaterProgressView == null) {
        break missingId;
      }

      id = R.id.hydration_chart;
      CombinedChart hydrationChart = ViewBindings.findChildViewById(rootView, id);
      if (hydrationChart == null) {
        break missingId;
      }

      id = R.id.intakeRecyclerView;
      RecyclerView intakeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (intakeRecyclerView == null) {
        break missingId;
      }

      id = R.id.ivInfoAddIntake;
      ImageView ivInfoAddIntake = ViewBindings.findChildViewById(rootView, id);
      if (ivInfoAddIntake == null) {
        break missingId;
      }

      id = R.id.rl_hydration_chart;
      RelativeLayout rlHydrationChart = ViewBindings.findChildViewById(rootView, id);
      if (rlHydrationChart == null) {
        break missingId;
      }

      // The root itself serves as this view, so no lookup or null check is needed; the cast throws
      // ClassCastException if the root is not a FrameLayout.
      FrameLayout swipeRefreshLayout = (FrameLayout) rootView;

      id = R.id.tvAddCustomEntry;
      TextView tvAddCustomEntry = ViewBindings.findChildViewById(rootView, id);
      if (tvAddCustomEntry == null) {
        break missingId;
      }

      id = R.id.tvCoreTempHome;
      TextView tvCoreTempHome = ViewBindings.findChildViewById(rootView, id);
      if (tvCoreTempHome == null) {
        break missingId;
      }

      id = R.id.tv_device_status;
      TextView tvDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceStatus == null) {
        break missingId;
      }

      id = R.id.tvEngagementMessage;
      TextView tvEngagementMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvEngagementMessage == null) {
        break missingId;
      }

      id = R.id.tvHeartRateHome;
      TextView tvHeartRateHome = ViewBindings.findChildViewById(rootView, id);
      if (tvHeartRateHome == null) {
        break missingId;
      }

      id = R.id.tvPrimaryMessage;
      TextView tvPrimaryMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPrimaryMessage == null) {
        break missingId;
      }

      id = R.id.tvTitleAddIntake;
      TextView tvTitleAddIntake = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleAddIntake == null) {
        break missingId;
      }

      id = R.id.tvTotalWaterIntake;
      TextView tvTotalWaterIntake = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalWaterIntake == null) {
        break missingId;
      }

      id = R.id.user_real_name;
      TextView userRealName = ViewBindings.findChildViewById(rootView, id);
      if (userRealName == null) {
        break missingId;
      }

      id = R.id.waterProgressView;
      WaterDropProgressView waterProgressView = ViewBindings.findChildViewById(rootView, id);
      if (waterProgressView == null) {
        break missingId;
      }

      // Reached only when all lookups returned non-null, so every field of the new binding is set.
      return new FragmentHomeBinding((FrameLayout) rootView, cardDeviceStatus,
          cardHydrationPercentage, combinedChart, flWaterProgressView, hydrationChart,
          intakeRecyclerView, ivInfoAddIntake, rlHydrationChart, swipeRefreshLayout,
          tvAddCustomEntry, tvCoreTempHome, tvDeviceStatus, tvEngagementMessage, tvHeartRateHome,
          tvPrimaryMessage, tvTitleAddIntake, tvTotalWaterIntake, userRealName, waterProgressView);
    }
    // Turns the failing id into its resource name in package:id/entry form. For example, if
    // tv_device_status is absent, every earlier lookup succeeded, id holds R.id.tv_device_status,
    // and the message ends with :id/tv_device_status.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
