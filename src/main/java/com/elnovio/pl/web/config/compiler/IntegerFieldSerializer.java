/*
 * Reads a scalar field as a decimal Integer.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;

public class IntegerFieldSerializer implements FieldSerializer<Integer> {
  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.Scalar;
  }

  public Integer deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
    // parseInt throws NumberFormatException for non-numeric text or values past int range, such as
    // "2147483648".
    return Integer.parseInt(value.getValue());
  }
}
