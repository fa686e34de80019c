/*
 * Builds XSD fragments as DOM elements: generate turns a typelist into a named simpleType that
 * restricts NMTOKEN to the typelist's codes, and generateEmptyTypelist adds a fixed type that
 * accepts only an empty value. Both append to the given parent node.
 */
package com.elnovio.pl.system.exim;

import gw.entity.ITypeList;
import gw.entity.TypeKey;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLTypeListData {

  public static final String EMPTY_TYPELIST_NAME = "EmptyType";

  /**
   * static fragment of XSD that represents a typelist
   *
   * @param node the parent node
   * @param tl   the typelist to generate for
   */
  public static void generate(Node node, ITypeList tl) {
    // New elements come from the parent's owner document, so the parent must be a node inside a
    // document and not the Document itself, whose owner document is null.
    Element simple = node.getOwnerDocument().createElement("xsd:simpleType");
    simple.setAttribute("name", tl.getRelativeName());
    node.appendChild(simple);
    Element restrict = node.getOwnerDocument().createElement("xsd:restriction");
    // enums are simple types, and can only be string based
    restrict.setAttribute("base", "xsd:NMTOKEN");
    simple.appendChild(restrict);
    // Each type key's code becomes one enumeration, in list order. A typelist with no keys still
    // yields an empty restriction.
    List typeKeys = tl.getTypeKeys();
    for (Object typeKey : typeKeys) {
      TypeKey tk = (TypeKey) typeKey;
      Element enumeration = node.getOwnerDocument().createElement("xsd:enumeration");
      enumeration.setAttribute("value", tk.getCode());
      restrict.appendChild(enumeration);
    }
  }

  public static void generateEmptyTypelist(Node node) {
    Element simple = node.getOwnerDocument().createElement("xsd:simpleType");
    simple.setAttribute("name", EMPTY_TYPELIST_NAME);
    node.appendChild(simple);
    Element restrict = node.getOwnerDocument().createElement("xsd:restriction");
    // The base is token rather than NMTOKEN because the one allowed value is empty.
    restrict.setAttribute("base", "xsd:token");
    simple.appendChild(restrict);
    Element enumeration = node.getOwnerDocument().createElement("xsd:enumeration");
    enumeration.setAttribute("value", "");
    restrict.appendChild(enumeration);
  }
}
