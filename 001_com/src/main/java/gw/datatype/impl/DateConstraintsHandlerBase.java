/*
 * Validates text typed for a date property: the string is converted to a Date with
 * commons-beanutils and the result is handed to a subclass check.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.lang.reflect.IPropertyInfo;

import java.util.Date;

import org.apache.commons.beanutils.ConvertUtils;

public abstract class DateConstraintsHandlerBase
    implements IDataTypeConstraintsHandler {

  private Date parseUserInput(IPropertyInfo pi, String strValue) {
    try {
      // Any conversion failure, whatever its type, becomes a data type error with the
      // unknown-format key and the original text.
      return (Date) ConvertUtils.convert(strValue, Date.class);
    } catch (Exception e) {
      throw new PLDataTypeException(e, pi, strValue, e.getMessage(), PLDisplayKeys.Java_Validation_Date_InvalidDateTimeUnknownFormat.getTag());
    }
  }

  public void validateUserInput(Object ctx, IPropertyInfo pi, String strValue) {
    validateUserDate(ctx, pi, parseUserInput(pi, strValue));
  }

  /**
   * Receives the already parsed date, so subclasses only check date rules and not format.
   */
  protected abstract void validateUserDate(Object ctx, IPropertyInfo pi, Date date);
}
