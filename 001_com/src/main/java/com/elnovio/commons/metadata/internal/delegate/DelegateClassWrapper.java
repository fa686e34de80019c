/*
 * Adds to a Javassist class under construction the methods of a wrapped type that the superclass
 * lacks, each forwarding to a lazily built delegate. The constructor gathers those methods once
 * through MethodExtractor. addMethodsAndFields then adds a private field and a getter for the
 * delegate, and passes the getter name to each DelegateMethodWrapper.
 */
package com.elnovio.commons.metadata.internal.delegate;

import gw.lang.reflect.ClassUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewMethod;

import org.apache.commons.lang.ClassUtils;

public class DelegateClassWrapper {
  private Class _wrappedClass;
  /**
   * Methods of the wrapped type that the superclass does not already implement, fixed at
   * construction.
   */
  private List<DelegateMethodWrapper> _wrappedMethods;

  public DelegateClassWrapper(Class<?> superClass, Class<?> wrappedClass) {
    _wrappedClass = wrappedClass;
    _wrappedMethods = extractMethods(superClass, _wrappedClass);
  }

  public void addMethodsAndFields(CtClass cls, Set<Method> addedMethods) throws CannotCompileException {
    String variableName = getVariableName();
    // A null adapter type makes the getter build the delegate from this alone.
    String delegateGetterMethod = createVariableDeclarationAndGetter(variableName, cls, null);

    for (DelegateMethodWrapper method : _wrappedMethods) {
      method.addMethodToClass(cls, delegateGetterMethod, addedMethods);
    }
  }

  /**
   * Like the other overload, but the delegate's constructor also receives the adapter returned by
   * getDelegateImpl; apply a wrapper to a given class only once, since another call adds a field
   * and getter with the same names.
   */
  public void addMethodsAndFields(CtClass cls, String adapterType, Set<Method> addedMethods) throws CannotCompileException {
    String variableName = getVariableName();
    String delegateGetterMethod = createVariableDeclarationAndGetter(variableName, cls, adapterType);

    for (DelegateMethodWrapper method : _wrappedMethods) {
      method.addMethodToClass(cls, delegateGetterMethod, addedMethods);
    }
  }

  private String createVariableDeclarationAndGetter(String variableName, CtClass cls, String adapterType) throws CannotCompileException {
    // Example: for wrapped type com.x.IFoo the field is "private com.x.impl.IFooImpl _iFoo;".
    CtField delegateField = CtField.make(createVariableDeclaration(variableName), cls);
    cls.addField(delegateField);

    // For com.x.IFoo the getter is getIFooDelegate, declared to return com.x.IFoo while the field
    // holds the Impl class.
    String getterMethodName = "get" + ClassUtils.getShortClassName(getIfaceClassName()) + "Delegate";
    StringBuilder source = new StringBuilder();
    source.append("public ").append(getIfaceClassName()).append(" ").append(getterMethodName).append("() {");
    // The delegate is created on the first call and reused afterwards, with the generated object
    // passed in as this.
    source.append("  if (").append(variableName).append(" == null) {");
    source.append("    ").append(variableName).append(" = new ").append(getImplClassName()).append("(this");
    if (adapterType != null) {
      // With an adapter, the source calls getDelegateImpl(Class) on the generated class, so that
      // method must resolve there or CtNewMethod.make cannot compile the getter.
      source.append(", (").append(adapterType).append(")getDelegateImpl(").append(adapterType).append(".class)");
    }
    source.append(");");
    source.append("  }");
    source.append("  return ").append(variableName).append(";");
    source.append("}");

    CtMethod method = CtNewMethod.make(source.toString(), cls);
    cls.addMethod(method);
    return getterMethodName;
  }

  String createVariableDeclaration(String variableName) {
    String implClassName = getImplClassName();
    return "private " + implClassName + " " + variableName + ";";
  }

  static List<DelegateMethodWrapper> extractMethods(Class<?> superClass, Class<?> delegateClass) {
    List<DelegateMethodWrapper> methods = new ArrayList<DelegateMethodWrapper>();
    extractMethods(superClass, delegateClass, methods);
    return methods;
  }

  private static void extractMethods(Class<?> superClass, Class<?> clazz, List<DelegateMethodWrapper> methods) {
    for (Method method : MethodExtractor.getUnimplementedMethods(superClass, clazz)) {
      methods.add(new DelegateMethodWrapper(method));
    }
  }

  private String getVariableName() {
    String shortName = ClassUtil.getNameNoPackage(_wrappedClass);
    // Only the first character is lower-cased, behind an underscore: IFoo becomes _iFoo.
    return "_" + Character.toLowerCase(shortName.charAt(0)) + shortName.substring(1);
  }

  private String getImplClassName() {
    String packageName = ClassUtil.getPackage(_wrappedClass) + ".impl";
    String className = ClassUtil.getNameNoPackage(_wrappedClass) + "Impl";
    return packageName + "." + className;
  }

  private String getIfaceClassName() {
    String packageName = ClassUtil.getPackage(_wrappedClass);
    String className = ClassUtil.getNameNoPackage(_wrappedClass);
    return packageName + "." + className;
  }
}
