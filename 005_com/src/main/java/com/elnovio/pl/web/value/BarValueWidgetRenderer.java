/*
 * Renders a BarValueWidget as a progress bar and adds one CSS class chosen from where the
 * percentage falls against the low and high thresholds. The percentage and status are read from
 * the widget once, in the constructor, and reused by every getter.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

public class BarValueWidgetRenderer<T extends BarValueWidget<?>> extends ProgressBarRenderer<T> {

  final int _percentComplete;
  final String _status;

  public BarValueWidgetRenderer(RenderContext context,  T widget) {
    super(context, widget);
    // Captured once, so getPercentage and the threshold class both work from the same number.
    _percentComplete = getWidget().getProgressPercentage();
    _status = getWidget().getProgressStatus();
  }

  @Override
  protected String[] getAdditionalBarClasses() {
    // When both thresholds are unset, the array holds a single null entry.
    return new String[]{
      getThresholdClass(getWidget().getLowThreshold(), getWidget().getHighThreshold())};
  }

  @Override
  protected int getPercentage() {
    return _percentComplete;
  }

  @Override
  protected String getStatus() {
    return _status;
  }

  /**
   * The high check wins over the low check. With low 20, high 80 and inclusive bounds, 80 gives
   * "level-low", or "level-high" when switched. With exclusive bounds, 80 gives "medium". An unset
   * high of -1 is never exceeded.
   */
  private String getThresholdClass(int lowThreshold, int highThreshold) {
    // -1 is the unset value that BarValueWidget returns for a missing or out-of-range threshold;
    // with both unset, no level class applies.
    if (lowThreshold == -1 && highThreshold == -1) {
      return null;
    }

    boolean isReversed = getWidget().isSwitchHighLowStyle();
    final boolean highInclusive = getWidget().isHighInclusive();
    final boolean lowInclusive = getWidget().isLowInclusive();

    boolean isHighThresholdExceeded = highThreshold != -1 && (highInclusive ? _percentComplete >= highThreshold : _percentComplete > highThreshold);
    // The low check has no -1 guard. The percentage is kept within 0 to 100, so an unset low of -1
    // is never reached either inclusively or exclusively.
    boolean isLowThresholdExceeded = lowInclusive ? _percentComplete <= lowThreshold : _percentComplete < lowThreshold;

    // Unswitched, going past the high threshold maps to "level-low" and going below the low
    // threshold maps to "level-high"; isReversed swaps the two.
    if (isHighThresholdExceeded) {
      return isReversed ? "gw-progress--level-high" : "gw-progress--level-low";
    } else if (isLowThresholdExceeded) {
      return isReversed ? "gw-progress--level-low" : "gw-progress--level-high";
    }
    return "gw-progress--level-medium";
  }

}
