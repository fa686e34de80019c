/*
 * Maps a scalar field's string to a WidgetSortDirection constant by upper-casing it and calling
 * the enum's valueOf.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;
import com.elnovio.pl.web.config.types.WidgetSortDirection;

public class WidgetSortDirectionSerializer implements FieldSerializer<Enum> {
  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.Scalar;
  }

  public Enum deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
    String strVal = value.getValue();
    // A null value becomes "NULL", so valueOf then looks up a constant with that name.
    if (strVal == null) {
      strVal = "NULL";
    }

    // For example "ascending" becomes "ASCENDING"; a name with no matching constant makes valueOf
    // throw IllegalArgumentException.
    strVal = strVal.toUpperCase();
    return WidgetSortDirection.valueOf(strVal);
  }
}
