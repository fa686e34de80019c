/*
 * Defines a closed set of data-type keys for lookup columns, with five constants, each a singleton
 * that owns only a code string and a manager built from that code. Nearly all instance queries,
 * such as names, descriptions, ordering, categories and flags, are passed to the object the
 * manager's getTypeKeyImpl returns, while getCode is answered by the manager itself. Static
 * lookups by code, or over the whole list, go through TYPE, which is built from the list name
 * string. A static block registers callbacks that let outside code make instances, reset a key's
 * manager and reach its internal interface. On serialization each key is replaced by a proxy, and
 * a direct read is refused.
 */
package typekey;

import com.elnovio._generated.typekey.LookupColumnDataTypeInternalAccess;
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

/**
 * The data types a lookup column can hold.
 * 
 */
@ExtendedType
public class LookupColumnDataType
    implements TypeKey
{
    private LookupColumnDataType( String code) {
      // The manager receives this instance and its code; the code is the key's only own data, and
      // every delegating method below relies on this final field being set here.
      _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
    }

    // Fields
    public static final LookupColumnDataType TC_BOOLEAN = new LookupColumnDataType( "Boolean" );
    public static final LookupColumnDataType TC_DATE = new LookupColumnDataType( "Date" );
    public static final LookupColumnDataType TC_DECIMAL = new LookupColumnDataType( "Decimal" );
    public static final LookupColumnDataType TC_INTEGER = new LookupColumnDataType( "Integer" );
    public static final LookupColumnDataType TC_STRING = new LookupColumnDataType( "String" );
    /**
     * Every static lookup calls TYPE.get() and reads keys from the list it returns; the reference
     * itself is built only from the list name string.
     */
    public static final TypeListTypeReference<LookupColumnDataType> TYPE = new TypeListIntrinsicTypeCache<LookupColumnDataType>( "LookupColumnDataType" );

    private final TypeKeyImplManager _typeKeyImplManager;

    // Static
    static {
      // Java runs static initializers in source order, so the constants and TYPE already exist
      // when these callbacks are registered.
      LookupColumnDataTypeInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<LookupColumnDataType>() {
        // Because the constructor is private, this callback is the only way code outside the class
        // can build a key, including keys for codes that have no constant here.
        public LookupColumnDataType newInstance( String code ) {
          return new LookupColumnDataType( code );
        }

        // Only this key's manager is asked to reset; its code, the constants and TYPE are left as
        // they are.
        public void clearCache( LookupColumnDataType typeKey ) {
          typeKey._typeKeyImplManager.resetTypeKeyImpl();
        }

        public TypeKeyInternal getInternalInterface( LookupColumnDataType typeKey ) {
          return typeKey._typeKeyImplManager.getTypeKeyImpl();
        }
      } );
    }

    //Methods
    public int compareTo( TypeKey y ) {
      // Ordering is decided by the delegate, not by the code string or the order of the constants;
      // y is passed through unchanged.
      return _typeKeyImplManager.getTypeKeyImpl().compareTo( y );
    }

    /**
     * Returns itself.
     * 
     * @return A reference to the LookupColumnDataType itself
     * 
     * @deprecated
     */
    @Deprecated
    public LookupColumnDataType get() {
      return this;
    }

    public static LookupColumnDataType get( String code ) {
      // Does the same lookup as getTypeKey(String), and the cast expects the list to hand back
      // instances of this class.
      return (LookupColumnDataType) TYPE.get().getTypeKey( code );
    }
        
    public static List<LookupColumnDataType> getAllTypeKeys() {
      return TYPE.get().getTypeKeys( true );
    }
    

    public TypeKey[] getCategories() {
      return _typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

    public String getCode() {
      return _typeKeyImplManager.getCode();
    }

    public String getDescription() {
      return _typeKeyImplManager.getTypeKeyImpl().getDescription();
    }

    public String getDescription( ILocale locale ) {
      return _typeKeyImplManager.getTypeKeyImpl().getDescription( locale );
    }

    public String getDisplayName() {
      return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
    }

    public String getDisplayName( ILocale locale ) {
      return _typeKeyImplManager.getTypeKeyImpl().getDisplayName( locale );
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

    public int getSortOrder( ILocale locale ) {
      return _typeKeyImplManager.getTypeKeyImpl().getSortOrder( locale );
    }

    /**
     * Returns the LookupColumnDataType with the given code.
     */
    public static LookupColumnDataType getTypeKey( String code ) {
      return (LookupColumnDataType) TYPE.get().getTypeKey( code );
    }

    /**
     * Returns all the type keys for LookupColumnDataType, including retired ones.
     * 
     * @return An array of all possible LookupColumnDataTypes
     * 
     * @deprecated
     */
    @Deprecated
    public static LookupColumnDataType[] getTypeKeys() {
      // The zero-length array passed to toArray makes it allocate an array sized to the
      // retired-inclusive list.
      return TYPE.get().getTypeKeys( true ).toArray(new LookupColumnDataType[0]);
    }

    public static List<LookupColumnDataType> getTypeKeys(boolean includeRetired ) {
      return TYPE.get().getTypeKeys( includeRetired );
    }

    public String getUnlocalizedDescription() {
      return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    public String getUnlocalizedName() {
      return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    public LookupColumnDataType getValue() {
      return this;
    }

    public boolean hasCategory( TypeKey categoryToCheck ) {
      return _typeKeyImplManager.getTypeKeyImpl().hasCategory( categoryToCheck );
    }

    public boolean isInternal() {
      return _typeKeyImplManager.getTypeKeyImpl().isInternal();
    }

    public boolean isRetired() {
      return _typeKeyImplManager.getTypeKeyImpl().isRetired();
    }

    private void readObject(ObjectInputStream in ) throws InvalidObjectException {
      // Throwing here makes a plain stream read of this class fail, so instances can only come
      // back through the proxy that writeReplace writes in their place.
      throw new InvalidObjectException( "Proxy required" );
    }

    public String toString() {
      // Returns the delegate's display name rather than the code, so use getCode where a stable
      // identifier is needed.
      return getDisplayName();
    }
    
    private Object writeReplace() {
      return new TypeKeySerializationProxy( this );
    }

}
