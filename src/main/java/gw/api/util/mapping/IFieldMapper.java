package gw.api.util.mapping;

import gw.lang.reflect.IPropertyInfo;

/**
 * Maps one property of a source object onto a target object. The mapper of each property is chosen
 * by the NameTranslator.
 */
public interface IFieldMapper {

  /**
   * Reads sourceProperty from source and writes its converted value to target.
   *
   * @param converter converts the value and gives the translator of names
   */
  public void mapField(ObjectConverter converter, Object source, Object target, IPropertyInfo sourceProperty);
}
