/*
 * Checks BigDecimal values against the scale, precision and range a subclass supplies. It does so
 * for typed text, for values set in code, and as SQL predicates for loads and consistency checks.
 * Typed text is parsed and always gets the full scale, precision and range checks. Values set in
 * code get the full checks only in strict mode; otherwise excess scale is rounded and only
 * precision and sign are enforced. A null scale or precision from the subclass skips the matching
 * check.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.NumberFormatUtil;

import gw.api.util.Range;
import gw.datatype.DataTypes;
import gw.datatype.JdbcType;
import gw.datatype.handler.IDecimalConstraintsHandler;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class DecimalConstraintsHandlerBase implements IDecimalConstraintsHandler {

  protected BigDecimal parseUserInput(Object ctx, IPropertyInfo pi, String strValue) {
    try {
      return NumberFormatUtil.parse(strValue);
    } catch (Exception e) {
      throw new PLDataTypeException(e, pi, strValue, e.getMessage(), PLDisplayKeys.Java_Validation_Number_NotADecimal.getTag());
    }
  }

  public void validateUserInput(Object ctx, IPropertyInfo pi, String strValue) {
    BigDecimal value = parseUserInput(ctx, pi, strValue);
    validateDecimal(ctx, pi, value);
  }

  public void validateValue(Object ctx, IPropertyInfo pi, Object value) {
    BigDecimal bdValue = (BigDecimal) value;
    if (DataTypes.isStrict()) {
      validateDecimal(ctx, pi, bdValue);
    } else {
      Integer scale = getScale(ctx, pi);
      if (scale != null && bdValue.scale() > scale) {
        // In lenient mode excess scale is rounded instead of failing: 2.345 with scale 2 becomes
        // 2.35 before the precision check. The rounded copy is used only for checking.
        bdValue = bdValue.setScale(scale, RoundingMode.HALF_UP);
      }
      checkPrecision(ctx, pi, bdValue);
      // Bounds other than a bare zero floor or ceiling are not enforced outside strict mode.
      checkSign(ctx, pi, bdValue);
    }
  }

  @Override
  public Iterable<? extends CharSequence> getConsistencyCheckerPredicates(String columnName) {
    return getSqlPredicates(columnName);
  }

  @Override
  public Iterable<? extends CharSequence> getLoaderValidationPredicates(String columnName) {
    return getSqlPredicates(columnName);
  }

  private void validateDecimal(Object ctx, IPropertyInfo pi, BigDecimal value) {
    checkScale(ctx, pi, value);
    checkPrecision(ctx, pi, value);
    checkRange(ctx, pi, value);
  }

  protected final void checkScale(Object ctx, IPropertyInfo pi, BigDecimal value) {
    Integer scale = getScale(ctx, pi);
    if (scale != null && value.scale() > scale) {
      failCheckScale(ctx, pi, value, scale);
    }
  }

  /**
   * Overridable so subclasses can change the wording of the error; the currency handler adds the
   * currency.
   */
  protected void failCheckScale(Object ctx, IPropertyInfo pi, BigDecimal value, Integer scale) {
    throw new PLDataTypeException(pi, value, PLDisplayKeys.Java_Validation_Field_FieldScaleException_Reason.localize(scale),
        PLDisplayKeys.Java_Validation_Number_ExceedsScale.getTag(), scale);
  }

  protected final void checkPrecision(Object ctx, IPropertyInfo pi, BigDecimal value) {
    Integer scale = getScale(ctx, pi);

    if (scale == null) {
      // Without a declared scale the value's own scale is used, so the padding term below becomes
      // zero.
      scale = value.scale();
    }
    Integer precision = getPrecision(ctx, pi);
    if (precision != null) {
      // Counts digits after padding to the declared scale. For example, 123.4 with scale 2 is
      // 123.40, which is 5 digits, so precision 4 fails. The message then reports precision minus
      // scale, here 2, as the allowed integer digits.
      int bdPrecision = value.precision() + (scale - value.scale());
      if (bdPrecision > precision) {
        throw new PLDataTypeException(pi, value, PLDisplayKeys.Java_Validation_Field_FieldPrecisionException_Reason.localize(precision),
            PLDisplayKeys.Java_Validation_Number_ExceedsAllowedPrecisionMinusScale.getTag(), Integer.valueOf(precision - scale));
      }
    }
  }

  protected final void checkSign(Object ctx, IPropertyInfo pi, BigDecimal value) {
    Range<BigDecimal> range = getRange(ctx, pi);
    // Applies the range only when it is zero to unbounded or unbounded to zero, that is, a pure
    // sign rule. A start of 0 with no end rejects -1, while a start of 0 with an end of 10 checks
    // nothing here.
    if ((isZero(range.getStart()) && range.getEnd() == null)
      || (range.getStart() == null && isZero(range.getEnd()))) {
      NumberConstraintsHandlers.checkRange(range, pi, value);
    }
  }

  protected final void checkRange(Object ctx, IPropertyInfo pi, BigDecimal value) {
    NumberConstraintsHandlers.checkRange(getRange(ctx, pi), pi, value);
  }

  protected final Iterable<? extends CharSequence> getSqlPredicates(String columnName) {
    // The range is requested with null context and property, so the range used for SQL must not
    // depend on them.
    return NumberConstraintsHandlers.getRangeSqlPredicates(getRange(null, null), JdbcType.DECIMAL, columnName);
  }

  private boolean isZero(BigDecimal decimal) {
    // Uses signum, so 0, 0.0 and 0.00 all count as zero; null is not zero.
    return decimal != null && decimal.signum() == 0;
  }
}
