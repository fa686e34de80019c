/*
 * Reads a scalar field as a Java class name and resolves it to class info through the Gosu type
 * system in whichever module is current at deserialization time.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;

import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaClassInfo;

public class ClassFieldSerializer implements FieldSerializer<IJavaClassInfo> {
  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.Scalar;
  }

  public IJavaClassInfo deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
    return TypeSystem.getJavaClassInfo(value.getValue(), TypeSystem.getCurrentModule());
  }
}
