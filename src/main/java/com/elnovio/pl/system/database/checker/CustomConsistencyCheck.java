/*
 * Binds a consistency check to a static method named by class and method name, resolved by
 * reflection when the object is built. The constructor loads the class, finds a declared method
 * taking one String, and rejects it unless it is public, static and returns
 * DBConsistencyCheckResult or a subtype; each failure becomes a DBException. The fingerprint is a
 * hash of the class name followed by the method name. run then invokes the bound method with the
 * description as its only argument, and dummyCheck is one method with the required signature.
 */
package com.elnovio.pl.system.database.checker;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.exception.DBException;

import gw.api.webservice.systemTools.DBConsistencyCheckResult;
import gw.util.fingerprint.FP64;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import typekey.ConsistencyCheckType;

/**
 * ConsistencyCheck that is implemented through a static method in a class. The method's signature must be as follows:
 * <code>public static DBConsistencyCheckResult xxxx(String desc)</code>.
 */
public class CustomConsistencyCheck extends BaseConsistencyCheck
{
  private String _className;
  private String _staticMethodName;
  private Method _method;
  private Object[] _parameterValues;

  public CustomConsistencyCheck( String className, String staticMethodName, String desc, AbstractTable table )
  {
    // Null SQL and null row query mean the inherited getCheckCommand shows the custom-command
    // placeholder; the check type is always TC_CUSTOMCHECK.
    super( null, desc, table, ConsistencyCheckType.TC_CUSTOMCHECK.get(), null );
    _className = className;
    _staticMethodName = staticMethodName;
    // Built once, so every call in run passes the same description as the single argument.
    _parameterValues = new Object[]{ desc };

    //Bind to the method that they specified
    Class[] parameterTypes = new Class[]{ String.class };
    Class userClass = null;
    try
    {
      userClass = Class.forName( className );
      // getDeclaredMethod searches only methods declared in the named class, and the parameter
      // list must be exactly one String.
      _method = userClass.getDeclaredMethod( staticMethodName, parameterTypes );
    }
    catch( Exception e )
    {
      throw new DBException( "Unexpected exception trying to find matching method for custom consistency check, className = " + className +
                             ", staticMethodName = " + staticMethodName, e );
    }

    //Check the method modifiers: has to be public static
    int modifiers = _method.getModifiers();
    // Each modifier is tested by masking its bit, so a method that is static but not public is
    // rejected here before the static check runs.
    if ( ( modifiers & Modifier.PUBLIC ) != Modifier.PUBLIC )
    {
      throw new DBException( "Expected matching method for custom consistency check, className = " + className +
                             ", staticMethodName = " + staticMethodName + " to be public" );
    }
    if ( ( modifiers & Modifier.STATIC ) != Modifier.STATIC )
    {
      throw new DBException( "Expected matching method for custom consistency check, className = " + className +
                             ", staticMethodName = " + staticMethodName + " to be static" );
    }

    //Check the return type, which should be a DBConsistencyCheckResult (or its subclass)
    Class returnType = _method.getReturnType();
    // isAssignableFrom accepts DBConsistencyCheckResult itself and any subclass of it as the
    // return type.
    if ( ! DBConsistencyCheckResult.class.isAssignableFrom( returnType ) )
    {
      throw new DBException( "Expected matching method for custom consistency check, className = " + className +
                             ", staticMethodName = " + staticMethodName + " to return DBConsistencyCheckResult, not "
                             + returnType );
    }


    // Depends only on the two names, so checks bound to the same method get the same fingerprint
    // whatever their description or table.
    _fingerprint = new FP64( _className + _staticMethodName ).toHexString();
  }

  public DBConsistencyCheckResult run()
  {
    try
    {
      // Method.invoke ignores the target object for a static method, so passing this has no
      // effect; anything thrown by the invoked method comes back wrapped and is rethrown as a
      // DBException.
      return (DBConsistencyCheckResult) _method.invoke( this, _parameterValues );
    }
    catch( Exception e )
    {
      throw new DBException( "Unexpected exception executing method for custom consistency check, className = " + _className + ", staticMethodName = " +
                             _staticMethodName, e );
    }
  }

  public boolean isGenerated()
  {
    return false;
  }

  public static DBConsistencyCheckResult dummyCheck( String desc )
  {
    // Matches the signature the constructor checks, so it can be named as a custom check; it
    // returns a result built from fixed values plus the given description.
    return new DBConsistencyCheckResult( null, 1, null, desc, true, 0, null, 0L, null, false );
  }
}
