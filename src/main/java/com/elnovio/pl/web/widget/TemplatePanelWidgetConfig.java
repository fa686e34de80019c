/*
 * Holds a template panel's three method handles: render call, action handler and update handler.
 * Each getter returns its field as is, so a null handle means that part isn't configured.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.layout.StyleablePanelWidgetConfig;

public class TemplatePanelWidgetConfig
  extends StyleablePanelWidgetConfig
{
  private IMethodHandle _renderCall;

  private IMethodHandle _actionHandler;

  private IMethodHandle _updateHandler;

  public IMethodHandle getRenderCall()
  {
    return _renderCall;
  }

  public IMethodHandle getActionHandler()
  {
    return _actionHandler;
  }

  public IMethodHandle getUpdateHandler()
  {
    return _updateHandler;
  }
}
