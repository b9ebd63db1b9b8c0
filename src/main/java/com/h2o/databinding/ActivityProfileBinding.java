/*
 * Inflates the profile layout and binds thirty of its views plus the root, including several
 * TextInputLayout and text field pairs, two radio groups with their buttons, and a set of text
 * views. Both inflate overloads funnel into bind, which looks up each ID in a fixed sequence below
 * the root. Any absent ID ends the sequence and produces a NullPointerException naming that
 * resource. Only when every lookup succeeds does bind call the private constructor, so a live
 * instance never holds a null field. The root also serves as the main field.
 */
package com.h2o.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.h2o.R;

public final class ActivityProfileBinding implements ViewBinding {
  /**
   * Same object as main; returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Fields are named after their IDs in bind: snake_case IDs such as birth_month_auto_text_view
   * become camelCase, while camelCase IDs like btnContinurProfile, imgLogin, radioImperial,
   * radioMetric and unitRadioGroup keep their spelling.
   */
  @NonNull
  public final AutoCompleteTextView birthMonthAutoTextView;

  /**
   * Each TextInputLayout is bound separately from the same-named text field, so both IDs must be
   * present for bind to succeed.
   */
  @NonNull
  public final TextInputLayout birthMonthLayout;

  @NonNull
  public final AutoCompleteTextView birthYearAutoTextView;

  @NonNull
  public final TextInputLayout birthYearLayout;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnContinurProfile;

  @NonNull
  public final AutoCompleteTextView genderAutoTextView;

  @NonNull
  public final TextInputLayout genderLayout;

  @NonNull
  public final TextInputEditText heightEditText;

  @NonNull
  public final TextInputLayout heightLayout;

  @NonNull
  public final ImageView imgLogin;

  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final MaterialRadioButton radioAthleticActivity;

  /**
   * The group and the radio buttons are each looked up by their own ID across the whole tree below
   * the root, so how they are nested does not affect whether they are found.
   */
  @NonNull
  public final RadioGroup radioGroupActivity;

  @NonNull
  public final MaterialRadioButton radioHighActivity;

  /**
   * radioImperial and radioMetric are bound as individual buttons alongside unitRadioGroup, so
   * code can query either the group or a single button directly.
   */
  @NonNull
  public final MaterialRadioButton radioImperial;

  @NonNull
  public final MaterialRadioButton radioLowActivity;

  @NonNull
  public final MaterialRadioButton radioMetric;

  @NonNull
  public final MaterialRadioButton radioModerateActivity;

  /**
   * A MultiAutoCompleteTextView, unlike the AutoCompleteTextView fields, can hold several
   * tokenized entries in one field.
   */
  @NonNull
  public final MultiAutoCompleteTextView selectSportAutoTextView;

  @NonNull
  public final TextInputLayout selectSportLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvBmiValue;

  @NonNull
  public final TextView tvCompleteProfile;

  @NonNull
  public final TextView tvEditProfile;

  @NonNull
  public final TextView tvHeight;

  @NonNull
  public final TextView tvProfileDesc;

  @NonNull
  public final TextView tvWeight;

  @NonNull
  public final RadioGroup unitRadioGroup;

  @NonNull
  public final TextInputEditText weightEditText;

  @NonNull
  public final TextInputLayout weightLayout;

  /**
   * Private, so instances come only from bind, which has already rejected every null before this
   * runs.
   */
  private ActivityProfileBinding(@NonNull RelativeLayout rootView,
      @NonNull AutoCompleteTextView birthMonthAutoTextView,
      @NonNull TextInputLayout birthMonthLayout,
      @NonNull AutoCompleteTextView birthYearAutoTextView,
      @NonNull TextInputLayout birthYearLayout, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnContinurProfile,
      @NonNull AutoCompleteTextView genderAutoTextView, @NonNull TextInputLayout genderLayout,
      @NonNull TextInputEditText heightEditText, @NonNull TextInputLayout heightLayout,
      @NonNull ImageView imgLogin, @NonNull RelativeLayout main,
      @NonNull MaterialRadioButton radioAthleticActivity, @NonNull RadioGroup radioGroupActivity,
      @NonNull MaterialRadioButton radioHighActivity, @NonNull MaterialRadioButton radioImperial,
      @NonNull MaterialRadioButton radioLowActivity, @NonNull MaterialRadioButton radioMetric,
      @NonNull MaterialRadioButton radioModerateActivity,
      @NonNull MultiAutoCompleteTextView selectSportAutoTextView,
      @NonNull TextInputLayout selectSportLayout, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvBmiValue, @NonNull TextView tvCompleteProfile,
      @NonNull TextView tvEditProfile, @NonNull TextView tvHeight,
      @NonNull TextView tvProfileDesc, @NonNull TextView tvWeight,
      @NonNull RadioGroup unitRadioGroup, @NonNull TextInputEditText weightEditText,
      @NonNull TextInputLayout weightLayout) {
    this.rootView = rootView;
    this.birthMonthAutoTextView = birthMonthAutoTextView;
    this.birthMonthLayout = birthMonthLayout;
    this.birthYearAutoTextView = birthYearAutoTextView;
    this.birthYearLayout = birthYearLayout;
    this.btnBack = btnBack;
    this.btnContinurProfile = btnContinurProfile;
    this.genderAutoTextView = genderAutoTextView;
    this.genderLayout = genderLayout;
    this.heightEditText = heightEditText;
    this.heightLayout = heightLayout;
    this.imgLogin = imgLogin;
    this.main = main;
    this.radioAthleticActivity = radioAthleticActivity;
    this.radioGroupActivity = radioGroupActivity;
    this.radioHighActivity = radioHighActivity;
    this.radioImperial = radioImperial;
    this.radioLowActivity = radioLowActivity;
    this.radioMetric = radioMetric;
    this.radioModerateActivity = radioModerateActivity;
    this.selectSportAutoTextView = selectSportAutoTextView;
    this.selectSportLayout = selectSportLayout;
    this.toolbar = toolbar;
    this.tvBmiValue = tvBmiValue;
    this.tvCompleteProfile = tvCompleteProfile;
    this.tvEditProfile = tvEditProfile;
    this.tvHeight = tvHeight;
    this.tvProfileDesc = tvProfileDesc;
    this.tvWeight = tvWeight;
    this.unitRadioGroup = unitRadioGroup;
    this.weightEditText = weightEditText;
    this.weightLayout = weightLayout;
  }

  /**
   * Returns RelativeLayout rather than View, so callers can use RelativeLayout methods without
   * casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container supplies layout parameters for the root and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout parameters; attaching is
    // left to the next step, so false is always given here.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also throws ClassCastException if the root is not a RelativeLayout or if a found view's type
   * differs from its field, because each generic lookup result is cast on assignment.
   */
  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the ID of the first missing view.
    int id;
    missingId: {
      // Lookups run in alphabetical order of field name, not layout order; if both gender_layout
      // and weight_layout are missing, gender_layout is the one reported because it is checked
      // first.
      id = R.id.birth_month_auto_text_view;
      AutoCompleteTextView birthMonthAutoTextView = ViewBindings.findChildViewById(rootView, id);
      // A null result means no view below the root carries this ID; control jumps past the return
      // to the throw at the end and skips every later lookup.
      if (birthMonthAutoTextView == null) {
        break missingId;
      }

      id = R.id.birth_month_layout;
      TextInputLayout birthMonthLayout = ViewBindings.findChildViewById(rootView, id);
      if (birthMonthLayout == null) {
        break missingId;
      }

      id = R.id.birth_year_auto_text_view;
      AutoCompleteTextView birthYearAutoTextView = ViewBindings.findChildViewById(rootView, id);
      if (birthYearAutoTextView == null) {
        break missingId;
      }

      id = R.id.birth_year_layout;
      TextInputLayout birthYearLayout = ViewBindings.findChildViewById(rootView, id);
      if (birthYearLayout == null) {
        break missingId;
      }

      // R.id.btnBack is also used by the onboarding binding, but each lookup is confined to the
      // given root, so the shared ID never picks up a view from the other layout.
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnContinurProfile;
      MaterialButton btnContinurProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnContinurProfile == null) {
        break missingId;
      }

      id = R.id.gender_auto_text_view;
      AutoCompleteTextView genderAutoTextView = ViewBindings.findChildViewById(rootView, id);
      if (genderAutoTextView == null) {
        break missingId;
      }

      id = R.id.gender_layout;
      TextInputLayout genderLayout = ViewBindings.findChildViewById(rootView, id);
      if (genderLayout == null) {
        break missingId;
      }

      id = R.id.height_edit_text;
      TextInputEditText heightEditText = ViewBindings.findChildViewById(rootView, id);
      if (heightEditText == null) {
        break missingId;
      }

      id = R.id.height_layout;
      TextInputLayout heightLayout = ViewBindings.findChildViewById(rootView, id);
      if (heightLayout == null) {
        break missingId;
      }

      id = R.id.imgLogin;
      ImageView imgLogin = ViewBindings.findChildViewById(rootView, id);
      if (imgLogin == null) {
        break missingId;
      }

      // main needs no lookup because it is the root itself; a root of the wrong type surfaces here
      // as ClassCastException, not through the null checks.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.radio_athletic_activity;
      MaterialRadioButton radioAthleticActivity = ViewBindings.findChildViewById(rootView, id);
      if (radioAthleticActivity == null) {
        break missingId;
      }

      id = R.id.radio_group_activity;
      RadioGroup radioGroupActivity = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupActivity == null) {
        break missingId;
      }

      id = R.id.radio_high_activity;
      MaterialRadioButton radioHighActivity = ViewBindings.findChildViewById(rootView, id);
      if (radioHighActivity == null) {
        break missingId;
      }

      id = R.id.radioImperial;
      MaterialRadioButton radioImperial = ViewBindings.findChildViewById(rootView, id);
      if (radioImperial == null) {
        break missingId;
      }

      id = R.id.radio_low_activity;
      MaterialRadioButton radioLowActivity = ViewBindings.findChildViewById(rootView, id);
      if (radioLowActivity == null) {
        break missingId;
      }

      id = R.id.radioMetric;
      MaterialRadioButton radioMetric = ViewBindings.findChildViewById(rootView, id);
      if (radioMetric == null) {
        break missingId;
      }

      id = R.id.radio_moderate_activity;
      MaterialRadioButton radioModerateActivity = ViewBindings.findChildViewById(rootView, id);
      if (radioModerateActivity == null) {
        break missingId;
      }

      id = R.id.select_sport_auto_text_view;
      // The declared type must match the layout: if the view under select_sport_auto_text_view
      // were a plain AutoCompleteTextView, this assignment would throw ClassCastException instead
      // of breaking out.
      MultiAutoCompleteTextView selectSportAutoTextView = ViewBindings.findChildViewById(rootView, id);
      if (selectSportAutoTextView == null) {
        break missingId;
      }

      id = R.id.select_sport_layout;
      TextInputLayout selectSportLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectSportLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_bmi_value;
      TextView tvBmiValue = ViewBindings.findChildViewById(rootView, id);
      if (tvBmiValue == null) {
        break missingId;
      }

      id = R.id.tv_complete_profile;
      TextView tvCompleteProfile = ViewBindings.findChildViewById(rootView, id);
      if (tvCompleteProfile == null) {
        break missingId;
      }

      id = R.id.tv_edit_profile;
      TextView tvEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (tvEditProfile == null) {
        break missingId;
      }

      id = R.id.tv_height;
      TextView tvHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvHeight == null) {
        break missingId;
      }

      id = R.id.tv_profile_desc;
      TextView tvProfileDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileDesc == null) {
        break missingId;
      }

      id = R.id.tv_weight;
      TextView tvWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvWeight == null) {
        break missingId;
      }

      id = R.id.unitRadioGroup;
      RadioGroup unitRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (unitRadioGroup == null) {
        break missingId;
      }

      id = R.id.weight_edit_text;
      TextInputEditText weightEditText = ViewBindings.findChildViewById(rootView, id);
      if (weightEditText == null) {
        break missingId;
      }

      id = R.id.weight_layout;
      TextInputLayout weightLayout = ViewBindings.findChildViewById(rootView, id);
      if (weightLayout == null) {
        break missingId;
      }

      // Reached only after all thirty lookups succeed. The argument order must match the
      // constructor's parameter list, since several neighbours share a type and a swap would still
      // compile.
      return new ActivityProfileBinding((RelativeLayout) rootView, birthMonthAutoTextView,
          birthMonthLayout, birthYearAutoTextView, birthYearLayout, btnBack, btnContinurProfile,
          genderAutoTextView, genderLayout, heightEditText, heightLayout, imgLogin, main,
          radioAthleticActivity, radioGroupActivity, radioHighActivity, radioImperial,
          radioLowActivity, radioMetric, radioModerateActivity, selectSportAutoTextView,
          selectSportLayout, toolbar, tvBmiValue, tvCompleteProfile, tvEditProfile, tvHeight,
          tvProfileDesc, tvWeight, unitRadioGroup, weightEditText, weightLayout);
    }
    // The message carries the full resource name in package:id/entry form, for example ending in
    // id/weight_layout when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
