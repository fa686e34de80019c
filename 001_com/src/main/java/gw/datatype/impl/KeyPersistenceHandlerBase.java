/*
 * Maps integer key columns to Key objects, whose entity type a subclass picks from the property.
 * On store, the Key is mapped back to its integer value.
 */
package gw.datatype.impl;

import com.elnovio.commons.entity.Key;

import gw.datatype.JdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

public abstract class KeyPersistenceHandlerBase extends DataTypePersistenceHandlerBase {
  public static final int SIZE_OF = 36;
  public Object jdbcToBean(IEntityPropertyInfo pi, Object jdbcValue) {
    return new Key(keyType(pi), (Integer) jdbcValue);
  }

  public Object beanToJdbc(IEntityPropertyInfo pi, Object beanValue) {
    return ((Key) beanValue).getValue();
  }

  public JdbcType getJdbcType() {
    return JdbcType.INTEGER;
  }

  protected abstract IEntityType keyType(IEntityPropertyInfo pi);

  @Override
  public int getSize(Object beanValue) {
    // Returns a fixed estimate per value, which is also returned for null.
    return SIZE_OF;
  }
}
