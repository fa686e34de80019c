/*
 * Provides key objects for the AddressType type list, each wrapping a TypeKeyImplManager that
 * supplies names, descriptions, ordering, categories and flags on demand. No constants are
 * declared, so every instance is made by generated code through the friend accessor registered in
 * the static block, which is the only caller of the private constructor. Static lookups and
 * listings all go through the TYPE cache. Serialization substitutes a proxy, and reading this
 * class directly throws.
 */
package typekey;

import com.elnovio._generated.typekey.AddressTypeInternalAccess;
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
public class AddressType implements TypeKey
{
  /**
   * The only static field. Its get() supplies the list used by get(String), getTypeKey and every
   * getTypeKeys form.
   */
  public static final TypeListTypeReference<AddressType> TYPE = new TypeListIntrinsicTypeCache<AddressType>("AddressType");
  
  /**
   * Holds the code and provides the implementation that almost every getter forwards to.
   */
  private final TypeKeyImplManager _typeKeyImplManager;
  
  static
  {
    // Because there are no constants, newInstance here is the sole route to new AddressType
    // objects. clearCache resets the manager's implementation and getInternalInterface returns it.
    AddressTypeInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<AddressType>()
    {
      public void clearCache( AddressType friend )
      {
        friend._typeKeyImplManager.resetTypeKeyImpl();
      }

      public AddressType newInstance( String code )
      {
        return new AddressType( code );
      }

      public TypeKeyInternal getInternalInterface( AddressType friend )
      {
        return friend._typeKeyImplManager.getTypeKeyImpl();
      }
    } );
  }
  
  private AddressType( String code )
  {
    // The manager is built from this instance, while its constructor is still running, and the
    // code.
    _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
  }
  
  public int compareTo( TypeKey other )
  {
    // The comparison result comes from the implementation, not from code strings.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo( other );
  }
  
  @Deprecated
  public AddressType get()
  {
    return this;
  }
  
  public static AddressType get( String code )
  {
    // Same call as getTypeKey(String). The cast fails with ClassCastException if the list returns
    // a key of another class.
    return (AddressType)TYPE.get().getTypeKey( code );
  }
  
  public static List<AddressType> getAllTypeKeys()
  {
    // Fixes the retired flag to true.
    return TYPE.get().getTypeKeys( true );
  }
  
  public TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }
  
  public String getCode()
  {
    // Answered by the manager without calling getTypeKeyImpl().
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
  
  public static AddressType getTypeKey( String code )
  {
    return (AddressType)TYPE.get().getTypeKey( code );
  }
  
  @Deprecated
  public static AddressType[] getTypeKeys()
  {
    // Builds an array from the list fetched with retired set to true.
    return TYPE.get().getTypeKeys( true ).toArray( new AddressType[0] );
  }
  
  public static List<AddressType> getTypeKeys( boolean retired )
  {
    // Forwards the caller's retired flag unchanged.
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
  
  public AddressType getValue()
  {
    // Returns this instance, as the deprecated get() does.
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
    // Direct deserialization is blocked, so a serialized key has to have been written as the proxy
    // from writeReplace.
    throw new InvalidObjectException( "Proxy required" );
  }

  public String toString()
  {
    // Delegates to the display name, so the text differs from getCode() whenever the two differ.
    return getDisplayName();
  }
  
  private Object writeReplace()
  {
    // The serialization proxy is written in place of this object.
    return new TypeKeySerializationProxy( this );
  }
}
