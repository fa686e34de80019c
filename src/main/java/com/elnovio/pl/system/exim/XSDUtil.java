/*
 * Static helpers that build common XSD pieces as DOM elements: the schema root with the xsd prefix
 * bound, an optional namespace and version on that root, one pattern member of a date union, and
 * attribute and element declarations. Callers pass the node to append to, and each helper creates
 * its elements from that node's owner document.
 */
package com.elnovio.pl.system.exim;

import gw.api.importing.ImportingUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class XSDUtil
{
  static Element addSchemaNode(Document doc)
  {
    Element schema = doc.createElement("xsd:schema");
    // The elements are created with plain names, not namespace-aware calls, so this declaration is
    // what binds the "xsd:" prefix in the written file.
    schema.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
    // A DOM document holds only one root element, so calling this twice on the same document
    // throws a DOMException.
    doc.appendChild(schema);
    return schema;
  }

  static Element addSchemaNode(Document doc, String namespace, boolean qualified, String version)
  {
    // The target namespace is also the default one, so unprefixed type names refer to types of
    // this schema and the included ones.
    Element schema = addSchemaNode(doc);
    schema.setAttribute("targetNamespace", namespace);
    schema.setAttribute("xmlns", namespace);
    // With qualified, local elements in instance documents must also be in the target namespace.
    if (qualified)
      schema.setAttribute("elementFormDefault", "qualified");
    schema.setAttribute("version", version);
    return schema;
  }

  /**
   * The namespace of the import files of the application, e.g. "http://elnovio.com/pl/import".
   */
  static String createNamespace(String appName)
  {
    return "http://elnovio.com/" + appName + "/import";
  }

  /**
   * The data model version the import schemas and export files are written for, e.g.
   * "p09_00003_a10_00000_00045".
   */
  static String createVersionString()
  {
    return ImportingUtil.formatVersionString(
        ImportingUtil.getPlatformMajorVersion(),
        ImportingUtil.getPlatformMinorVersion(),
        ImportingUtil.getApplicationMajorVersion(),
        ImportingUtil.getApplicationMinorVersion(),
        ImportingUtil.getExtensionVersion());
  }

  /**
   * Each call adds an anonymous simpleType that restricts xsd:string to one pattern.
   */
  static void appendPossibleDateFormat(Document doc, Element union, String regexp)
  {
    Element formatElement = doc.createElement("xsd:simpleType");
    Element restriction = doc.createElement("xsd:restriction");
    restriction.setAttribute("base", "xsd:string");
    Element pattern = doc.createElement("xsd:pattern");
    pattern.setAttribute("value", regexp);
    restriction.appendChild(pattern);
    formatElement.appendChild(restriction);
    union.appendChild(formatElement);
  }

  static void appendXSDAttribute(Node node, String name, String xsdType, boolean nullOk)
  {
    Element fieldElem = node.getOwnerDocument().createElement("xsd:attribute");
    fieldElem.setAttribute("name", name);
    fieldElem.setAttribute("type", xsdType);
    // When nullOk is true, no use is set, so the attribute falls back to XSD's default of
    // optional.
    if (!nullOk)
      fieldElem.setAttribute("use", "required");
    node.appendChild(fieldElem);
  }

  static void appendXSDElement(Node node, String name, String xsdType, boolean valueRequired)
  {
      // These fields are left out of the schema
      if (name.equals("CreateUser") || name.equals("UpdateUser") || name.equals("LoadCommandID") || name.equals("Subtype")) {
          return;
      }
      Element fieldElem = node.getOwnerDocument().createElement("xsd:element");
      fieldElem.setAttribute("name", name);
      fieldElem.setAttribute("type", xsdType);
      // valueRequired true gives minOccurs 1, and false gives 0; maxOccurs 1 allows the element at
      // most once.
      fieldElem.setAttribute("minOccurs", valueRequired ? "1" : "0");
      fieldElem.setAttribute("maxOccurs", "1");
      node.appendChild(fieldElem);
  }
}
