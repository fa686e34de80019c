/*
 * The base for call objects bound to a BaseMethod. The owning method supplies the declared return
 * type and argument metadata, and _methodPtr holds the handler that invoke runs. Here invoke only
 * forwards to that handler, so it must be set first; GosuMethodCall sets it in generateMethodCall.
 * resolveType works out a static type from the Gosu code string if there is one, otherwise from
 * the declared return type. It turns failures into error types instead of throwing.
 */
package com.elnovio.pl.web.config.codegen.method;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;

import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractMethodCall implements BaseMethodCall {
  protected BaseMethod _method;
  protected IMethodCallHandler _methodPtr;

  protected AbstractMethodCall() {
  }

  public IMethodCallHandler getMethodPtr() {
    return _methodPtr;
  }

  public void setMethod(BaseMethod method) {
    _method = method;
  }

  public IType getReturnType() {
    CharSequence retType = _method.getReturnType();
    // A null declared type maps to primitive void; otherwise the name is resolved at once, not
    // deferred as in getLazyReturnType.
    return retType == null ? IJavaType.pVOID :
           (IType) new LazyType(retType.toString()).get();
  }

  public LazyType getLazyReturnType() {
    CharSequence retType = _method.getReturnType();
    return retType == null ? new LazyType(IJavaType.pVOID) :
           new LazyType(retType.toString());
  }

  public abstract AbstractMethodCall cloneCall();

  public Object invoke(PCFThisSymbolProvider thisSymbolProvider, Object... args) {
    // A null _methodPtr here raises NullPointerException.
    Object rtn = _methodPtr.handleCall(thisSymbolProvider, args);
    return rtn;
  }

  public void generateMethodCall(PCFElementConfig parentConfig, PCFSymbolScope scope) {
    // A noop in most subclasses.
  }

  public String getCodeString() {
    //If there is no GS method call as the subcall overwrite it.
    return null;
  }

  public LazyType resolveType(StandardSymbolTable table) {
    try {
      // With code, an explicit table wins; with no table and no handler, the code is parsed
      // against a fresh empty table.
      if (hasGSCode() && (table != null || _methodPtr == null)) {
        return new LazyType(GosuExpression.getExpressionType(getCodeString(), table != null ? table : new StandardSymbolTable()));
      } else if (hasGSCode()) {
        // Otherwise the handler must be an AnonymousMethod. Its compiled program's type is used
        // when present, else the code is reparsed against its declaration symbol table.
        if (((AnonymousMethod) _methodPtr).getProgram() != null) {
          return new LazyType(((AnonymousMethod) _methodPtr).getProgram().getType());
        }
        return new LazyType(GosuExpression.getExpressionType(getCodeString(), ((AnonymousMethod) _methodPtr).getDeclCompileSymbolTable()));
      } else {
        // With no code, the declared return type name is used. A null name throws here and is
        // caught below as a plain error type.
        return new LazyType(_method.getReturnType().toString());
      }
    } catch (Exception e) {
      // Parse failures wrapped as the cause keep their issues in the error type; any other
      // exception yields a bare error type.
      if (e.getCause() instanceof ParseResultsException) {
        return new LazyType(TypeSystem.getErrorType((ParseResultsException) e.getCause()));
      }
      return new LazyType(TypeSystem.getErrorType());
    }
  }

  protected boolean hasReturnInCode() {
    return false;
  }

  public boolean hasGSCode() {
    return !StringUtils.isEmpty(getCodeString());
  }
}
