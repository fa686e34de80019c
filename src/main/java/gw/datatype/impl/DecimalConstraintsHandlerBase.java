/*
 * Decimal constraint checks shared by numeric handlers. User input is parsed and then checked for
 * scale, precision and range. Values set in code get the same checks in strict mode. Otherwise
 * they are rounded to the allowed scale and checked only for precision and sign. Subclasses supply
 * getScale, getPrecision and getRange, and the SQL predicates use the range with a null context.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.util.NumberFormatUtil;

import gw.api.util.Range;
import gw.datatype.DataTypes;
import gw.datatype.GWJdbcType;
import gw.datatype.handler.IDecimalConstraintsHandler;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class DecimalConstraintsHandlerBase implements IDecimalConstraintsHandler
{

  /**
   * Protected so subclasses such as the currency handler can parse with their own format.
   */
  protected BigDecimal parseUserInput(Object ctx, IPropertyInfo property, String strValue) {
    try {
      return NumberFormatUtil.parse( strValue );
    } catch (Exception e) {
      throw new PLDataTypeException( e, property, strValue, e.getMessage(), new DisplayKey("Java.Validation.Number.NotADecimal").getTag());
    }
  }
  public void validateUserInput( Object ctx, IPropertyInfo property, String strValue )
  {
    BigDecimal value = parseUserInput(ctx, property, strValue);
    validateDecimal(ctx, property, value);
  }

  @Override
  public void validateValue( Object ctx, IPropertyInfo property, Object value )
  {
    BigDecimal bdValue = (BigDecimal) value;

    if (DataTypes.isStrict()) {
      validateDecimal(ctx, property, bdValue);
    } else {
      Integer scale = getScale(ctx, property);
      // Non-strict mode rounds instead of rejecting: at scale 2, 1.235 becomes 1.24.
      if (scale != null && bdValue.scale() > scale) {
        bdValue = bdValue.setScale(scale, RoundingMode.HALF_UP);
      }
      checkPrecision(ctx, property, bdValue);
      checkSign(ctx, property, bdValue);
    }
  }

  @Override
  public Iterable<? extends CharSequence> getConsistencyCheckerPredicates( String columnName )
  {
    return getSqlPredicates( columnName );
  }

  @Override
  public Iterable<? extends CharSequence> getLoaderValidationPredicates( String columnName )
  {
    return getSqlPredicates( columnName );
  }

  private void validateDecimal( Object ctx, IPropertyInfo property, BigDecimal value )
  {
    // Scale is checked first, so a value with too many fractional digits gets the scale message
    // rather than a precision one.
    checkScale( ctx, property, value );
    checkPrecision( ctx, property, value );
    checkRange( ctx, property, value );
  }

  protected final void checkScale( Object ctx, IPropertyInfo property, BigDecimal value )
  {
    Integer scale = getScale(ctx, property);
    if (scale != null && value.scale() > scale) {
      failCheckScale(ctx, property, value, scale);
    }
  }

  /**
   * Subclasses override this to give a more specific message.
   */
  protected void failCheckScale( Object ctx, IPropertyInfo property, BigDecimal value, Integer scale )
  {
    throw new PLDataTypeException(property,
                                  value,
                                  gw.api.locale.DisplayKey.get("Java.Validation.Field.FieldScaleException.Reason", scale),
                                  new DisplayKey("Java.Validation.Number.ExceedsScale").getTag(),
                                  scale);
  }

  protected final void checkPrecision( Object ctx, IPropertyInfo property, BigDecimal value )
  {
    Integer scale = getScale( ctx, property );
    if( scale == null )
    {
      // With no scale set, the value's own scale is used, so the padding below is zero.
      scale = value.scale();
    }
    Integer precision = getPrecision( ctx, property );
    if( precision != null )
    {
      // Digits are counted as if the value were padded to the allowed scale. With precision 5 and
      // scale 2, 123.4 gives 4 + 1 = 5 and passes, while 1234.5 gives 6 and fails, reporting 3
      // allowed integer digits.
      int bdPrecision = value.precision() + (scale - value.scale());
      if (bdPrecision > precision) {
        throw new PLDataTypeException(property,
                                      value,
                                      gw.api.locale.DisplayKey.get("Java.Validation.Field.FieldPrecisionException.Reason", precision),
                                      new DisplayKey("Java.Validation.Number.ExceedsAllowedPrecisionMinusScale").getTag(),
                                      precision - scale );
      }
    }
  }

  protected final void checkSign( Object ctx, IPropertyInfo property, BigDecimal value ) {
    // The range is enforced only when it is a pure sign limit: a zero start with no end, or no
    // start with a zero end. Comparing with signum makes 0.00 count as zero.
    Range<BigDecimal> range = getRange(ctx, property);
    if ((isZero(range.getStart()) && range.getEnd()==null) ||
        (range.getStart()==null && isZero(range.getEnd())))
    {
      NumberConstraintsHandlers.checkRange(range, property, value);
    }
  }

  protected final void checkRange( Object ctx, IPropertyInfo property, BigDecimal value )
  {
    // Unlike checkSign, this passes the scale and applies any range.
    NumberConstraintsHandlers.checkRange(getRange(ctx, property), property, value, getScale( ctx, property ));
  }

  protected final Iterable<? extends CharSequence> getSqlPredicates( String columnName )
  {
    // The range is read with a null context and property, so these predicates cannot depend on a
    // particular row.
    return NumberConstraintsHandlers.getRangeSqlPredicates(getRange(null, null), GWJdbcType.DECIMAL, columnName );
  }

  private boolean isZero(BigDecimal decimal) {
    return decimal != null && decimal.signum() == 0;
  }
}
