/*
 * Exposes a PCF type's members to the type system from its root scope, as the scope stands when
 * this object is built. Callable methods and code-block functions become method infos, and public
 * page variables become properties keyed case-insensitively. Both are copied into this object's
 * own list and map, so later additions to the scope are not seen.
 */
package com.elnovio.pl.web.config;

import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.IDynamicFunctionSymbol;
import gw.lang.reflect.BaseTypeInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.PropertyNameMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PCFTypeInfo extends BaseTypeInfo {
  /**
   * Stays an empty immutable list when the scope has no callable methods.
   */
  private List<IMethodInfo> _methods = Collections.emptyList();
  private PropertyNameMap<CaseInsensitiveCharSequence> _properties = new PropertyNameMap<CaseInsensitiveCharSequence>();

  public PCFTypeInfo(IPCFType type, PCFTypeScope rootScope) {
    super(type);
    Collection<MethodDefinition> publicMethods = rootScope.getCallableMethods();
    if (publicMethods != null) {
      _methods = new ArrayList<IMethodInfo>(publicMethods.size());
      for (MethodDefinition method : publicMethods) {
        _methods.add(new PCFMethodInfo(this, method));
      }
      // Code-block functions are only added inside this branch, because _methods is still the
      // immutable empty list when there are no callable methods.
      if (rootScope.getCodeBlockFunctions() != null) {
        for (IDynamicFunctionSymbol symbol : rootScope.getCodeBlockFunctions()) {
          _methods.add(new PCFDFSMethodInfo(this, symbol));
        }
      }
    }
    List<PCFVariableSymbol> pageVariables = rootScope.getPageVariables();
    if (pageVariables != null) {
      for (PCFVariableSymbol pageVariable : pageVariables) {
        // Add public page variables and parameters to the type info
        if (pageVariable.isPublic()) {
          _properties.put(pageVariable.getCaseInsensitiveName(), new PCFPropertyInfo(this, pageVariable));
        }
      }
    }
  }

  public IPropertyInfo getProperty(CharSequence propName) {
    // The name is wrapped case-insensitively, so "total" and "Total" find the same property.
    return _properties.get(CaseInsensitiveCharSequence.get(propName));
  }

  public List<? extends IPropertyInfo> getProperties() {
    return _properties.values();
  }

  public List<? extends IMethodInfo> getMethods() {
    return _methods;
  }

  public IMethodInfo getMethod(CharSequence methodName, IType... params) {
    // Matches parameter types exactly; getCallableMethod below uses the callable-method search
    // instead.
    return ITypeInfo.FIND.method(getMethods(), methodName, params);
  }

  public IMethodInfo getCallableMethod(CharSequence strMethod, IType... params) {
    return ITypeInfo.FIND.callableMethod(getMethods(), strMethod, params);
  }
}
