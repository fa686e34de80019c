package com.elnovio.pl.system.exim;

import com.google.common.base.Joiner;

import gw.entity.ITypeList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUnionTypeListData {

  /**
   * static fragment of XSD that represents a union type of multiple typelists
   *
   * @param node          the parent node
   * @param tls           the typelists to generate the union for
   * @param simpleTypeXsd the name of the simple type
   */
  public static void generate(Node node, ITypeList[] tls, String simpleTypeXsd) {
    generate(node, toString(tls), simpleTypeXsd);
  }

  public static void generate(Node node, String[] tls, String simpleTypeXsd) {
    node.appendChild(createElement(node.getOwnerDocument(), tls, simpleTypeXsd));
  }

  /**
   * The element is created but not attached; the generate overloads attach it.
   */
  public static Node createElement(Document doc, String[] tls, String simpleTypeXsd) {
    Element simple = doc.createElement("xsd:simpleType");
    simple.setAttribute("name", simpleTypeXsd);
    Element union = doc.createElement("xsd:union");
    // Names are joined with single spaces, e.g. {"A", "B"} gives "A B". An empty array gives an
    // empty memberTypes.
    union.setAttribute("memberTypes", toSpaceSeparatedString(tls));
    simple.appendChild(union);
    return simple;
  }

  public static void generate(Document doc, Element parent, String[] tls, String simpleTypeXsd) {
    parent.appendChild(createElement(doc, tls, simpleTypeXsd));
  }

  protected static String[] toString(ITypeList[] tls) {
    String[] result = new String[tls.length];
    for (int i = 0; i < tls.length; i++) {
      // Relative names match the simpleType names written by XMLTypeListData.generate.
      result[i] = tls[i].getRelativeName();
    }
    return result;
  }

  protected static String toSpaceSeparatedString(String[] tls) {
    return Joiner.on(' ').join(tls);
  }
}
