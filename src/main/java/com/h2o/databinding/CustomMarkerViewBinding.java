/*
 * Binds the custom_marker_view layout, a MaterialCardView holding three label TextViews and three
 * value TextViews named for heart rate, hydration and water intake. inflate creates the tree and
 * bind fills the six fields after checking each child, so code updating the card can set text on
 * any field without null checks. A missing child stops the binding with a NullPointerException
 * naming that child's resource.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.h2o.R;

public final class CustomMarkerViewBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as MaterialCardView
   * rather than plain View.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView labelHeartRate;

  @NonNull
  public final TextView labelHydration;

  @NonNull
  public final TextView labelWaterIntake;

  @NonNull
  public final TextView valueHeartRate;

  @NonNull
  public final TextView valueHydration;

  @NonNull
  public final TextView valueWaterIntake;

  private CustomMarkerViewBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView labelHeartRate, @NonNull TextView labelHydration,
      @NonNull TextView labelWaterIntake, @NonNull TextView valueHeartRate,
      @NonNull TextView valueHydration, @NonNull TextView valueWaterIntake) {
    this.rootView = rootView;
    this.labelHeartRate = labelHeartRate;
    this.labelHydration = labelHydration;
    this.labelWaterIntake = labelWaterIntake;
    this.valueHeartRate = valueHeartRate;
    this.valueHydration = valueHydration;
    this.valueWaterIntake = valueWaterIntake;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomMarkerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomMarkerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater only reads layout params from parent; the addView
    // below does the attaching, and a true flag with a null parent fails there.
    View root = inflater.inflate(R.layout.custom_marker_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomMarkerViewBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be named in the exception.
    int id;
    // All three labels are checked before any value, so for a layout missing both labelWaterIntake
    // and valueHeartRate the exception names labelWaterIntake.
    missingId: {
      id = R.id.labelHeartRate;
      TextView labelHeartRate = ViewBindings.findChildViewById(rootView, id);
      if (labelHeartRate == null) {
        break missingId;
      }

      id = R.id.labelHydration;
      TextView labelHydration = ViewBindings.findChildViewById(rootView, id);
      if (labelHydration == null) {
        break missingId;
      }

      id = R.id.labelWaterIntake;
      TextView labelWaterIntake = ViewBindings.findChildViewById(rootView, id);
      if (labelWaterIntake == null) {
        break missingId;
      }

      id = R.id.valueHeartRate;
      TextView valueHeartRate = ViewBindings.findChildViewById(rootView, id);
      if (valueHeartRate == null) {
        break missingId;
      }

      id = R.id.valueHydration;
      TextView valueHydration = ViewBindings.findChildViewById(rootView, id);
      if (valueHydration == null) {
        break missingId;
      }

      id = R.id.valueWaterIntake;
      TextView valueWaterIntake = ViewBindings.findChildViewById(rootView, id);
      if (valueWaterIntake == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the cast needs a MaterialCardView root.
      return new CustomMarkerViewBinding((MaterialCardView) rootView, labelHeartRate, labelHydration,
          labelWaterIntake, valueHeartRate, valueHydration, valueWaterIntake);
    }
    // id still holds the last value assigned before the break, turned into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
