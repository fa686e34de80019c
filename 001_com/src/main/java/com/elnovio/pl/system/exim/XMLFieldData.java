/*
 * Maps plain scalar entity fields to XML for schema generation, import and export. A static table
 * from Java class name to XSD type name drives getType, which xsdGenerate uses for each field and
 * generateIntrinsicNullables uses to emit one nullable union type per distinct XSD type. Import
 * converts an element's text through InboundFieldValueConverter. If that fails, it logs the error,
 * may retry with the text cut to the field's constrained length, and logs the action taken. Export
 * writes each value's string form, with dates in a fixed pattern.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.integration.InboundFieldValueConverter;
import com.elnovio.util.Assert;

import gw.api.financials.CurrencyAmount;
import gw.api.util.StringUtil;
import gw.datatype.DataTypeException;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.lang.Blob;
import gw.lang.EncryptedString;
import gw.xml.XMLWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLFieldData {
  /**
   * Keys are fully qualified class names. Several classes share one XSD type: Integer and Key both
   * map to xsd:int, and String, EncryptedString and CurrencyAmount all map to xsd:string. Date
   * maps to "dateTime" without the xsd prefix.
   */
  static HashMap<String, String> XSDTYPE_BY_CLASSNAME = new HashMap<String, String>();

  static {
    XSDTYPE_BY_CLASSNAME.put(Integer.class.getName(), "xsd:int");
    XSDTYPE_BY_CLASSNAME.put(Long.class.getName(), "xsd:long");
    XSDTYPE_BY_CLASSNAME.put(String.class.getName(), "xsd:string");
    XSDTYPE_BY_CLASSNAME.put(Double.class.getName(), "xsd:double");
    XSDTYPE_BY_CLASSNAME.put(Boolean.class.getName(), "xsd:boolean");
    XSDTYPE_BY_CLASSNAME.put(Date.class.getName(), "dateTime");
    XSDTYPE_BY_CLASSNAME.put(Key.class.getName(), "xsd:int");
    XSDTYPE_BY_CLASSNAME.put(EncryptedString.class.getName(), "xsd:string");
    XSDTYPE_BY_CLASSNAME.put(BigDecimal.class.getName(), "xsd:decimal");
    XSDTYPE_BY_CLASSNAME.put(Blob.class.getName(), "xsd:base64Binary");
    XSDTYPE_BY_CLASSNAME.put(CurrencyAmount.class.getName(), "xsd:string");
  }

  /**
   * Deduplicates on the XSD name rather than the class name, so the three classes that map to
   * xsd:string yield a single union. Which of them is seen first depends on HashMap order, but it
   * does not matter, because getType's result depends only on the mapped XSD name.
   */
  public static void generateIntrinsicNullables(Document doc, Element schema) {
    Set<String> visited = new HashSet<String>();
    for (String className : XSDTYPE_BY_CLASSNAME.keySet()) {
      String xsdName = XSDTYPE_BY_CLASSNAME.get(className);
      if (!visited.contains(xsdName)) {
        visited.add(xsdName);
        XMLUnionTypeListData.generate(doc, schema, new String[]{"EmptyType", getType(className, false)}, getType(className, true));
      }
    }
  }


  /**
   * Example: Double with nullOk gives "xsd:double", then "double", then "double_nullable". Date
   * gives "dateTime_nullable" because it has no prefix to strip. An unmapped class gives null in
   * both modes.
   */
  static String getType(String className, boolean nullOk) {
    String result = XSDTYPE_BY_CLASSNAME.get(className);
    if (result == null) {
      return null;
    }
    if (nullOk) {
      return result.replaceFirst("xsd:", "") + "_nullable";
    } else {
      return result;
    }
  }

  static void xsdGenerate(Node node, IEntityPropInfoInternal field) {
    boolean nullOk = field.allowNullValue();
    boolean valueRequired = field.requiresUserSuppliedValue();

    String className;
    // Virtual links are typed as Key, so they appear in the schema as xsd:int or its nullable
    // variant.
    if (field.isLink() && field.asLink().isVirtual()) {
      className = Key.class.getName();
    } else {
      className = field.getFeatureType().getName();
    }

    String type = getType(className, nullOk);

    Assert.check(type != null ? null : "No XSD type defined for field type " + field.getFeatureType().getName());
    XSDUtil.appendXSDElement(node, field.getName(), type, valueRequired);
  }

  static void xmlImport(XMLImport.ImportNode node, IEntityPropertyInfo field, ImportManager manager, KeyableBean bean) {
    // An empty element such as <f/> produces no characters, so ImportNode adds no text child and
    // the field is set to null.
    if (node.hasChildNodes()) {
      // For a field element with only text, the single child is the "#TEXT" node that
      // ImportNode.endNode creates from all its characters.
      String value = node.getFirstChild().getNodeValue();
      try {
        setFieldValueFromString(bean, field, value);
      } catch (DataTypeException e) {
        // See if we can do something useful with the value
        // - log the problem
        manager.getErrorLog().add(bean, field.getName(), e.getLocalizedMessage());
        String fixMessage;
        // If the type is constrained, we can trim the string to the allowed length
        IDataType dataType = DataTypes.get(field);
        if (dataType != null) {
          // Example: with a maximum of 10 and a 15-character value, the first 10 characters are
          // set. The trimmed string goes straight to setFieldValue without the converter.
          // Non-string overruns and values within the limit are skipped, leaving the field
          // unchanged.
          Integer maxLength = dataType.asConstrainedDataType().getLength(bean, field);
          if (maxLength != null && value.length() > maxLength) {
            // Trim the string to the allowed length
            value = value.substring(0, maxLength);
            // Try to set the trimmed value
            bean.setFieldValue(field, value);
            fixMessage = "trimmed to maximum length";
          } else {
            fixMessage = "skipping field";
          }
        } else {
          fixMessage = "skipping field";
        }
        // - log details of repair action (if any)
        manager.getErrorLog().add(bean, field.getName(), " - " + fixMessage);
      }
    } else {
      bean.setFieldValue(field, null);
    }
  }

  private static void setFieldValueFromString(KeyableBean bean, IEntityPropertyInfo field, String value) {
    Object newValue = InboundFieldValueConverter.convertStringValueToObjectValue(field, value);
    bean.setFieldValue(field, newValue);
  }

  /**
   * The element is named after the field and has no attributes. A null value is written with null
   * content, and a non-Date value uses its toString form.
   */
  static void xmlExport(XMLWriter xmlBuilder, IEntityPropertyInfo field, KeyableBean bean) throws IOException {
    String nodeValue = null;
    Object value = bean.getFieldValue(field);

    if (value != null) {
      if (value instanceof Date) {
        // Export dates in a fixed, machine-parseable format, down to
        // the millisecond.
        nodeValue = StringUtil.formatDate((Date) value, "yyyy-MM-dd HH:mm:ss.SSS");
      } else {
        nodeValue = value.toString();
      }
    }


    xmlBuilder.writeElement(field.getName(), Collections.emptyMap(), nodeValue);
  }
}
