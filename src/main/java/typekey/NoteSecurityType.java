/*
 * Wraps a single code of the NoteSecurityType typelist in a key object and answers almost every
 * question about it by asking a TypeKeyImplManager for its implementation object. The private
 * constructor is reached only through the friend accessor installed in the static initializer, and
 * that accessor can also reset or expose the manager's implementation. Callers find existing keys
 * through the static lookups, which all go through TYPE. On Java serialization the key is replaced
 * by a proxy object.
 */
package typekey;

import com.elnovio._generated.typekey.NoteSecurityTypeInternalAccess;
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
public class NoteSecurityType implements gw.entity.TypeKey
{
  /**
   * Typelist reference shared by every static lookup in this class. Each lookup calls get() at
   * call time, so this class keeps no list of keys of its own.
   */
  public final static TypeListTypeReference<NoteSecurityType> TYPE = new TypeListIntrinsicTypeCache<NoteSecurityType>( "NoteSecurityType" );
  
  private final TypeKeyImplManager _typeKeyImplManager;

  static
  {
    NoteSecurityTypeInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<NoteSecurityType>()
    {
      public void clearCache( NoteSecurityType tk )
      {
        tk._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface( NoteSecurityType tk )
      {
        return tk._typeKeyImplManager.getTypeKeyImpl();
      }

      public NoteSecurityType newInstance( String strCode )
      {
        return new NoteSecurityType( strCode );
      }
    } );
  }

  private NoteSecurityType( String strCode )
  {
    _typeKeyImplManager = TypeKeyImplManager.newInstance( this, strCode );
  }

  public int compareTo( TypeKey tk )
  {
    // Ordering comes entirely from the implementation object. The argument may be any TypeKey, not
    // only a NoteSecurityType.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo( tk );
  }

  @Deprecated
  public NoteSecurityType get()
  {
    return this;
  }

  public static NoteSecurityType get( String strCode )
  {
    // Identical to getTypeKey(String). A null result survives the cast, and a key of another class
    // would throw ClassCastException.
    return (NoteSecurityType)TYPE.get().getTypeKey( strCode );
  }

  public static List<NoteSecurityType> getAllTypeKeys()
  {
    // Same as getTypeKeys(true), so retired keys are included.
    return TYPE.get().getTypeKeys( true );
  }

  public TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode()
  {
    // Unlike most getters here, this asks the manager directly instead of going through
    // getTypeKeyImpl.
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

  public static NoteSecurityType getTypeKey( String strCode )
  {
    return (NoteSecurityType)TYPE.get().getTypeKey( strCode );
  }

  @Deprecated
  public static NoteSecurityType[] getTypeKeys()
  {
    // Always includes retired keys and copies them into a freshly sized array;
    // getTypeKeys(boolean) returns the list form and lets the caller choose.
    return TYPE.get().getTypeKeys( true ).toArray( new NoteSecurityType[0] );
  }

  public static List<NoteSecurityType> getTypeKeys( boolean returnRetired )
  {
    // Passing false asks the typelist to leave retired keys out; true matches getAllTypeKeys.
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

  public NoteSecurityType getValue()
  {
    // Returns the key itself, just as the deprecated no-argument get() does.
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
    // Calls the no-argument getDisplayName rather than the locale overload, so toString never
    // takes a caller's locale into account.
    return getDisplayName();
  }

  private Object writeReplace()
  {
    return new TypeKeySerializationProxy( this );
  }
}
