/*
 * Lets an internal Gosu object stand behind an external Java interface through a dynamic proxy.
 * invoke first converts incoming arguments to internal form and then picks a route for the called
 * method. Property getters and setters go through GosuReflectUtil. The ExternalProxy unwrap
 * method, equals, toString and hashCode go straight to the wrapped object. Collection add or
 * remove calls go to an IEntityCollection property, and anything else goes to a callable method
 * found on the internal type by name and runtime argument types. Non-null results of getters and
 * other calls are converted back to the method's declared return class, and thrown exceptions are
 * unwrapped before rethrowing.
 */
package com.elnovio.pl.system.entity.external;

import com.google.common.base.Joiner;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.external.ExternalProxy;
import com.elnovio.external.GenericCheckedException;
import com.elnovio.external.Invocation;
import com.elnovio.external.InvocationType;
import com.elnovio.util.ExceptionUtil;

import gw.entity.IEntityCollection;
import gw.lang.parser.IGosuParser;
import gw.lang.reflect.GosuReflectUtil;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ExternalProxyInvocationHandler implements InvocationHandler {
  private Object _internalObj;
  private ExternalClassConverter _converter;

  /**
   * Resolved once in the static block; invoke compares each incoming Method with equals, and Proxy
   * dispatches equals, hashCode and toString using Object's declarations, so these match them.
   */
  private static final Method CONVERT_TO_INTERNAL_OBJECT;
  private static final Method EQUALS;
  private static final Method HASH_CODE;
  private static final Method TO_STRING;

  static {
    try {
      CONVERT_TO_INTERNAL_OBJECT = ExternalProxy.class.getMethod("convertToInternalObject");
      EQUALS = Object.class.getMethod("equals", Object.class);
      HASH_CODE = Object.class.getMethod("hashCode");
      TO_STRING = Object.class.getMethod("toString");
    }
    catch (NoSuchMethodException e) {
      ExceptionUtil.throwUnchecked(e);
      // Makes the catch end abruptly, so the compiler treats the final fields as definitely
      // assigned on every path that completes normally.
      throw new AssertionError();
    }
  }

  public ExternalProxyInvocationHandler(Object internalObj, ExternalClassConverter converter) {
    _internalObj = internalObj;
    _converter = converter;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    // Proxy passes null args for no-argument methods; conversion runs before dispatch, so setters,
    // equals and ordinary calls all receive internal forms.
    if (args != null) {
      args = _converter.convertToInternal(args);
    }
    Object rval = null;
    try {
      if (isPropertyGetter(method)) {
        rval = GosuReflectUtil.getProperty(_internalObj, getPropertyName(method));
      } else if (isPropertySetter(method)) {
        assert args != null;
        GosuReflectUtil.setProperty(_internalObj, getPropertyName(method), args[0]);
      } else if (isConvertToInternalObject(method)) {
        // Returned as is, skipping the conversion back to external form at the end.
        return _internalObj;
      } else if (isEquals(method)) {
        assert args != null;
        return _internalObj.equals(args[0]);
      } else if (isToString(method)) {
        return _internalObj.toString();
      } else if (isHashCode(method)) {
        return StaticInt.get(_internalObj.hashCode());
      } else {
        rval = callMethod(method, args);
      }
      // Setters leave rval null and so return null here; null results are never passed to the
      // converter.
      if (rval == null) {
        return null;
      }
      // The converter works on arrays, so the single result is paired with the declared return
      // class as its expected type and then unpacked.
      return _converter.convertToExternal(new Object[] {rval}, new Class[] {method.getReturnType()})[0];
    }
    catch (Exception e) {
      throw unwrapAndConvert(e);
    }
  }

  /**
   * Overload lookup uses the runtime types of the arguments rather than the declared Java
   * parameter classes. For collection methods, the Invocation annotation's name is the property
   * that holds the collection, and its type chooses add or remove.
   */
  private Object callMethod(Method method, Object[] args) {
    IType[] paramTypes = getParameterTypes(method.getParameterTypes(), args);
    Object result = null;
    if (isArrayModMethod(method)) {
      Invocation annotation = method.getAnnotation(Invocation.class);
      String collectionProperty = annotation.name();
      Object collectionValue = GosuReflectUtil.getProperty(_internalObj, collectionProperty);
      if (collectionValue == null) {
        throw new IllegalArgumentException("No collection property found for " + collectionProperty + " on class " + getInternalType().getRelativeName() + ", the method " + method.getName() + " cannot be called.");
      }
      String methodName = null;
      switch (annotation.type()) {
        case COLLECTION_ADD_METHOD:
          methodName = "add";
          break;
        case COLLECTION_REMOVE_METHOD:
          methodName = "remove";
          break;
      }
      // Builds IEntityCollection parameterized by the argument types, for example a single T
      // argument gives IEntityCollection<T>, and looks up add or remove on it.
      IType collectionType = TypeSystem.get(IEntityCollection.class).getParameterizedType(paramTypes);
      IMethodInfo mi = collectionType.getTypeInfo().getCallableMethod(methodName, paramTypes);
      result = mi.getCallHandler().handleCall(collectionValue, args);
    } else {
      IMethodInfo mi = getInternalType().getTypeInfo().getCallableMethod(getMethodName(method), paramTypes);
      if (mi == null) {
        throw new IllegalArgumentException("No method info found for " + getMethodName(method) + "(" + Joiner.on(", ").join(paramTypes) + ") on class " + getInternalType().getRelativeName());
      }
      result = mi.getCallHandler().handleCall(_internalObj, args);
    }
    return result;
  }

  /**
   * Unannotated methods yield a null type, which equals neither collection type, so they return
   * false.
   */
  private boolean isArrayModMethod(Method method) {
    Invocation invocation = method.getAnnotation(Invocation.class);
    InvocationType type = (invocation != null) ? invocation.type() : null;
    return InvocationType.COLLECTION_ADD_METHOD.equals(type)
    || InvocationType.COLLECTION_REMOVE_METHOD.equals(type);
  }

  /**
   * An annotation name overrides the Java method name, so the external method can reach an
   * internal one with a different name.
   */
  private String getMethodName(Method method) {
    Invocation invocation = method.getAnnotation(Invocation.class);
    String result;
    if (invocation != null) {
      result = invocation.name();
    } else {
      result = method.getName();
    }

    return result;
  }

  private IType getInternalType() {
    return TypeSystem.getFromObject(_internalObj);
  }

  /**
   * A null argument maps to NULL_TYPE so the lookup can still find a method; args must have at
   * least as many elements as parameterTypes.
   */
  private IType[] getParameterTypes(Class[] parameterTypes, Object[] args) {
    if (parameterTypes == null) {
      return null;
    }
    IType[] types = new IType[parameterTypes.length];
    for (int i = 0; i < parameterTypes.length; i++) {
      IType type;
      if (args[i] == null) {
        type = IGosuParser.NULL_TYPE;
      } else {
        type = TypeSystem.getFromObject(args[i]);
      }
      types[i] = type;
    }
    return types;
  }

  /**
   * With an annotation, only PROPERTY_GETTER counts. Otherwise the method needs a get or is
   * prefix, a non-void return, no parameters, and a readable property of the stripped name on the
   * internal type; for example getName() checks property "Name".
   */
  boolean isPropertyGetter(Method m) {
    boolean result;
    Invocation invocation = m.getAnnotation(Invocation.class);
    if (invocation != null) {
      result = InvocationType.PROPERTY_GETTER.equals(invocation.type());
    } else {
      String name = m.getName();
      if (name.startsWith("get") || name.startsWith("is")) {
        name = getPropertyName(m);
        result = m.getReturnType() != Void.TYPE
            && m.getParameterTypes().length == 0
            && getInternalType().getTypeInfo().getProperty(name) != null
            && getInternalType().getTypeInfo().getProperty(name).isReadable();
      } else {
        result = false;
      }
    }
    return result;
  }

  /**
   * Without an annotation, a set-prefixed method needs a void return, exactly one parameter, and a
   * property of that name that is writable from the internal type.
   */
  boolean isPropertySetter(Method m) {
    boolean result;
    Invocation invocation = m.getAnnotation(Invocation.class);
    if (invocation != null) {
      result = InvocationType.PROPERTY_SETTER.equals(invocation.type());
    } else if (m.getName().startsWith("set")) {
      String name = getPropertyName(m);
      result = m.getReturnType() == Void.TYPE
          && m.getParameterTypes().length == 1
          && getInternalType().getTypeInfo().getProperty(name) != null
          && getInternalType().getTypeInfo().getProperty(name).isWritable(getInternalType());
    } else {
      result = false;
    }
    return result;
  }

  /**
   * The annotation name wins. Otherwise a get or set prefix drops three characters and an is
   * prefix drops two, so setAmount gives "Amount" and isActive gives "Active".
   */
  String getPropertyName(Method m) {
    String result;
    Invocation invocation = m.getAnnotation(Invocation.class);
    if (invocation != null) {
      result = invocation.name();
    } else {
      String name = m.getName();
      if (name.startsWith("get")) {
        result = name.substring(3);
      } else if (name.startsWith("set")) {
        result = name.substring(3);
      } else if (name.startsWith("is")) {
        result = name.substring(2);
      } else {
        result = name;
      }
    }
    return result;
  }

  private Exception unwrapAndConvert(Exception e) {
    // When a RuntimeException wraps an InvocationTargetException, the target's own exception
    // surfaces. Runtime exceptions are returned as they are and checked ones are wrapped in
    // GenericCheckedException; any other cause, or a non-Exception target, leaves e unchanged.
    if (e instanceof RuntimeException && e.getCause() instanceof InvocationTargetException) {
      Throwable t = e.getCause().getCause();
      if (t instanceof RuntimeException) {
        return (RuntimeException) t;
      }
      if (t instanceof Exception) {
        return new GenericCheckedException((Exception) t);
      }
    }
    return e;
  }

  boolean isConvertToInternalObject(Method method) {
    return CONVERT_TO_INTERNAL_OBJECT.equals(method);
  }

  private boolean isEquals(Method method) {
    return EQUALS.equals(method);
  }

  private boolean isToString(Method method) {
    return TO_STRING.equals(method);
  }

  private boolean isHashCode(Method method) {
    return HASH_CODE.equals(method);
  }
}
