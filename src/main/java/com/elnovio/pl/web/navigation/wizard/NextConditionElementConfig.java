package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

/**
 * A condition of a wizard step and the step to go to next when it holds.
 */
public class NextConditionElementConfig extends PCFElementConfig
{
  public IMethodHandle getCondition()
  {
    return _condition;
  }

  public String getDestination()
  {
    return _destination;
  }

  private IMethodHandle _condition;
  private String _destination;
}
