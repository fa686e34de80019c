/*
 * Fills a String array from a compiled list field; ListFieldSerializer walks the list, and this
 * class only allocates the array and stores each element.
 */
package com.elnovio.pl.web.config.compiler;

public class StringArrayFieldSerializer extends ListFieldSerializer<String[]> {

  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.List;
  }

  protected String[] createResult(int size) {
    return new String[size];
  }

  protected void setResultElement(String[] result, int index, Object value) {
    // A list element that is not a String makes this cast throw ClassCastException.
    result[index] = (String) value;
  }
}
