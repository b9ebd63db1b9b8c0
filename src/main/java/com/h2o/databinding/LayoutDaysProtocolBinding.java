/*
 * Binds the layout_days_protocol layout, whose root is a MaterialCardView holding four plain text
 * views and one BulletTextView. inflate builds the tree and calls bind, which finds the five
 * children by ID in a fixed order, throws on the first absent one, and otherwise builds an
 * instance holding them as final fields. getRoot returns the card with its concrete type, so
 * callers need no cast.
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
import com.h2o.view.BulletTextView;

public final class LayoutDaysProtocolBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvDrinkWater;

  /**
   * Declared as BulletTextView, so the view at tv_instructions must be that class; any other
   * TextView there makes bind throw ClassCastException.
   */
  @NonNull
  public final BulletTextView tvInstructions;

  @NonNull
  public final TextView tvRecordFirst;

  @NonNull
  public final TextView tvRecordLast;

  @NonNull
  public final TextView tvWait;

  private LayoutDaysProtocolBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView tvDrinkWater, @NonNull BulletTextView tvInstructions,
      @NonNull TextView tvRecordFirst, @NonNull TextView tvRecordLast, @NonNull TextView tvWait) {
    this.rootView = rootView;
    this.tvDrinkWater = tvDrinkWater;
    this.tvInstructions = tvInstructions;
    this.tvRecordFirst = tvRecordFirst;
    this.tvRecordLast = tvRecordLast;
    this.tvWait = tvWait;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDaysProtocolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDaysProtocolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with false so only its layout params apply; attaching is done below and
    // only on request.
    View root = inflater.inflate(R.layout.layout_days_protocol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDaysProtocolBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run as tv_drink_water, tv_instructions, tv_record_first, tv_record_last,
    // tv_wait. id is updated before each one so the code after the block reports the first that
    // failed.
    missingId: {
      id = R.id.tv_drink_water;
      TextView tvDrinkWater = ViewBindings.findChildViewById(rootView, id);
      if (tvDrinkWater == null) {
        break missingId;
      }

      id = R.id.tv_instructions;
      // The returned view is cast to BulletTextView at this assignment, which is where a wrong
      // view class at this ID would fail.
      BulletTextView tvInstructions = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructions == null) {
        break missingId;
      }

      id = R.id.tv_record_first;
      TextView tvRecordFirst = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordFirst == null) {
        break missingId;
      }

      id = R.id.tv_record_last;
      TextView tvRecordLast = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordLast == null) {
        break missingId;
      }

      id = R.id.tv_wait;
      TextView tvWait = ViewBindings.findChildViewById(rootView, id);
      if (tvWait == null) {
        break missingId;
      }

      // All five children were found; the root cast needs the layout's root to be a
      // MaterialCardView.
      return new LayoutDaysProtocolBinding((MaterialCardView) rootView, tvDrinkWater, tvInstructions,
          tvRecordFirst, tvRecordLast, tvWait);
    }
    // Builds the message from the resource name of the ID held in id when the block broke.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
