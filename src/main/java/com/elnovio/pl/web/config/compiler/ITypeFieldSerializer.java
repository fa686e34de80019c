/*
 * Reads a scalar field as an IType by resolving the stored type name through
 * PebblesIntrinsicTypeReference at deserialization time.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;

import gw.lang.reflect.IType;

 public class ITypeFieldSerializer implements FieldSerializer<IType> {
   @Override
   public IType deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
     return PebblesIntrinsicTypeReference.getType(value.getValue());
   }

   @Override
   public CompiledFieldType expectedFieldType() {
     return CompiledFieldType.Scalar;
   }
 }
