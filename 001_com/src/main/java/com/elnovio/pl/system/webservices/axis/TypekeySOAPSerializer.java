/*
 * Writes enumeration values as SOAP elements. The value's type supplies the xsi:type QName through
 * GWTypes, and the element text is a code formatted by TypekeySOAPSchemaWriter. TypeKey values use
 * their own code. Enum and GWEnumeration values are matched back to a code by searching the type's
 * enum values or its public static final fields.
 */
package com.elnovio.pl.system.webservices.axis;

import com.elnovio.util.Assert;
import com.elnovio.util.webservices.GWEnumeration;

import gw.entity.TypeKey;
import gw.lang.reflect.IEnumType;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.GWSerializer;
import org.apache.axis.encoding.SerializationContext;
import org.xml.sax.Attributes;

public class TypekeySOAPSerializer implements GWSerializer {

  /**
   * Enumeration values are always written inline, never as multi-ref elements.
   */
  public boolean shouldMultirefType(QName type) {
    return false;
  }

  public QName getValueType(Object value, SerializationContext context) {
    IType intrinsicType = TypeSystem.getFromObject(value);
    return GWTypes.getQNameForType(intrinsicType, context.getTypeMapping());
  }

  public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException {
    QName xmlType = getValueType(value, context);
    String tkCode;
    // TypeKey codes and enum or GWEnumeration codes are formatted through separate helpers.
    if (value instanceof TypeKey) {
      tkCode = TypekeySOAPSchemaWriter.createTypeCodeFieldValue(((TypeKey) value).getCode());
    } else { // GWEnumeration or enum
      tkCode = TypekeySOAPSchemaWriter.createEnumerationFieldValue(getCodeFromJavaEnum(value));
      assert tkCode != null;
    }
    // The type attribute must be added before startElement, which writes the attributes.
    attributes = context.setTypeAttribute(attributes, xmlType);

    context.startElement(name, attributes);
    context.writeSafeString(tkCode);
    context.endElement();
  }

  private String getCodeFromJavaEnum(Object value) {
    IType intrinsicType = TypeSystem.getFromObject(value);
    // For enum types, the value is compared by equals with each enum value, and the first match's
    // code is returned.
    if (intrinsicType.isEnum()) {
      for (IEnumValue enumValue : ((IEnumType) intrinsicType).getEnumValues()) {
        if (enumValue.getValue().equals(value)) {
          return enumValue.getCode();
        }
      }
    } else {
      Class clazz = ((IJavaType) intrinsicType).getIntrinsicClass();
      // Assert.check receives null when the class is a GWEnumeration and a message otherwise.
      Assert.check(GWEnumeration.class.isAssignableFrom(clazz) ? null
          : "Attempt to generate WSDL for java instrinsic type:" + clazz.getName());
      Field[] fields = clazz.getFields();
      for (Field field : fields) {
        int modifiers = field.getModifiers();
        if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && Modifier.isPublic(modifiers)) {
          Object fieldValue = null;
          try {
            fieldValue = field.get(null);
          } catch (IllegalAccessException e) {
            // field is public and should be accessible
            // fall through is intentional
          }
          // Matching is by identity, so only the exact constant instance matches. For example, a
          // public static final ACTIVE field holding this value gives the code ACTIVE.
          if (fieldValue == value) {
            return field.getName();
          }
        }
      }
    }

    // No match yields null.
    return null;
  }
}
