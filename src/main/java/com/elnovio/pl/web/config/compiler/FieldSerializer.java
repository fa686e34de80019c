/*
 * Reads one compiled protobuf field back into a typed value, reporting which compiled field kind
 * it expects.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;

public interface FieldSerializer<T> {
  CompiledFieldType expectedFieldType();

  T deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value);
}
