/*
 * Base for date constraints: user text is converted to a Date and passed to the subclass's
 * validateUserDate. A failed conversion becomes a PLDataTypeException with the
 * InvalidDateTimeUnknownFormat tag that keeps the cause.
 */
package gw.datatype.impl;

import com.elnovio.commons.metadata.converter.ConvertUtils;
import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.lang.reflect.IPropertyInfo;

import java.util.Date;

public abstract class DateConstraintsHandlerBase implements IDataTypeConstraintsHandler
{
  private java.util.Date parseUserInput(IPropertyInfo property, String strValue) {
    try {
      return ConvertUtils.convert(strValue, java.util.Date.class);
    } catch (Exception e) {
      throw new PLDataTypeException(e, property, strValue, e.getMessage(),
              new DisplayKey("Java.Validation.Date.InvalidDateTimeUnknownFormat").getTag());
    }
  }

  public void validateUserInput(Object ctx, IPropertyInfo property, String strValue) {
    validateUserDate(ctx, property, parseUserInput(property, strValue));
  }


  /**
   * Receives only dates that parsed successfully.
   */
  protected abstract void validateUserDate( Object ctx, IPropertyInfo property, java.util.Date dateValue );
}
