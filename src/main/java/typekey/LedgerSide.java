/*
 * Defines a typelist key for ledger sides, with two declared constants, credit and debit. Each
 * instance stores only its code, inside a TypeKeyImplManager. Nearly every getter asks that
 * manager for its implementation object and returns that object's answer. Static lookups by code
 * or by list go through the TYPE reference to the "LedgerSide" typelist. A static initializer
 * registers a friend accessor that creates instances by code, clears an instance's cached
 * implementation and exposes its internal interface.
 */
package typekey;

import com.elnovio._generated.typekey.LedgerSideInternalAccess;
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
public class LedgerSide implements TypeKey {

  public static final LedgerSide TC_CREDIT = new LedgerSide("credit");
  public static final LedgerSide TC_DEBIT = new LedgerSide("debit");

  /**
   * Every static lookup below calls TYPE.get() and then asks the returned typelist, so the
   * constants above are not the source consulted for a code.
   */
  public static final TypeListTypeReference<LedgerSide> TYPE = new TypeListIntrinsicTypeCache<LedgerSide>(
      "LedgerSide");

  /**
   * Created once per instance in the constructor and shared by every getter, so no getter holds
   * its own copy of typelist data.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    // Static initializers run in text order, so the two constants and TYPE already exist when this
    // accessor is registered.
    LedgerSideInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<LedgerSide>() {
      public LedgerSide newInstance( String s ) {
        return new LedgerSide( s );
      }

      public void clearCache( LedgerSide o ) {
        // Only the manager's reset is called here; the instance and its code stay as they are.
        o._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface( LedgerSide o ) {
        return o._typeKeyImplManager.getTypeKeyImpl();
      }
    });
  }

  /**
   * Being private, instances come only from the two constants and the accessor's newInstance.
   */
  private LedgerSide( String code ) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
  }

  public int compareTo( TypeKey o ) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo( o );
  }

  @Deprecated
  public LedgerSide get() {
    return this;
  }

  public static LedgerSide get( String code ) {
    return (LedgerSide) TYPE.get().getTypeKey( code );
  }

  /**
   * Passing true includes retired keys, the same list the deprecated getTypeKeys() returns as an
   * array.
   */
  public static List<LedgerSide> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }

  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * Read from the manager itself rather than from its implementation object, unlike the other
   * getters.
   */
  public String getCode() {
    return _typeKeyImplManager.getCode();
  }

  public String getDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  public String getDescription( ILocale iLocale ) {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription( iLocale );
  }

  public String getDisplayName() {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  public String getDisplayName( ILocale iLocale ) {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName( iLocale );
  }

  public IEntityType getEntityType() {
    return _typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  public ITypeList getIntrinsicType() {
    return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  public String getListName() {
    return _typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  @Deprecated
  public String getName() {
    return _typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal() {
    return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  public int getPriority() {
    return _typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  public int getSortOrder( ILocale iLocale ) {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder( iLocale );
  }

  /**
   * Performs the same lookup and cast as get(String).
   */
  public static LedgerSide getTypeKey( String code ) {
    return (LedgerSide) TYPE.get().getTypeKey( code );
  }

  @Deprecated
  public static LedgerSide[] getTypeKeys() {
    return (LedgerSide[]) TYPE.get().getTypeKeys( true ).toArray( new LedgerSide[0] );
  }

  public static List<LedgerSide> getTypeKeys( boolean includeRetired ) {
    return TYPE.get().getTypeKeys( includeRetired );
  }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public LedgerSide getValue() {
    return this;
  }

  public boolean hasCategory( TypeKey typeKey ) {
    return _typeKeyImplManager.getTypeKeyImpl().hasCategory( typeKey );
  }

  public boolean isInternal() {
    return _typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  public boolean isRetired() {
    return _typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  @Override
  public String toString() {
    // Prints the display name, not the code, so the result can differ from getCode.
    return getDisplayName();
  }

  /**
   * Java serialization writes the proxy in place of this object.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy( this );
  }

  private Object readObject( ObjectInputStream s ) throws InvalidObjectException {
    // A stream holding a LedgerPlain instance instead of the proxy fails here with
    // InvalidObjectException.
    throw new InvalidObjectException( "Proxy required" );
  }

}
