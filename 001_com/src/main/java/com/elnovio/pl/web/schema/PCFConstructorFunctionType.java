/*
 * Function type for a PCF constructor whose return type is a location reference. The parameter
 * types given at construction are stored in _types, and each call to getParameterTypes returns a
 * new copy of them. Parameterized copies are made through parameterize, and copyFields carries
 * _types over to them.
 */
package com.elnovio.pl.web.schema;

import gw.lang.reflect.FunctionType;
import gw.lang.reflect.IType;
import gw.xml.parser2.LocationRefType;

import java.util.Map;

public class PCFConstructorFunctionType extends FunctionType {
  /**
   * Parameter types as passed to the public constructor; getParameterTypes hands out copies, never
   * this array.
   */
  IType[] _types;
  public PCFConstructorFunctionType(String name, LocationRefType type, IType[] paramTypes) {
    super(name, type, getConcreteTypes(paramTypes));
    _types = paramTypes;
  }

  protected PCFConstructorFunctionType(FunctionType source, Map<String, IType> actualParamByVarName, boolean bKeepTypeVars) {
    super(source, actualParamByVarName, bKeepTypeVars);
  }

  @Override
  protected void copyFields(FunctionType source) {
    super.copyFields(source);
    // The source must itself be a PCFConstructorFunctionType, or this cast throws
    // ClassCastException.
    _types = ((PCFConstructorFunctionType) source)._types;
  }

  public FunctionType parameterize(FunctionType source, Map<String, IType> actualParamByVarName, boolean bKeepTypeVars ) {
    return new PCFConstructorFunctionType(source, actualParamByVarName, bKeepTypeVars);
  }

  public IType[] getParameterTypes() {
    return getConcreteTypes(_types);
  }

  // Returns a fresh array holding the given types.
  private static IType[] getConcreteTypes(IType[] types) {
    IType[] concreteTypes = new IType[types.length];

    for (int i = 0; i < types.length; i++) {
      IType typeReference = types[i];
      concreteTypes[i] = typeReference;
    }

    return concreteTypes;
  }

}
