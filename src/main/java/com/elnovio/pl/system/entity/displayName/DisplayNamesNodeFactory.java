package com.elnovio.pl.system.entity.displayName;

import gw.xml.XMLInternData;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLUtilities;
import gw.xml.parser2.PLXMLNode;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * Maps the element names of a display names file to node classes. Any other element name throws
 * IllegalArgumentException, so a new element must be added here. Raw, so that a parser of any
 * root node type (e.g. PLXMLParser&lt;EntityNode&gt;) can take it.
 */
@SuppressWarnings("rawtypes")
class DisplayNamesNodeFactory implements XMLNodeFactory, XMLInternData {

  public PLXMLNode createNode(QName qname, Object parent, Attributes attributes) {
    String elementName = XMLUtilities.qnameToString(qname);
    if (elementName.equals("DisplayNames")) {
      return new DisplayNamesNode();
    } else if (elementName.equals("Column")) {
      return new ColumnNode();
    } else if (elementName.equals("DisplayNameColumn")) {
      // DisplayNameColumn gets the same ColumnNode class and differs only in having DISPLAY_NAME
      // forced to "true".
      ColumnNode node = new ColumnNode();
      node.setAttributeValue(ColumnNode.DISPLAY_NAME, "true");
      return node;
    } else if (elementName.equals("DisplayName")) {
      return new DisplayNameNode();
    } else if (elementName.equals("Entity")) {
      return new EntityNode();
    } else if (elementName.equals("Columns")) {
      return new ColumnsNode();
    } else {
      throw new IllegalArgumentException("Cannot handle element " + elementName);
    }
  }

  public boolean shouldIntern() {
    return true;
  }
}
