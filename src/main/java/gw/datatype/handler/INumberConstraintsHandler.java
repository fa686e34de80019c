package gw.datatype.handler;

import gw.api.util.Range;
import gw.lang.reflect.IPropertyInfo;

public interface INumberConstraintsHandler extends IDataTypeConstraintsHandler {

  /**
   * The range of allowable values for this property; minimum and maximum are inclusive.
   */
  Range<? extends Number> getRange(Object ctx, IPropertyInfo property);
}
