/*
 * Pairs a BigDecimal amount with a Currency typekey; each is set once through package-private
 * setters, which the constructors call. Arithmetic and other BigDecimal-style operations delegate
 * to the amount and wrap the result in a new instance with the same currency. Operations taking
 * another MonetaryAmount first require equal currencies and throw IllegalArgumentException
 * otherwise. The getters throw IllegalStateException until both fields are set, so equals,
 * hashCode, toString and nearly every operation need a fully initialized instance. toString writes
 * the amount, a space and the currency code, and the String constructor splits its input at the
 * first space.
 */
package gw.pl.currency;

import com.google.common.base.Preconditions;

import gw.api.financials.IMoney;
import gw.lang.IDimension;
import gw.lang.PublishInGosu;
import gw.lang.reflect.interval.ISequenceable;
import gw.pl.util.webservices.GWRemotable;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import typekey.Currency;

/**
 * A class for dealing with values associated with some sort of currency.
 */
@PublishInGosu
public final class MonetaryAmount implements IMoney, GWRemotable, IDimension<MonetaryAmount, BigDecimal>, ISequenceable<MonetaryAmount, BigDecimal, Currency> {

  /**
   * Used to separate the amount portion from the currency portion when converting from
   * a string.
   */  
  private static final char SEPARATOR = ' ';

  /**
   * Holds the actual value of this instance
   */
  private BigDecimal _amount;

  /**
   * The currency from this instance's amount comes from
   */
  private Currency _currency;
  
  /**
   * Whether the currency has been set
   */
  private boolean _currencySet;

  /**
   * Default constructor. Leaves the amount and currency uninitialized.
   */
  public MonetaryAmount() {
  }

  /**
   * Creates a new instance of this class with the specified raw amount and currency.
   *
   * @param amount   the raw amount as a BigDecimal
   * @param currency the currency to assign to this instance
   */
  public MonetaryAmount(BigDecimal amount, Currency currency) {
    // Both setters reject null and reject a second call, so each instance gets its currency and
    // amount exactly once.
    this.setCurrency(currency);
    this.setAmount(amount);
  }

  /**
   * Instantiates an instance of this class using the specified string representation.
   * This assumes the string is of the form "AMOUNT CURRENCY".
   *
   * @param value the string to convert into a monetary amount
   */
  public MonetaryAmount(String value) {
    // Splits at the first space only: "12.50 EUR" gives amount text "12.50" and currency text
    // "EUR"; any later spaces stay in the currency text. A null value throws NullPointerException
    // here.
    int separatorIndex = value.indexOf(SEPARATOR);
    if (separatorIndex != -1) {
      final String decimalPart = value.substring(0, separatorIndex);

      // Throws NumberFormatException when the text before the space is not a decimal, e.g. "12,50
      // EUR".
      final BigDecimal amount = new BigDecimal(decimalPart);
      // Whatever getTypeKey returns goes to setCurrency, which throws IllegalArgumentException if
      // it is null.
      Currency currency = Currency.getTypeKey(value.substring(separatorIndex + 1));

      this.setCurrency(currency);
      this.setAmount(amount);
    } else {
      // Reached when the input has no space at all, e.g. "12.50".
      throw new IllegalArgumentException(String.format("Argument \"%s\" must be of the form \"AMOUNT CURRENCY\"", value));
    }
  }


  /**
   * Returns the raw amount represented by this instance.
   *
   * @return the raw monetary amount
   */
  public BigDecimal getAmount() {
    // A null _amount marks an instance made by the default constructor that has not yet been given
    // an amount.
    Preconditions.checkState(_amount != null, "MonetaryAmount is uninitialized");
    return _amount;
  }

  /**
   * @param amount the raw amount of this Monetary Amount
   */
  void setAmount(BigDecimal amount) {
    // The state check runs before the argument check, so a second call fails as already
    // initialized, even when its argument is null.
    Preconditions.checkState(_amount == null, "Cannot set amount. MonetaryAmount is already initialized.");
    Preconditions.checkArgument(amount != null, "Amount cannot be null.");
    _amount = amount;
  }

  /**
   * Returns the currency that coincides with this value.
   *
   * @return the currency for this value
   */
  public Currency getCurrency() {
    // _currencySet becomes true only after setCurrency stored a non-null currency, so a returned
    // currency is never null.
    Preconditions.checkState(_currencySet, "MonetaryAmount is uninitialized");
    return _currency;
  }

  /**
   * @param currency the currency of this Monetary Amount
   */
  void setCurrency(Currency currency) {
    Preconditions.checkState(!_currencySet, "Cannot set currency. MonetaryAmount is already initialized");
    Preconditions.checkArgument(currency != null, "Currency cannot be null.");
    _currency = currency;
    _currencySet = true;
  }

  // ISequenceable

  public MonetaryAmount nextInSequence(BigDecimal step, Currency unit) {
    // A null unit means this currency; any other unit must be the same instance, because the test
    // uses == rather than equals. A null step defaults to 1, so 10.00 becomes 11.00.
    Preconditions.checkArgument(unit == null || getCurrency() == unit);
    step = step == null ? BigDecimal.ONE : step;
    return new MonetaryAmount(getAmount().add(step), getCurrency());
  }

  public MonetaryAmount nextNthInSequence(BigDecimal step, Currency unit, int iIndex) {
    Preconditions.checkArgument(unit == null || getCurrency() == unit);
    step = step == null ? BigDecimal.ONE : step;
    // Moves iIndex steps at once: amount 10, step 0.5 and iIndex 4 give 10 + 2.0 = 12.0.
    return new MonetaryAmount(getAmount().add(step.multiply(BigDecimal.valueOf(iIndex))), getCurrency());
  }

  public MonetaryAmount previousInSequence(BigDecimal step, Currency unit) {
    Preconditions.checkArgument(unit == null || getCurrency() == unit);
    step = step == null ? BigDecimal.ONE : step;
    // Mirrors nextInSequence by subtracting the step, which defaults to 1.
    return new MonetaryAmount(getAmount().subtract(step), getCurrency());
  }

  public MonetaryAmount previousNthInSequence(BigDecimal step, Currency unit, int iIndex) {
    Preconditions.checkArgument(unit == null || getCurrency() == unit);
    step = step == null ? BigDecimal.ONE : step;
    // Amount 10, step 0.5 and iIndex 4 give 10 - 2.0 = 8.0.
    return new MonetaryAmount(getAmount().subtract(step.multiply(BigDecimal.valueOf(iIndex))), getCurrency());
  }

  // IDimension

  /**
   * {@inheritDoc}
   *
   * @see gw.lang.IDimension
   */
  public Class<BigDecimal> numberType() {
    // Needs no initialized fields, unlike the other IDimension methods here.
    return BigDecimal.class;
  }

  /**
   * {@inheritDoc}
   *
   * @see gw.lang.IDimension
   */
  public BigDecimal toNumber() {
    return getAmount();
  }

  /**
   * {@inheritDoc}
   *
   * @see gw.lang.IDimension
   */
  public MonetaryAmount fromNumber(BigDecimal units) {
    // Keeps this instance's currency; a null units value makes setAmount throw
    // IllegalArgumentException.
    return new MonetaryAmount(units, getCurrency());
  }

  public MonetaryAmount add(MonetaryAmount amount) {
    // The sum follows BigDecimal scale rules, so 1.5 + 2.25 gives 3.75 in the shared currency.
    Preconditions.checkArgument(getCurrency().equals(amount.getCurrency()), "Currencies are not equal: %s, %s", getCurrency(), amount.getCurrency());
    
    return new MonetaryAmount(getAmount().add(amount.getAmount()), getCurrency());
  }

  public MonetaryAmount add(MonetaryAmount amount, MathContext mc) {
    Preconditions.checkArgument(getCurrency().equals(amount.getCurrency()), "Currencies are not equal: %s, %s", getCurrency(), amount.getCurrency());

    // mc rounds the sum, e.g. precision 2 with HALF_UP turns 1.5 + 2.25 into 3.8.
    return new MonetaryAmount(getAmount().add(amount.getAmount(), mc), getCurrency());
  }

  public MonetaryAmount subtract(MonetaryAmount amount) {
    Preconditions.checkArgument(getCurrency().equals(amount.getCurrency()), "Currencies are not equal: %s, %s", getCurrency(), amount.getCurrency());

    return new MonetaryAmount(getAmount().subtract(amount.getAmount()), getCurrency());
  }

  public MonetaryAmount subtract(MonetaryAmount amount, MathContext mc) {
    Preconditions.checkArgument(getCurrency().equals(amount.getCurrency()), "Currencies are not equal: %s, %s", getCurrency(), amount.getCurrency());

    return new MonetaryAmount(getAmount().subtract(amount.getAmount(), mc), getCurrency());
  }

  public MonetaryAmount multiply(BigDecimal amount) {
    // There is no currency check, since the factor is a plain number; 1.25 times 2 gives 2.50.
    return new MonetaryAmount(getAmount().multiply(amount), getCurrency());
  }

  public MonetaryAmount multiply(BigDecimal amount, MathContext mc) {
    return new MonetaryAmount(getAmount().multiply(amount,mc), getCurrency());
  }

  public MonetaryAmount divide(BigDecimal amount) {
    // DECIMAL128 rounds non-terminating quotients to 34 digits, where a plain BigDecimal.divide
    // would throw ArithmeticException; 10 / 3 gives 3.333… with 34 digits.
    return new MonetaryAmount(divideWithDefaultMatchContext(amount), getCurrency());
  }

  /**
   * Money divided by money of the same currency yields a plain ratio rather than a MonetaryAmount.
   */
  public BigDecimal divide(MonetaryAmount amount) {
    Preconditions.checkArgument(getCurrency().equals(amount.getCurrency()), "Currencies are not equal: %s, %s", getCurrency(), amount.getCurrency());

    return divideWithDefaultMatchContext(amount.getAmount());
  }

  public MonetaryAmount divide(BigDecimal amount, MathContext mc) {
    // In this and the other divide overloads, a zero divisor makes BigDecimal throw
    // ArithmeticException.
    return new MonetaryAmount(getAmount().divide(amount, mc), getCurrency());
  }

  public BigDecimal divide(MonetaryAmount amount, MathContext mc) {
    Preconditions.checkArgument(getCurrency().equals(amount.getCurrency()), "Currencies are not equal: %s, %s", getCurrency(), amount.getCurrency());

    return getAmount().divide(amount.getAmount(), mc);
  }

  public MonetaryAmount divide(BigDecimal amount, RoundingMode roundingMode) {
    // With only a RoundingMode the quotient keeps this amount's scale: 10.00 / 3 with HALF_UP
    // gives 3.33.
    return new MonetaryAmount(getAmount().divide(amount, roundingMode), getCurrency());
  }

  public BigDecimal divide(MonetaryAmount amount, RoundingMode roundingMode) {
    Preconditions.checkArgument(getCurrency().equals(amount.getCurrency()), "Currencies are not equal: %s, %s", getCurrency(), amount.getCurrency());

    return getAmount().divide(amount.getAmount(), roundingMode);
  }

  public MonetaryAmount divide(BigDecimal amount, int scale, RoundingMode roundingMode) {
    // The result scale is given explicitly: 10 / 3 at scale 2 with HALF_UP gives 3.33.
    return new MonetaryAmount(getAmount().divide(amount, scale, roundingMode), getCurrency());
  }

  public BigDecimal divide(MonetaryAmount amount, int scale, RoundingMode roundingMode) {
    Preconditions.checkArgument(getCurrency().equals(amount.getCurrency()), "Currencies are not equal: %s, %s", getCurrency(), amount.getCurrency());

    return getAmount().divide(amount.getAmount(), scale, roundingMode);
  }

  public MonetaryAmount[] divideAndRemainder(BigDecimal divisor) {
    // BigDecimal returns the integer quotient and the remainder, and both become money in this
    // currency: 10.50 divided by 4 gives 2 and 2.50.
    BigDecimal[] dNr = getAmount().divideAndRemainder(divisor);
    MonetaryAmount[] retVal = {new MonetaryAmount(dNr[0], getCurrency()),
      new MonetaryAmount(dNr[1], getCurrency())};
    return retVal;
  }

  public MonetaryAmount[] divideAndRemainder(BigDecimal divisor, MathContext mc) {
    BigDecimal[] dNr = getAmount().divideAndRemainder(divisor, mc);
    MonetaryAmount[] retVal = {new MonetaryAmount(dNr[0], getCurrency()),
      new MonetaryAmount(dNr[1], getCurrency())};
    return retVal;
  }

  /**
   * Both parts come back as plain numbers, since the quotient of two amounts carries no currency.
   */
  public BigDecimal[] divideAndRemainder(MonetaryAmount divisor) {
    Preconditions.checkArgument(getCurrency().equals(divisor.getCurrency()), "Currencies are not equal: %s, %s", getCurrency(), divisor.getCurrency());

    return getAmount().divideAndRemainder(divisor.getAmount());
  }

  public BigDecimal[] divideAndRemainder(MonetaryAmount divisor, MathContext mc) {
    Preconditions.checkArgument(getCurrency().equals(divisor.getCurrency()), "Currencies are not equal: %s, %s", getCurrency(), divisor.getCurrency());

    return getAmount().divideAndRemainder(divisor.getAmount(), mc);
  }

  public MonetaryAmount divideToIntegralValue(BigDecimal divisor) {
    // The truncated quotient stays money: 10.50 divided by 4 gives 2.
    return new MonetaryAmount(getAmount().divideToIntegralValue(divisor), getCurrency());
  }

  public MonetaryAmount divideToIntegralValue(BigDecimal divisor, MathContext mc) {
    return new MonetaryAmount (getAmount().divideToIntegralValue(divisor, mc), getCurrency());
  }

  public BigDecimal divideToIntegralValue(MonetaryAmount divisor) {
    Preconditions.checkArgument(getCurrency().equals(divisor.getCurrency()), "Currencies are not equal: %s, %s", getCurrency(), divisor.getCurrency());

    return getAmount().divideToIntegralValue(divisor.getAmount());
  }

  public BigDecimal divideToIntegralValue(MonetaryAmount divisor, MathContext mc) {
    Preconditions.checkArgument(getCurrency().equals(divisor.getCurrency()), "Currencies are not equal: %s, %s", getCurrency(), divisor.getCurrency());

    return getAmount().divideToIntegralValue(divisor.getAmount(), mc);
  }

  private BigDecimal divideWithDefaultMatchContext(BigDecimal amount) {
    // Shared by the two divide overloads that take no MathContext or rounding mode.
    return getAmount().divide(amount, MathContext.DECIMAL128);
  }

  public MonetaryAmount abs() {
    return new MonetaryAmount(getAmount().abs(), getCurrency());
  }

  public MonetaryAmount abs(MathContext mc) {
    return new MonetaryAmount(getAmount().abs(mc), getCurrency());
  }

  public MonetaryAmount round(MathContext mc) {
    return new MonetaryAmount(getAmount().round(mc), getCurrency());
  }

  public MonetaryAmount setScale(int newScale) {
    // UNNECESSARY makes setScale throw ArithmeticException if digits would be lost: 1.25 to scale
    // 1 throws, 1.20 to scale 1 gives 1.2, and 1.25 to scale 3 gives 1.250.
    return setScale(newScale, RoundingMode.UNNECESSARY);
  }

  public MonetaryAmount setScale(int newScale, RoundingMode roundingMode) {
    MonetaryAmount retVal = this;
    BigDecimal maybeNewAmount = getAmount().setScale(newScale, roundingMode);
    // Identity test: when BigDecimal.setScale hands back the very same object because the scale
    // already matches, this instance is returned instead of a copy.
    if (maybeNewAmount != getAmount()) {
      retVal = new MonetaryAmount(maybeNewAmount, getCurrency());
    }
    return retVal;
  }

  public MonetaryAmount movePointLeft(int n) {
    // 1234.5 moved left by 2 gives 12.345.
    return new MonetaryAmount(getAmount().movePointLeft(n), getCurrency());
  }

  public MonetaryAmount movePointRight(int n) {
    return new MonetaryAmount(getAmount().movePointRight(n), getCurrency());
  }

  public MonetaryAmount scaleByPowerOfTen(int n) {
    // Only the scale changes, so 1.5 with n = 2 gives 1.5E+2, where movePointRight(2) would give
    // 150.
    return new MonetaryAmount(getAmount().scaleByPowerOfTen(n), getCurrency());
  }

  public MonetaryAmount stripTrailingZeros() {
    // The numeric value is kept, but equals can change: 2.50 becomes 2.5, and equals compares
    // scale too.
    return new MonetaryAmount(getAmount().stripTrailingZeros(), getCurrency());
  }

  public MonetaryAmount max(MonetaryAmount rhs) {
    Preconditions.checkArgument(getCurrency().equals(rhs.getCurrency()), "Currencies are not equal: %s, %s", getCurrency(), rhs.getCurrency());

    // BigDecimal.max returns one of its two operands, returning this amount on a tie, so the
    // identity test shows which one won; a tie returns this instance.
    BigDecimal which = getAmount().max(rhs.getAmount());
    MonetaryAmount retVal = this;
    if (which != getAmount()) {
      retVal = rhs;
    }
    return retVal;
  }

  public MonetaryAmount min(MonetaryAmount rhs) {
    Preconditions.checkArgument(getCurrency().equals(rhs.getCurrency()), "Currencies are not equal: %s, %s", getCurrency(), rhs.getCurrency());

    MonetaryAmount retVal = this;
    // Uses the same identity scheme as max; a tie returns this instance.
    BigDecimal which = getAmount().min(rhs.getAmount());
    if (which != getAmount()) {
      retVal = rhs;
    }
    return retVal;
   }

  public MonetaryAmount negate() {
    return new MonetaryAmount(getAmount().negate(), getCurrency());
  }

  public MonetaryAmount negate(MathContext mc) {
    return new MonetaryAmount(getAmount().negate(mc), getCurrency());
  }

  public MonetaryAmount plus() {
    // plus() returns the amount unchanged in value, while plus(mc) rounds it to mc.
    return new MonetaryAmount(getAmount().plus(), getCurrency());
  }

  public MonetaryAmount plus(MathContext mc) {
    return new MonetaryAmount(getAmount().plus(mc), getCurrency());
  }

  public int precision() {
    // Counts the digits of the unscaled value: 123.45 gives 5.
    return getAmount().precision();
  }

  public MonetaryAmount remainder(BigDecimal divisor) {
    // The remainder takes the sign of this amount: -7 with divisor 3 gives -1.
    return new MonetaryAmount(getAmount().remainder(divisor), getCurrency());
  }

  public MonetaryAmount remainder(BigDecimal divisor, MathContext mc){
    return new MonetaryAmount(getAmount().remainder(divisor,mc), getCurrency());
  }

  public BigDecimal remainder(MonetaryAmount divisor){
    Preconditions.checkArgument(getCurrency().equals(divisor.getCurrency()), "Currencies are not equal: %s, %s", getCurrency(), divisor.getCurrency());

    return getAmount().remainder(divisor.getAmount());
  }

  public BigDecimal remainder(MonetaryAmount divisor, MathContext mc){
    Preconditions.checkArgument(getCurrency().equals(divisor.getCurrency()), "Currencies are not equal: %s, %s", getCurrency(), divisor.getCurrency());

    return getAmount().remainder(divisor.getAmount(), mc);
  }

  public int signum() {
    return getAmount().signum();
  }

  // comparable
  public int compareTo(MonetaryAmount o) {
    // Unlike equals, this ignores scale, so 2.5 and 2.50 compare as 0. Different currencies throw
    // IllegalArgumentException rather than being ordered.
    Preconditions.checkArgument(this.getCurrency().equals(o.getCurrency()), "Currencies are not equal: %s, %s", this, o);
    return this.getAmount().compareTo(o.getAmount());
  }

  // convenience
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MonetaryAmount that = (MonetaryAmount) o;

    // Uses BigDecimal.equals, so 2.5 and 2.50 in the same currency are unequal although compareTo
    // returns 0; an uninitialized instance throws IllegalStateException.
    return getCurrency().equals(that.getCurrency()) && getAmount().equals(that.getAmount());
  }

  public int hashCode() {
    // Built from the same two fields as equals, so equal instances hash alike; as in
    // BigDecimal.hashCode, scale affects the result.
    int result = getAmount().hashCode();
    result = 31 * result + getCurrency().hashCode();
    return result;
  }

  public String toString() {
    // BigDecimal.toString can use scientific notation, e.g. 1.5E+2, ahead of the space and the
    // currency code.
    return getAmount().toString() + SEPARATOR + getCurrency().getCode();
  }
}
