/*
 * Provides the key objects of the NoteType typelist: each instance holds only a TypeKeyImplManager
 * built from its code, and all descriptive data comes from the implementation object that manager
 * returns. Instances are created only through the friend accessor that the static initializer
 * registers, because the constructor is private. That accessor also lets other code reset the
 * manager's implementation or obtain it as a TypeKeyInternal. Static lookups resolve codes through
 * TYPE, and serialization writes a proxy in place of the key.
 */
package typekey;

import com.elnovio._generated.typekey.NoteTypeInternalAccess;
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
public class NoteType implements gw.entity.TypeKey
{
  public final static TypeListTypeReference<NoteType> TYPE = new TypeListIntrinsicTypeCache<NoteType>( "NoteType" );
  
  private final TypeKeyImplManager _typeKeyImplManager;

  static
  {
    // Runs once, during class initialization, so the accessor is installed before any outside code
    // can ask it for new instances.
    NoteTypeInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<NoteType>()
    {
      public void clearCache( NoteType tk )
      {
        // Resets the manager's implementation object for this one key; later instance calls still
        // go through the same manager.
        tk._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface( NoteType tk )
      {
        // Gives accessor holders the same implementation object that the public getters on this
        // class forward to.
        return tk._typeKeyImplManager.getTypeKeyImpl();
      }

      public NoteType newInstance( String strCode )
      {
        return new NoteType( strCode );
      }
    } );
  }

  private NoteType( String strCode )
  {
    // Keeps this key and its code together inside the manager; getCode reads the code from there.
    _typeKeyImplManager = TypeKeyImplManager.newInstance( this, strCode );
  }

  public int compareTo( TypeKey tk )
  {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo( tk );
  }

  @Deprecated
  public NoteType get()
  {
    return this;
  }

  public static NoteType get( String strCode )
  {
    return (NoteType)TYPE.get().getTypeKey( strCode );
  }

  public static List<NoteType> getAllTypeKeys()
  {
    // Equivalent to getTypeKeys(true), so retired keys are returned too.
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

  public static NoteType getTypeKey( String strCode )
  {
    // The cast leaves a null lookup result as null and fails only if TYPE yields a key of another
    // class.
    return (NoteType)TYPE.get().getTypeKey( strCode );
  }

  @Deprecated
  public static NoteType[] getTypeKeys()
  {
    return TYPE.get().getTypeKeys( true ).toArray( new NoteType[0] );
  }

  public static List<NoteType> getTypeKeys( boolean returnRetired )
  {
    // The flag is passed straight to the typelist; true gives the same result as getAllTypeKeys.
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

  public NoteType getValue()
  {
    // Returns the key itself, matching the deprecated get().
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
    // Relies on the deprecated, locale-free getDisplayName, so string conversion does not depend
    // on a caller's locale.
    return getDisplayName();
  }

  private Object writeReplace()
  {
    // Java serialization writes a TypeKeySerializationProxy in place of this key rather than the
    // manager it holds.
    return new TypeKeySerializationProxy( this );
  }
}
