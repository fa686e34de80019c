/*
 * Pairs a required primary currency amount with an optional secondary one. The money getters
 * return the primary's amount and currency, and the secondary is only exposed or used for
 * conversion. Equality and hashing cover both parts. Ordering compares primaries when their
 * currencies match, falls back to the secondaries, and otherwise throws.
 */
package gw.api.financials;

import com.google.common.base.Preconditions;
import com.elnovio.pl.domain.currency.CurrencyAmountUtil;
import com.elnovio.pl.system.util.CurrencyUtilInternal;

import java.math.BigDecimal;

import typekey.Currency;

@SuppressWarnings("rawtypes")
public class CurrencyAmountPair implements IPairedMoney, Comparable<CurrencyAmountPair> {

  private final CurrencyAmount _primary;
  private final CurrencyAmount _secondary;

  public CurrencyAmountPair (CurrencyAmount primary, CurrencyAmount secondary) {
    // Only the primary is checked; a null secondary is allowed and treated as absent throughout.
    Preconditions.checkNotNull(primary);

    _primary = primary;
    _secondary = secondary;
  }

  @Override
  public BigDecimal calcSecondaryAmount (BigDecimal value) {
    // With no secondary this returns null without converting; otherwise the value goes to
    // convertAmount with the primary and secondary currencies, and the result is unwrapped by
    // getAmountOrNull.
    return _secondary == null ? null : CurrencyAmountUtil.getAmountOrNull (CurrencyUtilInternal.convertAmount (value, _primary.getCurrency(), _secondary.getCurrency()));
  }

  @SuppressWarnings("WeakerAccess")
  public CurrencyAmount getPrimaryAmount() {
    return _primary;
  }

  @Override
  public CurrencyAmount getSecondaryMoneyComponent() {
    return _secondary;
  }

  @Override
  public BigDecimal getAmount() {
    return _primary.getAmount();
  }

  @Override
  public Currency getCurrency() {
    return _primary.getCurrency();
  }

  @Override
  public boolean equals (Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CurrencyAmountPair that = (CurrencyAmountPair) o;

    if (!_primary.equals(that._primary)) return false;
    // Two pairs that both lack a secondary are equal when their primaries are equal.
    return _secondary != null ? _secondary.equals(that._secondary) : that._secondary == null;

  }

  @Override
  public int hashCode () {
    int result = _primary.hashCode();
    // A null secondary adds 0, which matches how equals treats two absent secondaries.
    result = 31 * result + (_secondary != null ? _secondary.hashCode() : 0);
    return result;
  }

  @Override
  public String toString () {
    return _primary + " (" + _secondary + ")";
  }

  @Override
  @SuppressWarnings("unchecked")
  public int compareTo (CurrencyAmountPair o) {
    int cmp;
    // For example, primaries USD and EUR with secondaries both EUR compare by secondary; if
    // neither part matches, this throws.
    if (comparable (_primary, o._primary)) {
      cmp = _primary.compareTo (o._primary);
    }
    else if (comparable (_secondary, o._secondary)) {
      cmp = _secondary.compareTo (o._secondary);
    }
    else {
      throw new IllegalArgumentException ("Can't compare currency amount pairs. No matching currencies between " + this + " and " + o);
    }
    return cmp;
  }

  private boolean comparable (CurrencyAmount amount1, CurrencyAmount amount2) {
    // False if either side is null, so pairs with mismatched primaries and no secondaries reach
    // the exception.
    return amount1 != null && amount2 != null && CurrencyUtilInternal.areCurrenciesEqual (amount1.getCurrency(), amount2.getCurrency());
  }
}
