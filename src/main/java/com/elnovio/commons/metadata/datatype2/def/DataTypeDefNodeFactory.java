package com.elnovio.commons.metadata.datatype2.def;

import gw.xml.XMLInternData;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLNode;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * Maps the elements of a datatype definition file to their node classes. Any other element name
 * throws IllegalArgumentException, so a new element must be added here.
 */
class DataTypeDefNodeFactory implements XMLNodeFactory<PLXMLNode>, XMLInternData {
  public PLXMLNode createNode(QName qname, PLXMLNode parent, Attributes attributes) {
    if (qname.equals(DataTypeDefNode.ELEMENT_NAME)) {
      return new DataTypeDefNode();
    } else if (qname.equals(ParameterDefNode.ELEMENT_NAME)) {
      return new ParameterDefNode();
    } else {
      throw new IllegalArgumentException("Cannot handle element " + qname);
    }
  }

  public boolean shouldIntern() {
    return true;
  }
}
