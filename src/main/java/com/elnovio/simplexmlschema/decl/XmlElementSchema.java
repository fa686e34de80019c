package com.elnovio.simplexmlschema.decl;

import com.elnovio.simplexml.api.IXmlElement;
import com.elnovio.simplexmlschema.validation.SchemaValidationResults;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the classes that describe one XML element each. A subclass declares the element's
 * attributes, children and value in public static final fields (inherited fields count too) and
 * may add its own checks in {@link #onValidate}.
 */
public abstract class XmlElementSchema {

  protected static <T extends XmlElementSchema> XmlChildListDeclaration<T> childList(Class<T> elementClass) {
    return new XmlChildListDeclaration<T>(elementClass, 0, -1, null, null);
  }

  protected static <T extends XmlElementSchema> XmlChildListDeclaration<T> childList(Class<T> elementClass, int minOccurs) {
    return new XmlChildListDeclaration<T>(elementClass, minOccurs, -1, null, null);
  }

  protected static <T extends XmlElementSchema> XmlChildElementDeclaration<T> childElement(Class<T> elementClass) {
    return new XmlChildElementDeclaration<T>(elementClass, false, null, null);
  }

  protected static <T extends XmlElementSchema> XmlChildElementDeclaration<T> childElement(Class<T> elementClass, boolean required) {
    return new XmlChildElementDeclaration<T>(elementClass, required, null, null);
  }

  protected static XmlNodeValueDeclaration nodeValue(boolean required) {
    return new XmlNodeValueDeclaration(String.class, required, null, null);
  }

  /**
   * Checks beyond the declarations, run after them for every element of this class. Problems go
   * into results.
   */
  public void onValidate(IXmlElement<?> element, SchemaValidationResults results) {
  }

  /**
   * The element name of a schema class: its {@link XmlElementName}, else its simple name without
   * a trailing "Node".
   */
  public static String getElementName(Class<?> schemaClass) {
    XmlElementName name = schemaClass.getAnnotation(XmlElementName.class);
    if (name != null) {
      return name.elementName();
    }
    String simpleName = schemaClass.getSimpleName();
    return simpleName.endsWith("Node") ? simpleName.substring(0, simpleName.length() - "Node".length()) : simpleName;
  }

  /**
   * The declarations of a schema class, superclasses first, each in source order.
   */
  public static List<XmlFieldDeclaration> getDeclarations(Class<?> schemaClass) {
    List<XmlFieldDeclaration> declarations = new ArrayList<>();
    if (schemaClass == null || schemaClass == XmlElementSchema.class || schemaClass == Object.class) {
      return declarations;
    }
    declarations.addAll(getDeclarations(schemaClass.getSuperclass()));
    for (Field field : schemaClass.getDeclaredFields()) {
      if (Modifier.isStatic(field.getModifiers()) && XmlFieldDeclaration.class.isAssignableFrom(field.getType())) {
        try {
          field.setAccessible(true);
          XmlFieldDeclaration declaration = (XmlFieldDeclaration) field.get(null);
          if (declaration != null && !declarations.contains(declaration)) {
            declarations.add(declaration);
          }
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return declarations;
  }

  /**
   * A description for the generated schema, from a static getClassDescription() when the class
   * has one.
   */
  public static String getClassDescription(Class<?> schemaClass) {
    try {
      Object description = schemaClass.getMethod("getClassDescription").invoke(null);
      return description == null ? null : description.toString();
    } catch (ReflectiveOperationException e) {
      return null;
    }
  }
}
