/*
 * Type key for the TimeZoneType type list. Its values are looked up by code through the TYPE
 * reference, since no constants are declared here. Each instance holds only a TypeKeyImplManager
 * built from its code. getCode reads the code from that manager, and every other TypeKey query is
 * forwarded to the object returned by getTypeKeyImpl. New instances come only from the friend
 * accessor registered in the static initializer, and serialization writes a proxy in place of the
 * key.
 */
package typekey;

import com.elnovio._generated.typekey.TimeZoneTypeInternalAccess;
import com.elnovio.commons.entity.type2.TypeKeyInternal;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImplManager;
import com.elnovio.commons.typelist.TypeKeySerializationProxy;
import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.i18n.ILocale;
import gw.internal.gosu.parser.ExtendedType;
import gw.pl.persistence.type.TypeListTypeReference;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.List;

@ExtendedType
public class TimeZoneType implements TypeKey
{
  /**
   * Named reference to the type list; every static lookup below calls TYPE.get() and works on the
   * list it returns, so this class keeps no instances of its own.
   */
  public static final TypeListTypeReference<TimeZoneType> TYPE = new TypeListIntrinsicTypeCache<TimeZoneType>( "TimeZoneType" );

  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * Private, so the friend accessor's newInstance is how other code obtains keys; the manager is
   * given this key along with its code.
   */
  private TimeZoneType( String code )
  {
    _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
  }

  static
  {
    // Lets code holding FRIEND_ACCESSOR reach the private constructor and the private manager:
    // reset the manager's impl, fetch it as TypeKeyInternal, or build a key for a code.
    TimeZoneTypeInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<TimeZoneType>()
    {
      public void clearCache( TimeZoneType typeKey )
      {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface( TimeZoneType typeKey )
      {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public TimeZoneType newInstance( String code )
      {
        return new TimeZoneType( code );
      }
    } );
  }

  @Deprecated
  public TimeZoneType get()
  {
    return this;
  }
  
  /**
   * Passes true, so retired keys are included; call getTypeKeys(false) to leave them out.
   */
  public static List<TimeZoneType> getAllTypeKeys() 
  {
    return TYPE.get().getTypeKeys( true );
  }
  
  public static List<TimeZoneType> getTypeKeys( boolean includeRetired ) 
  {
    return TYPE.get().getTypeKeys( includeRetired );
  }
  
  /**
   * Same lookup as getTypeKey; the list's result is cast to TimeZoneType.
   */
  public static TimeZoneType get( String code )
  {
    return (TimeZoneType) TYPE.get().getTypeKey( code );
  }

  public static TimeZoneType getTypeKey( String code )
  {
    return (TimeZoneType) TYPE.get().getTypeKey( code );
  }

  @Deprecated
  public static TimeZoneType[] getTypeKeys()
  {
    // Array form of getAllTypeKeys, retired keys included; the zero-length argument only fixes the
    // element type.
    return TYPE.get().getTypeKeys( true ).toArray( new TimeZoneType[ 0 ] );
  }


  public  int compareTo( TypeKey arg0 )
  {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo( arg0 );
  }
  
  public  TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * Unlike the other getters, the code comes from the manager itself rather than from
   * getTypeKeyImpl.
   */
  public  String getCode()
  {
    return _typeKeyImplManager.getCode();
  }
  
  public  String getDescription()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }
  
  public  String getDescription( ILocale locale )
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription( locale );
  }
  
  public  String getDisplayName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  public  String getDisplayName( ILocale locale )
  {
    return  _typeKeyImplManager.getTypeKeyImpl().getDisplayName( locale );
  }

  public  IEntityType getEntityType()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  public  ITypeList getIntrinsicType()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  public  String getListName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getListName();
  }
  
  @Deprecated
  public  String getName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }
  
  public int getPriority()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  public int getSortOrder( ILocale locale )
  {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder( locale );
  }

  public String getUnlocalizedDescription()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public TimeZoneType getValue()
  {
    return this;
  }
  
  public boolean hasCategory( TypeKey categoryToCheck )
  {
    return _typeKeyImplManager.getTypeKeyImpl().hasCategory( categoryToCheck );
  }
  
  public boolean isInternal()
  {
    return _typeKeyImplManager.getTypeKeyImpl().isInternal();
  }
  
  public boolean isRetired()
  {
    return _typeKeyImplManager.getTypeKeyImpl().isRetired();
  }
  
  private Object readObject( ObjectInputStream in ) throws InvalidObjectException
  {
    throw new InvalidObjectException( "Proxy required" );
  }
  
  /**
   * Returns the display name, not the code; use getCode when an identifier must be stored or
   * compared.
   */
  public String toString()
  {
    return getDisplayName();
  }
  
  /**
   * Serialization hook: a TypeKeySerializationProxy built from this key is written instead of the
   * key.
   */
  private Object writeReplace()
  {
    return new TypeKeySerializationProxy( this );
  }


}
