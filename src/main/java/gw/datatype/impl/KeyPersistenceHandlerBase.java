/*
 * Maps entity key properties to BIGINT columns: a JDBC Long is wrapped in a Key whose entity type
 * each subclass supplies through keyType, and a Key is unwrapped back to its value on write.
 */
package gw.datatype.impl;

import gw.datatype.GWJdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

public abstract class KeyPersistenceHandlerBase extends DataTypePersistenceHandlerBase {
  public Object jdbcToBean(final IEntityPropertyInfo property, final Object jdbcValue) {
    return new Key(keyType(property), (Long)jdbcValue);
  }

  public Object beanToJdbc(final IEntityPropertyInfo property, final Object beanValue) {
    return ((Key)beanValue).getValue();
  }

  public GWJdbcType getJdbcType() {
    return GWJdbcType.BIGINT;
  }

  protected abstract IEntityType keyType(IEntityPropertyInfo property);
  public static final int SIZE_OF = 40;
  @Override
  public int getSize(Object beanValue) {
    // Reported for every value, null included.
    return SIZE_OF;
  }
}
