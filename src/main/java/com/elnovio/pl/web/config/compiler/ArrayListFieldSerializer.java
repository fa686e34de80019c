/*
 * List-typed fields are rebuilt as an ArrayList presized to the element count.
 */
package com.elnovio.pl.web.config.compiler;

import java.util.ArrayList;

public class ArrayListFieldSerializer extends ListFieldSerializer<ArrayList> {
  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.List;
  }

  protected ArrayList createResult(int size) {
    return new ArrayList(size);
  }

  protected void setResultElement(ArrayList result, int index, Object value) {
    // add at an index works only because ListFieldSerializer fills indices in order from 0; a gap
    // would throw IndexOutOfBoundsException.
    result.add(index, value);
  }
}
