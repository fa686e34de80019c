package gw.datatype.handler;

import gw.datatype.DisplayCalendar;
import gw.lang.reflect.IPropertyInfo;

public interface IDatePresentationHandler extends IDataTypePresentationHandler {

  /**
   * The calendar dates of this property are shown in, or null for the locale's default.
   */
  DisplayCalendar getCalendar(Object ctx, IPropertyInfo property);
}
