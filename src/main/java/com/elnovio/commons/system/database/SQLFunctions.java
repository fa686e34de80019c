/*
 * Builds SQLFunction instances from a function name by reflection. Two static registries map SUM,
 * AVG, COUNT, MIN and MAX to classes: one registry for a single bean path, the other for an
 * expression over several bean paths. Lookups upper-case the name, so "sum" and "Sum" hit the same
 * entry.
 */
package com.elnovio.commons.system.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class SQLFunctions {
	private static Map<String,Class<? extends AbstractSQLFunction>> _beanPathBasedAggregateFunctionMap;
	private static Map<String,Class<? extends AbstractSQLFunction>> _expressionBasedAggregateFunctionMap;
		
	static {
		_beanPathBasedAggregateFunctionMap = new HashMap<String, Class<? extends AbstractSQLFunction>>();
		_beanPathBasedAggregateFunctionMap.put("SUM", SumSQLFunction.class);
		_beanPathBasedAggregateFunctionMap.put("AVG", AvgSQLFunction.class);
		_beanPathBasedAggregateFunctionMap.put("COUNT", CountSQLFunction.class);
		_beanPathBasedAggregateFunctionMap.put("MIN", MinSQLFunction.class);
		_beanPathBasedAggregateFunctionMap.put("MAX", MaxSQLFunction.class);
		
		_expressionBasedAggregateFunctionMap = new HashMap<String, Class<? extends AbstractSQLFunction>>();
		_expressionBasedAggregateFunctionMap.put("SUM", SumExpressionSQLFunction.class);
		_expressionBasedAggregateFunctionMap.put("AVG", AvgExpressionSQLFunction.class);
		_expressionBasedAggregateFunctionMap.put("COUNT", CountExpressionSQLFunction.class);
		_expressionBasedAggregateFunctionMap.put("MIN", MinExpressionSQLFunction.class);
		_expressionBasedAggregateFunctionMap.put("MAX", MaxExpressionSQLFunction.class);
		
	}
	
	public static AbstractSQLFunction createSQLFunction(String name,String beanPath){
		// An unregistered name leaves clazz null, so getConstructor throws NullPointerException,
		// which is not wrapped like the reflective exceptions below.
		Class<? extends AbstractSQLFunction> clazz = _beanPathBasedAggregateFunctionMap.get(name.toUpperCase());
		try
		{
            // Requires a public constructor taking one String; SumSQLFunction(String) is such a
            // constructor.
            Constructor<? extends AbstractSQLFunction> constructor = clazz.getConstructor(new Class[] {String.class});
            return constructor.newInstance(new Object[] {beanPath});
        }
		catch (InstantiationException e)
		{
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
		catch (NoSuchMethodException e)
		{
			throw new RuntimeException(e);
		}
		catch (InvocationTargetException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public static AbstractSQLFunction createSQLFunction(String name,String expression,String[] beanPaths){
		Class<? extends AbstractSQLFunction> clazz = _expressionBasedAggregateFunctionMap.get(name.toUpperCase());
		try
		{
            // Requires a public (String, String[]) constructor, which a String... varargs
            // constructor satisfies.
            Constructor<? extends AbstractSQLFunction> constructor = clazz.getConstructor(new Class[] {String.class,String[].class});
            // The two arguments are packed into newInstance's Object array, so the bean-path array
            // stays a single argument.
            return constructor.newInstance(expression,beanPaths);
        }
		catch (InstantiationException e)
		{
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
		catch (NoSuchMethodException e)
		{
			throw new RuntimeException(e);
		}
		catch (InvocationTargetException e)
		{
			throw new RuntimeException(e);
		}
	}

}
