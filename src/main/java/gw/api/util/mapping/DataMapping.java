/*
 * Loads an XML mapping file once, at construction, into lookup maps and then answers name lookups
 * from them. EntityMapping elements give source-to-target entity names, and each nested
 * FieldMapping builds a field mapper object keyed by source field name. TypeListMapping elements
 * give typelist renames and source-to-target typecode pairs. Entity mappings are built first
 * because they resolve each source entity against the type system using the source namespace.
 * Every getter returns null when no entry exists, and callers such as NameTranslatorImpl treat
 * null as "keep the source name".
 */
package gw.api.util.mapping;

import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.GWDOMDocumentFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DataMapping {

  /**
   * Keyed by the short source entity name exactly as written in the "source" attribute. A repeated
   * source name keeps the last EntityMapping's target.
   */
  Map _targetEntityNameBySourceEntityName = new HashMap();
  // map(source entity name(short), map(source field name, IFieldMapper))
  Map _fieldMapperBySourceFieldNameBySourceEntityName = new HashMap();
  // map(TypeListName, map(sourceTypeCodeName, targetTypeCodeName))
  Map _targetTypeCodeBySourceTypeCodeByTypeListName = new HashMap();
  // map(TypeListName, targetTypeListName);
  Map _targetTypeListNameBySourceTypeListName = new HashMap();

  /**
   * Prefixed to short entity names to resolve source types, e.g. namespace "a.b" and entity "X"
   * resolve as "a.b.X".
   */
  String _sourceNamespace;
  String _targetNamespace;
  
  DataMapping(File file, String sourceNamespace, String targetNamespace) throws ParserConfigurationException, IOException, SAXException {
    // The namespaces must be set before parsing, because buildEntityMappings reads
    // _sourceNamespace while resolving types.
    _sourceNamespace = sourceNamespace;
    _targetNamespace = targetNamespace;

    DocumentBuilder documentBuilder = GWDOMDocumentFactory.getDocumentBuilder();
    Document doc = documentBuilder.parse(file);
    buildEntityMappings(doc);
    buildTypeListMappings(doc);
  }

  /**
   * Returns null for an unmapped entity rather than echoing the input.
   */
  public String getTargetEntityName(String sourceEntityName) {
    return (String) _targetEntityNameBySourceEntityName.get(sourceEntityName);
  }

  /**
   * Gives a name only when the stored mapper is a FieldMapperBase, and the mapper then picks the
   * name. A missing entity, a missing field or another IFieldMapper type gives null. The source
   * property is looked up again in the type system on every call.
   */
  public String getTargetFieldName(String sourceEntityName, String sourceFieldName) {
    Map targetFieldNameBySourceFieldName = (Map) _fieldMapperBySourceFieldNameBySourceEntityName.get(sourceEntityName);
    String fieldName = null;
    if (targetFieldNameBySourceFieldName != null && targetFieldNameBySourceFieldName.get(sourceFieldName) instanceof FieldMapperBase) {
      IPropertyInfo sourceProperty = TypeSystem.getByFullName(_sourceNamespace + "." + sourceEntityName).getTypeInfo().getProperty(sourceFieldName);
      fieldName = ((FieldMapperBase) targetFieldNameBySourceFieldName.get(sourceFieldName)).getTargetFieldName(sourceProperty);
    }
    return fieldName;
  }

  /**
   * Null when the entity has no EntityMapping or the field has no FieldMapping. It does not search
   * supertypes; NameTranslatorImpl does that.
   */
  public IFieldMapper getFieldMapper(String sourceEntityName, String sourceFieldName) {
    Map fieldMapperBySourceFieldName = (Map) _fieldMapperBySourceFieldNameBySourceEntityName.get(sourceEntityName);
    IFieldMapper fieldMapper = null;
    if( fieldMapperBySourceFieldName != null){
      fieldMapper = (IFieldMapper) fieldMapperBySourceFieldName.get(sourceFieldName);
    }

    return fieldMapper;
  }

  /**
   * Two-level lookup that is null if either the typelist or the code is absent. Codes are matched
   * exactly, so NameTranslatorImpl strips any "TC_" prefix before calling.
   */
  public String getTargetTypeCode(String typeListName, String sourceTypeCode) {
    Map targetTypeCodeBySourceTypeCode = (Map) _targetTypeCodeBySourceTypeCodeByTypeListName.get(typeListName);
    String typeCode = null;
    if (targetTypeCodeBySourceTypeCode != null) {
      typeCode = (String) targetTypeCodeBySourceTypeCode.get(sourceTypeCode);
    }
    return typeCode;
  }

  public String getTargetTypeList(String typeListName) {
    return (String) _targetTypeListNameBySourceTypeListName.get(typeListName);
  }

  private void buildTypeListMappings(Document doc) {
    NodeList typeListMappings = doc.getElementsByTagName("TypeListMapping");
    for (int i = 0; i < typeListMappings.getLength(); i++) {
      Element typeListMapping = (Element) typeListMappings.item(i);

      String typeList = typeListMapping.getAttribute("typeList");
      String targetTypeList = typeListMapping.getAttribute("targetTypeList");
      // A missing attribute reads as an empty string, so the typelist maps to itself, e.g.
      // typeList="X" with no target stores X to X.
      if (StringUtils.isEmpty(targetTypeList)) {
        targetTypeList = typeList;
      }
      _targetTypeListNameBySourceTypeListName.put(typeList, targetTypeList);

      Map targetTypeCodeBySourceTypeCode = new HashMap();
      // getElementsByTagName matches all descendants, not just direct children.
      NodeList typeCodeMappings = typeListMapping.getElementsByTagName("TypeCodeMapping");
      for (int j = 0; j < typeCodeMappings.getLength(); j++) {
        Element typeCodeMapping = (Element) typeCodeMappings.item(j);

        String sourceTypeCode = typeCodeMapping.getAttribute("source");
        String targetTypeCode = typeCodeMapping.getAttribute("target");
        // A repeated source code keeps the later target. A missing "target" attribute stores an
        // empty string, not null.
        targetTypeCodeBySourceTypeCode.put(sourceTypeCode, targetTypeCode);
      }

      // A second TypeListMapping for the same typelist replaces the first one's code map instead
      // of merging with it.
      _targetTypeCodeBySourceTypeCodeByTypeListName.put(typeList, targetTypeCodeBySourceTypeCode);
    }
  }

  private void buildEntityMappings(Document doc) {

    NodeList entityMappings = doc.getElementsByTagName("EntityMapping");
    for (int i = 0; i < entityMappings.getLength(); i++) {

      Element entityMapping = (Element) entityMappings.item(i);
      String sourceEntity = entityMapping.getAttribute("source");
      String targetEntity = entityMapping.getAttribute("target");
      _targetEntityNameBySourceEntityName.put(sourceEntity, targetEntity);

      NodeList fieldMappings = entityMapping.getElementsByTagName("FieldMapping");
      Map targetFieldNameBySourceFieldName = new HashMap();
      // Resolved once per entity and reused to check every FieldMapping's source field.
      IType sourceClass = TypeSystem.getByFullName(_sourceNamespace + "." + sourceEntity);

      for (int j = 0; j < fieldMappings.getLength(); j++) {
        Element fieldMapping = (Element) fieldMappings.item(j);
        String sourceFieldName = fieldMapping.getAttribute("source");

        IPropertyInfo sourceProperty = sourceClass.getTypeInfo().getProperty(sourceFieldName);
        // One bad field name aborts the whole constructor, so no partial mapping is ever returned.
        if (sourceProperty == null) {
          throw new UserDisplayableException("Unmapped source field \"" + sourceFieldName +"\" in mapping file.");
        }

        String mapperClassName = fieldMapping.getAttribute("mapperClassName");
        IType mapperClass = TypeSystem.getByFullName(mapperClassName);
        Object fieldMapper;
        // The mapper class must have a no-argument constructor, since it is built through the type
        // system with no arguments.
        fieldMapper = mapperClass.getTypeInfo().getConstructor(null).getConstructor().newInstance(
                null);
        NodeList fields = fieldMapping.getElementsByTagName("MapperProperty");
        for (int k = 0; k < fields.getLength(); k++) {
          Element mapperProperty = (Element) fields.item(k);
          String mapperFieldName = mapperProperty.getAttribute("name");
          // Each MapperProperty value is set as the raw attribute string, so every named mapper
          // property must be writable and accept a String.
          mapperClass.getTypeInfo().getProperty(mapperFieldName).getAccessor().setValue(fieldMapper, mapperProperty.getAttribute("value"));
        }
        // Keyed by the property's name from the type info rather than the attribute text.
        targetFieldNameBySourceFieldName.put(sourceProperty.getName(), fieldMapper);
      }

      _fieldMapperBySourceFieldNameBySourceEntityName.put(sourceEntity, targetFieldNameBySourceFieldName);
    }
  }

}
