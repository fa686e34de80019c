/*
 * Wraps a single code string as a typed key of the UserExperienceType list, and answers each
 * descriptive question by delegating to a per-instance TypeKeyImplManager. The constructor is
 * private and the class declares no constants, so newInstance in the friend accessor registered by
 * the static block is the constructor's only caller. Static lookups go through the TYPE reference
 * to the list and cast what it returns to this class. Serialization swaps each instance for a
 * TypeKeySerializationProxy.
 */
package typekey;

import com.elnovio._generated.typekey.UserExperienceTypeInternalAccess;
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
public class UserExperienceType implements TypeKey
{
  /**
   * Handle to the list named "UserExperienceType"; each static lookup below calls TYPE.get() on
   * every use instead of keeping the list in a field.
   */
  public static final TypeListTypeReference<UserExperienceType> TYPE   = new TypeListIntrinsicTypeCache<UserExperienceType>( "UserExperienceType" );

  /**
   * Holds the code and the implementation object; every instance getter except getCode fetches the
   * implementation through it on each call, so a reset done by clearCache is seen by the next
   * call.
   */
  private final TypeKeyImplManager                              _typeKeyImplManager;

  private UserExperienceType( String code )
  {
    // The manager receives both this wrapper and its code; the class keeps no other state of its
    // own.
    _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
  }

  public int compareTo( TypeKey typeKey )
  {
    // Ordering is decided by the implementation object, not by comparing codes here.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo( typeKey );
  }

  @Deprecated
  public UserExperienceType get()
  {
    // Returns the same instance, just as getValue does.
    return this;
  }

  public static UserExperienceType get( String code )
  {
    // The cast assumes the list hands back instances of this class; a null result passes through
    // the cast unchanged.
    return (UserExperienceType) TYPE.get().getTypeKey( code );
  }

  public static List<UserExperienceType> getAllTypeKeys()
  {
    // Passing true includes retired keys, as the deprecated getTypeKeys() below also does.
    return TYPE.get().getTypeKeys( true );
  }

  public TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode()
  {
    // Unlike the other getters, this reads the code straight from the manager without going
    // through the implementation object.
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

  public static UserExperienceType getTypeKey( String code )
  {
    // Same lookup and cast as get(String).
    return (UserExperienceType) TYPE.get().getTypeKey( code );
  }

  @Deprecated
  public static UserExperienceType[] getTypeKeys()
  {
    // Copies the full list, retired keys included, into a new array; the zero-length argument only
    // fixes the element type.
    return TYPE.get().getTypeKeys( true ).toArray( new UserExperienceType[0] );
  }

  public static List<UserExperienceType> getTypeKeys( boolean includeRetired )
  {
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

  public UserExperienceType getValue()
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
    // Always fails with "Proxy required"; writeReplace below is what puts a proxy in the stream
    // instead of this object.
    throw new InvalidObjectException( "Proxy required" );
  }

  public String toString()
  {
    // String conversion shows the display name, not the code, so callers that need the code must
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
    // Registers, once at class initialization, the three hooks through which other code creates
    // instances, reaches the internal implementation, and resets it.
    UserExperienceTypeInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<UserExperienceType>()
    {
      public void clearCache( UserExperienceType type )
      {
        // Drops the manager's current implementation; later getter calls then ask the manager for
        // it again.
        type._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface( UserExperienceType type )
      {
        return type._typeKeyImplManager.getTypeKeyImpl();
      }

      public UserExperienceType newInstance( String code )
      {
        // Only creation path for this class, since it declares no constants.
        return new UserExperienceType( code );
      }
    } );
  }
}
