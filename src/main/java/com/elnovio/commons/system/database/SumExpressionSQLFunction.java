/*
 * SUM over an expression built from several bean paths, given as properties, strings or column
 * bean paths. In-memory aggregation delegates to SumSQLFunction, so the plain and expression forms
 * add values the same way.
 */
package com.elnovio.commons.system.database;

import gw.entity.IEntityPropertyInfo;

import java.util.List;

public class SumExpressionSQLFunction extends ExpressionBasedSQLFunctionImpl implements AggregateFunction {

	public SumExpressionSQLFunction(String expressionPattern,IEntityPropertyInfo... beanPaths) {
		super("SUM",expressionPattern, beanPaths);
	}
	
	/**
	 * SQLFunctions finds this varargs constructor through the (String, String[]) signature.
	 */
	public SumExpressionSQLFunction(String expressionPattern,String... beanPaths) {
		super("SUM",expressionPattern, beanPaths);
	}
	
	public SumExpressionSQLFunction(String expressionPattern,QueryColumnBeanPath... beanPaths) {
		super("SUM",expressionPattern, beanPaths);
	}


	
	public Object getAggregateValue(List<?> values)
    {
        return SumSQLFunction.calculateAggregateValue(values);
    }
}
