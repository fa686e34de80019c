package com.elnovio.pl.system.util;

import com.elnovio.util.StringUtil;

import java.util.Iterator;
import java.util.Map;

public class XMLStringBuilder {

  private StringBuffer _sb;

  private boolean _escapeForCSV = false;


  public XMLStringBuilder() {
    _sb = new StringBuffer();
  }

  public void setEscapeForCSV(boolean escapeForCSV) {
    // flag to determine if " is escaped as ""
    _escapeForCSV = escapeForCSV;
  }

  /**
   * Adds the text node into _sb (append it to _sb), and closes the text node
   */
  public void addXMLNode(String tagName, String value) {
    addXMLNode(tagName, value, null, true);
  }

  /**
   * Adds the node into _sb (append it to _sb), and closes the node if finished argument is true
   */
  public void addXMLNode(String tagName, String value, Map attributeMap, boolean finished) {
    // A null value still emits the start tag, and the close tag when finished is true, with empty
    // content.
    if (value == null) {
      value = "";
    } else {
      // CSV quote doubling runs before XML escaping, so a"b becomes a""b before escapeForXML sees
      // it.
      if (_escapeForCSV) {
        value = value.replaceAll("\"", "\"\"");
      }
      value = StringUtil.escapeForXML(value);
    }
    startXMLNode(tagName, attributeMap, false);
    _sb.append(value);
    if (finished) {
      closeXMLNode(tagName);
    }
  }

  public void startXMLNode(String tagName, boolean newLineAfterStartTag) {
    startXMLNode(tagName, null, newLineAfterStartTag);
  }

  /**
   * Starts a node into _sb (appends its start tag with attributes to _sb)
   */
  public void startXMLNode(String tagName, Map attributeMap, boolean newLineAfterStartTag) {
    // Tag names and attribute keys are appended unescaped; attributes follow the map's iteration
    // order, and a null value becomes an empty attribute.
    _sb.append("<").append(tagName);
    if (attributeMap != null && !attributeMap.isEmpty()) {
      Iterator it = attributeMap.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry) it.next();
        String valueString = (entry.getValue() == null) ? "" : entry.getValue().toString();
        _sb.append(" ").append(entry.getKey()).append("=\"").append(escapeAttributeValue(valueString)).append("\"");

      }
    }
    _sb.append(">");
    if (newLineAfterStartTag) {
      _sb.append("\n");
    }
  }

  public void closeXMLNode(String tagName) {
    // Every close tag ends with a newline.
    _sb.append("</").append(tagName).append(">\n");
  }

  public String escapeAttributeValue(String value) {
    value = StringUtil.escapeForXML(value);
    return value.replaceAll("\"", "&quot;");
  }

  public String toString() {
    return _sb.toString();
  }
}
