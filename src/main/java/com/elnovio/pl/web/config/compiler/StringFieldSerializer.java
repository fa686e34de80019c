/*
 * Reads a compiled scalar field as its raw string, with no parsing or conversion and without using
 * the parent config.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;

public class StringFieldSerializer implements FieldSerializer<String> {

  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.Scalar;
  }

  public String deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
    return value.getValue();
  }
}
