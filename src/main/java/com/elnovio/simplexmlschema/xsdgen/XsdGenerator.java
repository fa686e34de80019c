/*
 * Builds an XSD document as one string from the schema classes gathered by the Builder.
 * writeXSDToString maps each class to its element name, writes an optional wrapper element that
 * may hold any of those elements, one global element per name through writeElement, and finally
 * one simple type for each enum that writeElement recorded as an attribute type in the shared set.
 * The two writeXSD methods encode that string as UTF-8 to a file or a stream.
 */
package com.elnovio.simplexmlschema.xsdgen;

import com.elnovio.simplexmlschema.decl.EnumWithDescription;
import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlFieldDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeValueDeclaration;
import com.elnovio.simplexmlschema.info.XmlSchemaInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes an XSD for the schema classes of an {@link XmlSchemaInfo}: one global element per
 * concrete class, its children as references to the elements whose classes match the child
 * declarations, its attributes with their types, defaults and descriptions, and one simple type
 * per enum used as an attribute type.
 */
public class XsdGenerator {
  /**
   * The XML Schema namespace, bound to the xs prefix in the root element.
   */
  private static final String XS = "http://www.w3.org/2001/XMLSchema";

  private final XmlSchemaInfo _schema;
  /**
   * Copied from the builder at build time and not changed afterwards.
   */
  private final List<Class<? extends XmlElementSchema>> _classes;
  private final String _targetNamespace;

  private XsdGenerator(XmlSchemaInfo schema, List<Class<? extends XmlElementSchema>> classes, String targetNamespace) {
    _schema = schema;
    _classes = classes;
    _targetNamespace = targetNamespace;
  }

  public static Builder forSchema(XmlSchemaInfo schema) {
    return new Builder(schema);
  }

  /**
   * Gathers schema classes in the order first added, ignoring repeats; build needs at least one.
   */
  public static class Builder {
    private final XmlSchemaInfo _schema;
    private final List<Class<? extends XmlElementSchema>> _classes = new ArrayList<>();
    private String _targetNamespace;

    Builder(XmlSchemaInfo schema) {
      _schema = schema;
    }

    /**
     * Adds every concrete schema class of the schema's packages that the class loader can see.
     */
    public Builder withAllSchemaClasses(ClassLoader classLoader) {
      // Classes arrive package by package, in class name order within each package.
      for (Class<? extends XmlElementSchema> clazz : _schema.findSchemaClasses(classLoader)) {
        withSchemaClass(clazz);
      }
      return this;
    }

    public Builder withSchemaClass(Class<? extends XmlElementSchema> clazz) {
      if (!_classes.contains(clazz)) {
        _classes.add(clazz);
      }
      return this;
    }

    public Builder withTargetNamespace(String targetNamespace) {
      _targetNamespace = targetNamespace;
      return this;
    }

    public XsdGenerator build() {
      if (_classes.isEmpty()) {
        throw new IllegalStateException("No schema classes found in " + _schema.getPackages());
      }
      // The copy keeps later builder calls from changing a generator that is already built.
      return new XsdGenerator(_schema, new ArrayList<>(_classes), _targetNamespace);
    }
  }

  public void writeXSD(File file) throws IOException {
    Files.write(file.toPath(), writeXSDToString().getBytes(StandardCharsets.UTF_8));
  }

  public void writeXSD(OutputStream out) throws IOException {
    // Only flushed, not closed, so the stream stays open for the caller.
    Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    writer.write(writeXSDToString());
    writer.flush();
  }

  public String writeXSDToString() {
    Map<String, Class<? extends XmlElementSchema>> elements = new LinkedHashMap<>();
    for (Class<? extends XmlElementSchema> clazz : _classes) {
      // When two classes share an element name, only the first in _classes is written or offered
      // as a child reference.
      elements.putIfAbsent(XmlElementSchema.getElementName(clazz), clazz);
    }
    // Filled by attributeType while elements are written and emitted after them; the set gives one
    // simpleType per enum class, in first-seen order.
    Set<Class<?>> enums = new LinkedHashSet<>();

    StringBuilder out = new StringBuilder();
    out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    out.append("<xs:schema xmlns:xs=\"").append(XS).append("\"");
    // The target namespace is also made the default namespace, so the unprefixed ref values
    // written below resolve to this schema's own elements.
    if (_targetNamespace != null) {
      out.append(" targetNamespace=\"").append(escape(_targetNamespace)).append("\" xmlns=\"")
         .append(escape(_targetNamespace)).append("\"");
    }
    out.append(" elementFormDefault=\"qualified\"");
    if (_schema.getVersion() != null) {
      out.append(" version=\"").append(escape(_schema.getVersion().toString())).append("\"");
    }
    out.append(">\n");

    if (_schema.getWrapperElementName() != null) {
      out.append("  <xs:element name=\"").append(escape(_schema.getWrapperElementName())).append("\">\n");
      // A repeatable choice with minOccurs 0: the wrapper may hold any number of the schema's
      // elements in any order.
      out.append("    <xs:complexType>\n      <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
      for (String name : elements.keySet()) {
        out.append("        <xs:element ref=\"").append(escape(name)).append("\"/>\n");
      }
      out.append("      </xs:choice>\n    </xs:complexType>\n  </xs:element>\n");
    }

    for (Map.Entry<String, Class<? extends XmlElementSchema>> element : elements.entrySet()) {
      writeElement(out, element.getKey(), element.getValue(), elements, enums);
    }
    for (Class<?> enumClass : enums) {
      writeEnum(out, enumClass);
    }
    out.append("</xs:schema>\n");
    return out.toString();
  }

  private void writeElement(StringBuilder out, String name, Class<? extends XmlElementSchema> clazz,
                            Map<String, Class<? extends XmlElementSchema>> elements, Set<Class<?>> enums) {
    Map<String, XmlAttributeDeclaration<?>> attributes = new LinkedHashMap<>();
    Set<String> childNames = new LinkedHashSet<>();
    XmlNodeValueDeclaration value = null;
    for (XmlFieldDeclaration declaration : XmlElementSchema.getDeclarations(clazz)) {
      // The same version filter as the validator, so the XSD and validation see the same
      // declarations.
      if (!declaration.isInVersion(_schema.getVersion())) {
        continue;
      }
      if (declaration instanceof XmlAttributeDeclaration) {
        XmlAttributeDeclaration<?> attribute = (XmlAttributeDeclaration<?>) declaration;
        // a subclass's declaration of the same attribute replaces its superclass's
        attributes.put(attribute.getAttributeName(), attribute);
      } else if (declaration instanceof XmlNodeValueDeclaration) {
        value = (XmlNodeValueDeclaration) declaration;
      } else {
        // Every written element whose class is the declared class or a subclass of it becomes an
        // allowed child; the set drops names that several declarations match. Declared minimum and
        // maximum counts are not written; the choice below allows any number of each child.
        Class<?> childClass = declaration instanceof XmlChildListDeclaration
                              ? ((XmlChildListDeclaration<?>) declaration).getElementClass()
                              : ((XmlChildElementDeclaration<?>) declaration).getElementClass();
        for (Map.Entry<String, Class<? extends XmlElementSchema>> candidate : elements.entrySet()) {
          if (childClass.isAssignableFrom(candidate.getValue())) {
            childNames.add(candidate.getKey());
          }
        }
      }
    }

    out.append("  <xs:element name=\"").append(escape(name)).append("\">\n");
    writeDocumentation(out, "    ", XmlElementSchema.getClassDescription(clazz));
    // Four shapes: text with children gives a mixed type with a choice; text alone gives
    // simpleContent extending xs:string, which puts the attributes inside the extension and so
    // indents them deeper; children alone give a choice; neither gives a type with attributes
    // only.
    out.append("    <xs:complexType").append(value != null && !childNames.isEmpty() ? " mixed=\"true\"" : "").append(">\n");
    boolean simpleContent = value != null && childNames.isEmpty();
    String indent = "      ";
    if (simpleContent) {
      out.append("      <xs:simpleContent>\n        <xs:extension base=\"xs:string\">\n");
      indent = "          ";
    } else if (!childNames.isEmpty()) {
      out.append("      <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
      for (String childName : childNames) {
        out.append("        <xs:element ref=\"").append(escape(childName)).append("\"/>\n");
      }
      out.append("      </xs:choice>\n");
    }
    for (XmlAttributeDeclaration<?> attribute : attributes.values()) {
      out.append(indent).append("<xs:attribute name=\"").append(escape(attribute.getAttributeName()))
         .append("\" type=\"").append(attributeType(attribute, enums)).append("\"");
      // A default is written only for optional attributes, since XSD allows a default only when
      // use is optional.
      if (attribute.isRequired()) {
        out.append(" use=\"required\"");
      } else if (attribute.getDefault() != null) {
        out.append(" default=\"").append(escape(attribute.getDefault())).append("\"");
      }
      if (attribute.getDescription() != null) {
        out.append(">\n");
        writeDocumentation(out, indent + "  ", attribute.getDescription());
        out.append(indent).append("</xs:attribute>\n");
      } else {
        out.append("/>\n");
      }
    }
    if (simpleContent) {
      out.append("        </xs:extension>\n      </xs:simpleContent>\n");
    }
    out.append("    </xs:complexType>\n  </xs:element>\n");
  }

  private static String attributeType(XmlAttributeDeclaration<?> attribute, Set<Class<?>> enums) {
    Class<?> type = attribute.getType();
    // Boolean maps to xs:boolean, Integer to xs:int, an enum to a simpleType named after it
    // (recorded for writeEnum), the nmtoken subtype to xs:NMTOKEN, and anything else to xs:string;
    // the enum check comes before the subtype.
    if (type == Boolean.class) {
      return "xs:boolean";
    } else if (type == Integer.class) {
      return "xs:int";
    } else if (type.isEnum()) {
      enums.add(type);
      return type.getSimpleName();
    } else if ("nmtoken".equals(attribute.getSubType())) {
      return "xs:NMTOKEN";
    }
    return "xs:string";
  }

  private static void writeEnum(StringBuilder out, Class<?> enumClass) {
    out.append("  <xs:simpleType name=\"").append(escape(enumClass.getSimpleName())).append("\">\n");
    out.append("    <xs:restriction base=\"xs:string\">\n");
    // Allowed values are the constant names; constants that implement EnumWithDescription and
    // return a description get it as documentation.
    for (Object constant : enumClass.getEnumConstants()) {
      String description = constant instanceof EnumWithDescription ? ((EnumWithDescription) constant).getDescription() : null;
      out.append("      <xs:enumeration value=\"").append(escape(((Enum<?>) constant).name())).append("\"");
      if (description != null) {
        out.append(">\n");
        writeDocumentation(out, "        ", description);
        out.append("      </xs:enumeration>\n");
      } else {
        out.append("/>\n");
      }
    }
    out.append("    </xs:restriction>\n  </xs:simpleType>\n");
  }

  private static void writeDocumentation(StringBuilder out, String indent, String text) {
    // Null text writes nothing, so callers can pass optional descriptions straight in.
    if (text != null) {
      out.append(indent).append("<xs:annotation>\n").append(indent).append("  <xs:documentation>")
         .append(escape(text)).append("</xs:documentation>\n").append(indent).append("</xs:annotation>\n");
    }
  }

  private static String escape(String text) {
    // The ampersand is replaced first; otherwise the entities made by the later replacements would
    // be escaped again, turning "<" into "&amp;lt;" instead of "&lt;". Only the double quote is
    // escaped among quotes, since every attribute value here is written in double quotes.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
