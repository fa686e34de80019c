package com.elnovio.pl.web.render.html;

import com.elnovio.commons.util.TypeSafeKey;

import java.util.HashMap;

/**
 * This object is a key mapping string presentation of a media type.
 *
 */
public class MediaType extends TypeSafeKey
{

  public static final MediaType SCREEN = new MediaType( "screen" );
  public static final MediaType PRINT = new MediaType( "print" );
  public static final MediaType ALL = new MediaType( "all" );

  /**
   * Registry of instances by key string, filled by each constructor through getKeyMap.
   */
  private static HashMap _keyMap;

  protected MediaType()
  {
    // Required for Serializable object
    super( _keyMap );
  }

  public static MediaType fromString( String key )
  {
    // Never returns null; an unknown key throws.
    MediaType mediaType = (MediaType) _keyMap.get( key );
    if ( mediaType == null )
      throw new IllegalArgumentException( "Unknown MediaType " + key );
    return mediaType;
  }

  @Override
  public String toString()
  {
    return (String) getKeyData();
  }


  private MediaType( String value )
  {
    super( getKeyMap(), value );
  }

  // Created lazily because the constants above are built before the field initializers run
  private static HashMap getKeyMap()
  {
    if ( _keyMap == null ) {
      _keyMap = new HashMap();
    }
    return _keyMap;
  }

  public Object readResolve()
  {
    // Replaces a deserialized copy with the registered constant, so == comparisons with SCREEN,
    // PRINT and ALL still hold.
    return fromString( (String) getKeyData() );
  }

}
