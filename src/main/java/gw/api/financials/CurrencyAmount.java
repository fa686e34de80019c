/*
 * Holds a money value as a BigDecimal paired with a Currency typekey that may be null, and gives
 * Java and Gosu callers arithmetic, comparison, conversion and parsing for it. Every instance
 * passes through one private constructor, or through the no-arg constructor followed by one call
 * each to setCurrency and setAmount; each value can be assigned only once, and the getters throw
 * until it has been. The strict operations require a currency and force results to the storage
 * scale from CurrencyUtil, throwing if digits would be lost unless a rounding mode is given. The
 * plain operations keep the scale that BigDecimal arithmetic produces, and most return through
 * internalGet, which starts from the shared ZERO and ONE entries for those values. Cross-currency
 * work happens only in convert, compareMultiCurrency and the secondary-component methods, which
 * obtain their rates through CurrencyUtil.
 */
package gw.api.financials;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;
import com.elnovio.commons.util.Transformer;
import com.elnovio.pl.domain.currency.LazyCurrencyMap;
import com.elnovio.pl.system.util.CurrencyUtilInternal;
import com.elnovio.util.webservices.GWRemotable;

import gw.api.util.CurrencyUtil;
import gw.lang.IDimension;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.Map;

import typekey.Currency;

@PublishInGosu
public final class CurrencyAmount implements IMoney, GWRemotable, IDimension<CurrencyAmount, BigDecimal>, Comparable<CurrencyAmount> {
  /**
   * Separates amount and currency code in toString, and is the character the String constructor
   * splits on at its first occurrence.
   */
  private static final char SEPARATOR = ' ';

  /**
   * Null only on an instance built with the no-arg constructor before setAmount runs; getAmount
   * throws in that state.
   */
  private BigDecimal _amount;
  private Currency _currency;
  /**
   * Records that setCurrency ran, because _currency may legitimately stay null; getCurrency checks
   * this flag rather than _currency.
   */
  private boolean _currencySet;

  /**
   * Leaves the instance uninitialized: callers must call setCurrency and setAmount once each
   * before any getter or arithmetic, since all of them go through getAmount or getCurrency.
   */
  public CurrencyAmount() {
  }

  /**
   * Parses text such as "12.50 USD": the part before the first space becomes the amount and the
   * rest is looked up as a Currency typekey, while "12.50" alone gives a null currency. A
   * malformed number throws NumberFormatException and a null string throws NullPointerException.
   */
  public CurrencyAmount(String s) {
    this(extractDecimal(s), extractCurrency(s), false);
  }

  /**
   * Reuses a BigDecimal argument as is; other Number types go through their toString, so a Double
   * 0.1 becomes exactly 0.1 rather than its binary expansion. The currency is null.
   */
  public CurrencyAmount(Number n) {
    this(n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString()), null, false);
  }

  /**
   * In strict mode the currency must be non-null, and the amount is rescaled to that currency's
   * storage scale with no rounding mode, so surplus digits throw ArithmeticException: with a scale
   * of 2, 1.5 becomes 1.50 but 1.005 fails.
   */
  private CurrencyAmount(BigDecimal amount, Currency currency, boolean strict) {
    Preconditions.checkNotNull(amount);
    if (strict) {
      Preconditions.checkNotNull(currency);
    }
    setCurrency(currency);
    setAmount(strict ? amount.setScale(getScale(currency)) : amount);
  }

  /**
   * A null amount or currency throws NullPointerException, and the amount must fit the storage
   * scale exactly.
   */
  @Scriptable
  public static CurrencyAmount getStrict(BigDecimal amount, Currency currency) {
    return new CurrencyAmount(amount, currency, true);
  }

  /**
   * Keeps the amount's own scale and accepts a null currency.
   */
  public static CurrencyAmount valueOf(BigDecimal amount, Currency currency) {
    return new CurrencyAmount(amount, currency, false);
  }

  /**
   * Returns null for null input instead of throwing; the result has a null currency.
   */
  public static CurrencyAmount wrap(BigDecimal amount) {
    return amount == null ? null : new CurrencyAmount(amount);
  }

  /**
   * The double is boxed and goes through the Number constructor, so its decimal string form is
   * used.
   */
  public static CurrencyAmount wrap(double amount) {
    return new CurrencyAmount(amount);
  }

  /**
   * Returns the same object for a CurrencyAmount, and null when money or its amount is null; other
   * IMoney implementations are copied into a non-strict amount.
   */
  @Scriptable
  public static CurrencyAmount valueOf(IMoney money) {
    final CurrencyAmount result;
    if (money == null) {
      result = null;
    } else if (money instanceof CurrencyAmount) {
      result = (CurrencyAmount) money;
    } else {
      BigDecimal amount = money.getAmount();
      if (amount == null) {
        result = null;
      } else {
        result = CurrencyAmount.valueOf(amount, money.getCurrency());
      }
    }
    return result;
  }

  /**
   * Throws IllegalStateException until setAmount has run.
   */
  @Scriptable
  public BigDecimal getAmount() {
    Preconditions.checkState(_amount != null, "CurrencyAmount is uninitialized");
    return _amount;
  }

  /**
   * A second call, including any call on an already constructed instance, throws
   * IllegalStateException; a null amount throws IllegalArgumentException.
   */
  public void setAmount(BigDecimal amount) {
    Preconditions.checkState(_amount == null, "Cannot set amount. CurrencyAmount is already initialized.");
    Preconditions.checkArgument(amount != null, "Amount cannot be null.");
    _amount = amount;
  }

  /**
   * Throws IllegalStateException until setCurrency has run, and may return null after that.
   */
  @Scriptable
  public Currency getCurrency() {
    Preconditions.checkState(_currencySet, "CurrencyAmount is uninitialized");
    return _currency;
  }

  /**
   * Like setAmount, it can run only once, but it accepts null, which marks the amount as having no
   * currency.
   */
  public void setCurrency(Currency currency) {
    Preconditions.checkState(!_currencySet, "Cannot set currency. CurrencyAmount is already initialized");
    _currency = currency;
    _currencySet = true;
  }

  /**
   * Currencies must match unless either one is null. The result takes this currency, or else the
   * argument's; getStrict then throws if both are null or if the sum has more digits than the
   * storage scale allows.
   */
  @Scriptable
  public CurrencyAmount addStrict(CurrencyAmount amount) {
    Preconditions.checkNotNull(amount);
    checkCurrenciesEqualIfNonNull(amount);
    return getStrict(getAmount().add(amount.getAmount()), newCurrency(amount));
  }

  /**
   * Follows the same currency and scale rules as addStrict.
   */
  @Scriptable
  public CurrencyAmount subtractStrict(CurrencyAmount amount) {
    Preconditions.checkNotNull(amount);
    checkCurrenciesEqualIfNonNull(amount);
    return getStrict(getAmount().subtract(amount.getAmount()), newCurrency(amount));
  }

  /**
   * Rounds the product to this currency's storage scale with the given mode before calling
   * getStrict, so its exact rescale cannot fail. Example at scale 2: 10.00 × 0.333 = 3.33000,
   * which becomes 3.33.
   */
  @Scriptable
  public CurrencyAmount multiplyStrict(BigDecimal factor, RoundingMode roundingMode) {
    Preconditions.checkNotNull(factor);
    Preconditions.checkNotNull(roundingMode);
    return getStrict(getAmount().multiply(factor).setScale(getScale(), roundingMode), getCurrency());
  }

  /**
   * Divides straight to the storage scale with the given mode, so 10.00 / 3 with HALF_UP at scale
   * 2 gives 3.33; a zero factor throws ArithmeticException.
   */
  @Scriptable
  public CurrencyAmount divideStrict(BigDecimal factor, RoundingMode roundingMode) {
    Preconditions.checkNotNull(factor);
    Preconditions.checkNotNull(roundingMode);
    return getStrict(getAmount().divide(factor, getScale(), roundingMode), getCurrency());
  }

  @Scriptable
  public CurrencyAmount absStrict() {
    return getStrict(getAmount().abs(), getCurrency());
  }

  @Scriptable
  public CurrencyAmount negateStrict() {
    return getStrict(getAmount().negate(), getCurrency());
  }

  /**
   * Returns -1, 0 or 1 from the sign of the amount, whatever its scale.
   */
  @Scriptable
  public int signum() {
    return getAmount().signum();
  }

  /**
   * Rounds to the currency's storage scale, which turns a loose amount into one the strict rules
   * accept; 2.675 with HALF_EVEN at scale 2 gives 2.68.
   */
  @Scriptable
  public CurrencyAmount fix(RoundingMode roundingMode) {
    Preconditions.checkNotNull(roundingMode);
    return getStrict(getAmount().setScale(getScale(), roundingMode), getCurrency());
  }

  /**
   * Passes a null override so the market rate is used.
   */
  @Scriptable
  public CurrencyAmount convert(Currency toCurrency, RoundingMode roundingMode) {
    return convert(toCurrency, null, roundingMode);
  }

  /**
   * Returns this unchanged when areCurrenciesEqual says the currencies match. Otherwise it
   * multiplies by the override, or by CurrencyUtil's market rate, and rounds to the target
   * currency's storage scale: 10.00 at a rate of 1.2345 is 12.345, which HALF_UP at scale 2 makes
   * 12.35.
   */
  @Scriptable
  public CurrencyAmount convert(Currency toCurrency, BigDecimal exchangeRateOverride, RoundingMode roundingMode) {
    Preconditions.checkNotNull(roundingMode);
    final CurrencyAmount result;
    if (areCurrenciesEqual(getCurrency(), toCurrency)) {
      result = this;
    } else {
      // The market rate is fetched only when no override is given.
      if (exchangeRateOverride == null) {
        exchangeRateOverride = CurrencyUtil.getMarketExchangeRate(getCurrency(), toCurrency);
      }
      result = getStrict(getAmount().multiply(exchangeRateOverride).setScale(getScale(toCurrency), roundingMode), toCurrency);
    }
    return result;
  }

  /**
   * Delegates to compareTo, so it throws for two different non-null currencies and for null
   * elements; the null-safe wrapper below deals with nulls.
   */
  private static final Comparator<CurrencyAmount> COMPARATOR = new Comparator<CurrencyAmount>() {
    @Override
    public int compare(CurrencyAmount o1, CurrencyAmount o2) {
      return o1.compareTo(o2);
    }
  };

  /**
   * Delegates to the instance compareMultiCurrency, which converts the second amount into the
   * first amount's currency.
   */
  private static final Comparator<CurrencyAmount> MULTI_CURRENCY_COMPARATOR = new Comparator<CurrencyAmount>() {
    @Override
    public int compare(CurrencyAmount o1, CurrencyAmount o2) {
      return o1.compareMultiCurrency(o2);
    }
  };

  /**
   * Guava ordering that puts null before any amount, so compare(null, x) is negative and
   * compare(null, null) is 0.
   */
  private static final Comparator<CurrencyAmount> NULL_SAFE_COMPARATOR =
      Ordering.from(COMPARATOR).nullsFirst();

  private static final Comparator<CurrencyAmount> NULL_SAFE_MULTI_CURRENCY_COMPARATOR =
      Ordering.from(MULTI_CURRENCY_COMPARATOR).nullsFirst();

  /**
   * Null-safe; non-null amounts in different currencies are compared after the second one is
   * converted.
   */
  @Scriptable
  public static int compareMultiCurrency(CurrencyAmount amount1, CurrencyAmount amount2) {
    return NULL_SAFE_MULTI_CURRENCY_COMPARATOR.compare(amount1, amount2);
  }

  /**
   * Null-safe, but two different non-null currencies still throw IllegalArgumentException.
   */
  @Scriptable
  public static int compare(CurrencyAmount amount1, CurrencyAmount amount2) {
    return NULL_SAFE_COMPARATOR.compare(amount1, amount2);
  }

  /**
   * Converts o into this currency with CurrencyUtil's default rounding mode before comparing, so
   * the result depends on the current market rate; a null o throws NullPointerException.
   */
  @Scriptable
  public int compareMultiCurrency(CurrencyAmount o) {
    if (!areCurrenciesEqual(getCurrency(), o.getCurrency())) {
      o = o.convert(getCurrency(), CurrencyUtil.getRoundingMode());
    }
    return this.compareTo(o);
  }

  /**
   * A null currency on either side matches any currency. The amounts are compared by value, so 1.0
   * and 1.00 give 0 here even though equals treats them as different.
   */
  @Override
  @Scriptable
  public int compareTo(CurrencyAmount o) {
    checkCurrenciesEqualIfNonNull(o);
    return getAmount().compareTo(o.getAmount());
  }

  /**
   * Requires the same currency, null included, and BigDecimal.equals on the amounts, which checks
   * scale: 1.0 USD does not equal 1.00 USD. Both instances must be initialized or the getters
   * throw.
   */
  @Override
  @Scriptable
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    CurrencyAmount that = (CurrencyAmount) o;

    if (getCurrency() != null ? !getCurrency().equals(that.getCurrency()) : that.getCurrency() != null) {
      return false;
    }
    if (!getAmount().equals(that.getAmount())) {
      return false;
    }

    return true;
  }

  /**
   * Combines the scale-sensitive amount hash with the currency hash, in line with equals.
   */
  @Override
  @Scriptable
  public int hashCode() {
    int result = getAmount().hashCode();
    result = 31 * result + (getCurrency() != null ? getCurrency().hashCode() : 0);
    return result;
  }

  /**
   * Produces the form the String constructor parses, such as "12.50 USD", or just "12.50" when the
   * currency is null.
   */
  @Override
  @Scriptable
  public String toString() {
    return getCurrency() == null ? getAmount().toString() : getAmount().toString() + SEPARATOR + getCurrency().getCode();
  }

  /**
   * A null currency on either side passes; otherwise a mismatch throws IllegalArgumentException
   * naming both amounts.
   */
  private void checkCurrenciesEqualIfNonNull(CurrencyAmount other) {
    Preconditions.checkArgument(getCurrency() == null || other.getCurrency() == null || getCurrency().equals(other.getCurrency()),
        "Currencies are not equal: %s, %s", this, other);
  }

  /**
   * Prefers this currency and falls back to the other one, so an operation with one currency-less
   * operand keeps the known currency.
   */
  private Currency newCurrency(CurrencyAmount other) {
    return getCurrency() != null ? getCurrency() : other.getCurrency();
  }

  /**
   * Gives the storage scale that CurrencyUtil reports for this amount's currency.
   */
  private int getScale() {
    return getScale(getCurrency());
  }

  private static int getScale(Currency currency) {
    return CurrencyUtil.getStorageScale(currency);
  }

  /**
   * Everything after the first space becomes the typekey code, so "12.50 USD extra" yields "USD
   * extra".
   */
  private static Currency extractCurrency(String s) {
    int separatorIndex = s.indexOf(SEPARATOR);
    return separatorIndex == -1 ? null : Currency.getTypeKey(s.substring(separatorIndex + 1));
  }

  /**
   * Parses everything before the first space as the amount, or the whole string when there is no
   * space.
   */
  private static BigDecimal extractDecimal(String s) {
    int separatorIndex = s.indexOf(SEPARATOR);
    String decimalPart = separatorIndex == -1 ? s : s.substring(0, separatorIndex);
    return new BigDecimal(decimalPart);
  }

  /**
   * Lets callers read the amount of a possibly null reference without a null check.
   */
  public static BigDecimal getAmountOrNull(CurrencyAmount amount) {
    return amount == null ? null : amount.getAmount();
  }

  // IDimension methods
  public CurrencyAmount fromNumber(BigDecimal units) {
    // Builds a non-strict amount that carries this currency; the units keep their own scale.
    return new CurrencyAmount(units, getCurrency());
  }

  public Class<BigDecimal> numberType() {
    return BigDecimal.class;
  }

  /**
   * Returns the same value as getAmount, with its scale.
   */
  public BigDecimal toNumber() {
    return getAmount();
  }

  /**
   * The transformer builds a non-strict zero of scale 0 for a currency key; get(int) and
   * internalGet hand out these entries.
   */
  private final static Map<Currency, CurrencyAmount> INTERNAL_ZERO = new LazyCurrencyMap<>(new Transformer<Currency, CurrencyAmount>() {
    @Override
    public CurrencyAmount transform(Currency item) {
      return new CurrencyAmount(BigDecimal.ZERO, item, false);
    }
  });

  /**
   * Exposes the same map object as INTERNAL_ZERO, so scripts and internal code share its entries.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public final static Map<Currency, CurrencyAmount> ZERO = INTERNAL_ZERO;

  /**
   * Works like the zero map, but holds one instead of zero.
   */
  private final static Map<Currency, CurrencyAmount> INTERNAL_ONE = new LazyCurrencyMap<>(new Transformer<Currency, CurrencyAmount>() {
    @Override
    public CurrencyAmount transform(Currency item) {
      return new CurrencyAmount(BigDecimal.ONE, item, false);
    }
  });

  @Scriptable(ScriptabilityModifier.ALL)
  public final static Map<Currency, CurrencyAmount> ONE = INTERNAL_ONE;

  /**
   * Non-strict: keeps the amount's scale and allows a null currency.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount(BigDecimal amount, Currency currency) {
    this(amount, currency, false);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount(BigInteger val, Currency currency) {
    // The amount has scale 0.
    this(new BigDecimal(val), currency, false);
  }

  /**
   * The amount is unscaledVal × 10^-scale, so (12345, 2) gives 123.45.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount(BigInteger unscaledVal, int scale, Currency currency) {
    this(new BigDecimal(unscaledVal, scale), currency, false);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount(int val, Currency currency) {
    this(BigDecimal.valueOf(val), currency, false);
  }

  /**
   * Parses val as a bare number; unlike the one-argument String constructor it does not split off
   * a currency suffix, so "1 USD" throws NumberFormatException.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount(String val , Currency currency) {
    this(new BigDecimal(val), currency, false);
  }

  /**
   * Zero and one come straight from the shared maps; any other value builds a new amount of scale
   * 0.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static CurrencyAmount get(int amt, Currency currency) {
    if (amt == 0) {
      return INTERNAL_ZERO.get(currency);
    } else if (amt == 1) {
      return INTERNAL_ONE.get(currency);
    }
    return new CurrencyAmount(BigDecimal.valueOf(amt), currency, false);
  }

  /**
   * A null amt returns null.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static CurrencyAmount get(BigDecimal amt, Currency currency) {
    return internalGet(amt, currency);
  }

  /**
   * Zero and one are matched by value. For 0.00 the zero entry is rescaled to 2, which creates a
   * new object, while for 0 the entry itself comes back. A value equal to one never has a negative
   * scale, and zero rescales exactly, so internalSetScale's UNNECESSARY mode cannot throw here.
   */
  private static CurrencyAmount internalGet(BigDecimal amt, Currency currency) {
    if (amt == null) {
      return null;
    }
    // Zero and one reuse the shared per-currency instances, keeping the scale of the given value.
    if (BigDecimal.ZERO.compareTo(amt)==0) {
      return INTERNAL_ZERO.get(currency).internalSetScale(amt.scale());
    } else if (BigDecimal.ONE.compareTo(amt)==0) {
      return INTERNAL_ONE.get(currency).internalSetScale(amt.scale());
    } else {
      return new CurrencyAmount(amt, currency, false);
    }
  }

  /**
   * Returns amt itself when the currencies are equal, null included. Otherwise it keeps the number
   * and only attaches the new currency, with no exchange rate, so an amount of 100 stays 100.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static CurrencyAmount get(CurrencyAmount amt, Currency currency) {
    if (amt == null) {
      return null;
    }
    if (Objects.equal(amt.getCurrency(), currency)) {
      return amt;
    }
    return internalGet(amt.getAmount(), currency);
  }

  /**
   * Keeps this currency and the exact sum's scale; a null amount throws NullPointerException.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount add(BigDecimal amount) {
    return internalGet(getAmount().add(amount), getCurrency());
  }

  /**
   * The argument's currency must pass areCurrenciesEqual against this one, or internalAdd throws
   * IllegalArgumentException. The result uses this currency, or the argument's when this has none.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount add(CurrencyAmount amount) {
    return internalGet(internalAdd(amount), newCurrency(getCurrency(), amount));
  }

  /**
   * Rounds the sum to mc's precision.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount add(BigDecimal amount, MathContext mc) {
    return internalGet(getAmount().add(amount, mc), getCurrency());
  }

  /**
   * Checks the currencies itself rather than through internalAdd, then rounds to mc's precision.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount add(CurrencyAmount amount, MathContext mc) {
    checkCurrenciesEqual(getCurrency(), amount);
    return internalGet(getAmount().add(amount.getAmount(), mc), newCurrency(getCurrency(), amount));
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount subtract(BigDecimal amount) {
    return internalGet(getAmount().subtract(amount), getCurrency());
  }

  /**
   * Applies the same currency rules as add(CurrencyAmount).
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount subtract(CurrencyAmount amount) {
    return internalGet(internalSubtract(amount), newCurrency(getCurrency(), amount));
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount subtract(BigDecimal amount, MathContext mc) {
    return internalGet(getAmount().subtract(amount, mc), getCurrency());
  }

  /**
   * Checks the currencies first, then rounds the difference to mc's precision.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount subtract(CurrencyAmount amount, MathContext mc) {
    checkCurrenciesEqual(getCurrency(), amount);
    return internalGet(getAmount().subtract(amount.getAmount(), mc), newCurrency(getCurrency(), amount));
  }

  /**
   * The product is exact and its scale is the sum of both scales, so 1.50 × 2.0 = 3.000.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount multiply(BigDecimal amount) {
    return internalGet(getAmount().multiply(amount), getCurrency());
  }

  /**
   * Multiplies the two amounts exactly under the same currency rules as add, and the result still
   * carries a currency.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount multiply(CurrencyAmount amount) {
    return internalGet(internalMultiply(amount), newCurrency(getCurrency(), amount));
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount multiply(BigDecimal amount, MathContext mc) {
    return internalGet(getAmount().multiply(amount, mc), getCurrency());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount multiply(CurrencyAmount amount, MathContext mc) {
    checkCurrenciesEqual(getCurrency(), amount);
    return internalGet(getAmount().multiply(amount.getAmount(), mc), newCurrency(getCurrency(), amount));
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount divide(BigDecimal amount) {
    // Rounds the quotient to the storage scale with CurrencyUtil.getRoundingMode(); a zero divisor
    // throws ArithmeticException.
    return internalGet(getAmount().divide(amount, getScale(), CurrencyUtil.getRoundingMode()), getCurrency());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount divide(CurrencyAmount amount) {
    // Rounds like divide(BigDecimal) through internalDivide, after the same currency check as add.
    return internalGet(internalDivide(amount), newCurrency(getCurrency(), amount));
  }

  /**
   * With unlimited precision in mc, a quotient that does not terminate, such as 1 / 3, throws
   * ArithmeticException.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount divide(BigDecimal amount, MathContext mc) {
    return internalGet(getAmount().divide(amount, mc), getCurrency());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount divide(CurrencyAmount amount, MathContext mc) {
    checkCurrenciesEqual(getCurrency(), amount);
    return internalGet(getAmount().divide(amount.getAmount(), mc), newCurrency(getCurrency(), amount));
  }

  /**
   * The result keeps this amount's scale: 10 (scale 0) / 4 with HALF_UP gives 3, while 10.00 / 4
   * gives 2.50.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount divide(BigDecimal amount, RoundingMode roundingMode) {
    return internalGet(getAmount().divide(amount, roundingMode), getCurrency());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount divide(CurrencyAmount amount, RoundingMode roundingMode) {
    checkCurrenciesEqual(getCurrency(), amount);
    return internalGet(getAmount().divide(amount.getAmount(), roundingMode), newCurrency(getCurrency(), amount));
  }

  /**
   * The caller picks both the scale and the rounding.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount divide(BigDecimal amount, int scale, RoundingMode roundingMode) {
    return internalGet(getAmount().divide(amount, scale, roundingMode), getCurrency());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount divide(CurrencyAmount amount, int scale, RoundingMode roundingMode) {
    checkCurrenciesEqual(getCurrency(), amount);
    return internalGet(getAmount().divide(amount.getAmount(), scale, roundingMode), newCurrency(getCurrency(), amount));
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount negate() {
    // A zero result comes back as the shared zero entry through internalGet.
    return internalGet(getAmount().negate(), getCurrency());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount abs() {
    return internalGet(getAmount().abs(), getCurrency());
  }

  /**
   * Rounds by significant digits, not decimal places, so 1234.56 at 3 digits with HALF_UP becomes
   * 1.23E+3.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount round(MathContext mc) {
    return internalGet(getAmount().round(mc), getCurrency());
  }

  /**
   * Returns a CurrencyAmount that keeps the currency, unlike the BigDecimal-returning
   * setScale(int, int).
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount setScale(int newScale, RoundingMode roundingMode) {
    return internalSetScale(newScale,roundingMode);
  }

  /**
   * Returns this when the scale already matches, so the shared zero or one at scale 0 comes back
   * as itself; otherwise it builds a new non-strict amount.
   */
  private CurrencyAmount internalSetScale(int newScale, RoundingMode roundingMode) {
     //If there is no change in scaled value no need to create new object.
    if (newScale == getAmount().scale()){
      return this;
    }
    return new CurrencyAmount(getAmount().setScale(newScale, roundingMode), getCurrency(), false);
  }

  /**
   * Uses RoundingMode.UNNECESSARY, so dropping non-zero digits throws ArithmeticException: 1.20 to
   * scale 1 gives 1.2, but 1.25 fails.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount setScale(int newScale) {
    return internalSetScale(newScale);
  }

  private CurrencyAmount internalSetScale(int newScale) {
    return internalSetScale(newScale, RoundingMode.UNNECESSARY);
  }

  /**
   * Moving 123.45 left by 2 gives 1.2345; the result's scale never goes below 0.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount movePointLeft(int n) {
    return internalGet(getAmount().movePointLeft(n), getCurrency());
  }

  /**
   * Moving 1.5 right by 2 gives 150.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount movePointRight(int n) {
    return internalGet(getAmount().movePointRight(n), getCurrency());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount pow(int n) {
    // Non-negative powers are exact, so 1234.56 squared comes back as 1524138.3936. Negative
    // powers keep 34 significant digits.
    return internalGet(n >= 0 ? getAmount().pow(n) : getAmount().pow(n, MathContext.DECIMAL128), getCurrency());
  }

  /**
   * Changes only the scale, so 1.5 by 2 gives 1.5E+2 rather than 150.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount scaleByPowerOfTen(int n) {
    return internalGet(getAmount().scaleByPowerOfTen(n), getCurrency());
  }

  /**
   * Turns 1.500 into 1.5 and 100 into 1E+2.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmount stripTrailingZeros() {
    return internalGet(getAmount().stripTrailingZeros(), getCurrency());
  }

  /**
   * A null curAmt2 throws NullPointerException.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean currenciesEqual(CurrencyAmount curAmt2) {
    return areCurrenciesEqual(getCurrency(), curAmt2.getCurrency());
  }
  
  /**
   * Pairs this, as the first member, with the given amount; there is no conversion or currency
   * check here.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmountPair setSecondaryMoneyComponent(CurrencyAmount secondaryMoneyComponent) {
    return new CurrencyAmountPair(this, secondaryMoneyComponent);
  }

  /**
   * Passes a null rate, which leaves the choice of rate to CurrencyUtil.convertAmount.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmountPair addSecondaryMoneyComponent(Currency secondaryCurrency) {
    return CurrencyAmount.this.addSecondaryMoneyComponent(secondaryCurrency, null);
  }
  
  /**
   * Converts this amount into secondaryCurrency through CurrencyUtil.convertAmount, with
   * exchangeRate or null, and pairs this with the result.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public CurrencyAmountPair addSecondaryMoneyComponent(Currency secondaryCurrency, BigDecimal exchangeRate) {
    CurrencyAmount secondaryAmount = CurrencyUtil.convertAmount(this, this.getCurrency(), secondaryCurrency , exchangeRate);
    return setSecondaryMoneyComponent(secondaryAmount);    
  }

  /**
   * Returns a BigDecimal whose value is the absolute value of this BigDecimal, with rounding according to the context settings. 
   */
  @Scriptable
  public BigDecimal abs(MathContext mc) { return getAmount().abs(mc); }

  /**
   * Converts this BigDecimal to a byte. 
   * This  computation is performed exactly as if it were performed by converting this BigDecimal to a long value and then converting that long value to a byte
   */
  @Scriptable
  public byte byteValue() { return getAmount().byteValue(); }
    
  /**
   * Converts this BigDecimal to a byte, checking for lost information. 
   * If this BigDecimal has a nonzero fractional part or is out of the possible range for a byte result then an ArithmeticException is thrown.
   */
  @Scriptable
  public byte byteValueExact() { return getAmount().byteValueExact(); }
  
  /**
   * Returns a BigDecimal whose value is (this / divisor), and whose scale is this.scale().
   */
  @Scriptable
  public BigDecimal divide(BigDecimal divisor, int roundingMode) { return getAmount().divide(divisor, roundingMode); }
  
  /**
   * Returns a BigDecimal whose value is (this / divisor), and whose scale is as specified. 
   */
  @Scriptable
  public BigDecimal divide(BigDecimal divisor, int scale, int roundingMode) { return getAmount().divide(divisor, scale, roundingMode); }
  
  /**
   * Returns an array of two BigDecimals containing the integer part of quotient (this / divisor) as its first element, and the remainder (this % divisor) as its second element.   
   */
  @Scriptable
  public BigDecimal[] divideAndRemainder(BigDecimal divisor) { return getAmount().divideAndRemainder(divisor); }
  
  /**
   * Returns an array of two BigDecimals containing the integer part of quotient (this / divisor) as its first element, and the remainder (this % divisor) as its second element.   
   */
  @Scriptable
  public BigDecimal[] divideAndRemainder(BigDecimal divisor, MathContext mc) { return getAmount().divideAndRemainder(divisor, mc); }
  
  /**
   * Returns a BigDecimal whose value is the integer part of the quotient (this / divisor) rounded down. 
   */
  @Scriptable
  public BigDecimal divideToIntegralValue(BigDecimal divisor) { return getAmount().divideToIntegralValue(divisor); }
  
  /**
   * Returns a BigDecimal whose value is the integer part of (this / divisor). 
   */
  @Scriptable
  public BigDecimal divideToIntegralValue(BigDecimal divisor, MathContext mc) { return getAmount().divideToIntegralValue(divisor, mc); }
  
  /**
   * Converts this BigDecimal to a double. 
   */
  @Scriptable
  public double doubleValue() { return getAmount().doubleValue(); }
  
  /**
   * Converts this BigDecimal to a float. 
   */
  @Scriptable
  public float floatValue() { return getAmount().floatValue(); }
  
  /**
   * Converts this BigDecimal to an int. 
   */
  @Scriptable
  public int intValue() { return getAmount().intValue(); }
  
  /**
   * Converts this BigDecimal to an int, checking for lost information. 
   */
  @Scriptable
  public int intValueExact() { return getAmount().intValueExact(); }
  
  /**
   * Converts this BigDecimal to a long. 
   */
  @Scriptable
  public long longValue() { return getAmount().longValue(); }
  
  /**
   * Converts this BigDecimal to a long, checking for lost information. 
   */
  @Scriptable
  public long longValueExact() { return getAmount().longValueExact(); }
  
  /**
   * Returns the maximum of this BigDecimal and val. 
   */
  @Scriptable
  public BigDecimal max(BigDecimal val) { return getAmount().max(val); }
  
  /**
   * Returns the minimum of this BigDecimal and val. 
   */
  @Scriptable
  public BigDecimal min(BigDecimal val) { return getAmount().min(val); }
  
  /**
   * Returns a BigDecimal whose value is (-this), with rounding according to the context settings. 
   */
  @Scriptable
  public BigDecimal negate(MathContext mc) { return getAmount().negate(mc); }
  
  /**
   * Returns a BigDecimal whose value is (+this), and whose scale is this.scale(). 
   */
  @Scriptable
  public BigDecimal plus() { return getAmount().plus(); }
  
  /**
   * Returns a BigDecimal whose value is (+this), with rounding according to the context settings. 
   */
  @Scriptable
  public BigDecimal plus(MathContext mc) { return getAmount().plus(mc); }
  
  /**
   * Returns a BigDecimal whose value is (this ** n), with rounding according to the context settings. 
   */
  @Scriptable
  public BigDecimal pow(int n, MathContext mc) { return getAmount().pow(n, mc); }
  
  /**
   * Returns the precision of this BigDecimal. 
   */
  @Scriptable
  public int precision() { return getAmount().precision(); }
  
  /**
   * Returns a BigDecimal whose value is (this % divisor).  
   */
  @Scriptable
  public BigDecimal remainder(BigDecimal divisor) { return getAmount().remainder(divisor); }
  
  /**
   * Returns a BigDecimal whose value is (this % divisor), with rounding according to the context settings. 
   */
  @Scriptable
  public BigDecimal remainder(BigDecimal divisor, MathContext mc) { return getAmount().remainder(divisor, mc); }
  
  /**
   * Returns the scale of this BigDecimal. 
   */
  @Scriptable
  public int scale() { return getAmount().scale(); }
  
  /**
   * Returns a BigDecimal whose scale is the specified value, and whose value is numerically equal to this BigDecimal's. 
   */
  @Scriptable
  public BigDecimal setScale(int newScale, int roundingMode) { return getAmount().setScale(newScale, roundingMode); }
  
  /**
   * Converts this BigDecimal to a short. 
   */
  @Scriptable
  public short shortValue() { return getAmount().shortValue(); }
  
  /**
   * Converts this BigDecimal to a short, checking for lost information. 
   */
  @Scriptable
  public short shortValueExact() { return getAmount().shortValueExact(); }
  
  /**
   * Converts this BigDecimal to a BigInteger. 
   */
  @Scriptable
  public BigInteger toBigInteger() { return getAmount().toBigInteger(); }
  
  /**
   * Converts this BigDecimal to a BigInteger, checking for lost information. 
   */
  @Scriptable
  public BigInteger toBigIntegerExact() { return getAmount().toBigIntegerExact(); }
  
  /**
   * Returns a string representation of this BigDecimal, using engineering notation if an exponent is needed. 
   */
  @Scriptable
  public String toEngineeringString() { return getAmount().toEngineeringString(); }
  
  /**
   * Returns a string representation of this BigDecimal without an exponent field. 
   */
  @Scriptable
  public String toPlainString() { return getAmount().toPlainString(); }
  
  /**
   * Returns the size of an ulp, a unit in the last place, of this BigDecimal. 
   */
  @Scriptable
  public BigDecimal ulp() { return getAmount().ulp(); }
  
  /**
   * Returns a BigInteger whose value is the unscaled value of this BigDecimal. 
   */
  @Scriptable
  public BigInteger unscaledValue() { return getAmount().unscaledValue(); }
    
  /**
   * The operand must pass checkCurrenciesEqual. The sum is exact and takes the larger of the two
   * scales; a null operand passes the check and then throws NullPointerException at getAmount.
   */
  private BigDecimal internalAdd(CurrencyAmount amount2) {
    CurrencyAmount amount2Amount = getOrConvertAmount2(getCurrency(), amount2);
    return getAmount().add(amount2Amount.getAmount());
  }

  private BigDecimal internalSubtract(CurrencyAmount amount2) {
    CurrencyAmount amount2Amount = getOrConvertAmount2(getCurrency(), amount2);
    return getAmount().subtract(amount2Amount.getAmount());
  }

  private BigDecimal internalMultiply(CurrencyAmount amount2) {
    CurrencyAmount amount2Amount = getOrConvertAmount2(getCurrency(), amount2);
    return getAmount().multiply(amount2Amount.getAmount());
  }

  /**
   * Unlike the other helpers, it rounds the quotient to this currency's storage scale with
   * CurrencyUtil's rounding mode; a zero divisor throws ArithmeticException.
   */
  private BigDecimal internalDivide(CurrencyAmount amount2) {
    CurrencyAmount amount2Amount = getOrConvertAmount2(getCurrency(), amount2);
    return getAmount().divide(amount2Amount.getAmount(), getScale(), CurrencyUtil.getRoundingMode());
  }

  /**
   * Returns amount2, null included, when it shares amount1Currency; a mismatch throws from
   * checkCurrenciesEqual.
   */
  private static CurrencyAmount getOrConvertAmount2(Currency amount1Currency, CurrencyAmount amount2) {
    boolean currenciesNotEqual = !checkCurrenciesEqual(amount1Currency, amount2);

    CurrencyAmount amount2Amount = amount2;
    if (currenciesNotEqual && amount2 != null) {
      amount2Amount = CurrencyUtil.convertAmount(amount2, amount2.getCurrency(), amount1Currency, null);
    }
    return amount2Amount;
  }

  /**
   * A null amount2 counts as a match; otherwise a mismatch throws IllegalArgumentException quoting
   * both currencies, so whenever it returns, it returns true.
   */
  private static boolean checkCurrenciesEqual(Currency amount1Currency, CurrencyAmount amount2) {
    if (amount2 == null) {
      return true;
    }
    Currency amount2currency = amount2.getCurrency();
    final boolean currenciesEqual = areCurrenciesEqual(amount1Currency, amount2currency);
    if (!currenciesEqual) {
      throw new IllegalArgumentException(
          "Argument to CurrencyAmount operations must have same Currency. lhs: \"" + amount1Currency + "\"" +
              " rhs: \"" + amount2currency + "\"");
    }
    return currenciesEqual;
  }

  /**
   * Every currency comparison in the class goes through CurrencyUtilInternal here, except those in
   * equals, get(CurrencyAmount, Currency) and checkCurrenciesEqualIfNonNull.
   */
  private static boolean areCurrenciesEqual(Currency o1, Currency o2) {
    return CurrencyUtilInternal.areCurrenciesEqual(o1, o2);
  }

  /**
   * Tolerates a null operand: cur1 wins, then the operand's currency, else null.
   */
  private static Currency newCurrency(Currency cur1, CurrencyAmount bd2) {
    Currency cur2=null;
    if (bd2!=null){
      cur2=bd2.getCurrency();
    }
    if (cur1 == null) {
      return cur2;
    }
    return cur1;
  }
}
