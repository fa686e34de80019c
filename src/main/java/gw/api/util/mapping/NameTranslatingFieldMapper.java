/*
 * Field mapper that writes a source field into the target property named by newFieldName, which
 * the mapping file sets through MapperProperty. The target property is chosen by that name alone,
 * not by the source property.
 */
package gw.api.util.mapping;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

public class NameTranslatingFieldMapper extends FieldMapperBase {
  private String _newFieldName;

  public String getNewFieldName() {
    return _newFieldName;
  }

  public void setNewFieldName(String newFieldName) {
    this._newFieldName = newFieldName;
  }

  public IPropertyInfo getTargetProperty(IType targetType, IPropertyInfo sourceProperty) {
    return targetType.getTypeInfo().getProperty(_newFieldName);
  }

  public String getTargetFieldName(IPropertyInfo sourceProperty)
  {
    return _newFieldName;
  }

}
