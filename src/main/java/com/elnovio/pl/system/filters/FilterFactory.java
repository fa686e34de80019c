/*
 * Builds BeanBasedQueryFilter instances by reflection, from a filter class name or a FilterKey
 * that holds one. Every createFilter overload ends in the four-argument form. That form creates
 * the instance through the no-argument constructor when there is no method name and no arguments.
 * Otherwise it picks a public constructor, or a public static method with the given name, whose
 * parameter count equals the argument count. Candidates are matched by count alone, never by
 * parameter types. Checked reflection exceptions are rethrown as unchecked ones that name the
 * class.
 */
package com.elnovio.pl.system.filters;

import com.elnovio.util.Assert;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.InvalidParameterException;

/**
 * Generates filters by reflection.
 * createFilter is overloaded, allowing parameters to be passed to both static methods and to
 * constructors for parameterized filters.
 */
public class FilterFactory {

  public static BeanBasedQueryFilter createFilter(FilterKeys.FilterKey filterKey) {
    // Passing null arguments sends the call down the no-argument constructor path of the
    // four-argument overload.
    return createFilter(filterKey.getKeyClass(), null);
  }

  public static BeanBasedQueryFilter createFilter(FilterKeys.FilterKey filterKey, Object[] arguments) {
    if (filterKey == null) {
      throw new InvalidParameterException("Cannot pass null filter key to FilterFactory.createFilter");
    }
    return createFilter(filterKey.getKeyClass(), arguments);
  }

  public static BeanBasedQueryFilter createFilter(String filterClassname, Object[] arguments) {
    return createFilter(filterClassname, null, arguments);
  }

  public static BeanBasedQueryFilter createFilter(String filterClassname, String methodName, Object[] arguments) {
    if (filterClassname == null) {
      throw new InvalidParameterException("Cannot pass null filter filterClassname to FilterFactory.createFilter");
    }
    try {
      // The method name and the argument count together choose the path. For example, a null name
      // with a null or empty array goes to the no-argument constructor, while the name "create"
      // with no arguments goes to a static method that takes zero parameters.
      if ((methodName == null) && ((arguments == null) || (arguments.length == 0))) {
        return createNiladicFilter(filterClassname);
      }
      else {
        return createParameterizedFilter(filterClassname, methodName, arguments);
      }
    }
    catch (ClassNotFoundException e) {
      // An unknown class name becomes an InvalidParameterException. Every other checked reflection
      // failure becomes a plain RuntimeException that carries the original exception's class and
      // message.
      throw new InvalidParameterException("Invalid filter classname \"" + filterClassname + "\"");
    }
    catch (InstantiationException e) {
      throw new RuntimeException("Failed to create filter \"" + filterClassname + "\": " +
                                 e.getClass() + " - " + e.getMessage());
    }
    catch (IllegalAccessException e) {
      throw new RuntimeException("Failed to create filter \"" + filterClassname + "\": " +
                                 e.getClass() + " - " + e.getMessage());
    }
    catch (InvocationTargetException e) {
      throw new RuntimeException("Failed to create filter \"" + filterClassname + "\": " +
                                 e.getClass() + " - " + e.getMessage());
    }
  }

  private static BeanBasedQueryFilter createNiladicFilter(String filterClassname)
      throws InstantiationException, IllegalAccessException, ClassNotFoundException {

    // Needs an accessible no-argument constructor. The cast throws ClassCastException if the class
    // does not implement BeanBasedQueryFilter.
    return (BeanBasedQueryFilter) Class.forName(filterClassname).newInstance();
  }

  private static BeanBasedQueryFilter createParameterizedFilter(String filterClassname, String methodName, Object[] arguments)
      throws InstantiationException, IllegalAccessException, InvocationTargetException, ClassNotFoundException {
    Class filterClass = Class.forName(filterClassname);
    // When arguments are given without a method name, they are passed to a constructor.
    if (methodName == null) {
      return createFilterUsingConstructor(filterClass, arguments);
    }
    else {
      return createFilterUsingStaticMethod(filterClass, methodName, arguments);
    }
  }

  private static BeanBasedQueryFilter createFilterUsingConstructor(Class filterClass, Object[] arguments)
      throws InstantiationException, IllegalAccessException, InvocationTargetException {
    Constructor[] ctors = filterClass.getConstructors();
    Constructor chosenCtor = null;
    for (int i = 0; i < ctors.length; i++) {
      Constructor ctor = ctors[i];
      Class[] paramTypes = ctor.getParameterTypes();
      // Any constructor with the same arity matches, so two public one-parameter constructors both
      // match a single argument. Assert.check receives null when the condition holds and a message
      // when it fails.
      if (parameterTypesMatch(paramTypes, arguments)) {
        Assert.check(chosenCtor == null ? null : "Found more than one constructor with " + arguments.length + " parameters for class " + filterClass.getName());
        chosenCtor = ctor;
      }
    }
    Assert.check(chosenCtor != null ? null : "No unary constructor found for class " + filterClass.getName());
    // The reflective call throws IllegalArgumentException if an argument cannot be converted to
    // the matched parameter's type.
    return (BeanBasedQueryFilter) chosenCtor.newInstance(arguments);
  }

  private static BeanBasedQueryFilter createFilterUsingStaticMethod(Class filterClass, String methodName, Object[] arguments)
      throws IllegalAccessException, InvocationTargetException {
    Method[] methods = filterClass.getMethods();
    Method chosenMethod = null;
    for (int i = 0; i < methods.length; i++) {
      Method method = methods[i];
      // getMethods lists public methods, including inherited ones. Only static methods with
      // exactly this name are considered.
      if (methodName.equals(method.getName()) && Modifier.isStatic(method.getModifiers())) {
        Class[] paramTypes = method.getParameterTypes();
        if (parameterTypesMatch(paramTypes, arguments)) {
          Assert.check(chosenMethod == null ? null : "Found more than one method called " + methodName + " with " + arguments.length + " parameters for class " + filterClass.getName());
          chosenMethod = method;
        }
      }
    }
    Assert.check(chosenMethod != null ? null : "No static method called " + methodName + " found for class " + filterClass.getName());
    // The receiver is null because the chosen method is static.
    return (BeanBasedQueryFilter) chosenMethod.invoke(null, arguments);
  }

  private static boolean parameterTypesMatch(Class[] paramTypes, Object[] arguments) {
    // A null argument array counts as zero arguments, so it matches zero-parameter constructors
    // and methods.
    int argumentsLength = (arguments != null) ? arguments.length : 0;
    return (paramTypes.length == argumentsLength);
  }

}
