/*
 * Immutable value pairing a native JSON type with an optional format and an optional x-gw-type
 * string. Equality and hashing cover all three fields, and a null format or x-gw-type counts as
 * equal only to another null. The string form starts with the type's schema name and adds only the
 * parts that are present.
 */
package gw.api.json.schema;

public class FormattedJsonType {
  private final NativeJsonType _jsonType;
  private final String _format;
  private final String _gwType;

  public FormattedJsonType( NativeJsonType jsonType, String format, String gwType )
  {
    _jsonType = jsonType;
    _format = format;
    _gwType = gwType;
  }

  public NativeJsonType getJsonType()
  {
    return _jsonType;
  }

  public String getFormat()
  {
    return _format;
  }

  public String getGwType()
  {
    return _gwType;
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o )
    {
      return true;
    }
    if( o == null || getClass() != o.getClass() )
    {
      return false;
    }

    FormattedJsonType that = (FormattedJsonType) o;

    // Comparing with != is enough here because enum constants are singletons.
    if( _jsonType != that._jsonType )
    {
      return false;
    }
    if( _format != null ? !_format.equals( that._format ) : that._format != null )
    {
      return false;
    }
    return _gwType != null ? _gwType.equals( that._gwType ) : that._gwType == null;

  }

  @Override
  public int hashCode()
  {
    int result = _jsonType.hashCode();
    result = 31 * result + (_format != null ? _format.hashCode() : 0);
    result = 31 * result + (_gwType != null ? _gwType.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    // For example, string with format "date" and no x-gw-type gives "string:format=date".
    StringBuilder sb = new StringBuilder( _jsonType.getName() );
    if( _format != null )
    {
      sb.append( ":format=" ).append( _format );
    }
    if( _gwType != null )
    {
      sb.append( ":x-gw-type=" ).append( _gwType );
    }
    return sb.toString();
  }
}
