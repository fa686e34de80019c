/*
 * Holds a Forward's main action and the hook run before forwarding. The hook getter is
 * package-private, so only this package reads it.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.expression.IMethodHandle;

public class ForwardConfig extends LocationConfig
{
  private ActionListener _action;
  private IMethodHandle _onBeforeForward;

  public ActionListener getAction()
  {
    return _action;
  }
  
  IMethodHandle getOnBeforeForward()
  {
    return _onBeforeForward;
  }
}
