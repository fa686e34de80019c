/*
 * Wraps a user-supplied public static method as a consistency check. The constructor loads the
 * named class by reflection, finds the method that takes one String, and rejects it unless it is
 * public, static and returns a DBConsistencyCheckResult. Each run then calls that method with the
 * check description and returns its result, turning any failure into a DBException.
 */
package com.elnovio.pl.system.database.checker;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;

import gw.api.webservice.systemTools.DBConsistencyCheckResult;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * This consistency check requires customer code to be implemented.  To support
 * this, we require these customer implemented methods to be static methods with
 * this signature:
 * public static DBConsistencyCheckResult checkName(String desc) {...}
 * where checkName is the name of this consistency check
 */
public class CustomConsistencyCheck extends BaseConsistencyCheck {
  private String _className;
  private String _staticMethodName;
  private Method _method;
  private Object _parameterValues[];

  public CustomConsistencyCheck(String className, String staticMethodName, String desc, AbstractTable table) {
    // No SQL string or row-identifying query is passed up, since the result comes from the user
    // method rather than from a query.
    super(null, desc, table, ConsistencyCheckType.TC_CUSTOMCHECK.get(), null);

    _className = className;
    _staticMethodName = staticMethodName;
    _parameterValues = new Object[] { desc };
    Class parameterTypes[] = new Class[] { String.class };
    Class userClass = null;
    try {
      userClass = Class.forName(className);
      // getDeclaredMethod only sees methods declared on that class itself, not inherited ones. Any
      // lookup failure, such as an unknown class or no matching signature, is rethrown as a
      // DBException.
      _method = userClass.getDeclaredMethod(staticMethodName, parameterTypes);
    } catch (Exception e) {
      throw new DBException("Unexpected exception trying to find matching method for custom consistency check, className = " + className + ", staticMethodName = " + staticMethodName, e);
    }
    int modifiers = _method.getModifiers();
    if ((modifiers & Modifier.PUBLIC) != Modifier.PUBLIC) {
      throw new DBException("Expected matching method for custom consistency check, className = " + className + ", staticMethodName = " + staticMethodName + " to be public");
    }
    if ((modifiers & Modifier.STATIC) != Modifier.STATIC) {
      throw new DBException("Expected matching method for custom consistency check, className = " + className + ", staticMethodName = " + staticMethodName + " to be static");
    }
    Class returnType = _method.getReturnType();
    // isAssignableFrom also accepts a return type that is a subclass of DBConsistencyCheckResult.
    if (!DBConsistencyCheckResult.class.isAssignableFrom(returnType)) {
      throw new DBException("Expected matching method for custom consistency check, className = " + className + ", staticMethodName = " + staticMethodName + " to return DBConsistencyCheckResult, not " + returnType);
    }
  }

  @Override
  public DBConsistencyCheckResult run() {
    try {
      // For a static method the target object passed to invoke is ignored, so the description held
      // in _parameterValues is the only input.
      return (DBConsistencyCheckResult)_method.invoke(this, _parameterValues);
    } catch (Exception e) {
      throw new DBException("Unexpected exception executing method for custom consistency check, className = " + _className + ", staticMethodName = " + _staticMethodName, e);
    }
  }

  @Override
  public boolean isGenerated() {
    return false;
  }

  public static DBConsistencyCheckResult dummyCheck(String desc) {
    return new DBConsistencyCheckResult(null, 1, desc, true, 0, null, 0L, null);
  }
}
