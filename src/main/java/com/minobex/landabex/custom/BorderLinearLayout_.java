/*
 * Subclass that ties BorderLinearLayout into AndroidAnnotations view notification. Both
 * constructors call init_, and the build factories construct an instance and then call
 * onFinishInflate themselves.
 */
package com.minobex.landabex.custom;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BorderLinearLayout_
  extends BorderLinearLayout
  implements HasViews
{

  /**
   * Ensures notifyViewChanged runs once even if onFinishInflate is reached both from build and
   * from layout inflation.
   */
  private boolean alreadyInflated_ = false;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public BorderLinearLayout_(Context context) {
    super(context);
    init_();
  }

  public BorderLinearLayout_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  /**
   * A view created in code is not inflated, so the framework never calls onFinishInflate on it.
   * build calls it directly.
   */
  public static BorderLinearLayout build(Context context) {
    BorderLinearLayout_ instance = (new BorderLinearLayout_(context));
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Swaps in this instance's notifier, then immediately restores the previous one, with nothing
    // registered in between.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public static BorderLinearLayout build(Context context, AttributeSet attrs) {
    BorderLinearLayout_ instance = (new BorderLinearLayout_(context, attrs));
    instance.onFinishInflate();
    return instance;
  }

}
