package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

/**
 *  This is a progress bar with more options
 */
public class BarValueWidgetRenderer<T extends BarValueWidget<?>>
  extends ProgressBarRenderer<T>
{
  /**
   * These are read once, when the renderer is built, after the superclass constructor has run.
   * Later changes to the widget's percentage or status are not seen by this renderer.
   */
  final int  _percentComplete = getWidget().getProgressPercentage();
  final String _status = getWidget().getProgressStatus();

  public BarValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return optionalAriaInfoForRole( AriaRole.progressbar );
  }

  @Override
  protected String[] getAdditionalBarClasses()
  {
    // The one element is null when neither threshold is set.
    return new String[]{getThresholdClass( getWidget().getLowThreshold(), getWidget().getHighThreshold() )};
  }

  @Override
  protected int getPercentage()
  {
    return _percentComplete;
  }

  @Override
  protected String getStatus()
  {
    return _status;
  }

  /**
   * returns a string representing what state the progress bar is in: low, medium, or high, or null when no
   * thresholds are set. When the widget switches the high/low style, the low and high classes are swapped.
   **/
  private String getThresholdClass( int lowThreshold, int highThreshold )
  {
    // -1 on both sides means no thresholds are configured, so no level class is added.
    if( ( lowThreshold == -1 ) && ( highThreshold == -1 ) )
    {
      return null;
    }

    boolean isReversed = getWidget().isSwitchHighLowStyle();
    boolean highInclusive = getWidget().isHighInclusive();
    boolean lowInclusive = getWidget().isLowInclusive();
    // Inclusive flags decide the boundary value. With a high threshold of 80 and 80 percent
    // complete, inclusive counts it as reached and exclusive does not.
    boolean isHighThresholdExceeded = ( highThreshold != -1 ) && ( highInclusive ? _percentComplete >= highThreshold : _percentComplete > highThreshold );
    boolean isLowThresholdExceeded = ( lowInclusive ? _percentComplete <= lowThreshold : _percentComplete < lowThreshold );
    // The high test runs first, so when the thresholds overlap and both hold, the high branch
    // wins.
    if( isHighThresholdExceeded )
    {
      // In the default style, reaching the high threshold gives the low level class; the switched
      // style gives the high one.
      return isReversed ? "gw-progress--level-high" : "gw-progress--level-low";
    }
    else if( isLowThresholdExceeded )
    {
      return isReversed ? "gw-progress--level-low" : "gw-progress--level-high";
    }
    else
    {
      return "gw-progress--level-medium";
    }
  }

}
