/*
 * Binds the bottom_sheet_log_intake layout. It holds an add button, a close button, views under
 * card_log_earlier and checkbox_log_earlier, date and time AutoCompleteTextViews each inside a
 * TextInputLayout, two labels, two LinearLayout containers, a CustomTickSlider, an EditText amount
 * and a TextView. inflate creates the view tree, and bind resolves fifteen ids under the root in a
 * fixed order, then passes them with the root to the private constructor. If any id is not found,
 * bind throws a NullPointerException naming the first missing one, so every field of a returned
 * binding refers to a view found in that tree.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;
import com.h2o.R;
import com.h2o.view.CustomTickSlider;

public final class BottomSheetLogIntakeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonAddIntake;

  @NonNull
  public final ImageButton buttonClose;

  @NonNull
  public final MaterialCardView cardLogEarlier;

  /**
   * MaterialCheckBox under checkbox_log_earlier; bind checks it right after the card.
   */
  @NonNull
  public final MaterialCheckBox checkboxLogEarlier;

  /**
   * AutoCompleteTextView for the date, paired with dateLayout; both ids are looked up separately,
   * so the binding holds the inner field and its TextInputLayout as two references.
   */
  @NonNull
  public final AutoCompleteTextView dateAutoTextView;

  @NonNull
  public final TextInputLayout dateLayout;

  @NonNull
  public final TextView labelTime;

  @NonNull
  public final TextView labelTitle;

  @NonNull
  public final LinearLayout llAddWaterIntake;

  @NonNull
  public final LinearLayout llDateTime;

  /**
   * CustomTickSlider from com.h2o.view; the lookup result is assigned to this type, so a view of
   * another class at slider_intake fails with ClassCastException.
   */
  @NonNull
  public final CustomTickSlider sliderIntake;

  @NonNull
  public final AutoCompleteTextView timeAutoTextView;

  @NonNull
  public final TextInputLayout timeLayout;

  /**
   * Typed EditText, so the view at tv_intake_amount must be an EditText or a subclass of it.
   */
  @NonNull
  public final EditText tvIntakeAmount;

  @NonNull
  public final TextView tvIntakeMl;

  /**
   * Private; bind is the only caller and supplies fifteen non-null views plus the root.
   */
  private BottomSheetLogIntakeBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonAddIntake, @NonNull ImageButton buttonClose,
      @NonNull MaterialCardView cardLogEarlier, @NonNull MaterialCheckBox checkboxLogEarlier,
      @NonNull AutoCompleteTextView dateAutoTextView, @NonNull TextInputLayout dateLayout,
      @NonNull TextView labelTime, @NonNull TextView labelTitle,
      @NonNull LinearLayout llAddWaterIntake, @NonNull LinearLayout llDateTime,
      @NonNull CustomTickSlider sliderIntake, @NonNull AutoCompleteTextView timeAutoTextView,
      @NonNull TextInputLayout timeLayout, @NonNull EditText tvIntakeAmount,
      @NonNull TextView tvIntakeMl) {
    this.rootView = rootView;
    this.buttonAddIntake = buttonAddIntake;
    this.buttonClose = buttonClose;
    this.cardLogEarlier = cardLogEarlier;
    this.checkboxLogEarlier = checkboxLogEarlier;
    this.dateAutoTextView = dateAutoTextView;
    this.dateLayout = dateLayout;
    this.labelTime = labelTime;
    this.labelTitle = labelTitle;
    this.llAddWaterIntake = llAddWaterIntake;
    this.llDateTime = llDateTime;
    this.sliderIntake = sliderIntake;
    this.timeAutoTextView = timeAutoTextView;
    this.timeLayout = timeLayout;
    this.tvIntakeAmount = tvIntakeAmount;
    this.tvIntakeMl = tvIntakeMl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetLogIntakeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach; the caller places the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetLogIntakeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so bind receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.bottom_sheet_log_intake, parent, false);
    // With attachToParent true, addView runs on parent, which therefore must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetLogIntakeBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // Labelled block walked in declaration order; every failed lookup breaks out with id left on
    // that view. For example, if the first eleven ids through slider_intake resolve but
    // time_auto_text_view does not, the exception names time_auto_text_view and no later id is
    // examined.
    missingId: {
      id = R.id.button_add_intake;
      MaterialButton buttonAddIntake = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddIntake == null) {
        break missingId;
      }

      id = R.id.button_close;
      ImageButton buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.card_log_earlier;
      MaterialCardView cardLogEarlier = ViewBindings.findChildViewById(rootView, id);
      if (cardLogEarlier == null) {
        break missingId;
      }

      id = R.id.checkbox_log_earlier;
      MaterialCheckBox checkboxLogEarlier = ViewBindings.findChildViewById(rootView, id);
      if (checkboxLogEarlier == null) {
        break missingId;
      }

      id = R.id.date_auto_text_view;
      AutoCompleteTextView dateAutoTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateAutoTextView == null) {
        break missingId;
      }

      id = R.id.date_layout;
      TextInputLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.label_time;
      TextView labelTime = ViewBindings.findChildViewById(rootView, id);
      if (labelTime == null) {
        break missingId;
      }

      id = R.id.label_title;
      TextView labelTitle = ViewBindings.findChildViewById(rootView, id);
      if (labelTitle == null) {
        break missingId;
      }

      id = R.id.ll_add_water_intake;
      LinearLayout llAddWaterIntake = ViewBindings.findChildViewById(rootView, id);
      if (llAddWaterIntake == null) {
        break missingId;
      }

      id = R.id.ll_date_time;
      LinearLayout llDateTime = ViewBindings.findChildViewById(rootView, id);
      if (llDateTime == null) {
        break missingId;
      }

      id = R.id.slider_intake;
      CustomTickSlider sliderIntake = ViewBindings.findChildViewById(rootView, id);
      if (sliderIntake == null) {
        break missingId;
      }

      id = R.id.time_auto_text_view;
      AutoCompleteTextView timeAutoTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeAutoTextView == null) {
        break missingId;
      }

      id = R.id.time_layout;
      TextInputLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }

      id = R.id.tv_intake_amount;
      EditText tvIntakeAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvIntakeAmount == null) {
        break missingId;
      }

      id = R.id.tv_intake_ml;
      TextView tvIntakeMl = ViewBindings.findChildViewById(rootView, id);
      if (tvIntakeMl == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups; the root cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new BottomSheetLogIntakeBinding((LinearLayout) rootView, buttonAddIntake, buttonClose,
          cardLogEarlier, checkboxLogEarlier, dateAutoTextView, dateLayout, labelTime, labelTitle,
          llAddWaterIntake, llDateTime, sliderIntake, timeAutoTextView, timeLayout, tvIntakeAmount,
          tvIntakeMl);
    }
    // Resolves the failing id to its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
