/*
 * Forbids changing the multicurrency display mode from MULTIPLE to SINGLE; the base constructor
 * calls populateDisallowedValueTransitions, and any other parsed pair passes.
 */
package com.elnovio.pl.system.parameter;

import com.elnovio.pl.domain.currency.config.MultiCurrencyDisplayMode;

import java.util.Arrays;

public class MulticurrencyDisplayModeTransitionCheck extends RestrictConfigParamValueTransitionCheck<MultiCurrencyDisplayMode> {

  @Override
  protected MultiCurrencyDisplayMode parseParamValue(String paramValue) {
    // Matching is case-insensitive, e.g. "single" gives SINGLE; unknown names throw from valueOf.
    return paramValue == null ? null : MultiCurrencyDisplayMode.valueOf(paramValue.toUpperCase());
  }

  @Override
  protected void populateDisallowedValueTransitions() {
    addDisallowedValueTransition(MultiCurrencyDisplayMode.MULTIPLE, Arrays.asList(MultiCurrencyDisplayMode.SINGLE));
  }
}
