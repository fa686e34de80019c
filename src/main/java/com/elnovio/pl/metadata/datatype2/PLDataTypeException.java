package com.elnovio.pl.metadata.datatype2;

import gw.datatype.DataTypeException;
import gw.lang.reflect.IPropertyInfo;

/**
 * The data type error the platform's own handlers throw: the reason is already localized, and the
 * display key with its arguments lets the UI show it again in the user's words.
 */
public class PLDataTypeException extends DataTypeException
{
  public PLDataTypeException( IPropertyInfo property, Object value, String reason, String displayKey, Object... displayKeyArgs )
  {
    super( property, value, reason, displayKey, displayKeyArgs );
  }

  public PLDataTypeException( Throwable cause, IPropertyInfo property, Object value, String reason, String displayKey, Object... displayKeyArgs )
  {
    super( cause, property, value, reason, displayKey, displayKeyArgs );
  }
}
