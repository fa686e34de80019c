/*
 * Turns a compiled location-reference field into a PCFLocationReference that pairs a Gosu method
 * handle, made from the reference's class and method names, with its location id. It reads the
 * same field type as LocationKeySerializer but keeps the method reference as well.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;
import com.elnovio.pl.web.config.expression.GosuMethodHandle;
import com.elnovio.pl.web.util.PCFLocationReference;

public class PCFLocationReferenceSerializer implements FieldSerializer<PCFLocationReference> {

  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.PCFLocationRef;
  }

  public PCFLocationReference deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
    final CompiledPCFProtos.PCFLocationReference locationReference = value.getPcfLocationReference();
    final String cls = locationReference.getClazz();
    final String method = locationReference.getMethod();
    final String locationId = locationReference.getLocationId();
    // The handle gets a null code string, so its getCodeString returns null; the named Gosu method
    // is resolved only when the handle is first invoked or inspected.
    return new PCFLocationReference(new GosuMethodHandle(cls, method, null), locationId);
  }
}
