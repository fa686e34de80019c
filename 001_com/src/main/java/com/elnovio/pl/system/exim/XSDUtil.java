package com.elnovio.pl.system.exim;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class XSDUtil
{
  static Element addSchemaNode(Document doc)
  {
    // No targetNamespace is set, so all three files share the no-namespace space. Type names must
    // be unique across them.
    Element schema = doc.createElement("xsd:schema");
    schema.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
    doc.appendChild(schema);
    return schema;
  }

  static void appendPossibleDateFormat(Document doc, Element union, String regexp)
  {
    // This is an anonymous string type holding a single pattern. It becomes one member of the
    // union.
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
    // Leaving out "use" makes the attribute optional, which is the XSD default.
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
      // The element may appear at most once. It may be left out only when a value is not required.
      fieldElem.setAttribute("minOccurs", valueRequired ? "1" : "0");
      fieldElem.setAttribute("maxOccurs", "1");
      node.appendChild(fieldElem);
  }
}
