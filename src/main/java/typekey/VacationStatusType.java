/*
 * Wraps a code string as a typed key of the VacationStatusType list, with three predefined keys
 * for the codes atwork, inactive and onvacation. Each instance delegates its names, descriptions,
 * ordering and category checks to its own TypeKeyImplManager, while static lookups go through the
 * TYPE reference and cast to this class. The static block registers friend hooks that create
 * instances, expose the internal implementation and reset it. Serialization replaces each instance
 * with a TypeKeySerializationProxy.
 */
package typekey;

import com.elnovio._generated.typekey.VacationStatusTypeInternalAccess;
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
public class VacationStatusType implements TypeKey
{
  /**
   * Static fields initialize in textual order, so these three constants are built, each calling
   * TypeKeyImplManager.newInstance, before TYPE is assigned and before the static block registers
   * the friend accessor.
   */
  public static final VacationStatusType             TC_ATWORK    = new VacationStatusType( "atwork" );

  public static final VacationStatusType             TC_INACTIVE  = new VacationStatusType( "inactive" );

  public static final VacationStatusType             TC_ONVACATION = new VacationStatusType( "onvacation" );

  /**
   * Handle to the list named "VacationStatusType"; the static lookups call TYPE.get() on every use
   * rather than caching the list.
   */
  public static final TypeListTypeReference<VacationStatusType> TYPE        = new TypeListIntrinsicTypeCache<VacationStatusType>( "VacationStatusType" );

  /**
   * Holds the code and the implementation object; all instance getters except getCode ask it for
   * the implementation on each call, so a reset through clearCache affects later calls.
   */
  private final TypeKeyImplManager                   _typeKeyImplManager;

  private VacationStatusType( String code )
  {
    // The manager receives both this wrapper and its code; the wrapper keeps no other state.
    _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
  }

  public int compareTo( TypeKey typeKey )
  {
    // Ordering comes from the implementation object, not from comparing the code strings.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo( typeKey );
  }

  @Deprecated
  public VacationStatusType get()
  {
    return this;
  }

  public static VacationStatusType get( String code )
  {
    // The cast assumes the list returns instances of this class; a null result passes through the
    // cast unchanged.
    return (VacationStatusType) TYPE.get().getTypeKey( code );
  }

  public static List<VacationStatusType> getAllTypeKeys()
  {
    // Passing true includes retired keys in the result.
    return TYPE.get().getTypeKeys( true );
  }

  public TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode()
  {
    // Read straight from the manager, without going through the implementation object the other
    // getters use.
    return _typeKeyImplManager.getCode();
  }

  public String getDescription()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  public String getDescription( ILocale locale )
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription( locale );
  }

  public String getDisplayName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  public String getDisplayName( ILocale locale )
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName( locale );
  }

  public IEntityType getEntityType()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  public ITypeList getIntrinsicType()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  public String getListName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  @Deprecated
  public String getName()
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

  public static VacationStatusType getTypeKey( String code )
  {
    // Same lookup and cast as get(String).
    return (VacationStatusType) TYPE.get().getTypeKey( code );
  }

  @Deprecated
  public static VacationStatusType[] getTypeKeys()
  {
    // Copies all keys, retired ones included, into a new array; the zero-length argument only
    // fixes the element type.
    return TYPE.get().getTypeKeys( true ).toArray( new VacationStatusType[0] );
  }

  public static List<VacationStatusType> getTypeKeys( boolean includeRetired )
  {
    // With false, retired keys are left to the list to filter out; with true the call matches
    // getAllTypeKeys.
    return TYPE.get().getTypeKeys( includeRetired );
  }

  public String getUnlocalizedDescription()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public VacationStatusType getValue()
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

  private Object readObject( ObjectInputStream in )
      throws InvalidObjectException
  {
    // Always throws "Proxy required"; writeReplace below supplies the proxy that goes into the
    // stream.
    throw new InvalidObjectException( "Proxy required" );
  }

  public String toString()
  {
    // String conversion yields the display name, not the code, so code that needs the code must
    // call getCode.
    return getDisplayName();
  }

  private Object writeReplace()
  {
    // When serialization calls this, the proxy is written in place of the wrapper.
    return new TypeKeySerializationProxy( this );
  }

  static
  {
    // Runs after the three constants exist, registering the hooks other code uses to create
    // instances, reach the implementation and reset it.
    VacationStatusTypeInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<VacationStatusType>()
    {
      public void clearCache( VacationStatusType type )
      {
        // Drops the manager's current implementation so that the next getter call asks the manager
        // again.
        type._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface( VacationStatusType type )
      {
        return type._typeKeyImplManager.getTypeKeyImpl();
      }

      public VacationStatusType newInstance( String code )
      {
        // Creates keys beyond the three constants, which call the constructor directly.
        return new VacationStatusType( code );
      }
    } );
  }
}
