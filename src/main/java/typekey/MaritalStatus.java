/*
 * Represents marital status keys, but declares no constants, so every instance is made through the
 * newInstance callback registered in the static block. Each key keeps its code in a manager
 * object, and the object that manager returns from getTypeKeyImpl answers every other query, such
 * as display names, descriptions, ordering, categories and flags. Static methods look up keys by
 * code or list them by reading the type list reached through TYPE. Serialization swaps each key
 * for a proxy on write and refuses to read the class directly.
 */
package typekey;

import com.elnovio._generated.typekey.MaritalStatusInternalAccess;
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
 * Marital statuses.
 * 
 */
@ExtendedType
public class MaritalStatus
    implements TypeKey
{
    private MaritalStatus( String code) {
      // The final manager field is assigned only here, so every key, however it was created, has
      // one before any method runs.
      _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
    }

    // Fields
    public static final TypeListTypeReference<MaritalStatus> TYPE = new TypeListIntrinsicTypeCache<MaritalStatus>( "MaritalStatus" );

    /**
     * The one piece of state per key; getCode reads it directly, and the other queries go through
     * its getTypeKeyImpl result.
     */
    private final TypeKeyImplManager _typeKeyImplManager;

    // Static
    static {
      MaritalStatusInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<MaritalStatus>() {
        public MaritalStatus newInstance( String code ) {
          // With no constants declared and a private constructor, this callback is where all
          // MaritalStatus instances come from.
          return new MaritalStatus( code );
        }

        public void clearCache( MaritalStatus typeKey ) {
          // Only the passed key's manager is reset; other keys and the TYPE reference are
          // unaffected.
          typeKey._typeKeyImplManager.resetTypeKeyImpl();
        }

        public TypeKeyInternal getInternalInterface( MaritalStatus typeKey ) {
          return typeKey._typeKeyImplManager.getTypeKeyImpl();
        }
      } );
    }

    //Methods
    public int compareTo( TypeKey y ) {
      return _typeKeyImplManager.getTypeKeyImpl().compareTo( y );
    }

    /**
     * Returns itself.
     * 
     * @return A reference to the MaritalStatus itself
     * 
     * @deprecated
     */
    @Deprecated
    public MaritalStatus get() {
      return this;
    }

    public static MaritalStatus get( String code ) {
      // Both get(String) and getTypeKey(String) go through TYPE.get() and cast the result, so a
      // key of another class would fail the cast.
      return (MaritalStatus) TYPE.get().getTypeKey( code );
    }
        
    public static List<MaritalStatus> getAllTypeKeys() {
      // Includes retired keys; call getTypeKeys(false) to leave them out.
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
     * Returns the MaritalStatus with the given code.
     */
    public static MaritalStatus getTypeKey( String code ) {
      return (MaritalStatus) TYPE.get().getTypeKey( code );
    }

    /**
     * Returns all the type keys for MaritalStatus, including retired ones.
     * 
     * @return An array of all possible MaritalStatuses
     * 
     * @deprecated
     */
    @Deprecated
    public static MaritalStatus[] getTypeKeys() {
      // The zero-length array seeds the element type, and toArray returns a new array as long as
      // the retired-inclusive list.
      return TYPE.get().getTypeKeys( true ).toArray(new MaritalStatus[0]);
    }

    public static List<MaritalStatus> getTypeKeys(boolean includeRetired ) {
      return TYPE.get().getTypeKeys( includeRetired );
    }

    public String getUnlocalizedDescription() {
      return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    public String getUnlocalizedName() {
      return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    public MaritalStatus getValue() {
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
      // Direct deserialization is blocked so that keys are read only through the proxy written by
      // writeReplace.
      throw new InvalidObjectException( "Proxy required" );
    }

    public String toString() {
      // Gives the display name from the delegate, not the code.
      return getDisplayName();
    }
    
    private Object writeReplace() {
      return new TypeKeySerializationProxy( this );
    }
}
