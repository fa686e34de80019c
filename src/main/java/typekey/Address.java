/*
 * Models the Address type list as key objects that hold only a TypeKeyImplManager and forward
 * nearly every metadata query to the implementation it supplies. One code, "Address", is exposed
 * as a constant. The static block registers a friend accessor with generated code, which is how
 * other instances are created through the private constructor and how their implementation is read
 * or reset. Lookups by code and listings go through the TYPE cache. Serialization swaps in a
 * proxy, and direct deserialization of this class throws.
 */
package typekey;

import com.elnovio._generated.typekey.AddressInternalAccess;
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
public class Address implements TypeKey
{
  /**
   * Created during class initialisation, ahead of TYPE and the static block, so this constructor
   * call happens before the friend accessor exists.
   */
  public static final Address TC_ADDRESS = new Address("Address");
  /**
   * Looked up lazily by the list name; all static query methods call get() on it first.
   */
  public static final TypeListTypeReference<Address> TYPE = new TypeListIntrinsicTypeCache<Address>("Address");
  
  /**
   * Set once in the constructor. Every instance method except getCode and the ones returning this
   * goes through its getTypeKeyImpl().
   */
  private final TypeKeyImplManager _typeKeyImplManager;
  
  static
  {
    // The anonymous accessor is the bridge for generated code: newInstance calls the private
    // constructor, getInternalInterface exposes the implementation, and clearCache resets it on
    // the manager.
    AddressInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<Address>()
    {
      public void clearCache( Address friend )
      {
        friend._typeKeyImplManager.resetTypeKeyImpl();
      }

      public Address newInstance( String code )
      {
        return new Address( code );
      }

      public TypeKeyInternal getInternalInterface( Address friend )
      {
        return friend._typeKeyImplManager.getTypeKeyImpl();
      }
    } );
  }
  
  private Address( String code )
  {
    // Passes the partly built instance and its code to the manager factory.
    _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
  }
  
  public int compareTo( TypeKey other )
  {
    // Compares by the implementation's rules rather than by the code text.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo( other );
  }
  
  @Deprecated
  public Address get()
  {
    return this;
  }
  
  public static Address get( String code )
  {
    // Identical to getTypeKey(String); a key of another class from the list would make the cast
    // fail with ClassCastException.
    return (Address)TYPE.get().getTypeKey( code );
  }
  
  public static List<Address> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys( true );
  }
  
  public TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }
  
  public String getCode()
  {
    // The code comes from the manager itself, with no implementation lookup.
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
  
  @Deprecated
  public IEntityType getEntityIntrinsicType()
  {
    // Kept as an alias that simply forwards to getEntityType().
    return getEntityType();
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
  
  public static Address getTypeKey( String code )
  {
    return (Address)TYPE.get().getTypeKey( code );
  }
  
  @Deprecated
  public static Address[] getTypeKeys()
  {
    // Converts the list obtained with retired set to true into an array sized by toArray.
    return TYPE.get().getTypeKeys( true ).toArray( new Address[0] );
  }
  
  public static List<Address> getTypeKeys( boolean retired )
  {
    // The caller chooses the retired flag here, unlike getAllTypeKeys and the array form, which
    // both fix it to true.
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
  
  public Address getValue()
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

  private Object readObject( ObjectInputStream stream ) throws InvalidObjectException
  {
    // Direct deserialization is rejected; only the proxy from writeReplace restores an instance.
    throw new InvalidObjectException( "Proxy required" );
  }

  public String toString()
  {
    // Returns the display name, not the code.
    return getDisplayName();
  }
  
  private Object writeReplace()
  {
    // The proxy is serialized in place of this key.
    return new TypeKeySerializationProxy( this );
  }
}
