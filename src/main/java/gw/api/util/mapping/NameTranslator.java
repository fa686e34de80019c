/*
 * Contract for renaming entities, typelists and typecodes from a source model to a target model,
 * and for choosing the IFieldMapper for each property. Fields registered through addFieldToIgnore
 * are given a mapper that skips them.
 */
package gw.api.util.mapping;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

public interface NameTranslator {

  public String translateEntityName(String sourceEntityName);

  public String translateTypelistName(String sourceTypelistName);

  public IType translateClass(IType sourceClass);

  public String translateTypeCode(String typeList, String sourceTypecode);

  public String translateTypeCode(String typeList, String sourceTypeCode, boolean usePrefix);

  public IFieldMapper getFieldMapper(IType entity, IPropertyInfo propertyInfo);

  public IFieldMapper getFieldMapper(IType entity, String fieldName);

  public void addFieldToIgnore(IType entity, String fieldName);
}
