package gw.datatype;

import gw.api.validation.IPresentationHandler;
import gw.api.validation.PresentationType;
import gw.lang.reflect.IPropertyInfo;

/**
 * Represents a Elnovio db.xml data type with presentation details.
 */
public interface IPresentableDataType {

  String getInputMask(Object ctx, IPropertyInfo property);

  String getRegexPattern(Object ctx, IPropertyInfo property);

  String getPlaceholderChar(Object ctx, IPropertyInfo property);

  String getDisplayFormat(Object ctx, IPropertyInfo property);

  IPresentationHandler getGosuPresentationHandler(Object ctx, IPropertyInfo property);

  PresentationType getPresentationType(Object ctx, IPropertyInfo property);

  /**
   * Null when the data type names no calendar; callers then use the locale's default.
   */
  DisplayCalendar getCalendar(Object ctx, IPropertyInfo property);
}
