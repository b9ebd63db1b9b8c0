/*
 * Binds the item_device_scan row layout: a LinearLayout root holding a connect button, three text
 * views and a status view. These are found once in bind and exposed as final public fields. Both
 * inflate overloads end in bind, which checks the five children in a fixed order and throws on the
 * first one absent. Each call to bind or inflate returns a new object over the given tree and
 * keeps no other state.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.h2o.R;

public final class ItemDeviceScanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDeviceConnect;

  @NonNull
  public final TextView tvDeviceMac;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDeviceStatus;

  /**
   * Typed as a plain View, so the layout may use any view class at this ID without breaking the
   * lookup.
   */
  @NonNull
  public final View viewStatusCircle;

  private ItemDeviceScanBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnDeviceConnect, @NonNull TextView tvDeviceMac,
      @NonNull TextView tvDeviceName, @NonNull TextView tvDeviceStatus,
      @NonNull View viewStatusCircle) {
    this.rootView = rootView;
    this.btnDeviceConnect = btnDeviceConnect;
    this.tvDeviceMac = tvDeviceMac;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceStatus = tvDeviceStatus;
    this.viewStatusCircle = viewStatusCircle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root correct layout params without attaching it;
    // attaching happens only below, and only when asked.
    View root = inflater.inflate(R.layout.item_device_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceScanBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so the code after the block can name the first missing child.
    // If btnDeviceConnect and tvDeviceName were both absent, only btnDeviceConnect is reported,
    // because it is checked first.
    missingId: {
      id = R.id.btnDeviceConnect;
      // The lookup's result is cast to the declared type, so a view of another class at this ID
      // throws ClassCastException, not the missing-view exception.
      MaterialButton btnDeviceConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceConnect == null) {
        break missingId;
      }

      id = R.id.tvDeviceMac;
      TextView tvDeviceMac = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceMac == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tvDeviceStatus;
      TextView tvDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceStatus == null) {
        break missingId;
      }

      id = R.id.viewStatusCircle;
      View viewStatusCircle = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusCircle == null) {
        break missingId;
      }

      // Reached only when all five lookups found a view. The root cast requires the layout's root
      // to be a LinearLayout.
      return new ItemDeviceScanBinding((LinearLayout) rootView, btnDeviceConnect, tvDeviceMac,
          tvDeviceName, tvDeviceStatus, viewStatusCircle);
    }
    // Builds the error text from the resource name of whichever ID was current when the block was
    // left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
