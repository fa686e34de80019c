/*
 * Represents each code of the ActivityType type list as a key object whose metadata (names,
 * descriptions, ordering, categories, retired and internal flags) is fetched on every call from a
 * TypeKeyImplManager built around that instance and its code. Four codes are exposed as constants.
 * The static block hands a friend accessor to generated code so it can create further instances
 * through the private constructor, read the internal implementation and reset it. Static lookups
 * all go through the TYPE cache, and Java serialization is routed through a proxy object while
 * direct reads of this class are refused.
 */
package typekey;

import com.elnovio._generated.typekey.ActivityTypeInternalAccess;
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
public class ActivityType implements TypeKey
{
  /**
   * These constants are initialised in textual order before TYPE and before the static block, so
   * their constructors run before the friend accessor is registered.
   */
  public static final ActivityType TC_APPROVAL = new ActivityType("approval");
  public static final ActivityType TC_APPROVALDENIED = new ActivityType("approvaldenied");
  public static final ActivityType TC_ASSIGNMENTREVIEW = new ActivityType("assignmentreview");
  public static final ActivityType TC_GENERAL = new ActivityType("general");
  /**
   * Resolved by list name through get(); every static lookup in this class depends on it.
   */
  public static final TypeListTypeReference<ActivityType> TYPE = new TypeListIntrinsicTypeCache<ActivityType>("ActivityType");
  
  /**
   * The only per-instance state. getCode reads from the manager itself, while every other metadata
   * getter first calls getTypeKeyImpl().
   */
  private final TypeKeyImplManager _typeKeyImplManager;
  
  static
  {
    // Gives the generated access class reach into private members. newInstance is the only path to
    // the private constructor other than the constants above, and clearCache and
    // getInternalInterface act on the manager directly rather than through the public getters.
    ActivityTypeInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<ActivityType>()
    {
      public void clearCache( ActivityType friend )
      {
        friend._typeKeyImplManager.resetTypeKeyImpl();
      }

      public ActivityType newInstance( String code )
      {
        return new ActivityType( code );
      }

      public TypeKeyInternal getInternalInterface( ActivityType friend )
      {
        return friend._typeKeyImplManager.getTypeKeyImpl();
      }
    } );
  }
  
  private ActivityType( String code )
  {
    // The manager receives the instance that is still being constructed, together with its code.
    _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
  }
  
  public int compareTo( TypeKey other )
  {
    // Ordering is decided by the implementation object, not by comparing code strings.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo( other );
  }
  
  @Deprecated
  public ActivityType get()
  {
    return this;
  }
  
  public static ActivityType get( String code )
  {
    // Performs the same lookup as getTypeKey(String). The cast throws ClassCastException if the
    // list yields a key of another class.
    return (ActivityType)TYPE.get().getTypeKey( code );
  }
  
  public static List<ActivityType> getAllTypeKeys()
  {
    // Passes true as the retired flag, which is the same value the deprecated array form uses.
    return TYPE.get().getTypeKeys( true );
  }
  
  public TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }
  
  public String getCode()
  {
    // Read straight from the manager without fetching the implementation.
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
  
  public static ActivityType getTypeKey( String code )
  {
    return (ActivityType)TYPE.get().getTypeKey( code );
  }
  
  @Deprecated
  public static ActivityType[] getTypeKeys()
  {
    // Copies the same list that getAllTypeKeys returns into an array; the zero-length argument
    // lets toArray allocate one of the right size.
    return TYPE.get().getTypeKeys( true ).toArray( new ActivityType[0] );
  }
  
  public static List<ActivityType> getTypeKeys( boolean retired )
  {
    return TYPE.get().getTypeKeys( retired );
  }
  
  public String getUnlocalizedDescription()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }
  
  public String getUnlocalizedName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }
  
  public ActivityType getValue()
  {
    // getValue and the deprecated get() both return this same instance.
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

  private Object readObject( ObjectInputStream stream ) throws InvalidObjectException
  {
    // Any attempt to deserialize this class directly fails, so instances can only come back
    // through the proxy that writeReplace writes.
    throw new InvalidObjectException( "Proxy required" );
  }

  public String toString()
  {
    // Yields the display name rather than the code, so pass getCode(), not toString(), to
    // get(String).
    return getDisplayName();
  }
  
  private Object writeReplace()
  {
    // Serialization writes a TypeKeySerializationProxy built from this key in its place, which
    // pairs with readObject refusing direct reads.
    return new TypeKeySerializationProxy( this );
  }
}
