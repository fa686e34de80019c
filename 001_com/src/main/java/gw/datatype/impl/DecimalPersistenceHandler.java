/*
 * Persists BigDecimal values at a scale and precision fixed at construction. Values set from
 * application code, and values loaded from JDBC, are rescaled to the declared scale. Reads and
 * stores pass through the base class unchanged.
 */
package gw.datatype.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.datatype.DataTypeException;
import gw.datatype.DataTypes;
import gw.datatype.JdbcType;
import gw.datatype.handler.IDecimalPersistenceHandler;
import gw.entity.IEntityPropertyInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalPersistenceHandler extends DataTypePersistenceHandlerBase implements IDecimalPersistenceHandler {
  public static final int SIZE_OF = 20;

  private final int _precision;
  private final int _scale;

  public DecimalPersistenceHandler(int precision, int scale) {
    _precision = precision;
    _scale = scale;
  }

  @Override
  public Object applicationToBean(Bean ctx, IEntityPropertyInfo pi, Object applicationValue) {
    int scale = getScale();
    // Strict mode refuses any rounding: with scale 2, 1.005 fails and goes to failSetScale, while
    // lenient mode gives 1.01. Adding zeros, as in 1.5 to 1.50, always succeeds.
    RoundingMode roundingMode = DataTypes.isStrict() ? RoundingMode.UNNECESSARY : RoundingMode.HALF_UP;

    try {
      return ((BigDecimal) applicationValue).setScale(scale, roundingMode);
    } catch (ArithmeticException e) {
      // failSetScale throws by itself; this throw only tells the compiler that the path ends here.
      throw failSetScale(ctx, pi, applicationValue, scale);
    }
  }

  public Object jdbcToBean(IEntityPropertyInfo pi, Object jdbcValue) {
    // Uses no rounding mode, so a loaded value with nonzero digits beyond the scale throws
    // ArithmeticException. Otherwise the value is padded with zeros or has trailing zeros dropped.
    return ((BigDecimal) jdbcValue).setScale(getScale());
  }

  public JdbcType getJdbcType() {
    return JdbcType.DECIMAL;
  }

  public int getScale() {
    return _scale;
  }

  public int getPrecision() {
    return _precision;
  }

  /**
   * Overridable so subclasses can word the error. The return type lets callers write a throw
   * statement.
   */
  protected DataTypeException failSetScale(Bean ctx, IEntityPropertyInfo pi, Object applicationValue, int scale) {
    throw new PLDataTypeException(pi, applicationValue, PLDisplayKeys.Java_Validation_Field_FieldScaleException_Reason.localize(scale),
        PLDisplayKeys.Java_Validation_Number_ExceedsScale.getTag(), scale);
  }

  public int getSize(Object beanValue) {
    BigDecimal bigDecimal = (BigDecimal)beanValue;
    // A null value counts as zero bytes. Any other value counts as the fixed SIZE_OF, whatever its
    // number of digits.
    if (!(bigDecimal != null))
    {
      return 0;
    }
    return SIZE_OF;

  }
}
