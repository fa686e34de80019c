/*
 * Field mapper that keeps the source property's name and resolves the target property through
 * EntityIntrinsicTypeHelper.findCIProperty. One shared instance is created eagerly and exposed by
 * getINSTANCE.
 */
package gw.api.util.mapping;

import com.elnovio.commons.entity.type.EntityIntrinsicTypeHelper;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

public class IdentityFieldMapper extends FieldMapperBase {

  private static IdentityFieldMapper _INSTANCE = new IdentityFieldMapper();

  public static IdentityFieldMapper getINSTANCE() {
    return _INSTANCE;
  }
  
  @Override
  public IPropertyInfo getTargetProperty(IType targetType, IPropertyInfo sourceProperty) {
    return EntityIntrinsicTypeHelper.findCIProperty(targetType, sourceProperty.getName());
  }

  @Override
  public String getTargetFieldName(IPropertyInfo sourceProperty) {
    return sourceProperty.getName();
  }

}
