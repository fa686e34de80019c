/*
 * Contract for building an object from an XML element: initialization from its name, location,
 * attributes and text, plus child addition, parent linking and a finished signal.
 */
package gw.xml.parser2;

import gw.xml.FileNameAndLineNumber;

import java.util.Map;

@Deprecated
public interface XMLNodeConvertible {

  void initNode( String elementName, FileNameAndLineNumber location, Map<String,String> attributes, String nodeValue);

  void addChild(Object node);

  void setParent(XMLNodeConvertible parent);

  void nodeFinished();
}
