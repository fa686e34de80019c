/*
 * Holds one forward branch's condition handle and action. ForwardConditionElement tolerates both
 * being null: a null condition never matches and a null action goes nowhere.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

public class ForwardConditionElementConfig extends PCFElementConfig
{
  private IMethodHandle _condition;
  private ActionListener _action;

  public ActionListener getAction()
  {
    return _action;
  }

  public IMethodHandle getCondition()
  {
    return _condition;
  }

  @Deprecated
  public void setCondition( IMethodHandle condition )
  {
    _condition = condition;
  }

  @Deprecated
  public void setAction( ActionListener action )
  {
    _action = action;
  }
}
