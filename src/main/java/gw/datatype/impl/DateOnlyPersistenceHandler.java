/*
 * Dates set from application code go through the inherited conversion and are then passed through
 * DateTimeUtil.trimToDay; the other directions are not overridden here.
 */
package gw.datatype.impl;

import com.elnovio.pl.system.util.DateTimeUtil;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.Date;

public class DateOnlyPersistenceHandler extends DatePersistenceHandler {

  public Object applicationToBean(Bean ctx, IEntityPropertyInfo pi, Object applicationValue) {
    return DateTimeUtil.trimToDay((Date) super.applicationToBean(ctx, pi, applicationValue));
  }
}
