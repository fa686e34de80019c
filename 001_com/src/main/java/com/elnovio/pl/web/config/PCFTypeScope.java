/*
 * Root symbol scope of a PCF type: it has no parent, is tied to its IPCFType, and during
 * generation collects method definitions and implemented interfaces. PCFType reads the interfaces
 * and PCFTypeInfo reads the methods once the declaration compile is done.
 */
package com.elnovio.pl.web.config;

import gw.lang.parser.IScriptPartId;
import gw.lang.parser.ScriptPartId;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the top level pcf gosu class generated as the result of the {@link PCFType}. It is
 * implemented as a symbol scope so PCF features can be accessed from code blocks.
 */
public class PCFTypeScope extends PCFSymbolScope {
  private List<IType> _interfaces = new ArrayList<IType>(2);
  private IPCFType _type;

  public PCFTypeScope(IPCFType type) {
    super(null);
    _type = type;
  }

  public IPCFType getPCFType() {
    return _type;
  }

  protected void assertNotCompiled() {
    // The scope may only change while the type is NotCompiled or DeclCompiling, the state in which
    // PCFType runs generateType.
    assert _type.getCompilationState().equals(IPCFType.CompilationState.NotCompiled) || _type.getCompilationState().equals(IPCFType.CompilationState.DeclCompiling) : "Type " + _type.getName() + " is already compiled";
  }

  protected IScriptPartId getScriptPartId() {
    // Script parts compiled in this scope are identified by the type with no further part name.
    return new ScriptPartId(_type, null);
  }

  public void addPublicStaticMethod(PCFElementConfig config, String methodName, LazyType returnType, LazyType[] argTypes, IMethodCallHandler callHandler, Annotation ... annotations) {
    // Registers a static method; it differs from addPublicMethod only in the true flag passed to
    // MethodDefinition.
    getCallableMethods().add(new MethodDefinition(config, methodName, returnType, argTypes, true, callHandler, annotations));
  }

  public void addPublicMethod(PCFElementConfig config, String methodName, LazyType returnType, LazyType[] argTypes, IMethodCallHandler callHandler, Annotation ... annotations) {
    getCallableMethods().add(new MethodDefinition(config, methodName, returnType, argTypes, false, callHandler, annotations));
  }

  public void addInterface(Class<?> aClass) {
    // The class is resolved to a type when it is added, not when the interfaces are read.
    _interfaces.add(TypeSystem.get(aClass));
  }

  List<IType> getInterfaces() {
    return _interfaces;
  }
}
