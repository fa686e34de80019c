/*
 * Holds the three method handles a progress widget uses for its status text, its percentage and
 * its hide-animation setting, and returns them unchanged.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public class ProgressValueWidgetConfig extends ValueWidgetConfig
{
  private IMethodHandle _status;
  private IMethodHandle _percentage;
  private IMethodHandle _hideAnimation;

  public IMethodHandle getStatus()
  {
    return _status;
  }

  public IMethodHandle getPercentage()
  {
    return _percentage;
  }

  public IMethodHandle getHideAnimation()
  {
    return _hideAnimation;
  }
}
