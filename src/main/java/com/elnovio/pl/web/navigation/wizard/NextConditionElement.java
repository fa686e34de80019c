package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;

/**
 * A condition of a wizard step: when it holds, the wizard goes to the destination step next.
 */
public class NextConditionElement extends PCFElement<NextConditionElementConfig>
{
  public NextConditionElement( NextConditionElementConfig config )
  {
    super( config );
  }

  public IMethodHandle getCondition()
  {
    return getConfig().getCondition();
  }

  /**
   * @return the id of the step to go to
   */
  public String getDestination()
  {
    return getConfig().getDestination();
  }
}
