/*
 * Adapts a query bean result to a query target type. If the value is already assignable to the
 * target, nominally or structurally, it is returned unchanged. Otherwise a dynamic proxy is built
 * that implements every interface of the value's class plus the target's backing class. The proxy
 * forwards calls to the value, except the no-argument getIntrinsicType, which is answered from the
 * value as an IQueryBeanResult. The private constructor leaves the single instance from instance()
 * as the only one.
 */
package com.elnovio.pl.system.gosu.coercer;

import gw.api.database.IQueryBeanResult;
import gw.api.util.TypeUtil;
import gw.lang.parser.coercers.StandardCoercer;
import gw.lang.reflect.IHasJavaClass;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ClassUtils;

public class QueryBeanResultToQueryCoercer extends StandardCoercer {
  
  private QueryBeanResultToQueryCoercer() {
  }

  public static QueryBeanResultToQueryCoercer instance() {
    return INSTANCE;
  }

  public Object coerceValue(IType typeToCoerceTo, final Object value) {
    // Returning the value itself avoids wrapping when no adaptation is needed.
    if (TypeUtil.isNominallyOrStructurallyAssignable(typeToCoerceTo, TypeSystem.getFromObject(value))) {
      return value;
    } else {
      // The target must implement IHasJavaClass, and Proxy requires its backing class to be an
      // interface.
      final Class<?> backingClass = ((IHasJavaClass) typeToCoerceTo).getBackingClass();
      List<Class<?>> ifaces = ClassUtils.getAllInterfaces(value.getClass());
      // Adding the backing class lets the proxy pass casts to the target's Java type, while the
      // value's own interfaces keep its existing methods reachable.
      ifaces.add(backingClass);
      // The proxy is defined in the backing class's loader so the target interface resolves there.
      return Proxy.newProxyInstance(backingClass.getClassLoader(), ifaces.toArray(new Class[ifaces.size()]), new InvocationHandler(){
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
          Object result;
          // No parameter types are given, so only the zero-argument getIntrinsicType matches. The
          // value must be an IQueryBeanResult here.
          if(methodHasSignature(method, "getIntrinsicType")) {
              result = ((IQueryBeanResult) value).getIntrinsicType();
          } else {
            try {
              result = method.invoke(value, args);
            } catch (InvocationTargetException e) {
              // Rethrowing the cause means callers see the value's own exception, not the
              // reflective wrapper.
              throw e.getTargetException();
            }
          }
          return result;
        }
      });
    }
  }

  /**
   * Returning false allows this coercion to apply implicitly.
   */
  public boolean isExplicitCoercion() {
    return false;
  }

  /**
   * With no parameter types given, the empty array matches only methods that take no arguments.
   */
  private boolean methodHasSignature(Method method, final String name, final Class<?>... parameterTypes) {
    return name.equals(method.getName()) && Arrays.equals(parameterTypes, method.getParameterTypes());
  }

  private static final QueryBeanResultToQueryCoercer INSTANCE = new QueryBeanResultToQueryCoercer();
}
