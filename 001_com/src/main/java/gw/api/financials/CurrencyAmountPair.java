package gw.api.financials;

import com.google.common.base.Preconditions;
import com.elnovio.pl.domain.currency.tl.Currency;

import gw.api.util.CurrencyUtil;

import java.math.BigDecimal;

/**
 * The primary is required and the secondary optional; equals and hashCode include both, with a
 * null secondary handled.
 */
public class CurrencyAmountPair implements IPairedMoney, Comparable<CurrencyAmountPair> {

  private final CurrencyAmount _primary;
  private final CurrencyAmount _secondary;

  public CurrencyAmountPair(CurrencyAmount primary, CurrencyAmount secondary) {
    // With the primary non-null, getAmount, getCurrency and hashCode need no null checks.
    Preconditions.checkNotNull(primary);

    _primary = primary;
    _secondary = secondary;
  }

  // may return null
  public BigDecimal calcSecondaryAmount(BigDecimal value) {
    // Converts using only the two currencies, with no exchange rate argument.
    return (_secondary == null) ? null : CurrencyAmount.getAmountOrNull(CurrencyUtil.convertAmount(value, _primary.getCurrency(), _secondary.getCurrency()));
  }

  public CurrencyAmount getPrimaryAmount() {
    return _primary;
  }

  public CurrencyAmount getSecondaryMoneyComponent() {
    return _secondary;
  }

  public BigDecimal getAmount() {
    return _primary.getAmount();
  }

  public Currency getCurrency() {
    return _primary.getCurrency();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CurrencyAmountPair that = (CurrencyAmountPair) o;

    if (!_primary.equals(that._primary)) return false;
    if (_secondary != null ? !_secondary.equals(that._secondary) : that._secondary != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = _primary.hashCode();
    result = 31 * result + (_secondary != null ? _secondary.hashCode() : 0);
    return result;
  }

  public String toString() {
    // A missing secondary prints as "(null)".
    return _primary + " (" + _secondary + ")";
  }

  /**
   * The two currencyAmountPairs are comparable if either their primary or secondary currency amounts match.
   * If the primary amounts match, it compares the primary amounts.
   * If the secondary amounts match and the primary amounts do not, it compares the secondary amounts.
   * If primary and secondary do not match, raise an exception.
   */
  @Override
  public int compareTo(CurrencyAmountPair o) {
    // Pairs whose primary and secondary currencies both differ throw, so sorting a mixed list can
    // fail.
    int cmp;
    if(comparable(_primary, o._primary)) { //Compare the primary amounts
      cmp = _primary.compareTo(o._primary);
    } else if (comparable(_secondary, o._secondary)) { //Compare the secondary amounts
      // Reached when the primary currencies differ, e.g. USD/EUR against GBP/EUR compares the EUR
      // amounts.
      cmp = _secondary.compareTo(o._secondary);
    } else //Exception out. It's meaningless to compare to currencyAmountPairs if both the primaries and the secondaries mismatch.
      throw new IllegalArgumentException(
        "Can't compare currency amount pairs. No matching currencies between " + this + " and " + o);
    return cmp;
  }

  private boolean comparable(CurrencyAmount a1, CurrencyAmount a2) {
    // A null component is never comparable, so two pairs with different primary currencies and no
    // secondaries always throw.
    return a1 != null && a2 != null && CurrencyUtil.areCurrenciesEqual(a1.getCurrency(), a2.getCurrency());
  }
}
