package gw.test.pl.util;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

/**
 * Collects every failed check instead of throwing on the first, so one run reports all mismatches.
 * Call throwIfErrors at the end.
 */
public class BulkVerifier implements IGosuClassObject
{
  StringBuilder errors = new StringBuilder();

  static
  {
    Bootstrap.init();
  }
  
  /**
   * Call this method at the end to throw an exception if any fails happened
   */
  public void throwIfErrors() {
    // Throws one exception holding all messages, one per line. The buffer is not cleared, so
    // calling again throws again.
    if (errors.length() != 0) {
      throw new RuntimeException(errors.toString());
    }
  }

  /**
   * Checks that two strings are equal.  A null expected string is treated as the empty string.
   */
  public void verifyEquals(String field, String expected, String found) {
    String expectedOrEmpty = expected == null ? "" : expected;
    
    // A null found value always fails, even when expected is null. Expected null and found ""
    // passes. The message prints the original expected, so it can read "expected null".
    if (!(expectedOrEmpty == found || (found != null && expectedOrEmpty.equals(found)))) 
    {
      errors.append(field)
              .append(": expected ")
              .append(expected)
              .append(", found ")
              .append(found)
              .append("\n");
    }
  }

  /**
   * Checks the fields are equal (like the .equals method)
   */
  public void verifyEquals(String field, Object expected, Object found) {
    // Two nulls pass. Exactly one null fails.
    if (!(expected == found || (expected != null && found != null && expected.equals(found)))) 
    {
      errors.append(field)
              .append(": expected ")
              .append(expected)
              .append(", found ")
              .append(found)
              .append("\n");
    }
  }

  /**
   * Checks that result is empty.  This will also "pass" for null values.
   */
  public void verifyEmpty(String field, Object found) {
    // Only null and the empty string count as empty. Any other object, such as an empty list, is
    // reported.
    if (found != null && !(found.equals(""))) 
    {
      errors.append(field)
              .append(" is not empty")
              .append("\n");
    }
  }
  
  /**
   * Verifies a value is null
   */
  public void verifyNull(String field, Object found) {
    if (found != null) 
    {
      errors.append(field)
              .append(" is not null")
              .append("\n");      
    }
  }
  
  /**
   * Verifies a value is not null
   */
  public void verifyNotNull(String field, Object found) {
    if (found == null) 
    {
      errors.append(field)
              .append(" is null")
              .append("\n");      
    }
  }
  
  /**
   * Verifies a string starts with a prefix
   */
  public void verifyStartsWith(String field, String expectedPrefix, String found) {
    // A null found fails. expectedPrefix must be non-null; a null prefix with a non-null found
    // throws NullPointerException.
    if (found == null || !found.startsWith(expectedPrefix)) 
    {
      errors.append(field)
              .append(": expected value to start with ")
              .append(expectedPrefix)
              .append(", found ")
              .append(found)
              .append("\n");
    }
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
