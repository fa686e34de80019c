/*
 * Populates the generated type of an iterator entry with the config's variables, skipping the
 * names to ignore, and with a property named after the entry and typed as the iterator's cell
 * entry type. The property is read-only, and writing it throws UnsupportedOperationException.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFType;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;

import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.IPropertyAccessor;

import java.util.List;

public class IteratorEntryWidgetConfigCodeGen extends PCFClassCodeGeneratorDelegate {
  protected IteratorEntryWidgetConfig _config;

  public IteratorEntryWidgetConfigCodeGen(IteratorEntryWidgetConfig config) {
    _config = config;
  }

  public void populateType(PCFSymbolScope pcfType, boolean includeCodeBlock, List<String> varsToIgnore) {
    pcfType.addVariables(_config, _config.getVariables(), varsToIgnore, true);
    pcfType.addProperty(_config, CaseInsensitiveCharSequence.get(_config.getEntryName()), _config.getIteratorConfig().getEntryTypeForCellsReference(), false, new IPropertyAccessor() {
      public Object getValue(Object ctx) {
        // Resolves the widget for the context on each read, so the property follows any setValue
        // change.
        return ((IteratorEntryWidget) PCFType.getWidget(_config, ctx)).getValue();
      }

      public void setValue(Object ctx, Object value) {
        throw new UnsupportedOperationException();
      }
    }, false);
  }
}
