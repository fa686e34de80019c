/*
 * Walks a parsed element tree depth-first, looking up each element's schema class through
 * XmlSchemaInfo and recording every problem in one SchemaValidationResults per validate call. For
 * each element it gathers the declarations in effect for the schema version, checks attributes,
 * text and child counts against them, runs the class's onValidate, and only then descends into the
 * children that matched a declaration. Schema class instances are created once and kept in
 * _instances for the life of the validator.
 */
package com.elnovio.simplexmlschema.validation;

import com.elnovio.simplexml.api.IXmlElement;
import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlFieldDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeValueDeclaration;
import com.elnovio.simplexmlschema.info.XmlSchemaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks a parsed document against a schema: each element must have a schema class, carry only
 * declared attributes with values of their types, hold the required ones, and have only declared
 * children in the declared numbers. Then the class's own onValidate runs. Elements under an
 * unknown element are not checked.
 */
public class XmlSchemaValidator {
  private final XmlSchemaInfo _schemaInfo;
  /**
   * One instance per schema class, built by its no-argument constructor on first use and reused
   * for every later element of that class, across validate calls too.
   */
  private final Map<Class<? extends XmlElementSchema>, XmlElementSchema> _instances = new HashMap<>();

  public XmlSchemaValidator(XmlSchemaInfo schemaInfo) {
    _schemaInfo = schemaInfo;
  }

  public SchemaValidationResults validate(IXmlElement<?> root) {
    SchemaValidationResults results = new SchemaValidationResults();
    String wrapper = _schemaInfo.getWrapperElementName();
    // With a wrapper name set and a matching root, the root itself is never checked and each child
    // is validated as a top-level element; a root of any other name is validated as an ordinary
    // element and so must have a schema class of its own.
    if (wrapper != null && wrapper.equals(root.getName())) {
      for (IXmlElement<?> child : root.getChildren()) {
        validateElement(child, results);
      }
    } else {
      validateElement(root, results);
    }
    return results;
  }

  private void validateElement(IXmlElement<?> element, SchemaValidationResults results) {
    Class<? extends XmlElementSchema> schemaClass = _schemaInfo.getSchemaClass(element.getName());
    if (schemaClass == null) {
      results.addError(element, "SimpleXmlSchema.Validation.UnknownElement", element.getName());
      // Returning here skips the attribute, text and child checks, so nothing beneath an unknown
      // element is reported.
      return;
    }
    List<XmlFieldDeclaration> declarations = XmlElementSchema.getDeclarations(schemaClass);
    Map<String, XmlAttributeDeclaration<?>> attributes = new LinkedHashMap<>();
    Map<XmlFieldDeclaration, Integer> childCounts = new LinkedHashMap<>();
    XmlNodeValueDeclaration valueDeclaration = null;
    for (XmlFieldDeclaration declaration : declarations) {
      // Declarations outside the schema version are left out, so an attribute or child declared
      // only for another version is reported as unknown or unexpected.
      if (!declaration.isInVersion(_schemaInfo.getVersion())) {
        continue;
      }
      if (declaration instanceof XmlAttributeDeclaration) {
        XmlAttributeDeclaration<?> attribute = (XmlAttributeDeclaration<?>) declaration;
        // Keyed by attribute name, so a later declaration in the list with the same name replaces
        // the earlier one.
        attributes.put(attribute.getAttributeName(), attribute);
      } else if (declaration instanceof XmlNodeValueDeclaration) {
        // Only the last node value declaration in the list is kept.
        valueDeclaration = (XmlNodeValueDeclaration) declaration;
      } else {
        // Every other declaration counts as a child declaration and must be a child list or child
        // element declaration, since getElementClass and the min/max lookup below cast to one of
        // those two; each starts at a count of zero.
        childCounts.put(declaration, 0);
      }
    }

    for (String name : element.getAttributeNames()) {
      XmlAttributeDeclaration<?> attribute = attributes.get(name);
      if (attribute == null) {
        results.addError(element, "SimpleXmlSchema.Validation.UnknownAttribute", name, element.getName());
      } else {
        // checkValue yields null for an acceptable value, otherwise a display key, which becomes
        // the error key with the value, attribute name, element name and the attribute type's
        // simple name as arguments.
        String problem = attribute.checkValue(element.getAttribute(name));
        if (problem != null) {
          results.addError(element, problem, element.getAttribute(name), name, element.getName(), attribute.getType().getSimpleName());
        }
      }
    }
    for (XmlAttributeDeclaration<?> attribute : attributes.values()) {
      // A required attribute counts as present whenever getAttribute gives any non-null value.
      if (attribute.isRequired() && element.getAttribute(attribute.getAttributeName()) == null) {
        results.addError(element, "SimpleXmlSchema.Validation.MissingAttribute", attribute.getAttributeName(), element.getName());
      }
    }

    // Text is an error when no value is declared, and missing text is an error only when the value
    // declaration is required; optional values may be absent.
    if (valueDeclaration == null && element.getText() != null) {
      results.addError(element, "SimpleXmlSchema.Validation.UnexpectedText", element.getName());
    } else if (valueDeclaration != null && valueDeclaration.isRequired() && element.getText() == null) {
      results.addError(element, "SimpleXmlSchema.Validation.MissingText", element.getName());
    }

    List<IXmlElement<?>> knownChildren = new ArrayList<>();
    for (IXmlElement<?> child : element.getChildren()) {
      Class<? extends XmlElementSchema> childClass = _schemaInfo.getSchemaClass(child.getName());
      XmlFieldDeclaration match = null;
      if (childClass != null) {
        // The first child declaration, in declaration order, whose element class is the child's
        // class or a superclass of it takes the child; if a base class B is declared before its
        // subclass S, an S child counts toward B only.
        for (XmlFieldDeclaration declaration : childCounts.keySet()) {
          if (getElementClass(declaration).isAssignableFrom(childClass)) {
            match = declaration;
            break;
          }
        }
      }
      // Unknown children, and known ones no declaration accepts, are reported on the child itself
      // and kept out of knownChildren, so their subtrees are not checked.
      if (match == null) {
        results.addError(child, "SimpleXmlSchema.Validation.UnexpectedChild", child.getName(), element.getName());
      } else {
        childCounts.put(match, childCounts.get(match) + 1);
        knownChildren.add(child);
      }
    }
    for (Map.Entry<XmlFieldDeclaration, Integer> entry : childCounts.entrySet()) {
      int min = entry.getKey() instanceof XmlChildListDeclaration
                ? ((XmlChildListDeclaration<?>) entry.getKey()).getMinOccurs()
                : ((XmlChildElementDeclaration<?>) entry.getKey()).getMinOccurs();
      int max = entry.getKey() instanceof XmlChildListDeclaration
                ? ((XmlChildListDeclaration<?>) entry.getKey()).getMaxOccurs()
                : ((XmlChildElementDeclaration<?>) entry.getKey()).getMaxOccurs();
      String childName = XmlElementSchema.getElementName(getElementClass(entry.getKey()));
      if (entry.getValue() < min) {
        results.addError(element, "SimpleXmlSchema.Validation.TooFewChildren", element.getName(), min, childName);
      }
      // A max of -1 means unbounded. Example: min 1, max 2: three matched children give
      // TooManyChildren with 2, none gives TooFewChildren with 1.
      if (max != -1 && entry.getValue() > max) {
        results.addError(element, "SimpleXmlSchema.Validation.TooManyChildren", element.getName(), max, childName);
      }
    }

    // Runs after this element's structural checks and before its children are visited, so its
    // reports come ahead of any from the subtree.
    getInstance(schemaClass).onValidate(element, results);

    for (IXmlElement<?> child : knownChildren) {
      validateElement(child, results);
    }
  }

  /**
   * Same cast as above: the declaration must be a child list or child element declaration.
   */
  private static Class<?> getElementClass(XmlFieldDeclaration declaration) {
    return declaration instanceof XmlChildListDeclaration
           ? ((XmlChildListDeclaration<?>) declaration).getElementClass()
           : ((XmlChildElementDeclaration<?>) declaration).getElementClass();
  }

  private XmlElementSchema getInstance(Class<? extends XmlElementSchema> schemaClass) {
    return _instances.computeIfAbsent(schemaClass, c -> {
      try {
        // Needs an accessible no-argument constructor; a failure leaves the cache unchanged and
        // surfaces from validate as IllegalStateException.
        return c.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create schema class " + c.getName(), e);
      }
    });
  }
}
