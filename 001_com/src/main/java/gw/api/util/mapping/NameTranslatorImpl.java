/*
 * Implements NameTranslator on top of a DataMapping read from the given file, returning the
 * unchanged source name whenever the mapping has no entry. Field mapper lookup first checks an
 * ignore list, then the mapping file, walking up the source supertype chain for both, and falls
 * back to the identity mapper the caller supplied. The ignore list is mutable state filled by
 * addFieldToIgnore and read on every getFieldMapper call.
 */
package gw.api.util.mapping;

import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.ClassUtils;
import org.xml.sax.SAXException;

public class NameTranslatorImpl implements NameTranslator {
  private IFieldMapper _nullFieldMapper;
  private IFieldMapper _identityFieldMapper;
  private DataMapping _dataMapping;
  protected String _targetNamespace;

  private HashMap _fieldsToIgnoreByEntityType;
  private String TYPECODE_PREFIX = "TC_";

  public NameTranslatorImpl(File file, String sourceNamespace, String targetNamespace,
                            IFieldMapper nullFieldMapper, IFieldMapper identityFieldMapper) throws IOException, SAXException, ParserConfigurationException {
    _targetNamespace = targetNamespace;
    _dataMapping = new DataMapping(file, sourceNamespace, targetNamespace);
    _fieldsToIgnoreByEntityType = new HashMap();
    _nullFieldMapper = nullFieldMapper;
    _identityFieldMapper = identityFieldMapper;
  }

  /**
   * Strips any package part first, so "a.b.Policy" is looked up as "Policy"; an unmapped name
   * comes back as that short name.
   */
  public String translateEntityName(String entityName) {

    String sourceEntityName = ClassUtils.getShortClassName(entityName);
    String targetEntityName = _dataMapping.getTargetEntityName(sourceEntityName);
    return (targetEntityName == null) ? sourceEntityName : targetEntityName;
  }

  public String translateTypelistName(String typelistName) {

    String sourceTypelistName = ClassUtils.getShortClassName(typelistName);
    String targetTypelistName = _dataMapping.getTargetTypeList(sourceTypelistName);
    return (targetTypelistName == null) ? sourceTypelistName : targetTypelistName;
  }

  public String translateTypeCode(String typeList, String typeCode) {
    return translateTypeCode(typeList, typeCode, true);
  }

  /**
   * For example, "TC_open" with a mapping open to closed: the prefix is stripped to "open", mapped
   * to "closed", and returned as "TC_closed" when usePrefix is true. An unmapped code keeps its
   * stripped value.
   */
  public String translateTypeCode(String typeList, String typeCode, boolean usePrefix) {

    if (typeCode != null && typeCode.startsWith(TYPECODE_PREFIX)) {
      typeCode = typeCode.substring(TYPECODE_PREFIX.length());
    }
    String targetTypeCode = _dataMapping.getTargetTypeCode(typeList, typeCode);
    String result = (targetTypeCode == null) ? typeCode : targetTypeCode;
    // A null code stays null, so no prefixed "TC_null" is produced.
    if (result != null && usePrefix) {
      result = TYPECODE_PREFIX + result;
    }
    return result;
  }

  /**
   * Translates the relative name, then resolves it under the target namespace; a lookup failure is
   * rethrown with the original exception's cause.
   */
  public IType translateClass(IType sourceClass) {
    String className = sourceClass.getRelativeName();
    String targetName = translateEntityName(className);

    try {
      return TypeSystem.getByFullName(_targetNamespace + "." + targetName);
    } catch (Exception e) {
      throw new UserDisplayableException("Could not translate class " + sourceClass.getName(), e.getCause());
    }
  }

  public IFieldMapper getFieldMapper(IType sourceClass, IPropertyInfo propertyInfo) {

    // A field ignored on this type or on any supertype gets the null mapper before the mapping
    // file is consulted.
    if (isIgnoreField(sourceClass, propertyInfo.getName())) {
      return _nullFieldMapper;
    }

    IFieldMapper fieldMapper = _dataMapping.getFieldMapper(sourceClass.getRelativeName(), propertyInfo.getName());

    // Recurses up the supertypes until one has a mapper for this property name; reaching the root
    // gives the identity mapper.
    if (fieldMapper == null) {
      IType superEntity = sourceClass.getSupertype();
      if (superEntity == null) {
        // Field has no mapper and no supertype, so just use the identity field mapper
        fieldMapper = _identityFieldMapper;
      } else {
        fieldMapper = getFieldMapper(superEntity, propertyInfo);
      }
    }

    return fieldMapper;
  }

  /**
   * Adding the same name twice stores it twice, which is harmless because isIgnoreField only tests
   * membership.
   */
  public void addFieldToIgnore(IType sourceEntity, String fieldName) {
    List list = (List) _fieldsToIgnoreByEntityType.get(sourceEntity);
    if (list == null) {
      list = new ArrayList();
    }

    list.add(fieldName);
    _fieldsToIgnoreByEntityType.put(sourceEntity, list);
  }

  /**
   * Checks this type, then each supertype in turn, so ignoring a field on a base type hides it on
   * every subtype.
   */
  private boolean isIgnoreField(IType entity, String fieldName) {
    List list = (List) _fieldsToIgnoreByEntityType.get(entity);
    if (list != null && list.contains(fieldName)) {
      return true;
    } else {
      IType superType = entity.getSupertype();
      if(superType != null) {
        return isIgnoreField(superType, fieldName);
      } else {
        return false;
      }
    }
  }

}
