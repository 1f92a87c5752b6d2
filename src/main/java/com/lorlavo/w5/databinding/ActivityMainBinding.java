/*
 * Binds the views of the activity_main layout to typed final fields, so callers reach each view
 * without their own lookups. Both inflate overloads parse the layout and pass its root to bind.
 * bind looks up every required child by id in a fixed order and builds the binding only when all
 * of them are found. The root must be a ScrollView, because it is returned by getRoot and also
 * stored as the scroll field.
 */
package com.lorlavo.w5.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorlavo.w5.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonOpenWatch;

  @NonNull
  public final MaterialButton buttonOpenWeb;

  @NonNull
  public final MaterialButton buttonSubscribe;

  @NonNull
  public final ImageView imageViewTop;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView text3;

  @NonNull
  public final TextView text4;

  @NonNull
  public final TextView text5;

  @NonNull
  public final TextView text6;

  /**
   * The constructor is private, so instances come only from bind, which passes it views it has
   * already checked for null.
   */
  private ActivityMainBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonOpenWatch, @NonNull MaterialButton buttonOpenWeb,
      @NonNull MaterialButton buttonSubscribe, @NonNull ImageView imageViewTop,
      @NonNull LinearLayout linearLayout, @NonNull ScrollView scroll, @NonNull TextView text1,
      @NonNull TextView text2, @NonNull TextView text3, @NonNull TextView text4,
      @NonNull TextView text5, @NonNull TextView text6) {
    this.rootView = rootView;
    this.buttonOpenWatch = buttonOpenWatch;
    this.buttonOpenWeb = buttonOpenWeb;
    this.buttonSubscribe = buttonSubscribe;
    this.imageViewTop = imageViewTop;
    this.linearLayout = linearLayout;
    this.scroll = scroll;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
    this.text4 = text4;
    this.text5 = text5;
    this.text6 = text6;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the inflated root is returned without being attached to
    // any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToRoot false, and the parent is added to explicitly
    // below. When attachToParent is true the parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is set to the id being looked up, so a failed lookup leaves the block
    // with id naming the first missing view.
    missingId: {
      id = R.id.buttonOpenWatch;
      MaterialButton buttonOpenWatch = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenWatch == null) {
        break missingId;
      }

      id = R.id.buttonOpenWeb;
      MaterialButton buttonOpenWeb = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenWeb == null) {
        break missingId;
      }

      id = R.id.buttonSubscribe;
      MaterialButton buttonSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (buttonSubscribe == null) {
        break missingId;
      }

      id = R.id.imageViewTop;
      ImageView imageViewTop = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTop == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // The root itself serves as the scroll field. The cast throws ClassCastException if bind is
      // given a view that is not a ScrollView.
      ScrollView scroll = (ScrollView) rootView;

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text3;
      TextView text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      id = R.id.text4;
      TextView text4 = ViewBindings.findChildViewById(rootView, id);
      if (text4 == null) {
        break missingId;
      }

      id = R.id.text5;
      TextView text5 = ViewBindings.findChildViewById(rootView, id);
      if (text5 == null) {
        break missingId;
      }

      id = R.id.text6;
      TextView text6 = ViewBindings.findChildViewById(rootView, id);
      if (text6 == null) {
        break missingId;
      }

      return new ActivityMainBinding((ScrollView) rootView, buttonOpenWatch, buttonOpenWeb,
          buttonSubscribe, imageViewTop, linearLayout, scroll, text1, text2, text3, text4, text5,
          text6);
    }
    // This is reached only after a failed lookup. getResourceName turns the numeric id into a
    // package:type/entry name, for example com.lorlavo.w5:id/text3, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
