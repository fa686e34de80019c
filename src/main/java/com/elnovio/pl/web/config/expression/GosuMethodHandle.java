/*
 * Binds a Gosu class name and method name to a reflective Java Method, invokes it, and inspects
 * the compiled Gosu body of that method for a single return expression or call. Construction only
 * stores the names. The first invoke or getMethodInfo resolves the type through TypeSystem, takes
 * the first method whose display name matches, finds the backing Java method, and caches both in a
 * MethodWrapper. During invoke a PCFElement context is set as the thread's bundle provider and
 * cleared afterwards.
 */
package com.elnovio.pl.web.config.expression;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;

import gw.internal.gosu.parser.GosuMethodInfo;
import gw.lang.parser.IExpression;
import gw.lang.parser.expressions.IFieldAccessExpression;
import gw.lang.parser.expressions.IImplicitTypeAsExpression;
import gw.lang.parser.statements.IBeanMethodCallStatement;
import gw.lang.parser.statements.IFunctionStatement;
import gw.lang.parser.statements.IReturnStatement;
import gw.lang.parser.statements.IStatementList;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.java.IJavaBackedType;
import gw.util.GosuExceptionUtil;
import gw.util.concurrent.LocklessLazyVar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GosuMethodHandle implements IMethodHandle {
  private final String _className;
  private final String _methodName;
  /**
   * Text returned by getCodeString; it can be null, as the serializers construct handles with
   * null.
   */
  private final String _codeString;

  /**
   * Keeps the resolved method info, Java method and primitive-parameter table together so they are
   * built once and shared by every later invocation.
   */
  private static class MethodWrapper {
    private final IMethodInfo _methodInfo;
    private final Method _javaMethod;
    /**
     * Indicates arguments that have primitive types.
     * Null if none of the arguments have primitive types.
     * Otherwise an array with the length of the number of arguments, with entries for
     * the primitive Java class for all the arguments that have primitive types and
     * null entries for other arguments
     */
    private final Class[] _primitiveArgumentClasses;

    /**
     * The Java method and the primitive table both derive from the method info found first; any
     * lookup failure throws IllegalStateException from this constructor, on first use of the lazy
     * var.
     */
    public MethodWrapper(String className, String methodName) {
      _methodInfo = getMethodInfo(className, methodName);
      _javaMethod = getJavaMethod(_methodInfo);
      _primitiveArgumentClasses = identifyPrimitiveArguments(_methodInfo);
    }

    public Object invoke(Object scope, Object... args) {
      try {
        // Arguments go through convertPrimitiveArgs first, because reflection throws
        // IllegalArgumentException on a null for a primitive parameter.
        return _javaMethod.invoke(scope, convertPrimitiveArgs(args));
      } catch (IllegalAccessException e) {
        throw new IllegalStateException("Cannot access method " + _javaMethod, e);
      } catch (InvocationTargetException e) {
        // The target method's own exception is rethrown through GosuExceptionUtil.forceThrow, so
        // callers see it rather than the reflection wrapper.
        throw GosuExceptionUtil.forceThrow(e.getCause());
      }
    }

    private IMethodInfo getMethodInfo(String className, String methodName) {
      final IType type = TypeSystem.getByFullName(className);
      final java.util.List<? extends IMethodInfo> methods = type.getTypeInfo().getMethods();

      for (IMethodInfo methodInfo : methods) {
        // Matching is by display name only, so among overloads the first one in the type info's
        // method list wins whatever its parameters.
        if (methodInfo.getDisplayName().equals(methodName)) {
          return methodInfo;
        }
      }

      throw new IllegalStateException("No Gosu method named " + methodName + " found in type " + className);
    }

    private Method getJavaMethod(IMethodInfo methodInfo) {
      // Only GosuMethodInfo is handled; any other kind of method info ends in
      // IllegalStateException.
      if (methodInfo instanceof GosuMethodInfo) {
        final GosuMethodInfo gosuMethodInfo = (GosuMethodInfo) methodInfo;
        final Class javaClass = gosuMethodInfo.getDfs().getGosuClass().getBackingClass();

        // getMethods also lists inherited public methods, and the first one whose name matches is
        // taken.
        for (Method method : javaClass.getMethods()) {
          if (method.getName().equals(methodInfo.getDisplayName())) {
            return method;
          }
        }

        throw new IllegalStateException("No Java method named " + methodInfo.getDisplayName() + " found in class " + javaClass);
      }

      throw new IllegalStateException("Not a Gosu method: " + methodInfo);
    }

    private Class[] identifyPrimitiveArguments(IMethodInfo methodInfo) {
      Class[] primitiveClasses = null;
      final IParameterInfo[] parameters = methodInfo.getParameters();
      // For parameters (int, String, boolean) this yields [int.class, null, boolean.class]; for
      // (String) alone it stays null. The array is created on the first primitive found.
      for (int i = 0; i < parameters.length; i++) {
        if (parameters[i].getFeatureType().isPrimitive()) {
          if (primitiveClasses == null) {
            primitiveClasses = new Class[parameters.length];
          }
          // The primitive parameter type is cast to IJavaBackedType to get the Java primitive
          // class, such as int.class.
          primitiveClasses[i] = ((IJavaBackedType) parameters[i].getFeatureType()).getBackingClass();
        }
      }
      return primitiveClasses;
    }

    private Object[] convertPrimitiveArgs(Object[] args) {
      if (_primitiveArgumentClasses == null) {
        return args;
      }

      // Only if we find a null in an argument that should be a primitive Java type
      // do we need to create an array and do the null replacing
      boolean convert = false;
      // The table is indexed by argument position, so args must be no longer than the parameter
      // list.
      for (int i = 0; i < args.length; i++) {
        if (_primitiveArgumentClasses[i] != null && args[i] == null) {
          convert = true;
          break;
        }
      }

      if (convert) {
        // A new array is built so the caller's args array is left unchanged.
        Object[] convertedArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
          if (_primitiveArgumentClasses[i] != null && args[i] == null) {
            convertedArgs[i] = handleNullPrimitive(_primitiveArgumentClasses[i]);
          } else {
            convertedArgs[i] = args[i];
          }
        }
        return convertedArgs;
      } else {
        return args;
      }
    }

    /**
     * Only int and boolean are handled: a null int becomes 0 and a null boolean becomes false; any
     * other primitive, such as long, throws IllegalArgumentException naming the class.
     */
    private Object handleNullPrimitive(Class primitiveClass) {
      if (primitiveClass == Integer.TYPE) {
        return 0;
      } else if (primitiveClass == Boolean.TYPE) {
        return Boolean.FALSE;
      } else {
        throw new IllegalArgumentException(primitiveClass.getName());
      }
    }
  }

  /**
   * Resolution waits until the first get(), so constructing a handle never touches the type
   * system.
   */
  private final LocklessLazyVar<MethodWrapper> _methodWrapper = new LocklessLazyVar<MethodWrapper>() {
    @Override
    protected MethodWrapper init() {
      return loadMethodWrapper();
    }
  };

  public GosuMethodHandle(String className, String methodName, String codeString) {
    _className = className;
    _methodName = methodName;
    _codeString = codeString;
  }

  public Object invoke(PCFThisSymbolProvider context, Object... args) {
    boolean setBundleProvider = false;

    // Clearing in finally keeps an exception from leaving the element set as the thread's bundle
    // provider; other context types set nothing.
    if (context instanceof PCFElement) {
      // The element serves as the bundle provider for the duration of the call
      ThreadLocalBundleProvider.set((PCFElement) context);
      setBundleProvider = true;
    }

    try {
      // A null context passes a null receiver, which reflection accepts only for a static method.
      return _methodWrapper.get().invoke(context == null ? null : context.getMethodScope(), args);
    } finally {
      if (setBundleProvider) {
        ThreadLocalBundleProvider.clear();
      }
    }
  }

  public String getCodeString() {
    return _codeString;
  }

  public boolean hasGSCode() {
    return true;
  }

  public IMethodHandle get() {
    return this;
  }

  /**
   * This forces resolution, so it can throw the same IllegalStateException as the first invoke.
   */
  public IMethodInfo getMethodInfo() {
    return _methodWrapper.get()._methodInfo;
  }

  private MethodWrapper loadMethodWrapper() {
    return new MethodWrapper(_className, _methodName);
  }


  /**
   * Returns the property read by a method whose body is a single return of a field access, after
   * stripping implicit casts; any other body shape, or an exception while getting the property,
   * gives null.
   */
  public IPropertyInfo getPropertyInfoIfFieldAccessExpression() {
    IExpression methodBody = unwrapImplicitTypeAsExpressions(getMethodBodyExpression());
    if (methodBody instanceof IFieldAccessExpression) {
      try {
        return ((IFieldAccessExpression) methodBody).getPropertyInfo();
      } catch (Exception ex) {
        // ignored
      }
    }
    return null;
  }

  /**
   * Accepts a bare bean-method-call statement, or a statement list whose only statement is one,
   * and returns its method descriptor; any other shape or an exception gives null.
   */
  public IMethodInfo getIMethodInfoIfMethodCallStatement() {
    Object methodBody = getAssociatedFunctionStatementValue();
    if (methodBody instanceof IStatementList
            && ((IStatementList) methodBody).getStatements() != null
            && ((IStatementList) methodBody).getStatements().length == 1) {
      methodBody = ((IStatementList) methodBody).getStatements()[0];
    }
    if (methodBody instanceof IBeanMethodCallStatement) {
      try {
        return ((IBeanMethodCallStatement) methodBody).getBeanMethodCall().getMethodDescriptor();
      } catch (Exception ex) {
        // ignored
      }
    }
    return null;
  }

  /**
   * The type of the returned expression when the body is a single return statement, otherwise
   * null.
   */
  public IType getExpressionTypeIfExpression() {
    IExpression methodBody = getMethodBodyExpression();
    if (methodBody != null) {
      return methodBody.getType();
    }
    return null;
  }

  /**
   * Accepts a bare return statement or a statement list holding exactly one; a list with more
   * statements gives null.
   */
  private IExpression getMethodBodyExpression() {
    Object possibleReturnStatement = getAssociatedFunctionStatementValue();
    if (possibleReturnStatement instanceof IStatementList
        && ((IStatementList) possibleReturnStatement).getStatements().length == 1) {
      possibleReturnStatement = ((IStatementList) possibleReturnStatement).getStatements()[0];
    }
    if (possibleReturnStatement instanceof IReturnStatement) {
      return ((IReturnStatement) possibleReturnStatement).getValue();
    }
    return null;
  }

  /**
   * The result of isValid() is discarded; the call runs before the function statement is looked
   * up. Non-Gosu types give null, and getMethodInfo may trigger resolution.
   */
  private Object getAssociatedFunctionStatementValue() {
    IType expressionsClassType = TypeSystem.getByFullName(_className);
    expressionsClassType.isValid();
    if (expressionsClassType instanceof IGosuClass) {
      IFunctionStatement functionStatement = ((IGosuClass) expressionsClassType).getFunctionStatement(getMethodInfo());
      if (functionStatement != null) {
        return functionStatement.getDynamicFunctionSymbol().getValue();
      }
    }
    return null;
  }

  /**
   * Recursion strips nested implicit casts, so cast(cast(x)) yields x.
   */
  private IExpression unwrapImplicitTypeAsExpressions(IExpression expression) {
    if (expression instanceof IImplicitTypeAsExpression) {
      return unwrapImplicitTypeAsExpressions(((IImplicitTypeAsExpression) expression).getLHS());
    }
    return expression;
  }
}
