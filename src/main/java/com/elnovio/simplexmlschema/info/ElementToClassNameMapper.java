package com.elnovio.simplexmlschema.info;

/**
 * Maps an element name to the simple name of the schema class that describes it.
 */
public interface ElementToClassNameMapper {
  /**
   * @return the simple class name, or null when the element is unknown
   */
  String classNameForElement(String elementName);
}
