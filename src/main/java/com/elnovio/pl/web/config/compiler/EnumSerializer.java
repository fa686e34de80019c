/*
 * Reads a scalar field as a constant of the enum class given at construction.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;

public class EnumSerializer implements FieldSerializer<Enum> {
  private Class _enumClass;

  public EnumSerializer(Class enumClass) {
    _enumClass = enumClass;
  }

  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.Scalar;
  }

  public Enum deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
    // The stored text must match a constant name exactly, case included; otherwise Enum.valueOf
    // throws IllegalArgumentException.
    return Enum.valueOf(_enumClass, value.getValue());
  }
}
