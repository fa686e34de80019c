/*
 * A constant column that puts an entity type name into a result column named TYPENAME. Its inner
 * path is an SQL literal such as 'Name' as TYPENAME, wrapped in a ConstantFunction. Equality and
 * hashing compare only that inner path, case-sensitively, unlike the parent class.
 */
package com.elnovio.commons.system.database;

import gw.entity.IEntityType;

public class TypeMarkerForQuery extends QueryColumnBeanPath
{
  public final static String TYPE_COL_NAME = "TYPENAME";

  public TypeMarkerForQuery()
  {
    // With no entity type, the literal "IGNORED" is used.
    this("IGNORED");
  }
 
  public TypeMarkerForQuery(IEntityType entityType)
  {
    this(entityType.getName());
  }
  
  private TypeMarkerForQuery(String name)
  {
  	// Through the parent's (SQLFunction, String) constructor, bean-path initialization runs only
  	// if the ConstantFunction reports a persisted path.
  	super(new ConstantFunction(TYPE_COL_NAME),buildBeanPath(name));
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (!(o instanceof QueryColumnBeanPath))
      return false;

    // An ordinary QueryColumnBeanPath with the same inner path also compares equal here.
    return _pathWithoutFunction.equals(((QueryColumnBeanPath)o)._pathWithoutFunction);
  }

  public int hashCode()
  {
    return _pathWithoutFunction.hashCode(); 
  }
  
  private static String buildBeanPath(String name) {
  	// E.g. the name "Foo" gives "'Foo' as TYPENAME".
  	StringBuilder builder = new StringBuilder("'").append(name).append("' as ").append(TYPE_COL_NAME);
  	return builder.toString();
  }
}
