/*
 * Limits how an ExternalUserAccessMode configuration parameter may change by listing forbidden
 * old-to-new value pairs for the base transition check. From ALLOWINTERNAL it may not move to
 * PROTECTINTERNAL or FULLYRESTRICTED, and from PROTECTINTERNAL it may not move to FULLYRESTRICTED.
 * This class lists no forbidden move away from FULLYRESTRICTED.
 */
package com.elnovio.pl.system.parameter;

import gw.api.system.ExternalUserAccessMode;

import java.util.Arrays;

public class ExternalUserAccessModeTransitionCheck
  extends RestrictConfigParamValueTransitionCheck<ExternalUserAccessMode> {

  public final static ExternalUserAccessMode ALLOWINTERNAL = ExternalUserAccessMode.ALLOWINTERNAL;
  public final static ExternalUserAccessMode PROTECTINTERNAL = ExternalUserAccessMode.PROTECTINTERNAL;
  public final static ExternalUserAccessMode FULLYRESTRICTED = ExternalUserAccessMode.FULLYRESTRICTED;


  public ExternalUserAccessModeTransitionCheck() {
  }

  @Override
  protected ExternalUserAccessMode parseParamValue(String paramValue) {
    // A null value stays null; any other string must exactly match a constant name, or valueOf
    // throws IllegalArgumentException.
    return paramValue == null ? null : ExternalUserAccessMode.valueOf(paramValue);
  }

  @Override
  protected void populateDisallowedValueTransitions() {
    // disallow from ALLOWINTERNAL to PROTECTINTERNAL or FULLYRESTRICTED
    addDisallowedValueTransition(ALLOWINTERNAL, Arrays.asList(PROTECTINTERNAL, FULLYRESTRICTED));

    // disallow from PROTECTINTERNAL to FULLYRESTRICTED
    addDisallowedValueTransition(PROTECTINTERNAL, Arrays.asList(FULLYRESTRICTED));
  }

}
