/*
 * Lists the kinds of compiled field each serializer can read, pairing each with the matching
 * protobuf TargetFieldType. A serializer reports its kind through expectedFieldType, and
 * getTargetFieldType gives the protobuf constant for that kind.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;

public enum CompiledFieldType {
  // Sorted alphabetically
  ActionListener(CompiledPCFProtos.Field.TargetFieldType.ActionListener),
  Config(CompiledPCFProtos.Field.TargetFieldType.Config),
  List(CompiledPCFProtos.Field.TargetFieldType.List),
  MethodHandle(CompiledPCFProtos.Field.TargetFieldType.MethodHandle),
  PCFLocationRef(CompiledPCFProtos.Field.TargetFieldType.PCFLocationRef),
  Scalar(CompiledPCFProtos.Field.TargetFieldType.Scalar),
  SharedSectionRef(CompiledPCFProtos.Field.TargetFieldType.SharedSectionRef);

  private CompiledPCFProtos.Field.TargetFieldType _targetFieldType;

  private CompiledFieldType(CompiledPCFProtos.Field.TargetFieldType targetFieldType) {
    _targetFieldType = targetFieldType;
  }

  /**
   * Returns the protobuf constant given to this kind's constructor, such as TargetFieldType.List
   * for List.
   */
  public CompiledPCFProtos.Field.TargetFieldType getTargetFieldType() {
    return _targetFieldType;
  }
}
