/*
 * Exposes a layout element's type, child-border flag and column count from its config. It
 * evaluates the column expression against this element.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.LayoutType;

import java.util.Optional;

public class LayoutElement extends PCFElement<LayoutElementConfig> {
  public LayoutElement(LayoutElementConfig config) {
    super(config);
  }

  public LayoutType getType() {
    return getConfig().getType();
  }

  public Optional<Integer> getColumns() {
    IMethodHandle columns = getConfig().getColumns();
    if (columns == null) {
      return Optional.empty();
    }
    // The expression's result is cast to Number and truncated by intValue, so 2.7 gives 2; a
    // non-numeric result fails with a ClassCastException.
    int colSpan = ((Number)columns.invoke(this)).intValue();
    // Zero or negative counts mean no column setting: -1 and 0 give an empty Optional, and 3 gives
    // Optional.of(3).
    if (colSpan <= 0) {
      return Optional.empty();
    }
    return Optional.of(colSpan);
  }

  public boolean hasChildBorders(){
    return getConfig().hasChildBorders();
  }
}
