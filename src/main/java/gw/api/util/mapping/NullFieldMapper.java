package gw.api.util.mapping;

import gw.lang.reflect.IPropertyInfo;

/**
 * The mapper of an ignored field: it writes nothing to the target.
 */
public class NullFieldMapper implements IFieldMapper {

  public NullFieldMapper() {
  }

  @Override
  public void mapField(ObjectConverter converter, Object source, Object target, IPropertyInfo sourceProperty) {
  }
}
