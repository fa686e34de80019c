/*
 * NameTranslator backed by a DataMapping parsed from a file. Each translate method falls back to
 * the source name when the mapping has no entry. Field mapper lookup checks the ignore list first,
 * then the file's mapping, then walks up the supertypes, and ends at the identity mapper when none
 * match. The ignore list is shared state, filled by addFieldToIgnore and read by every
 * getFieldMapper call.
 */
package gw.api.util.mapping;

import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.locale.DisplayKey;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.annotation.SuperTypeData;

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
  /**
   * Stripped from incoming codes before lookup and optionally added to results.
   */
  private static final String TYPECODE_PREFIX = "TC_";

  public NameTranslatorImpl(File file, String sourceNamespace, String targetNamespace, IFieldMapper nullFieldMapper, IFieldMapper identityFieldMapper)
          throws IOException, SAXException, ParserConfigurationException {
    _targetNamespace = targetNamespace;
    _dataMapping = new DataMapping(file, sourceNamespace, targetNamespace);
    _fieldsToIgnoreByEntityType = new HashMap();
    _nullFieldMapper = nullFieldMapper;
    _identityFieldMapper = identityFieldMapper;
  }

  public NameTranslatorImpl(File file, String sourceNamespace, String targetNamespace)
          throws IOException, SAXException, ParserConfigurationException {
    // The defaults are a new NullFieldMapper for ignored fields and the shared IdentityFieldMapper
    // for unmapped ones.
    this(file, sourceNamespace, targetNamespace, new NullFieldMapper(), IdentityFieldMapper.getINSTANCE());
  }

  @Override
  public String translateEntityName(String entityName) {
    // Only the part after the last dot is looked up, e.g. "a.b.Claim" looks up "Claim" and returns
    // "Claim" if unmapped.
    String sourceEntityName = ClassUtils.getShortClassName((entityName));
    String targetEntityName = _dataMapping.getTargetEntityName(sourceEntityName);
    return targetEntityName == null ? sourceEntityName : targetEntityName;
  }

  @Override
  public String translateTypelistName(String typelistName) {
    String sourceTypelistName = ClassUtils.getShortClassName((typelistName));
    String targetTypelistName = _dataMapping.getTargetTypeList(sourceTypelistName);
    return targetTypelistName == null ? sourceTypelistName : targetTypelistName;
  }

  @Override
  public String translateTypeCode(String typeList, String sourceTypeCode) {
    return translateTypeCode(typeList, sourceTypeCode, true);
  }

  /**
   * The typelist name is used as given, not shortened. For example, "TC_open" with prefix on looks
   * up "open" and returns "TC_" plus the mapped code, or "TC_open" if unmapped. A null code stays
   * null.
   */
  @Override
  public String translateTypeCode(String typeList, String sourceTypeCode, boolean usePrefix) {
    if (sourceTypeCode != null && sourceTypeCode.startsWith(TYPECODE_PREFIX)) {
      sourceTypeCode = sourceTypeCode.substring(TYPECODE_PREFIX.length());
    }
    String targetTypeCode = _dataMapping.getTargetTypeCode(typeList, sourceTypeCode);
    String result = targetTypeCode == null ? sourceTypeCode : targetTypeCode;
    if (result != null && usePrefix) {
      result = TYPECODE_PREFIX + result;
    }
    return result;
  }


  @Override
  public IType translateClass(final IType sourceClass) {
    String className = sourceClass.getRelativeName();
    String targetName = translateEntityName(className);

    try {
      // Failures to resolve the target type are rethrown as a UserDisplayableException with a
      // localized message.
      return TypeSystem.getByFullName(_targetNamespace + "." + targetName);
    } catch (Exception e) {
      throw new UserDisplayableException(DisplayKey.get("Java.Integration.NameTranslator.CannotTranslate", sourceClass.getName()), e.getCause());
    }

  }

  @Override
  public IFieldMapper getFieldMapper(IType entity, IPropertyInfo propertyInfo) {
    return getFieldMapper(entity, propertyInfo.getName());
  }

  @Override
  public IFieldMapper getFieldMapper(IType entity, String propertyName) {

    // Ignored fields, including those registered on any supertype, short-circuit before the
    // mapping file is consulted.
    if (isIgnoreField(entity, propertyName)) {
      return _nullFieldMapper;
    }

    // Looked up by the entity's relative name, which must match the EntityMapping "source"
    // attribute.
    IFieldMapper fieldMapper = _dataMapping.getFieldMapper(entity.getRelativeName(), propertyName);
    if (fieldMapper == null) {
      // Recurses up the supertype chain, where a SuperTypeData annotation can replace the declared
      // supertype. The identity mapper is used once no supertype remains.
      IType superEntity = getSuperType(entity);
      if (superEntity == null) {
        fieldMapper = _identityFieldMapper;
      } else {
        fieldMapper = getFieldMapper(superEntity, propertyName);
      }
    }

    return fieldMapper;
  }

  @Override
  public void addFieldToIgnore(IType entity, String fieldName) {

    // Keyed by the IType itself. A repeated name is appended again, which contains() still treats
    // as ignored.
    List list = (List) _fieldsToIgnoreByEntityType.get(entity);
    if (list == null) {
      list = new ArrayList();
    }
    list.add(fieldName);
    _fieldsToIgnoreByEntityType.put(entity, list);
  }

  private boolean isIgnoreField(IType entity, String fieldName) {

    List list = (List) _fieldsToIgnoreByEntityType.get(entity);
    if (list != null && list.contains(fieldName)) {
      return true;
    }
    // This walk uses the declared supertype only and does not read SuperTypeData, unlike
    // getSuperType.
    IType superType = entity.getSupertype();
    if (superType != null) {
      return isIgnoreField(superType, fieldName);
    }
    return false;
  }

  private IType getSuperType(IType xmlType) {
    // A SuperTypeData annotation overrides the declared supertype
    IAnnotationInfo superTypeAnnotation = xmlType.getTypeInfo().getAnnotation(TypeSystem.get(SuperTypeData.class));
    if (superTypeAnnotation != null) {
      SuperTypeData annotationValue = (SuperTypeData) superTypeAnnotation.getInstance();
      // An annotation with zero or several values gives null, which ends the supertype walk in
      // getFieldMapper.
      if (annotationValue.value().length == 1) {
        return TypeSystem.get(annotationValue.value()[0]);
      }

      return null;
    } else {
      return xmlType.getSupertype();
    }
  }

}
