package gw.datatype;

import com.elnovio.pl.web.controller.UserDisplayableException;
import gw.lang.reflect.IPropertyInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Thrown when a value does not fit a property's data type. It carries the display key and
 * arguments callers use to show the reason to the user.
 */
public class DataTypeException extends UserDisplayableException {

  private final IPropertyInfo _property;
  private final Object _value;
  private final String _displayKey;
  private final Object[] _displayKeyArgs;

  public DataTypeException(IPropertyInfo property, Object value, String reason, String displayKey, Object... displayKeyArgs) {
    this(null, property, value, reason, displayKey, displayKeyArgs);
  }

  public DataTypeException(Throwable cause, IPropertyInfo property, Object value, String reason, String displayKey, Object... displayKeyArgs) {
    super(reason, cause);
    _property = property;
    _value = value;
    _displayKey = displayKey;
    _displayKeyArgs = displayKeyArgs == null ? new Object[0] : displayKeyArgs;
  }

  public IPropertyInfo getProperty() {
    return _property;
  }

  public Object getValue() {
    return _value;
  }

  /**
   * Null when the exception has no display key; callers then show the message instead.
   */
  public String getDisplayKey() {
    return _displayKey;
  }

  public List<Object> getDisplayKeyArgs() {
    return Collections.unmodifiableList(Arrays.asList(_displayKeyArgs));
  }
}
