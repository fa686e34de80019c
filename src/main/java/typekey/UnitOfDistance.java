/*
 * Defines the UnitOfDistance type key with four predeclared codes, Foot, Kilometer, Meter and
 * Mile, plus static lookups that fetch any key of the list by code through TYPE. An instance
 * carries a TypeKeyImplManager made from its code. It answers TypeKey queries by delegating to the
 * manager's impl object, except getCode, which the manager answers directly. The four constants
 * are created during class initialization, before TYPE is assigned and before the static block
 * registers the friend accessor.
 */
package typekey;

import com.elnovio._generated.typekey.UnitOfDistanceInternalAccess;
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
public class UnitOfDistance implements TypeKey
{
  /**
   * Field order matters at class initialization: these four keys are constructed first, so their
   * managers exist before TYPE is assigned and before the friend accessor below is registered.
   */
  public static final UnitOfDistance TC_FOOT = new UnitOfDistance( "Foot" );
  public static final UnitOfDistance TC_KILOMETER = new UnitOfDistance( "Kilometer" );
  public static final UnitOfDistance TC_METER = new UnitOfDistance( "Meter" );
  public static final UnitOfDistance TC_MILE = new UnitOfDistance( "Mile" );
  public static final TypeListTypeReference<UnitOfDistance> TYPE = new TypeListIntrinsicTypeCache<UnitOfDistance>( "UnitOfDistance" );

  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * Called by the constants above and by the friend accessor's newInstance; the manager receives
   * this key and its code.
   */
  private UnitOfDistance( String code )
  {
    _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
  }

  static
  {
    // Gives FRIEND_ACCESSOR an implementation that works on the private manager field. clearCache
    // resets the manager's impl, getInternalInterface returns that impl as TypeKeyInternal, and
    // newInstance builds a key for any code, not only the four constants.
    UnitOfDistanceInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<UnitOfDistance>()
    {
      public void clearCache( UnitOfDistance typeKey )
      {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface( UnitOfDistance typeKey )
      {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public UnitOfDistance newInstance( String code )
      {
        return new UnitOfDistance( code );
      }
    } );
  }

  /**
   * Returns this key itself, as getValue does.
   */
  @Deprecated
  public UnitOfDistance get()
  {
    return this;
  }
  
  public static List<UnitOfDistance> getAllTypeKeys() 
  {
    return TYPE.get().getTypeKeys( true );
  }
  
  /**
   * Pass false to drop retired keys from the returned list.
   */
  public static List<UnitOfDistance> getTypeKeys( boolean includeRetired ) 
  {
    return TYPE.get().getTypeKeys( includeRetired );
  }
  
  public static UnitOfDistance get( String code )
  {
    return (UnitOfDistance) TYPE.get().getTypeKey( code );
  }

  /**
   * Looks the code up in the type list on each call and casts the result; get(String) does the
   * same.
   */
  public static UnitOfDistance getTypeKey( String code )
  {
    return (UnitOfDistance) TYPE.get().getTypeKey( code );
  }

  @Deprecated
  public static UnitOfDistance[] getTypeKeys()
  {
    return TYPE.get().getTypeKeys( true ).toArray( new UnitOfDistance[ 0 ] );
  }


  /**
   * Ordering is whatever the impl's compareTo defines; this class adds no comparison of its own.
   */
  public  int compareTo( TypeKey arg0 )
  {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo( arg0 );
  }
  
  public  TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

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

  public UnitOfDistance getValue()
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
   * Prints the display name rather than the code, so the text need not be a code accepted by
   * get(String).
   */
  public String toString()
  {
    return getDisplayName();
  }
  
  /**
   * Serialization writes a TypeKeySerializationProxy made from this key in its place, so the
   * manager is not part of the written form.
   */
  private Object writeReplace()
  {
    return new TypeKeySerializationProxy( this );
  }


}
