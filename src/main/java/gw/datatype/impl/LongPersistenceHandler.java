/*
 * Stores Long values as BigDecimal in a DECIMAL column. It declares precision 20 and scale 0, so
 * values are whole numbers.
 */
package gw.datatype.impl;

import gw.datatype.GWJdbcType;
import gw.datatype.handler.IDecimalPersistenceHandler;
import gw.entity.IEntityPropertyInfo;

import java.math.BigDecimal;

/**
 * Persistence handler for {@link Long} values.
 */
public class LongPersistenceHandler extends DataTypePersistenceHandlerBase implements IDecimalPersistenceHandler {

  @Override
  public Object jdbcToBean(IEntityPropertyInfo property, Object jdbcValue) {
    // longValueExact throws ArithmeticException if the stored value has a fractional part or lies
    // outside the long range.
    return ((BigDecimal) jdbcValue).longValueExact();
  }

  @Override
  public Object beanToJdbc(IEntityPropertyInfo property, Object beanValue) {
    return BigDecimal.valueOf((Long) beanValue);
  }

  @Override
  public GWJdbcType getJdbcType() {
    return GWJdbcType.DECIMAL;
  }

  @Override
  public int getPrecision() {
    // Twenty digits hold any long, whose largest magnitude has 19 digits.
    return 20;
  }

  @Override
  public int getScale() {
    return 0;
  }

  @Override
  public int getSize( Object beanValue ) {
    // Size estimate of a long in bytes.
    return 8;
  }

}
