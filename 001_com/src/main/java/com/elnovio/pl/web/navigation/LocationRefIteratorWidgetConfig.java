/*
 * Writes script text that loops over the iterator's value expression. Inside the loop it declares
 * each entry variable that has an initial value, then has each child append its own code. Nested
 * iterators recurse through this same method.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.symbol.VariableElementConfig;

/**
 * Iterator over location refs that can generate the code for all of its entries,
 * including the iterator variables, so the first visitable child destination can be
 * determined up front.
 */
public class LocationRefIteratorWidgetConfig extends IteratorWidgetConfig {
  /**
   * For example, an entry named "item" over the value "items" with one variable x initialised to
   * "0" writes "for(item in items) {", then "var x = 0", then the children's code, then "}", each
   * on its own line. Variables without an initial value get no declaration.
   */
  public void generateFirstVisitableChildDestinationCode(StringBuilder code) {
    code.append("for(").append(getEntryName()).append(" in ").append(_value.get().getCodeString()).append(") {\n");
    for (int i = 0; i < getEntryConfig().getVariables().size(); i++) {
      VariableElementConfig variableConfig = (VariableElementConfig) getEntryConfig().getVariables().get(i);
      if (variableConfig.getInitialValue() != null) {
        code.append("var ").append(variableConfig.getName()).append(" = ").append(variableConfig.getInitialValue()).append('\n');
      }
    }

    for (int i = 0; i < getEntryConfig().getChildConfigs().size(); i++) {
      PCFElementConfig child = (PCFElementConfig) getEntryConfig().getChildConfigs().get(i);
      if (child instanceof LocationRefIteratorWidgetConfig) {
        ((LocationRefIteratorWidgetConfig) child).generateFirstVisitableChildDestinationCode(code);
      }
      else if (child instanceof LocationRefElementConfig) {
        ((LocationRefElementConfig) child).generateFirstVisitableChildDestinationCode(code);
      }
      else {
        // Any other child type aborts generation and leaves the builder partly written.
        throw new IllegalArgumentException("Expected only children of type LocationRef or LocationRefIterator");
      }
    }
    code.append("}\n");
  }
}
