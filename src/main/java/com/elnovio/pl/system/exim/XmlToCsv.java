/*
 * Converts an import-style XML document into CSV text in two passes. First, parse builds an
 * in-memory model: each element directly under the root becomes a Bean, grouped under an Entity
 * keyed by tag name, and each child element of a bean becomes a field. Then print writes, for each
 * entity in name order, a header line followed by one line per bean. An entity's columns are the
 * sorted union of field names seen across all of its beans, and a bean with no value for a column
 * leaves that cell empty. Nested arrays get their own Entity objects that stay out of the map, so
 * they are printed inline within a cell and never as rows.
 */
package com.elnovio.pl.system.exim;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;

import gw.pl.util.GWDOMDocumentFactory;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Turns a set of XML beans, i.e. the format of an <em>import.xml</em> file, into a CSV.
 * It does no schema validation and is lenient on anything it doesn't understand.
 */
public class XmlToCsv {
  /**
   * Keyed by XML tag name. A TreeMap makes entities print in alphabetical order.
   */
  private final TreeMap<String, Entity> _entitiesByName = new TreeMap<>();

  /**
   * Exceptions from parse that are already unchecked are rethrown unchanged, and checked ones are
   * wrapped in RuntimeException. The IOException from print is wrapped because Appendable declares
   * it.
   */
  public static String xmlToCsv(Reader xmlReader) {
    XmlToCsv xmlToCsv = new XmlToCsv();
    try {
      xmlToCsv.parse(xmlReader);
    } catch (Exception e) {
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException(e);
    }
    StringBuilder buf = new StringBuilder();
    try {
      xmlToCsv.print(buf);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return buf.toString();
  }

  private void print(Appendable buf) throws IOException {
    for (Entity entity : _entitiesByName.values()) {
      printEntity(buf, entity);
    }
  }

  private void printEntity(Appendable buf, Entity entity) throws IOException {
    printEntityHeader(buf, entity);
    for (Bean bean : entity._instances) {
      printBean(buf, bean);
    }
  }

  private void printBean(Appendable buf, Bean bean) throws IOException {
    // For example, entity "Foo" with fields {a, b}, public-id "p1" and only a="x" prints
    // "Foo,0,p1,x,". This lines up with the header ",,entityid,a,b".
    buf.append(bean._entity._name).append(",0,");
    printFieldValue(buf, bean, "public-id");
    for (String field : bean._entity._fields) {
      buf.append(',');
      printFieldValue(buf, bean, field);
    }
    buf.append('\n');
  }

  /**
   * Values are written verbatim. A missing field writes nothing, which leaves an empty cell.
   */
  private static void printFieldValue(final Appendable buf, Bean bean, String fieldName) throws IOException {
    FieldValue fieldValue = bean._data.get(fieldName);
    if (fieldValue != null) {
      fieldValue.print(buf);
    }
  }

  /**
   * For example, two elements with fields k and v print "[[[k|1],[v|2]];[[k|3],[v|4]]]" wrapped in
   * double quotes. Field order comes from each element's own sorted field set.
   */
  private static void printNewStyleArray(Appendable buf, List<Bean> elements) throws IOException {
    // New-style arrays have the format "[[[field1|value],[field2|value],...];[...];...]"
    buf.append("\"[");
    for (Iterator<Bean> i = elements.iterator(); i.hasNext(); ) {
      Bean bean = i.next();
      buf.append('[');
      for (Iterator<String> j = bean._entity._fields.iterator(); j.hasNext(); ) {
        String fieldName = j.next();
        buf.append('[').append(fieldName).append('|');
        printFieldValue(buf, bean, fieldName);
        buf.append(']');
        if (j.hasNext()) {
          buf.append(',');
        }
      }
      buf.append(']');
      if (i.hasNext()) {
        buf.append(';');
      }
    }
    buf.append("]\"");
  }

  private static void printOldStyleArray(Appendable buf, List<Bean> elements) throws IOException {
    // Old-style arrays have only one field per element and are comma-separated
    buf.append('"');
    // Only reached from forArray when the list is non-empty, so get(0) always exists.
    Bean first = elements.get(0);
    // Figure out the field name to use in the format "messagearray|messagekey[...]"
    String fieldName = first._entity._fields.iterator().next();
    // The entity name keeps its case, but the field name is lowercased. For example, elements
    // "Msg" with field "Key" and values x and y print "Msg|key[x,y]" wrapped in double quotes.
    buf.append(first._entity._name).append('|').append(fieldName.toLowerCase());
    buf.append('[');
    for (Iterator<Bean> i = elements.iterator(); i.hasNext(); ) {
      Bean bean = i.next();
      printFieldValue(buf, bean, fieldName);
      if (i.hasNext()) {
        buf.append(',');
      }
    }
    buf.append("]\"");
  }

  private void printEntityHeader(Appendable buf, Entity entity) throws IOException {
    // The two leading empty columns sit above the entity name and the literal 0 of each bean line.
    // The field set is sorted by the original case-sensitive names, and only the printed text is
    // lowercased.
    buf.append(",,entityid");
    for (String field : entity._fields) {
      buf.append(',').append(field.toLowerCase());
    }
    buf.append('\n');
  }

  private void parse(Reader reader) throws ParserConfigurationException, IOException, SAXException {
    // Only element children of the root are read; text and comment nodes are skipped, and the
    // root's tag name is not checked.
    Document doc = GWDOMDocumentFactory.getDocumentBuilder().parse(new InputSource(reader));
    Element importElement = doc.getDocumentElement();
    NodeList childNodes = importElement.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      Node item = childNodes.item(i);
      if (item instanceof Element) {
        parseBean((Element)item);
      }
    }
  }

  private void parseBean(Element e) {
    String entityName = e.getTagName();
    Entity entity = _entitiesByName.get(entityName);
    if (entity == null) {
      entity = new Entity(entityName);
      _entitiesByName.put(entityName, entity);
    }
    Bean bean = new Bean(entity);
    // A missing attribute yields an empty string, which is still stored and prints as an empty
    // cell.
    String publicId = e.getAttribute("public-id");
    bean._data.put("public-id", FieldValue.forString(publicId));
    parseFields(e, entity, bean);
    entity._instances.add(bean);
  }

  private void parseFields(Element e, Entity entity, Bean bean) {
    NodeList childNodes = e.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      Node item = childNodes.item(i);
      if (item instanceof Element) {
        parseField((Element) item, bean, entity);
      }
    }
  }

  private void parseField(Element e, Bean bean, Entity entity) {
    String fieldName = e.getTagName();
    String strValue = hasElementChild(e) ? "" : e.getTextContent();
    List<Bean> arrayElements = Collections.emptyList();
    // The text content is used first, unless there are child elements. If it is empty, the
    // public-id attribute is used, and if that is empty too, the child elements are read as an array.
    if (strValue.isEmpty()) {
      strValue = e.getAttribute("public-id");
      if (strValue.isEmpty()) {
        arrayElements = parseArrayElements(e);
      }
    }
    // The field is registered on the entity even when it has no value, so the column still appears
    // in the header.
    entity._fields.add(fieldName);
    // When both the text and the array are empty, nothing is stored for the field, and
    // printFieldValue leaves the cell blank.
    if (!strValue.isEmpty() || !arrayElements.isEmpty()) {
      bean._data.put(fieldName, strValue.isEmpty() ? FieldValue.forArray(arrayElements) : FieldValue.forString(strValue));
    }
  }

  /**
   * True as soon as any direct child is an element. Mixed text is then ignored and the field is
   * treated as an array.
   */
  private static boolean hasElementChild(Element e) {
    NodeList childNodes = e.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      if (childNodes.item(i) instanceof Element) {
        return true;
      }
    }
    return false;
  }

  private List<Bean> parseArrayElements(Element e) {
    ArrayList<Bean> result = new ArrayList<>();
    NodeList childNodes = e.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      Node item = childNodes.item(i);
      if (item instanceof Element) {
        result.add(parseArrayElement((Element)item));
      }
    }
    return result;
  }

  /**
   * A fresh Entity is made for each array element, so its field set comes only from that element
   * and it is never added to _entitiesByName.
   */
  private Bean parseArrayElement(Element e) {
    String entityName = e.getTagName();
    Entity entity = new Entity(entityName);
    Bean bean = new Bean(entity);
    parseFields(e, entity, bean);
    return bean;
  }

  private abstract static class FieldValue {
    abstract void print(Appendable buf) throws IOException;

    static FieldValue forString(final String value) {
      return new FieldValue() {
        @Override
        void print(Appendable buf) throws IOException {
          buf.append(value);
        }
      };
    }

    static FieldValue forArray(List<Bean> value) {
      // The list is copied, so later changes to the list passed in do not alter what gets printed.
      final ImmutableList<Bean> elements = ImmutableList.copyOf(value);
      return new FieldValue() {
        @Override
        void print(Appendable buf) throws IOException {
          if (!elements.isEmpty()) {
            // Choose new- or old-style arrays based on the number of fields in its elements
            Entity elementEntity = elements.get(0)._entity;
            // Only the first element's field count decides the style. The other elements are
            // printed using their own field sets in the new style, and using the first element's
            // field name in the old style.
            if (elementEntity._fields.size() == 1) {
              XmlToCsv.printOldStyleArray(buf, elements);
            } else {
              XmlToCsv.printNewStyleArray(buf, elements);
            }
          }
        }
      };
    }
  }

  /**
   * The field name maps to a value. Top-level beans also carry "public-id" under that key, but
   * array element beans do not.
   */
  private static class Bean {
    private final Entity _entity;
    private final HashMap<String, FieldValue> _data;

    private Bean(Entity entity) {
      _entity = entity;
      _data = new HashMap<>();
    }
  }

  /**
   * _fields is a TreeSet, so a name seen in several beans forms one column and columns sort by
   * name. _instances keeps beans in document order.
   */
  private static class Entity {
    private final String _name;
    private final TreeSet<String> _fields;
    private final ArrayList<Bean> _instances;

    private Entity(String name) {
      _name = name;
      _fields = new TreeSet<>();
      _instances = new ArrayList<>();
    }
  }
}
