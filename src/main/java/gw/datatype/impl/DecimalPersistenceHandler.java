/*
 * Converts decimal property values between application, bean and JDBC forms, forcing every stored
 * BigDecimal to the configured scale and reporting the column as DECIMAL. Values coming from the
 * application are rescaled with a rounding mode chosen by DataTypes.isStrict, and a failed rescale
 * becomes a PLDataTypeException through failSetScale; values read from JDBC are rescaled without
 * rounding.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.PLDataTypeException;

import gw.api.locale.DisplayKey;
import gw.datatype.DataTypeException;
import gw.datatype.DataTypes;
import gw.datatype.GWJdbcType;
import gw.datatype.handler.IDecimalPersistenceHandler;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalPersistenceHandler extends DataTypePersistenceHandlerBase implements IDecimalPersistenceHandler {
  /**
   * Fixed size estimate that getSize reports for any non-null value; null counts as zero.
   */
  public static final int SIZE_OF = 20;
  private final int _precision;
  private final int _scale;

  public DecimalPersistenceHandler(final int precision, final int scale) {
    _precision = precision;
    _scale = scale;
  }

  public Object applicationToBean(final Bean ctx, final IEntityPropertyInfo property, final Object applicationValue) {
    final int scale = getScale();
    // Strict mode rejects any value that would lose digits, while the other mode rounds: with
    // scale 2, 1.005 becomes 1.01 under HALF_UP but makes setScale throw under UNNECESSARY, and
    // 1.5 becomes 1.50 either way.
    RoundingMode roundingMode = DataTypes.isStrict()
        ? RoundingMode.UNNECESSARY
        : RoundingMode.HALF_UP;

    try {
      return ((BigDecimal)applicationValue).setScale(scale, roundingMode);
    }
    catch (ArithmeticException e) {
      throw failSetScale(ctx, property, applicationValue, scale);
    }
  }

  public Object jdbcToBean(final IEntityPropertyInfo property, final Object jdbcValue) {
    // setScale with no rounding mode only pads zeros or drops zero digits, so a database value
    // with more nonzero fraction digits than the scale raises ArithmeticException here.
    return ((BigDecimal)jdbcValue).setScale(getScale());
  }

  public GWJdbcType getJdbcType() {
    return GWJdbcType.DECIMAL;
  }

  public int getScale() {
    return _scale;
  }

  public int getPrecision() {
    return _precision;
  }

  protected DataTypeException failSetScale(Bean ctx, IEntityPropertyInfo property, Object applicationValue, int scale) {
    throw new PLDataTypeException(property, applicationValue, DisplayKey.get("Java.Validation.Field.FieldScaleException.Reason", scale),
                                  new com.elnovio.pl.system.locale.DisplayKey("Java.Validation.Number.ExceedsScale").getTag(), scale);
  }

  public int getSize(final Object beanValue) {
    BigDecimal bigDecimal = (BigDecimal)beanValue;
    return bigDecimal != null ? SIZE_OF : 0;
  }
}
