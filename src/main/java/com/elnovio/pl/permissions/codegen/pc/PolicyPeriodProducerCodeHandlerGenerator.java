/*
 * Configures producer code handler generation for policy periods: no entity argument, the record
 * flag is passed, and the entity name is fixed as PolicyPeriod.
 */
package com.elnovio.pl.permissions.codegen.pc;

import com.elnovio.pl.permissions.codegen.HandlerData;

public class PolicyPeriodProducerCodeHandlerGenerator extends ProducerCodeHandlerGenerator {

  @Override
  protected boolean canHaveSubtypes() {
    return false;
  }

  /**
   * Enables the boolean read from IS_ALLOWED_FOR_P_C_OF_RECORD, inserted after the description.
   */
  @Override
  protected boolean canCanDefinePOR() {
    return true;
  }

  @Override
  protected String getHandlerClassName() {
    return "com.elnovio.pc.domain.policy.period.impl.PolicyPeriodProducerCodePermissionHandler";
  }

  @Override
  public String getEntityName(HandlerData handler) {
    return "PolicyPeriod";
  }
}
