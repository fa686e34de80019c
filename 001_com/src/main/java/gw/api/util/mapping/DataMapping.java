/*
 * Reads an XML mapping file once, at construction, into lookup maps that rename entities, fields,
 * type lists and type codes from a source namespace to a target namespace. Each EntityMapping
 * gives an entity rename, and each FieldMapping inside it gives a mapper object created
 * reflectively and configured from MapperProperty attributes. Each TypeListMapping gives a type
 * list rename and a map of codes. After construction the maps are only read by the public getters,
 * and each getter returns null when it has no entry.
 */
package gw.api.util.mapping;

import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class DataMapping {


  /**
   * Source entity short name to target entity name, taken from each EntityMapping's source and
   * target attributes.
   */
  Map _targetEntityNameBySourceEntityName = new HashMap();
  /**
   * Source entity name to an inner map from source property name to the mapper instance built for
   * that FieldMapping.
   */
  Map _fieldMapperBySourceFieldNameBySourceEntityName = new HashMap();
  /**
   * Source type list name to an inner map from source type code to target type code.
   */
  Map _targetTypeCodeBySourceTypeCodeByTypeListName = new HashMap();
  Map _targetTypeListNameBySourceTypeListName = new HashMap();
  /**
   * Joined to a short entity name with a dot to resolve source types through
   * TypeSystem.getByFullName.
   */
  String _sourceNamespace;
  String _targetNamespace;


  /**
   * Parsing and map building run eagerly here. XML errors propagate as the declared exceptions,
   * and a FieldMapping naming an unknown source field aborts construction.
   */
  DataMapping(File file, String sourceNamespace, String targetNamespace) throws ParserConfigurationException, IOException, SAXException {
    // The namespaces are assigned before the maps are built, because buildEntityMappings resolves
    // each source entity as sourceNamespace + "." + name.
    _sourceNamespace = sourceNamespace;
    _targetNamespace = targetNamespace;

    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    // Do not resolve external entities or DTDs from the mapping file
    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    documentBuilderFactory.setExpandEntityReferences(false);
    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
    Document document = documentBuilder.parse(file);

    buildEntityMappings(document);
    buildTypeListMappings(document);
  }

  public String getTargetEntityName(String sourceEntityName) {
    return (String) _targetEntityNameBySourceEntityName.get(sourceEntityName);
  }

  /**
   * Returns a name only when the registered mapper extends FieldMapperBase; other IFieldMapper
   * types, unknown entities and unmapped fields give null. For example, a
   * NameTranslatingFieldMapper whose newFieldName is "policyNo" yields "policyNo".
   */
  public String getTargetFieldName(String sourceEntityName, String sourceFieldName) {
    Map targetFieldNameBySourceFieldName = (Map) _fieldMapperBySourceFieldNameBySourceEntityName.get(sourceEntityName);
    String fieldName = null;
    if (targetFieldNameBySourceFieldName != null && targetFieldNameBySourceFieldName.get(sourceFieldName) instanceof FieldMapperBase) {
      // The source property is resolved again on every call and handed to the mapper, which may
      // base the name on it.
      IPropertyInfo sourceProperty = TypeSystem.getByFullName(_sourceNamespace + "." + sourceEntityName).getTypeInfo().getProperty(sourceFieldName);
      fieldName = ((FieldMapperBase) targetFieldNameBySourceFieldName.get(sourceFieldName)).getTargetFieldName(sourceProperty);
    }
    return fieldName;
  }

  /**
   * Unlike getTargetFieldName, this returns any IFieldMapper type; it is null when the entity or
   * the field has no entry.
   */
  public IFieldMapper getFieldMapper(String sourceEntityName, String sourceFieldName) {
    Map fieldMapperBySourceFieldName = (Map) _fieldMapperBySourceFieldNameBySourceEntityName.get(sourceEntityName);
    IFieldMapper fieldMapper = null;
    if (fieldMapperBySourceFieldName != null) {
       fieldMapper = (IFieldMapper) fieldMapperBySourceFieldName.get(sourceFieldName);
    }
    return fieldMapper;
  }

  /**
   * Null when the type list has no TypeListMapping or the code has no TypeCodeMapping; callers
   * then fall back to the source code.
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

  /**
   * Each TypeListMapping yields one rename entry and one fresh code map. A later element with the
   * same typeList replaces both entries, so earlier codes for that list are lost, not merged.
   */
  private void buildTypeListMappings(Document doc) {
    NodeList typeListMappings = doc.getElementsByTagName("TypeListMapping");
    for (int i = 0; i < typeListMappings.getLength(); i++) {
      Element typeListMapping = (Element) typeListMappings.item(i);
      String typeList = typeListMapping.getAttribute("typeList");
      String targetTypeList = typeListMapping.getAttribute("targetTypeList");
      if (StringUtils.isEmpty(targetTypeList)) {
        // Target type list can be blank, in which case we use the same
        // type list as the source
        targetTypeList = typeList;
      }
      _targetTypeListNameBySourceTypeListName.put(typeList, targetTypeList);

      Map targetTypeCodeBySourceTypeCode = new HashMap();
      // getElementsByTagName searches all descendants, so a TypeCodeMapping nested at any depth
      // under this element counts for this list.
      NodeList typeCodeMappings = typeListMapping.getElementsByTagName("TypeCodeMapping");

      for (int j = 0; j < typeCodeMappings.getLength(); j++) {
        Element typeCodeMapping = (Element) typeCodeMappings.item(j);
        String sourceTypeCode = typeCodeMapping.getAttribute("source");
        String targetTypeCode = typeCodeMapping.getAttribute("target");

        // If a source code is listed twice, the later target wins.
        targetTypeCodeBySourceTypeCode.put(sourceTypeCode, targetTypeCode);
      }
      _targetTypeCodeBySourceTypeCodeByTypeListName.put(typeList, targetTypeCodeBySourceTypeCode);
    }
  }

  /**
   * For each EntityMapping, records the entity rename, then builds one configured mapper per
   * FieldMapping, keyed by source property name.
   */
  private void buildEntityMappings(Document doc) {
    NodeList entityMappings = doc.getElementsByTagName("EntityMapping");
    for (int i = 0; i < entityMappings.getLength(); i++) {
      Element entityMapping = (Element) entityMappings.item(i);
      String sourceEntity = entityMapping.getAttribute("source");
      String targetEntity = entityMapping.getAttribute("target");
      _targetEntityNameBySourceEntityName.put(sourceEntity, targetEntity);

      NodeList fieldMappings = entityMapping.getElementsByTagName("FieldMapping");
      Map targetFieldNameBySourceFieldName = new HashMap();

      // Resolved once per entity. Each FieldMapping below checks its source attribute against this
      // type's properties.
      IType sourceClass = TypeSystem.getByFullName(_sourceNamespace + "." + sourceEntity);
      for (int j = 0; j < fieldMappings.getLength(); j++) {
        Element fieldMapping = (Element) fieldMappings.item(j);
        String sourceFieldName = fieldMapping.getAttribute("source");
        IPropertyInfo sourceProperty = sourceClass.getTypeInfo().getProperty(sourceFieldName);
        // A source name that is not a property of the source type stops the whole load with a
        // user-visible error, so no mapper is stored.
        if(sourceProperty == null) {
          throw new UserDisplayableException("Unmapped source field \"" + sourceFieldName + "\" in mapping file.");
        }

        String mapperClassName = fieldMapping.getAttribute("mapperClassName");
        IType mapperClass = TypeSystem.getByFullName(mapperClassName);
        // A new mapper instance is created for each FieldMapping, so fields never share a mapper
        // object or its configured properties.
        Object fieldMapper = mapperClass.getTypeInfo().getConstructor(null).getConstructor().newInstance(null);
        NodeList fields = fieldMapping.getElementsByTagName("MapperProperty");

        for (int k = 0; k < fields.getLength(); k++) {
          Element mapperProperty = (Element) fields.item(k);
          String mapperFieldName = mapperProperty.getAttribute("name");
          // Sets the named mapper property to the attribute text as a String. For example,
          // name="newFieldName" value="policyNo" configures a NameTranslatingFieldMapper to write
          // to policyNo.
          mapperClass.getTypeInfo().getProperty(mapperFieldName).getAccessor().setValue(fieldMapper, mapperProperty.getAttribute("value"));
        }
        // Keyed by the resolved property's own name, the same name getFieldMapper is later queried
        // with.
        targetFieldNameBySourceFieldName.put(sourceProperty.getName(), fieldMapper);
      }

      // Stored even when an entity has no FieldMapping, so its inner map exists and getFieldMapper
      // simply returns null for each field.
      _fieldMapperBySourceFieldNameBySourceEntityName.put(sourceEntity, targetFieldNameBySourceFieldName);
    }
  }
  
}
