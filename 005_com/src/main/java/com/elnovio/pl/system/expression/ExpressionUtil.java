package com.elnovio.pl.system.expression;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.symbol.SymbolProviderElement;

import gw.api.database.IQueryBeanResult;
import gw.api.web.color.GWColor;
import gw.config.CommonServices;
import gw.lang.parser.ICoercionManager;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.util.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Helpers that invoke PCF method handles and normalize their results.
 */
public class ExpressionUtil {
  /**
   * Evaluates the expression, coercing the result to a List.
   */
  public static List getValueAsList(IMethodHandle expression, PCFThisSymbolProvider symbolProvider) {
    if (expression == null) {
      // An immutable empty list.
      return Collections.EMPTY_LIST;
    }

    Object result = expression.invoke(symbolProvider);
    return getResultValueAsList(result, expression.toString());
  }

  /**
   * The checks run in order: null, List, Object[], other arrays, then query results. Any other
   * type throws.
   */
  public static List getResultValueAsList(Object result, String originalExpressionString) {
    List listResult;
    if (result == null) {
      listResult = Collections.EMPTY_LIST;
    } else if (result instanceof List) {
      // The list is returned as is, so changes made through it reach the source list.
      listResult = (List) result;
    } else if (result instanceof Object[]) {
      // This is a fixed-size view backed by the array. Writes go to the array, and add or remove
      // throws.
      listResult = Arrays.asList((Object[]) result);
    } else if (TypeSystem.getFromObject(result).isArray()) {
      ICoercionManager iCoercionManager = CommonServices.getCoercionManager();
      listResult = (List) iCoercionManager.convertValue(result, JavaTypes.LIST());
    } else if (result instanceof IQueryBeanResult) {
      // The whole query result is loaded into a list.
      listResult = InternalMethods.asIQueryBeanResultInternal((IQueryBeanResult)result).getResultsAsList();
    } else {
      // A single non-collection value is rejected too. The message names the expression and the
      // result class.
      throw new IllegalStateException(
          "Expression \"" +
              originalExpressionString +
              "\" of illegal type: " +
              result.getClass().getName() +
              ".  " +
              "Legal types are: List, Array, and IQueryBeanResult.");
    }
    return listResult;
  }

  /**
   * Executes the specified MethodHandle using the specified symbolProvider and returns the result as a
   * String coercing to String if necessary, or returning null if the expression is null.
   */
  public static String asStringOrNull(IMethodHandle expression, SymbolProviderElement symbolProvider) {
    if (expression == null) {
      return null;
    } else {
      Object result = expression.invoke(symbolProvider);
      return StringUtil.asStringOrNull(result);
    }
  }

  /**
   * Executes the specified MethodHandle using the specified symbolProvider and returns the raw
   * object result and returning null if the expression is also null.
   *
   * @param expression    may be null
   * @param symbolProvider the context of the expression
   * @return object result otherwise
   */
  public static Object asObjectOrNull(IMethodHandle expression, SymbolProviderElement symbolProvider) {
    if (expression == null) {
      return null;
    } else {
      return expression.invoke(symbolProvider);
    }
  }

  /**
   * Executes the specified MethodHandle using the specified symbolProvider and returns the result as a
   * String coercing to String if necessary, or returning an empty string ("") if the expression is null.
   *
   * @param expression    may be null
   * @param symbolProvider the context of the expression
   * @return not null
   */
  public static String asStringOrEmpty(IMethodHandle expression, PCFThisSymbolProvider symbolProvider) {
    if (expression == null) {
      return "";
    } else {
      Object result = expression.invoke(symbolProvider);
      return StringUtil.asStringOrEmpty(result);
    }
  }


  public static <T> Optional<T> getValue(IMethodHandle expression, PCFThisSymbolProvider symbolProvider) {
    if (expression == null) {
      return Optional.empty();
    }

    // T is not checked. A mismatched result only fails where the caller uses it. A null result
    // gives an empty Optional, the same as a null expression.
    return (Optional<T>) Optional.ofNullable(expression.invoke(symbolProvider));
  }

  public static <T> Optional<T> getValue(Optional<IMethodHandle> expression, PCFThisSymbolProvider symbolProvider) {
    // A null Optional is treated like an empty one.
    if (expression == null || !expression.isPresent()) {
      return Optional.empty();
    }

    return (Optional<T>) Optional.ofNullable(expression.get().invoke(symbolProvider));
  }

  public static Optional<GWColor> getGWColor(IMethodHandle expression, PCFThisSymbolProvider symbolProvider) {
    // The result is not checked to be a GWColor.
    return ExpressionUtil.<GWColor>getValue(expression, symbolProvider);
  }

  public static Optional<GWColor> getGWColor(Optional<IMethodHandle> expression, PCFThisSymbolProvider symbolProvider) {
    return ExpressionUtil.<GWColor>getValue(expression, symbolProvider);
  }


  public static Optional<String> getString(IMethodHandle expression, PCFThisSymbolProvider symbolProvider) {
    return ExpressionUtil.<String>getValue(expression, symbolProvider);
  }

  public static Optional<String> getString(Optional<IMethodHandle> expression, PCFThisSymbolProvider symbolProvider) {
    return ExpressionUtil.<String>getValue(expression, symbolProvider);
  }
}
