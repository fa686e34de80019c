/*
 * Defines the ApprovalStatus type list as key objects whose metadata is obtained on each call from
 * the TypeKeyImplManager created for that instance and code. The three constants are built during
 * class initialisation. The static block then registers a friend accessor through which generated
 * code creates further instances, reads the internal implementation and resets it. Static lookups
 * resolve through the TYPE cache, and serialization is limited to a proxy form, with direct reads
 * refused.
 */
package typekey;

import com.elnovio._generated.typekey.ApprovalStatusInternalAccess;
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
public class ApprovalStatus implements TypeKey
{
  /**
   * The constants are initialised in declaration order, before TYPE and before the static block
   * runs, so none of them is created through the friend accessor.
   */
  public static final ApprovalStatus TC_APPROVED = new ApprovalStatus("approved");
  public static final ApprovalStatus TC_REJECTED = new ApprovalStatus("rejected");
  public static final ApprovalStatus TC_UNAPPROVED = new ApprovalStatus("unapproved");
  /**
   * Lazily resolved by name; get() on it is the first step of every static lookup.
   */
  public static final TypeListTypeReference<ApprovalStatus> TYPE = new TypeListIntrinsicTypeCache<ApprovalStatus>("ApprovalStatus");
  
  /**
   * Final and assigned only in the constructor, so a key keeps one manager for its whole life.
   */
  private final TypeKeyImplManager _typeKeyImplManager;
  
  static
  {
    // Lets generated code call the private constructor through newInstance, obtain the
    // implementation through getInternalInterface, and reset it through clearCache, all without
    // going through the public getters.
    ApprovalStatusInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<ApprovalStatus>()
    {
      public void clearCache( ApprovalStatus friend )
      {
        friend._typeKeyImplManager.resetTypeKeyImpl();
      }

      public ApprovalStatus newInstance( String code )
      {
        return new ApprovalStatus( code );
      }

      public TypeKeyInternal getInternalInterface( ApprovalStatus friend )
      {
        return friend._typeKeyImplManager.getTypeKeyImpl();
      }
    } );
  }
  
  private ApprovalStatus( String code )
  {
    // Hands the instance under construction and its code to the manager factory.
    _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
  }
  
  public int compareTo( TypeKey other )
  {
    // Delegates the ordering decision to the implementation rather than comparing codes.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo( other );
  }
  
  @Deprecated
  public ApprovalStatus get()
  {
    return this;
  }
  
  public static ApprovalStatus get( String code )
  {
    // Behaves the same as getTypeKey(String). A key of another class from the list would make the
    // cast throw ClassCastException.
    return (ApprovalStatus)TYPE.get().getTypeKey( code );
  }
  
  public static List<ApprovalStatus> getAllTypeKeys()
  {
    // Always asks with the retired flag true.
    return TYPE.get().getTypeKeys( true );
  }
  
  public TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }
  
  public String getCode()
  {
    // The code comes from the manager without fetching the implementation, unlike the other
    // getters.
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
  
  public static ApprovalStatus getTypeKey( String code )
  {
    return (ApprovalStatus)TYPE.get().getTypeKey( code );
  }
  
  @Deprecated
  public static ApprovalStatus[] getTypeKeys()
  {
    // Copies the list fetched with retired set to true into an array whose size toArray chooses.
    return TYPE.get().getTypeKeys( true ).toArray( new ApprovalStatus[0] );
  }
  
  public static List<ApprovalStatus> getTypeKeys( boolean retired )
  {
    // Forwards the flag the caller passes, unlike the fixed true used by getAllTypeKeys.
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
  
  public ApprovalStatus getValue()
  {
    // Returns this instance, as the deprecated get() also does.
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
    // Throws on any direct deserialization, so only the proxy written by writeReplace can restore
    // a key.
    throw new InvalidObjectException( "Proxy required" );
  }

  public String toString()
  {
    // Prints the display name; use getCode() when the value must be looked up again with
    // get(String).
    return getDisplayName();
  }
  
  private Object writeReplace()
  {
    // Substitutes a TypeKeySerializationProxy for this key whenever it is serialized.
    return new TypeKeySerializationProxy( this );
  }
}
