/*
 * Adds autocomplete checks once types are populated. After the parent's population it records a
 * precompile error for a single-selection input, for any option label, and for a value type other
 * than String arrays.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;

import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.java.IJavaType;

public class AutocompleteRangeValueWidgetConfig extends ExpressionRangeValueWidgetConfig {

  public void onPopulateTypes(StandardSymbolTable kidMap) {
    super.onPopulateTypes(kidMap);
    PCFVerificationContextImpl.getCurrent();
    if (!isMultiSelect()) {
      addPrecompileError("AutocompleteListInput can't be used as a single-selection input.", null);
    }
    if (getOptionLabel() != null ) {
      addPrecompileError("optionLabel attribute is not permitted on autocomplete multi-select inputs.", null);
    }
    // This is an equality test against String's array type, so a single String value fails it.
    if (!getValueType().equals(IJavaType.STRING.getArrayType())) {
      addPrecompileError("Autocomplete can only be used when the value is an array of Strings.", null);
    }
  }

}
