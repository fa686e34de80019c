/*
 * Maps a String property holding an entity type name by translating it through the converter's
 * NameTranslator. The result is written to the target property of the same name. Any failure,
 * including a non-String value, is rethrown as a UserDisplayableException.
 */
package gw.api.util.mapping;

import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;

public class EntityTypeFieldMapper implements IFieldMapper {

  public EntityTypeFieldMapper() {
  }

  @Override
  public void mapField(ObjectConverter converter, Object source, Object target, IPropertyInfo sourceProperty) {
    try {
      String sourceEntityType = (String) sourceProperty.getAccessor().getValue(source);
      String targetEntityType = converter.getTranslator().translateEntityName(sourceEntityType);

      IPropertyInfo targetProperty = TypeSystem.getFromObject(target).getTypeInfo().getProperty(sourceProperty.getName());
      targetProperty.getAccessor().setValue(target, targetEntityType);

    } catch (Exception e) {
      throw new UserDisplayableException("Could not access EntityTypeData property", e.getCause());
    }
  }
}
