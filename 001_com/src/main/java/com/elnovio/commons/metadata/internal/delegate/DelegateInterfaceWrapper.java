/*
 * Adds to a Javassist class the wrapped interface's methods that the superclass does not
 * implement. Each DelegateInterfaceMethodWrapper builds its own method from the Method and the
 * wrapped type, and unlike DelegateClassWrapper no delegate field or getter is added.
 */
package com.elnovio.commons.metadata.internal.delegate;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javassist.CannotCompileException;
import javassist.CtClass;

public class DelegateInterfaceWrapper {
  private Class _wrappedClass;
  private List<DelegateInterfaceMethodWrapper> _wrappedMethods;

  public DelegateInterfaceWrapper(Class<?> superClass, Class<?> wrappedClass) {
    // Must be set before extractMethods runs, because each method wrapper is built with
    // _wrappedClass.
    _wrappedClass = wrappedClass;
    _wrappedMethods = extractMethods(superClass, _wrappedClass);
  }

  public void addMethodsAndFields(CtClass cls, Set<Method> addedMethods) throws CannotCompileException {
    for (DelegateInterfaceMethodWrapper method : _wrappedMethods) {
      method.addMethodToClass(cls, addedMethods);
    }
  }

  private List<DelegateInterfaceMethodWrapper> extractMethods(Class<?> superClass, Class<?> delegateClass) {
    List<DelegateInterfaceMethodWrapper> methods = new ArrayList<DelegateInterfaceMethodWrapper>();
    extractMethods(superClass, delegateClass, methods);
    return methods;
  }

  private void extractMethods(Class<?> superClass, Class<?> clazz, List<DelegateInterfaceMethodWrapper> methods) {
    // The superclass is the implementing side, and the wrapped type is the one searched for
    // missing methods.
    for (Method method : MethodExtractor.getUnimplementedMethods(superClass, clazz)) {
      methods.add(new DelegateInterfaceMethodWrapper(method, _wrappedClass));
    }
  }
}
