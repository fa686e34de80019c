/*
 * Evaluates optional expression handles against a symbol provider and turns each result into a
 * list, string, boolean or Optional. A null handle never throws here; it yields an empty list,
 * null, an empty string, false or an empty Optional, depending on the method. The typed getGWColor
 * and getString variants delegate to the generic getValue, and the Optional-handle overloads
 * unwrap the handle first.
 */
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

public class ExpressionUtil
{
  /**
   * The handle's string form is passed along only so that an illegal result type can be named in
   * the error message.
   */
  public static List getValueAsList(IMethodHandle expression, PCFThisSymbolProvider symbols) {
    if (expression == null) {
      return Collections.EMPTY_LIST;
    } else {
      return getResultValueAsList(expression.invoke(symbols), expression.toString());
    }
  }

  /**
   * Branch order matters: a List is returned as is, and an Object[] is wrapped by Arrays.asList as
   * a fixed-size view over the array. An array not assignable to Object[], such as int[], falls
   * through to the type-system check and is converted by the coercion manager. A null result gives
   * the shared immutable empty list.
   */
  public static List getResultValueAsList(Object result, String originalExpressionString) {
    List listResult;
    if (result == null) {
      listResult = Collections.EMPTY_LIST;
    } else if (result instanceof List) {
      listResult = (List) result;
    } else if (result instanceof Object[]) {
      listResult = Arrays.asList((Object[]) result);
    } else if ( TypeSystem.getFromObject(result).isArray() ) {
      ICoercionManager iCoercionManager = CommonServices.getCoercionManager();
      listResult = (List) iCoercionManager.convertValue(result, JavaTypes.LIST());
    } else if (result instanceof IQueryBeanResult) {
      // Query results are materialized into a list through the internal bean-result view.
      listResult = InternalMethods.asIQueryBeanResultInternal((IQueryBeanResult) result).getResultsAsList();
    } else {
      // Anything else, for example a String or a Set, is rejected with the expression text and the
      // actual class name.
      throw new IllegalStateException("Expression \"" + originalExpressionString + "\" of illegal type: " +
        result.getClass().getName() + ".  Legal types are: List, Array, and IQueryBeanResult.");
    }
    return listResult;
  }

  public static String asStringOrNull(IMethodHandle methodHandle, SymbolProviderElement symbolProvider) {
    if ( methodHandle == null ) {
      return null;
    } else {
      return StringUtil.asStringOrNull(methodHandle.invoke(symbolProvider));
    }
  }

  public static Object asObjectOrNull(IMethodHandle methodHandle, SymbolProviderElement symbolProvider) {
    return methodHandle == null ? null : methodHandle.invoke(symbolProvider);
  }

  public static String asStringOrEmpty(IMethodHandle methodHandle, PCFThisSymbolProvider symbolProvider) {
    if ( methodHandle == null ) {
      return "";
    } else {
      return StringUtil.asStringOrEmpty(methodHandle.invoke(symbolProvider));
    }
  }

  /**
   * The cast to T is unchecked and erased, so a result of the wrong type is not caught here but
   * only where the caller uses the value; a null result becomes an empty Optional.
   */
  public static <T> Optional<T> getValue(IMethodHandle methodHandle, PCFThisSymbolProvider symbolProvider) {
    if ( methodHandle == null ) {
      return Optional.empty();
    } else {
      return Optional.ofNullable((T) methodHandle.invoke(symbolProvider));
    }
  }

  public static <T> Optional<T> getValue(Optional<IMethodHandle> outerHandle, PCFThisSymbolProvider symbolProvider) {
    // A null Optional reference is treated like an absent one.
    if ( outerHandle == null || !outerHandle.isPresent() ) {
      return Optional.empty();
    } else {
      IMethodHandle methodHandle = outerHandle.get();
      return Optional.ofNullable((T) methodHandle.invoke(symbolProvider));
    }
  }

  public static Optional<GWColor> getGWColor(IMethodHandle methodHandle, PCFThisSymbolProvider symbolProvider) {
    return getValue(methodHandle, symbolProvider);
  }

  public static Optional<GWColor> getGWColor(Optional<IMethodHandle> outerHandle, PCFThisSymbolProvider symbolProvider) {
    return getValue(outerHandle, symbolProvider);
  }

  public static Optional<String> getString(IMethodHandle methodHandle, PCFThisSymbolProvider symbolProvider) {
    return getValue(methodHandle, symbolProvider);
  }

  public static Optional<String> getString(Optional<IMethodHandle> outerHandle, PCFThisSymbolProvider symbolProvider) {
    return getValue(outerHandle, symbolProvider);
  }

  public static boolean asBoolean(IMethodHandle methodHandle, PCFThisSymbolProvider symbolProvider) {
    if ( methodHandle == null ) {
      return false;
    } else {
      // Only a Boolean TRUE result counts as true; null, FALSE or a non-Boolean value such as the
      // string "true" all give false.
      return Boolean.TRUE.equals(methodHandle.invoke(symbolProvider));
    }
  }

  public static boolean asBoolean(Optional<IMethodHandle> outerHandle, PCFThisSymbolProvider symbolProvider) {
    if ( outerHandle == null || !outerHandle.isPresent() ) {
      return false;
    } else {
      return asBoolean(outerHandle.get(), symbolProvider);
    }
  }

}
