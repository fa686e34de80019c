/*
 * Converts Date bean values to JDBC TIMESTAMPs and back through epoch milliseconds, and reports a
 * fixed size of 20 for every value.
 */
package gw.datatype.impl;

import gw.datatype.GWJdbcType;
import gw.entity.IEntityPropertyInfo;

import java.sql.Timestamp;
import java.util.Date;

public class DatePersistenceHandler extends DataTypePersistenceHandlerBase
{
  public static final int SIZE_OF = 20;

  public Object jdbcToBean( IEntityPropertyInfo property, Object jdbcValue )
  {
    // Timestamp.getTime keeps whole milliseconds, so any finer nanoseconds are dropped.
    return new Date(((Timestamp) jdbcValue).getTime());
  }

  public Object beanToJdbc( IEntityPropertyInfo property, Object beanValue )
  {
    return new Timestamp(((Date)beanValue).getTime());
  }

  public GWJdbcType getJdbcType()
  {
    return GWJdbcType.TIMESTAMP;
  }

  public int getSize( Object beanValue )
  {
    return SIZE_OF;
  }
}
