/*
 * Contract for turning source entity, type list, class and type code names into their target
 * forms, choosing a mapper for each field, and recording fields to skip.
 */
package gw.api.util.mapping;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

public interface NameTranslator {
  String translateEntityName(String entityName);

  String translateTypelistName(String typelistName);

  IType translateClass(IType sourceClass);

  String translateTypeCode(String typeList, String typeCode);

  IFieldMapper getFieldMapper(IType entity, IPropertyInfo propertyInfo);

  void addFieldToIgnore(IType entity, String fieldName);
}
