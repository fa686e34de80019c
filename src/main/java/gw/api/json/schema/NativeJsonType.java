/*
 * The seven schema "type" keywords are mapped to constants: getName gives each constant's keyword,
 * and byName maps a keyword back to its constant.
 */
package gw.api.json.schema;

/**
 * The native JSON schema types, named as in the JSON schema "type" keyword.
 */
public enum NativeJsonType {
  null_type( "null" ),
  boolean_type( "boolean" ),
  object( "object" ),
  array( "array" ),
  number( "number" ),
  integer( "integer" ),
  string( "string" );

  private String _name;

  private NativeJsonType( String name )
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  /**
   * Matching is exact and case-sensitive, so a null name or an unlisted one such as "Integer"
   * returns null rather than throwing.
   */
  public static NativeJsonType byName( String name )
  {
    if( name == null )
    {
      return null;
    }

    switch( name )
    {
      case "null":
        return null_type;
      case "boolean":
        return boolean_type;
      case "object":
        return object;
      case "array":
        return array;
      case "number":
        return number;
      case "integer":
        return integer;
      case "string":
        return string;
      default:
        return null;
    }
  }
}
