/*
 * Configures producer code handler generation for accounts: no entity name or record flag, the
 * bypass flag is passed, and the entity name is always Account.
 */
package com.elnovio.pl.permissions.codegen.pc;

import com.elnovio.pl.permissions.codegen.HandlerData;

public class AccountProducerCodeHandlerGenerator extends ProducerCodeHandlerGenerator {

  @Override
  protected boolean canHaveSubtypes() {
    return false;
  }

  @Override
  protected boolean canCanDefinePOR() {
    return false;
  }

  /**
   * Turns on the bypass argument that the base class leaves off by default, placing it after the
   * description.
   */
  @Override
  protected boolean canDefineBypassProducerCodeCheck() {
    return true;
  }

  @Override
  protected String getHandlerClassName() {
    return "com.elnovio.pc.domain.account.AccountProducerCodePermissionHandler";
  }

  @Override
  public String getEntityName(HandlerData handler) {
    return "Account";
  }
}
