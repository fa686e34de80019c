/*
 * Number constraints whose getRange narrows the parent's result to Integer bounds.
 */
package gw.datatype.handler;

import gw.api.util.Range;
import gw.lang.reflect.IPropertyInfo;

public interface IIntegerConstraintsHandler extends INumberConstraintsHandler {

  Range<Integer> getRange(Object ctx, IPropertyInfo property);
}
