/*
 * Read-only configuration for a Forward: the action to run, an optional before-forward hook
 * readable only within this package, and the go-or-push flag.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.expression.IMethodHandle;

public class ForwardConfig extends LocationConfig {
  private ActionListener _action;
  private IMethodHandle _onBeforeForward;
  private boolean _allowGoOrPush;

  public ActionListener getAction() {
    return _action;
  }

  IMethodHandle getOnBeforeForward() {
    return _onBeforeForward;
  }

  public boolean isAllowGoOrPush() {
    return _allowGoOrPush;
  }
}
