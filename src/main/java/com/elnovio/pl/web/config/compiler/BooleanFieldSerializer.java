/*
 * Reads a scalar field as a Boolean: Boolean.valueOf yields true only for "true" in any letter
 * case, and false for every other string.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;

public class BooleanFieldSerializer implements FieldSerializer<Boolean> {
  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.Scalar;
  }

  public Boolean deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
    return Boolean.valueOf(value.getValue());
  }
}
