/*
 * Reads a scalar field as a LazyType by wrapping the stored type name through
 * PebblesIntrinsicTypeReference.create.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;

import gw.lang.reflect.LazyType;

public class LazyTypeSerializer implements FieldSerializer<LazyType> {
  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.Scalar;
  }

  public LazyType deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
    return PebblesIntrinsicTypeReference.create(value.getValue());
  }
}
