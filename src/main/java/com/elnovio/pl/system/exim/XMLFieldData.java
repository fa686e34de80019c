/*
 * Maps plain column fields of entities to XSD types and moves their values between beans and XML.
 * The class-name table drives both the simple type chosen for a field and the nullable union types
 * added to the schema, where each union joins EmptyType with the base type. On import, an
 * element's text is set directly, through a display key resolved in every language, or for one
 * named language; problems are logged rather than thrown. On export, the raw field value is
 * written as text, with dates in a fixed format.
 */
package com.elnovio.pl.system.exim;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.elnovio.commons.entity.type2.IColumnPropertyInfoDataInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.integration.InboundFieldValueConverter;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.KeyableBean;

import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.api.financials.CurrencyAmount;
import gw.api.locale.DisplayKey;
import gw.api.util.LocaleUtil;
import gw.api.util.StringUtil;
import gw.datatype.DataTypeException;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.internal.xml.XmlWriter;
import gw.lang.Blob;
import gw.lang.EncryptedString;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import typekey.LanguageType;

/**
 * Functionality related to processing the non-array, non-FK fields of a particular entity.
 */
public class XMLFieldData {
  // Names for the dynamically created "declared simpletypes" in the schema
  public static final String LOCALIZED_FIELD_TYPE = "LocalizedFieldType";
  /**
   * Import attribute that marks the element text as a display key name to resolve, rather than a
   * literal value.
   */
  public static final String DISPLAYKEY_ATTRIB = "displayKey";
  /**
   * Import attribute naming the language that a localized value belongs to.
   */
  public static final String LANGUAGE_ATTRIB = "language";

  // XSD schema type for default intrinsic types for each simple bean field
  static final ImmutableMap<String, String> XSDTYPE_BY_CLASSNAME =
          ImmutableMap.<String, String>builder()
                  .put(Integer.class.getName(), "xsd:int")
                  .put(Long.class.getName(), "xsd:long")
                  .put(String.class.getName(), "xsd:string")
                  .put(Double.class.getName(), "xsd:double")
                  .put(Boolean.class.getName(), "xsd:boolean")
                  .put(Date.class.getName(), "dateTime")
                  .put(Key.class.getName(), "xsd:int")
                  .put(EncryptedString.class.getName(), "xsd:string")
                  .put(BigDecimal.class.getName(), "xsd:decimal")
                  .put(Blob.class.getName(), "xsd:base64Binary")
                  .put(CurrencyAmount.class.getName(), "xsd:string")
                  .put(SpatialPoint.class.getName(), "xsd:string")
                  .put(SpatialPolygon.class.getName(), "xsd:string")
                  .build();

  public static void generateIntrinsicNullables(Document doc, Element schema) {
    // Several classes share one XSD name, such as xsd:int for Integer and Key or xsd:string for
    // String and EncryptedString, so each union type is generated once per distinct name.
    Set<String> visited = new HashSet<String>();
    for (String className : XSDTYPE_BY_CLASSNAME.keySet()) {
      String xsdName = XSDTYPE_BY_CLASSNAME.get(className);
      if (visited.add(xsdName)) {
        XMLUnionTypeListData.generate(doc, schema,
                new String[] {"EmptyType", getType(className, false)},
                getType(className, true));
      }
    }
  }

  /**
   * Returns the base XSD name, or the union name when nullOk is set: xsd:int becomes int_nullable,
   * and dateTime, which has no prefix, becomes dateTime_nullable. Classes missing from the table
   * give null.
   */
  static String getType(String className, boolean nullOk) {
    String result = XSDTYPE_BY_CLASSNAME.get(className);
    if (result == null)
      return null;
    if (nullOk) {
      return result.replaceFirst("xsd:", "") + "_nullable";
    }
    else {
      return result;
    }
  }

  static void xsdGenerate(Node node, IEntityPropInfoInternal field) {
    boolean nullOk = field.allowNullValue();
    boolean valueRequired = field.requiresUserSuppliedValue();

    String className;
    // Virtual links are typed as a Key, which maps to xsd:int or int_nullable.
    if (field.isLink() && field.asLink().isVirtual()) {
      className = Key.class.getName();
    }
    else {
      className = field.getFeatureType().getName();
    }
    String type = getType(className, nullOk);
    // Localized columns take the shared localized type whatever their nullability, which also
    // overrides a null result from getType.
    if (field instanceof IColumnPropertyInfoDataInternal && ((IColumnPropertyInfoDataInternal) field).hasLocalization()) {
      type = LOCALIZED_FIELD_TYPE;
    }
    // The check fails only for a non-localized field whose class is missing from the table, which
    // stops schema generation.
    Assert.check(type != null ? null : "No XSD type defined for field type " + field.getFeatureType().getName());
    XSDUtil.appendXSDElement(node, field.getName(), type, valueRequired);
  }


  static void xmlImport(XMLImport.ImportNode node, IEntityPropertyInfo field, ImportManager manager, KeyableBean bean) {
    //handle values
    if (node.hasChildNodes()) {
      // Only the first child node's value is read, so the text must arrive as a single node.
      String value = node.getFirstChild().getNodeValue();
      String language = node.getAttribute(LANGUAGE_ATTRIB);
      try {
        // Boolean.valueOf treats a missing attribute, or anything other than "true" ignoring case,
        // as false.
        if (Boolean.valueOf(node.getAttribute(DISPLAYKEY_ATTRIB))) {
          // Combining displayKey with language, or using displayKey on an unlocalized field, is
          // only logged, and the field is left unchanged.
          if (language != null) {
            manager.getLog().error("ExportImport.Field.L10N.DisplayKeyAndLanguage",
                    "entityType", bean.getIntrinsicType().getRelativeName(),
                    "publicId", bean.getPublicID(),
                    "fieldName", field.getName());
          }
          else if (!isFieldLocalized(field)) {
            manager.getLog().error("ExportImport.Field.L10N.DisplayKeyNonLocalized",
                    "entityType", bean.getIntrinsicType().getRelativeName(),
                    "publicId", bean.getPublicID(),
                    "fieldName", field.getName());
          }
          else {
            setFieldValueFromDisplayKey(bean, field, value);
          }
        }
        else if (language != null) {
          if (!isFieldLocalized(field)) {
            manager.getLog().error("ExportImport.Field.L10N.LanguageNonLocalized",
                    "entityType", bean.getIntrinsicType().getRelativeName(),
                    "publicId", bean.getPublicID(),
                    "fieldName", field.getName());
          }
          else {
            LanguageType languageType = LanguageType.getTypeKey(language);
            // An unknown language code is logged only at debug level, and the value is dropped
            // without an import error.
            if (languageType == null) {
              PLLoggerCategory.IMPORT.debug("[ {}({}).{} ] - Ignoring localized value \"{}\" for unrecognized language \"{}\"", new Object[]{
                      bean.getIntrinsicType().getRelativeName(),
                      bean.getPublicID(),
                      field.getName(),
                      value,
                      language
              });
            }
            else {
              setFieldValueForLanguage(bean, field, languageType, value);
            }
          }
        }
        else {
          setFieldValueFromString(bean, field, value);
        }
      }
      catch (DataTypeException e) {
        // Conversion failures are logged rather than propagated, first with the exception text and
        // then with a more specific key.
        manager.getLog().error("ExportImport.Field.InvalidValue",
                "entityType", bean.getIntrinsicType().getRelativeName(),
                "publicId", bean.getPublicID(),
                "fieldName", field.getName(),
                "text", e.getLocalizedMessage());
        // truncate an over-long field value to the datatype's maximum length
        String key = "ExportImport.Field.InvalidValue.Other";
        IDataType dataType = DataTypes.get(field);
        if (dataType != null) {
          Integer maxLength = dataType.asConstrainedDataType().getLength(bean, field);
          // For example, a 12-character value against a maximum length of 10 is cut to its first
          // 10 characters and logged as TooLong. Otherwise the field stays unset and Other is
          // logged. This second setFieldValue is outside the try, so a failure there propagates.
          if (maxLength != null && value.length() > maxLength) {
            value = value.substring(0, maxLength);
            bean.setFieldValue(field, value);
            key = "ExportImport.Field.InvalidValue.TooLong";
          }
        }
        manager.getLog().error(key,
                "entityType", bean.getIntrinsicType().getRelativeName(),
                "publicId", bean.getPublicID(),
                "fieldName", field.getName());
      }
    }
    else {
      // An element with no child nodes, such as an empty one, clears the field.
      bean.setFieldValue(field, null);
    }
  }

  private static void setFieldValueFromDisplayKey(KeyableBean bean, IEntityPropertyInfo field, final String displayKeyName) {
    // Sets the field once per configured language, each time with the display key's text resolved
    // while that language is current.
    for (LanguageType languageType : LocaleUtil.getAllLanguages()) {
      try {
        LocaleUtil.runAsCurrentLanguage(LocaleUtil.toLanguage(languageType), () -> {
          String resolvedDisplayKeyValue = DisplayKey.get(displayKeyName);
          InternalMethods.asBeanInternal(bean).setFieldValueForCodegen(field, resolvedDisplayKeyValue);
        });
      }
      catch (Exception e) {
        // Unchecked exceptions pass through unchanged; checked ones are wrapped in a
        // RuntimeException.
        Throwables.throwIfUnchecked(e);
        throw new RuntimeException(e);
      }
    }
  }

  private static void setFieldValueForLanguage(Bean bean, IEntityPropertyInfo field, LanguageType languageType, String value) {
    InternalMethods.asBeanInternal(bean).setLocalizedFieldValue(LocaleUtil.toLanguage(languageType), field, value);
  }

  private static boolean isFieldLocalized(IEntityPropertyInfo field) {
    // Only column properties can be localized; every other property kind counts as unlocalized.
    return field instanceof IColumnPropertyInfo && InternalMethods.asIColumnPropInfoInternal((IColumnPropertyInfo) field).hasLocalization();
  }

  private static void setFieldValueFromString(KeyableBean bean, IEntityPropertyInfo field, String value) {
    // Text conversion is delegated to the inbound converter; a DataTypeException thrown here is
    // caught by xmlImport.
    Object newValue = InboundFieldValueConverter.convertStringValueToObjectValue(field, value);
    bean.setFieldValue(field, newValue);
  }


  static void xmlExport(XmlWriter xmlBuilder, IEntityPropertyInfo field, KeyableBean bean) throws IOException {
    String nodeValue = null;
    // The raw stored value is read, so a null field becomes an element with no text.
    Object value = InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(field);
    if (value != null) {
      if (value instanceof Date) {
        // Dates use a fixed pattern with millisecond precision; all other values use toString.
        nodeValue = StringUtil.formatDate((Date) value, "yyyy-MM-dd HH:mm:ss.SSS");
      }
      else {
        nodeValue = value.toString();
      }
    }

    xmlBuilder.writeElement(field.getName(), Collections.emptyMap(), nodeValue);
  }
}
