/*
 * Configuration for one meter interval: expressions for its label and its upper and lower bounds,
 * a fixed color and an outline flag. Each is exposed through a plain getter, and the expressions
 * are returned unevaluated.
 */
package com.elnovio.pl.web.chart;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.awt.Color;

public class MeterIntervalElementConfig extends PCFElementConfig {
  private IMethodHandle _label;
  private IMethodHandle _upperBound;
  private IMethodHandle _lowerBound;
  private Color _rgb;
  private boolean _outline;
  private NumberFormatException _rgbException;

  public Color getColor() {
    return _rgb;
  }

  public IMethodHandle getLabel() {
    return _label;
  }

  public IMethodHandle getUpperBound() {
    return _upperBound;
  }

  public IMethodHandle getLowerBound() {
    return _lowerBound;
  }

  public boolean isOutline() {
    return _outline;
  }


}
