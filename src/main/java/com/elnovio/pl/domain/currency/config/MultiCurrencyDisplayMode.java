package com.elnovio.pl.domain.currency.config;

/**
 * How amounts are shown when more than one currency is in use, as named (upper-cased) by the
 * MulticurrencyDisplayMode configuration parameter.
 */
public enum MultiCurrencyDisplayMode {
  /** Amounts are shown in the default currency only. */
  SINGLE,
  /** Amounts are shown with their own currency. */
  MULTIPLE
}
