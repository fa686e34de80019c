/*
 * Base for a map element inside an array association, which keys array entries by one field of the
 * array's target entity. It reads its settings from its parent association and through that from
 * the ArrayNode, so it works only when placed under such an association. From them it builds
 * accessor names and the Java type of the keyed field.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.datatype.IDataType;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaBackedType;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collection;

public abstract class ArrayAssociationMapNodeBase extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> PROPERTY_PREFIX = XMLNodeMetadataBuilder.attribute("propertyPrefix", String.class).build();
  public static final XMLAttributeDeclaration<String> CUSTOM_ACCESSOR = XMLNodeMetadataBuilder.attribute("customAccessor", String.class).build();

  public String getPropertyPrefix() {
    return getAttributeValue(PROPERTY_PREFIX);
  }

  public void setPropertyPrefix(String prefix) {
    setAttributeValue(PROPERTY_PREFIX, prefix);
  }

  public abstract String getField();
  public abstract Collection<? extends AssociativeArrayElement> getArrayAssociationKeys();

  public String getGetterName() {
    // Gives null when the parent association turns getters off. Otherwise it gives "get" plus the
    // name built by getFunctionPart.
    return getParent().isHasGetter() ? "get" + getFunctionPart() : null;
  }

  public String getSetterName() {
    return getParent().isHasSetter() ? "set" + getFunctionPart() : null;
  }

  public String getCustomAccessor() {
    return getAttributeValue(CUSTOM_ACCESSOR);
  }

  public String getFieldType() {
    // Resolves the field named by getField on the array's target entity, then reports a Java class
    // name that depends on the kind of field.
    EntityNodeBase entity = getParent().getArray().getTargetEntity();
    FieldNodeBase field = entity.getField(getField());
    if (field instanceof IColumnNode) {
      IDataType dataType = ((IColumnNode) field).getDataType();
      IType type = dataType.getValueType();

      if (type instanceof IJavaBackedType) {
        return ((IJavaBackedType)type).getBackingClass().getName();
      } else {
        // Value types that are not backed by a Java class are reported as java.lang.Object.
        return Object.class.getName();
      }
    } else if (field instanceof ITypekeyNode) {
      return ((ITypekeyNode)field).getTypelistData().getJavaClassName();
    } else if (field instanceof ILinkNode) {
      return ((ILinkNode)field).getTargetEntity().getJavaClassName();
    } else {
      // Fields that are not columns, typekeys or links give their property name instead of a class
      // name.
      return field.getPropertyName();
    }
  }


  @Override
  public ArrayAssociationNodeBase getParent() {
    return (ArrayAssociationNodeBase) super.getParent();
  }

  private String getFunctionPart() {
    String field = getField();
    // Only the part after the last dot is kept, so "a.b.Kind" becomes "Kind".
    int index = field.lastIndexOf('.');
    // return the name w/o the namespace if there is one.
    if (index != -1) {
      field = field.substring(index + 1);
    }
    // For example, column "exposures", field "Kind" and a parent that is not an array give
    // "exposuresByKind". If the parent is an array, the result is "exposuresByKinds".
    String name = getParent().getArray().getColumnName() + "By" + field + (getParent().isArray()?"s":"");
    // Capitalizes only the first character, so "exposuresByKind" becomes "ExposuresByKind". The
    // name always contains "By", so it is never empty.
    return name.substring(0,1).toUpperCase() + name.substring(1);
  }
}
