/*
 * Number constraints whose getRange narrows the parent's result to Long bounds.
 */
package gw.datatype.handler;

import gw.api.util.Range;
import gw.lang.reflect.IPropertyInfo;

public interface ILongConstraintsHandler extends INumberConstraintsHandler {

  Range<Long> getRange(Object ctx, IPropertyInfo property);
}
