package com.elnovio.pl.system.expression;

import com.elnovio.util.StringUtil;

import gw.api.database.IQueryBeanResult;
import gw.config.CommonServices;
import gw.lang.parser.ICoercionManager;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Common utility methods used to deal with all kinds of expressions.
 */

public class ExpressionUtil {

    /**
     * Convenience wrapper over expression.invoke() that converts the expression
     * result to a non-null List, and applies some special error handling.
     * <p/>
     * If the expression is null, simply returns an empty list.  This is
     * convenient for processing config elements that have an optional
     * expression -- there's no need to check if the expression is non-null.
     * <p/>
     * Object results are coerced to an array or IQueryBeanResult, then coerced
     * to a list.  For any other object type an IllegalStateException (a
     * programming error) will be thrown.
     *
     * @param expression An expression result of type IQueryBeanResult,
     *                   array of beans or list of beans; might be null
     * @param symbols    The symbols provider, which provides the expression's context.
     * @return The object result of the expression coerced to a List; will not be null
     */
    public static List getValueAsList(com.elnovio.pl.web.config.codegen.method.BaseMethodCall expression, com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider symbols) {
        List listResult;
        if (expression == null) {
            // A null expression yields an immutable empty list, so callers can iterate without a
            // null check.
            listResult = Collections.EMPTY_LIST;
        } else {
            listResult = getResultValueAsList(expression.invoke(symbols),
                    expression.toString());
        }
        return listResult;
    }

    /**
     * Branch order matters. Object[] is checked before the type-system array test, so reference
     * arrays are wrapped directly. A List result is returned as is, not copied. null gives an
     * immutable empty list, and any other type throws IllegalStateException naming the expression
     * and class.
     */
    public static List getResultValueAsList(Object result, String originalExpressionString) {
        List listResult = null; // value to return

        if (result == null) {
            listResult = Collections.EMPTY_LIST;
        } else if (result instanceof List) {
            listResult = (List) result;
        } else if (result instanceof Object[]) {
            // Arrays.asList gives a fixed-size view backed by the array, so add and remove throw
            // and writes go to the array.
            listResult = Arrays.asList((Object[]) result);
        } else if (TypeSystem.getFromObject(result).isArray()) {
            ICoercionManager iCoercionManager = CommonServices.getCoercionManager();
            listResult = (List) iCoercionManager.convertValue(result, IJavaType.LIST);
        } else if (result instanceof IQueryBeanResult) {
            // Query results are materialised into a list here.
            listResult = ((IQueryBeanResult) result).getResultsAsList();
        } else {
            throw new IllegalStateException("Expression \""
                    + originalExpressionString + "\" of illegal type: "
                    + result.getClass().getName()
                    + ".  Legal types are: List, Array, and IQueryBeanResult.");
        }

        return listResult;
    }

    /**
     * Convenience wrapper to evaluate an expression and coerce the result to a String,
     * or null if the expression is null.
     */
    public static String asStringOrNull(com.elnovio.pl.web.config.codegen.method.BaseMethodCall expression, com.elnovio.pl.web.symbol.SymbolProviderElement symbolProvider) {
        if (expression == null) {
            return null;
        } else {
            return StringUtil.asStringOrNull(expression.invoke(symbolProvider));
        }
    }

    /**
     * Convenience wrapper to evaluate an expression as an Object, or null if the
     * expression is null.
     */
    public static Object asObjectOrNull(com.elnovio.pl.web.config.codegen.method.BaseMethodCall expression, com.elnovio.pl.web.symbol.SymbolProviderElement symbolProvider) {
        if (expression == null) {
            return null;
        } else {
            return expression.invoke(symbolProvider);
        }
    }

    /**
     * Convenience wrapper to evaluate an expression and coerce to a non-null String.
     */
    public static String asStringOrEmpty(com.elnovio.pl.web.config.codegen.method.BaseMethodCall expression, com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider symbolProvider) {
        if (expression == null) {
            // A null expression gives an empty string, not null, unlike asStringOrNull.
            return "";
        } else {
            return StringUtil.asStringOrEmpty(expression.invoke(symbolProvider));
        }
    }

}
