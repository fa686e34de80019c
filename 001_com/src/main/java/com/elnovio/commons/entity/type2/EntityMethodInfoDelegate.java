/*
 * Wraps an IJavaMethodInfo and forwards almost every query to it unchanged. Its own container is
 * reported instead, along with the owner type read from that container, and the call handler is
 * replaced. When an aspect field name is given, the replacement handler first calls a no-argument
 * public getter named "get" + name + "Aspect" on the receiver. It then runs the wrapped method's
 * handler against the object that getter returns, not the original receiver. Without an aspect
 * name, the receiver passes through untouched.
 */
package com.elnovio.commons.entity.type2;

import gw.lang.javadoc.IDocRef;
import gw.lang.javadoc.IMethodNode;
import gw.lang.javadoc.IParamNode;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.lang.reflect.java.IJavaMethodInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

class EntityMethodInfoDelegate implements IJavaMethodInfo {
    /**
     * The wrapped method info; nearly every accessor forwards to it.
     */
    private IJavaMethodInfo _mi;
    /**
     * The container reported by getContainer and used for getOwnersType, in place of the wrapped
     * info's container.
     */
    private IFeatureInfo _container;
    /**
     * Null unless the three-argument constructor was used; null means no receiver swap.
     */
    private String _aspectFieldName;

    public EntityMethodInfoDelegate(IFeatureInfo container, IJavaMethodInfo source) {
        _container = container;
        _mi = source;
    }

    /**
     * The aspect field name must match the getter's spelling exactly, because it is joined into a
     * method name with no case change.
     */
    public EntityMethodInfoDelegate(IFeatureInfo container, IJavaMethodInfo source, String aspectFieldName) {
        this (container, source);
        _aspectFieldName = aspectFieldName;
    }

    public IParameterInfo[] getParameters() {
        return _mi.getParameters();
    }

    public IType getReturnType() {
        return _mi.getReturnType();
    }

    /**
     * A new handler object is returned on each call, and the wrapped handler is looked up again on
     * each invocation. The receiver is swapped before delegation.
     */
    public IMethodCallHandler getCallHandler() {
        return new IMethodCallHandler() {
            public Object handleCall(Object ctx, Object... args) {
              ctx = maybeGetAspectObject(ctx);
              return _mi.getCallHandler().handleCall(ctx, args);
            }
        };
    }

    /**
     * For aspect name "Foo", this calls ctx.getFooAspect() and returns its result. A null receiver
     * or a null aspect name returns ctx unchanged. Only public methods are found. A missing
     * getter, an access failure or an exception thrown by the getter is rethrown as a
     * RuntimeException wrapping the reflection exception.
     */
    private Object maybeGetAspectObject(Object ctx) {
      if (ctx != null && _aspectFieldName != null) {
        try {
          Method method = ctx.getClass().getMethod("get" + _aspectFieldName + "Aspect");
          ctx = method.invoke(ctx);
        } catch (NoSuchMethodException e) {
          throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
          throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
          throw new RuntimeException(e);
        }
      }
      return ctx;
    }

    public String getReturnDescription() {
        return _mi.getReturnDescription();
    }

    public List<IExceptionInfo> getExceptions() {
        return _mi.getExceptions();
    }

    public IFeatureInfo getContainer() {
        return _container;
    }

    /**
     * Follows the given container, so the owner type can differ from the wrapped method's own
     * owner.
     */
    public IType getOwnersType() {
        return _container.getOwnersType();
    }

    public String getName() {
        return _mi.getName();
    }

    public String getDisplayName() {
        return _mi.getDisplayName();
    }

    public String getDescription() {
        return _mi.getDescription();
    }

    public boolean isScriptable() {
        return _mi.isScriptable();
    }

    public boolean isDeprecated() {
        return _mi.isDeprecated();
    }

    public String getDeprecatedReason() {
        return _mi.getDeprecatedReason();
    }

    public boolean isVisible(IScriptabilityModifier constraint) {
        return _mi.isVisible(constraint);
    }

    public boolean isHidden() {
        return _mi.isHidden();
    }

    public boolean isStatic() {
        return _mi.isStatic();
    }

    public boolean isPrivate() {
        return _mi.isPrivate();
    }

    public boolean isInternal() {
        return _mi.isInternal();
    }

    public boolean isProtected() {
        return _mi.isProtected();
    }

    public boolean isPublic() {
        return _mi.isPublic();
    }

    public boolean isAbstract() {
        return _mi.isAbstract();
    }

    public boolean isFinal() {
        return _mi.isFinal();
    }

    public Map<IType, List<IAnnotationInfo>> getAnnotations() {
        return _mi.getAnnotations();
    }

    public List<IAnnotationInfo> getAnnotation(IType type) {
        return _mi.getAnnotation(type);
    }

    public boolean hasAnnotation(IType type) {
        return _mi.hasAnnotation(type);
    }

    /**
     * Exposes the wrapped info, so callers can reach the undecorated method.
     */
    public IMethodInfo getSource() {
        return _mi;
    }

    public IGenericTypeVariable[] getTypeVariables() {
      return _mi.getTypeVariables();
    }

    public IType getParameterizedReturnType( IType... typeParams ) {
      return _mi.getParameterizedReturnType( typeParams );
    }

    public IType[] getParameterizedParameterTypes( IType... typeParams ) {
      return _mi.getParameterizedParameterTypes( typeParams );
    }

    public Map<String, IType> inferTypeParametersFromArgumentTypes( IType... argTypes ) {
      return _mi.inferTypeParametersFromArgumentTypes( argTypes );
    }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return _mi.getDeclaredAnnotations();
  }

  /**
   * Prints exactly like the wrapped info, so the two look the same in logs.
   */
  public String toString() {
      return _mi.toString();
    }

    public IParameterInfo[] getGenericParameters() {
      return _mi.getGenericParameters();
    }

    public IType getGenericReturnType() {
      return _mi.getGenericReturnType();
    }

    /**
     * The wrapped info's Method is returned unchanged. Invoking it directly skips the receiver
     * swap done by getCallHandler.
     */
    public Method getMethod() {
      return _mi.getMethod();
   }

  public IDocRef<IMethodNode> getMethodDocs() {
    return _mi.getMethodDocs();
  }

  public String getShortDescription() {
    return _mi.getShortDescription();
  }

  public IDocRef<IParamNode> getDocsForParam(int paramIndex) {
    return _mi.getDocsForParam(paramIndex);
  }
}
