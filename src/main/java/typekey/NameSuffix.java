/*
 * Represents one typelist entry as a thin wrapper around a code string, and forwards nearly every
 * instance query to the implementation object supplied by a TypeKeyImplManager. Outside code
 * cannot call the private constructor; instances come from the friend accessor that the static
 * initializer registers. The static lookups resolve keys through the TYPE reference instead. The
 * accessor can also reset the manager's cached implementation and hand out its internal interface,
 * so this class shares that state with whoever holds the accessor. Java serialization swaps each
 * instance for a proxy object.
 */
package typekey;

import com.elnovio._generated.typekey.NameSuffixInternalAccess;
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
public class NameSuffix implements gw.entity.TypeKey
{
  public final static TypeListTypeReference<NameSuffix> TYPE = new TypeListIntrinsicTypeCache<NameSuffix>( "NameSuffix" );
  
  /**
   * Holds the code and supplies the implementation object that most instance methods forward to.
   * It is assigned once in the constructor and, being final, never replaced.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static
  {
    // Registration runs when the class is initialized, so the accessor is in place before any code
    // outside this class can create keys through it.
    NameSuffixInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<NameSuffix>()
    {
      public void clearCache( NameSuffix tk )
      {
        tk._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface( NameSuffix tk )
      {
        return tk._typeKeyImplManager.getTypeKeyImpl();
      }

      // This is the only path to the private constructor from outside the class. Each call builds
      // a new instance and does not look up an existing key with the same code.
      public NameSuffix newInstance( String strCode )
      {
        return new NameSuffix( strCode );
      }
    } );
  }

  private NameSuffix( String strCode )
  {
    // The manager receives both this key and its code; getCode later reads the code back from the
    // manager, since no field here stores it.
    _typeKeyImplManager = TypeKeyImplManager.newInstance( this, strCode );
  }

  public int compareTo( TypeKey tk )
  {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo( tk );
  }

  @Deprecated
  public NameSuffix get()
  {
    return this;
  }

  /**
   * Performs the same lookup as getTypeKey(String). The cast passes a null result through
   * unchanged and throws ClassCastException only if the list returns a key of another class.
   */
  public static NameSuffix get( String strCode )
  {
    return (NameSuffix)TYPE.get().getTypeKey( strCode );
  }

  public static List<NameSuffix> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys( true );
  }

  public TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode()
  {
    return _typeKeyImplManager.getCode();
  }

  @SuppressWarnings("deprecation")
  public String getDescription()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  public String getDescription( ILocale locale )
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription( locale );
  }

  @SuppressWarnings("deprecation")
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

  @SuppressWarnings("deprecation")
  public int getSortOrder( ILocale locale )
  {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder( locale );
  }

  public static NameSuffix getTypeKey( String strCode )
  {
    return (NameSuffix)TYPE.get().getTypeKey( strCode );
  }

  @Deprecated
  public static NameSuffix[] getTypeKeys()
  {
    // Passing a zero-length array makes toArray allocate a new NameSuffix array sized to the list,
    // so changing the array leaves the list untouched.
    return TYPE.get().getTypeKeys( true ).toArray( new NameSuffix[0] );
  }

  public static List<NameSuffix> getTypeKeys( boolean returnRetired )
  {
    return TYPE.get().getTypeKeys( returnRetired );
  }

  public String getUnlocalizedDescription()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public NameSuffix getValue()
  {
    return this;
  }

  public boolean hasCategory( TypeKey tk )
  {
    return _typeKeyImplManager.getTypeKeyImpl().hasCategory( tk );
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
    throw new InvalidObjectException( "Proxy required" );
  }

  @Override
  public String toString()
  {
    return getDisplayName();
  }

  private Object writeReplace()
  {
    // When an instance is written with Java serialization, the stream records a
    // TypeKeySerializationProxy in its place, so the manager itself is not written.
    return new TypeKeySerializationProxy( this );
  }
}
