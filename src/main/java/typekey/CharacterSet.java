/*
 * A character-set key whose instances wrap a code and answer almost every question by delegating
 * to an impl object. The impl comes from a per-instance TypeKeyImplManager. The private
 * constructor is reached only through the friend accessor that the static block registers. That
 * accessor can also reset the manager's impl and expose it as the internal interface. Static
 * lookups by code, and listings, go through TYPE, whose get() returns the type list holding the
 * keys. Instances show their display name as their string form.
 */
package typekey;

import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImplManager;
import com.elnovio.commons.typelist.TypeKeySerializationProxy;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.i18n.ILocale;
import gw.internal.gosu.parser.ExtendedType;
import gw.pl.persistence.type.TypeListTypeReference;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;

@ExtendedType
public class CharacterSet implements gw.entity.TypeKey
{

  /** @gw.ignore implementation */
  public static final TypeListTypeReference< CharacterSet  > TYPE = new TypeListIntrinsicTypeCache< CharacterSet >( "CharacterSet" );

  /**
   * Runs once at class load and gives the friend accessor a way to build instances from a code and
   * to reach the private manager.
   */
  static
  {
    com.elnovio._generated.typekey.CharacterSetInternalAccess.FRIEND_ACCESSOR.init( new com.elnovio.pl.persistence.code.TypeKeyFriendAccess< CharacterSet >()
    {
      @Override
      public void clearCache( final CharacterSet typeKey )
      {
        // Asks the manager to reset its impl; every delegating method below reads through
        // getTypeKeyImpl, so they all see whatever the manager supplies after this.
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public com.elnovio.commons.entity.type2.TypeKeyInternal getInternalInterface( final CharacterSet typeKey )
      {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public CharacterSet newInstance( String code )
      {
        return new CharacterSet( code );
      }
    } ) ;
  }

  /**
   * Set once in the constructor; it holds the code and hands out the impl that nearly every
   * instance method forwards to.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private CharacterSet( final String code )
  {
    // Passing this ties the manager to the key that owns it.
    this._typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
  }

  @Override
  public int compareTo( final gw.entity.TypeKey other )
  {
    // Ordering is left to the impl rather than taken from the code string.
    return this._typeKeyImplManager.getTypeKeyImpl().compareTo( other );
  }

  /**
   * @return this enum
   * @deprecated
   */
  @Deprecated
  public CharacterSet get( )
  {
    return this;
  }

  /** @gw.ignore */
  @SuppressWarnings( { "UnusedDeclaration" } )
  public static CharacterSet get( final String code )
  {
    // Same lookup as getTypeKey(String); the cast relies on the type list returning keys of this
    // class.
    return (CharacterSet) TYPE.get().getTypeKey( code );
  }

  @SuppressWarnings( { "UnusedDeclaration" } )
  public static java.util.List< CharacterSet > getAllTypeKeys( )
  {
    // Passing true asks the type list to include retired keys, giving the same result as
    // getTypeKeys(true).
    return TYPE.get().getTypeKeys( true );
  }

  @Override
  public gw.entity.TypeKey[] getCategories( )
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode( )
  {
    // The code comes straight from the manager, unlike the other getters, which go through the
    // impl.
    return this._typeKeyImplManager.getCode();
  }

  @Override
  public String getDescription( )
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  @SuppressWarnings( { "UnusedDeclaration" } )
  @Override
  public String getDescription( final ILocale locale )
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getDescription( locale );
  }

  @Override
  public String getDisplayName( )
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  @SuppressWarnings( { "UnusedDeclaration" } )
  @Override
  public String getDisplayName( final ILocale locale )
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName( locale );
  }

  @Override
  public IEntityType getEntityType( )
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  @Override
  public ITypeList getIntrinsicType( )
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  @Override
  public String getListName( )
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  /** @gw.ignore */
  @Override
  @Deprecated
  public String getName( )
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getName();
  }

  /** @gw.ignore */
  public int getOrdinal( )
  {
    // Ordinal, priority and sort order are all read from the impl; none is stored here.
    return this._typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  @Override
  public int getPriority( )
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  @Override
  public int getSortOrder( final ILocale locale )
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getSortOrder( locale );
  }

  @SuppressWarnings( { "UnusedDeclaration" } )
  public static CharacterSet getTypeKey( final String code )
  {
    return (CharacterSet) TYPE.get().getTypeKey( code );
  }

  /**
   * @deprecated
   * @gw.ignore
   */
  @SuppressWarnings( { "UnusedDeclaration" } )
  @Deprecated
  public static CharacterSet[] getTypeKeys( )
  {
    // Given the zero-length array, toArray allocates a CharacterSet array of the list's size.
    return TYPE.get().getTypeKeys( true ).toArray( new CharacterSet[ 0 ] );
  }

  /** @gw.ignore */
  public static java.util.List< CharacterSet > getTypeKeys( final boolean includeRetired )
  {
    // The flag is passed to the type list unchanged, so the caller decides whether retired keys
    // appear.
    return TYPE.get().getTypeKeys( includeRetired );
  }

  @Override
  public String getUnlocalizedDescription( )
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  @Override
  public String getUnlocalizedName( )
  {
    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  @Override
  public CharacterSet getValue() {
    return this;
  }

  @Override
  public boolean hasCategory( final gw.entity.TypeKey categoryToCheck )
  {
    return this._typeKeyImplManager.getTypeKeyImpl().hasCategory( categoryToCheck );
  }

  @Override
  public boolean isInternal( )
  {
    return this._typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  @Override
  public boolean isRetired( )
  {
    return this._typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  @SuppressWarnings( { "UnusedDeclaration" } )
  private Object readObject( final ObjectInputStream in ) throws InvalidObjectException
  {
    throw new InvalidObjectException( "Proxy required" );
  }

  @Override
  public String toString( )
  {
    // String concatenation and logging therefore show the localized display name, not the code.
    return this.getDisplayName();
  }

  private Object writeReplace( )
  {
    // Java serialization writes this proxy in place of the key, so the manager and its impl are
    // never written out.
    return new TypeKeySerializationProxy( this );
  }
}
