/*
 * Exposes a dynamic function symbol as method info on a PCF type: parameters, return type, name,
 * static flag and invocation all delegate to the held symbol. updateFunctionSymbol can replace the
 * symbol, and every delegate reads the current field, so call handlers obtained earlier also use
 * the replacement. Declared annotations are always empty.
 */
package com.elnovio.pl.web.config;

import gw.lang.parser.IDynamicFunctionSymbol;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IDFSBackedFeatureInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.MethodInfoBase;
import gw.lang.reflect.SimpleParameterInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PCFDFSMethodInfo extends MethodInfoBase implements IDFSBackedFeatureInfo {

  private IDynamicFunctionSymbol _symbol;

  public PCFDFSMethodInfo( PCFTypeInfo container, IDynamicFunctionSymbol symbol ) {
    super(container);
    this._symbol = symbol;
  }

  /**
   * Builds a fresh array on each call, with one SimpleParameterInfo per argument type, indexed by
   * position.
   */
  public IParameterInfo[] getParameters() {
    IType[] argTypes = _symbol.getArgTypes();
    IParameterInfo[] params = new IParameterInfo[argTypes.length];
    for (int i = 0; i < argTypes.length; i++) {
      IType argType = argTypes[i];
      params[i] = new SimpleParameterInfo(this, argType, i);
    }
    return params;
  }

  public IType getReturnType() {
    return _symbol.getReturnType();
  }

  public IMethodCallHandler getCallHandler() {
    return new IMethodCallHandler() {
      // The context object is ignored, and the arguments go straight to the symbol. _symbol is
      // read at call time, not captured when the handler is created.
      public Object handleCall( Object ctx, Object... args ) {
        getOwnersType().isValid();  // validate the owning type before invoking the symbol
        return _symbol.invoke(args);
      }
    };
  }

  public boolean isStatic() {
    return _symbol.isStatic();
  }

  public boolean isPublic() {
    return isStatic();
  }

  public boolean isPrivate() {
    return !isStatic();
  }

  public String getName() {
    return _symbol.getName();
  }

  public String getDisplayName() {
    return _symbol.getDisplayName();
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }

  public void updateFunctionSymbol(IDynamicFunctionSymbol dfs) {
    _symbol = dfs;
  }

  public IDynamicFunctionSymbol getDfs() {
    return _symbol;
  }
}
