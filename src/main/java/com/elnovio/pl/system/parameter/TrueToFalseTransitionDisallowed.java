package com.elnovio.pl.system.parameter;

import java.util.Collections;

public class TrueToFalseTransitionDisallowed
  extends RestrictConfigParamValueTransitionCheck<Boolean> {

  public TrueToFalseTransitionDisallowed() {
  }

  @Override
  protected Boolean parseParamValue(String paramValue) {
    // parseBoolean returns false for null and for any text other than "true" (ignoring case), so
    // an unset value counts as false.
    return Boolean.parseBoolean(paramValue);
  }

  @Override
  protected void populateDisallowedValueTransitions() {
    // disallow to switch a config param value from true to false
    addDisallowedValueTransition(true, Collections.singletonList(false));
  }

}
