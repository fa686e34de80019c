/*
 * Defines three fixed keys, declared as constants, whose code string is held by a
 * TypeKeyImplManager. Most getters fetch the manager's implementation object and return its
 * answer, for example the display name, ordinal, priority or retired flag. Static methods look up
 * keys by code, or list them, through the TYPE reference. A friend accessor is registered at class
 * load, so other code can make a key from a code or reset and fetch a key's implementation. The
 * key serializes as a TypeKeySerializationProxy and refuses direct deserialization.
 */
package typekey;

import com.elnovio._generated.typekey.LoaderCallbackTimeTypeInternalAccess;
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
public class LoaderCallbackTimeType implements TypeKey {
    /**
     * These three constants are initialized before TYPE and before the static block runs, so
     * object creation must not depend on either; the constructor only builds the manager.
     */
    public static final LoaderCallbackTimeType TC_AFTERINSERTSELECTS = new LoaderCallbackTimeType("afterinsertselects");
    public static final LoaderCallbackTimeType TC_BEFOREIDGENERATION = new LoaderCallbackTimeType("beforeidgeneration");
    public static final LoaderCallbackTimeType TC_BEFOREINSERTSELECTS = new LoaderCallbackTimeType("beforeinsertselects");
    public static final TypeListTypeReference<LoaderCallbackTimeType> TYPE = new TypeListIntrinsicTypeCache("LoaderCallbackTimeType");
    /**
     * Final and set once in the constructor; every instance method other than get, getValue and
     * getCode goes through getTypeKeyImpl on it.
     */
    private final TypeKeyImplManager _typeKeyImplManager;

    static {
        // init receives an anonymous implementation whose three methods are bound to this class's
        // private constructor and field.
        LoaderCallbackTimeTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<LoaderCallbackTimeType>() {
            public void clearCache(LoaderCallbackTimeType typeKey) {
                // Resetting happens inside the manager; references to this key object stay valid.
                typeKey._typeKeyImplManager.resetTypeKeyImpl();
            }

            public TypeKeyInternal getInternalInterface(LoaderCallbackTimeType typeKey) {
                return typeKey._typeKeyImplManager.getTypeKeyImpl();
            }

            // Needed because the constructor is private; this is how keys other than the three
            // constants can come into existence.
            public LoaderCallbackTimeType newInstance(String code) {
                return new LoaderCallbackTimeType(code);
            }
        });
    }

    private LoaderCallbackTimeType(String code) {
        this._typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
    }

    /**
     * The comparison result comes from the implementation object rather than the code string.
     */
    public int compareTo(TypeKey arg0) {
        return this._typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
    }

    @Deprecated
    public LoaderCallbackTimeType get() {
        return this;
    }

    /**
     * get(String) and getTypeKey(String) do the same lookup and cast.
     */
    public static LoaderCallbackTimeType get(String code) {
        return (LoaderCallbackTimeType)TYPE.get().getTypeKey(code);
    }

    /**
     * Includes retired keys by passing true.
     */
    public static List<LoaderCallbackTimeType> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    public TypeKey[] getCategories() {
        return this._typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

    /**
     * Read straight from the manager, without fetching the implementation object.
     */
    public String getCode() {
        return this._typeKeyImplManager.getCode();
    }

    public String getDescription() {
        return this._typeKeyImplManager.getTypeKeyImpl().getDescription();
    }

    public String getDescription(ILocale loc) {
        return this._typeKeyImplManager.getTypeKeyImpl().getDescription(loc);
    }

    public String getDisplayName() {
        return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName();
    }

    public String getDisplayName(ILocale loc) {
        return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName(loc);
    }

    public IEntityType getEntityType() {
        return this._typeKeyImplManager.getTypeKeyImpl().getEntityType();
    }

    public ITypeList getIntrinsicType() {
        return this._typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
    }

    public String getListName() {
        return this._typeKeyImplManager.getTypeKeyImpl().getListName();
    }

    @Deprecated
    public String getName() {
        return this._typeKeyImplManager.getTypeKeyImpl().getName();
    }

    public int getOrdinal() {
        return this._typeKeyImplManager.getTypeKeyImpl().getOrdinal();
    }

    public int getPriority() {
        return this._typeKeyImplManager.getTypeKeyImpl().getPriority();
    }

    public int getSortOrder(ILocale loc) {
        return this._typeKeyImplManager.getTypeKeyImpl().getSortOrder(loc);
    }

    public static LoaderCallbackTimeType getTypeKey(String code) {
        return (LoaderCallbackTimeType)TYPE.get().getTypeKey(code);
    }

    @Deprecated
    public static LoaderCallbackTimeType[] getTypeKeys() {
        // Takes the same list as getAllTypeKeys and copies it into an array.
        return TYPE.get().getTypeKeys(true).toArray(new LoaderCallbackTimeType[0]);
    }

    /**
     * includeRetired is passed through unchanged to the type list.
     */
    public static List<LoaderCallbackTimeType> getTypeKeys(boolean includeRetired) {
        return TYPE.get().getTypeKeys(includeRetired);
    }

    public String getUnlocalizedDescription() {
        return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    public String getUnlocalizedName() {
        return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    public LoaderCallbackTimeType getValue() {
        return this;
    }

    public boolean hasCategory(TypeKey categoryToCheck) {
        return this._typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
    }

    public boolean isInternal() {
        return this._typeKeyImplManager.getTypeKeyImpl().isInternal();
    }

    public boolean isRetired() {
        return this._typeKeyImplManager.getTypeKeyImpl().isRetired();
    }

    /**
     * Ordinary deserialization of this class always fails here; the stream should hold the proxy
     * that writeReplace produces.
     */
    private void readObject(ObjectInputStream objectInputStream) throws InvalidObjectException {
        throw new InvalidObjectException("Proxy required");
    }

    /**
     * Returns the display name rather than the code.
     */
    public String toString() {
        return this.getDisplayName();
    }

    /**
     * Swaps in a TypeKeySerializationProxy at write time, which is why readObject can reject the
     * class itself.
     */
    private Object writeReplace() {
        return new TypeKeySerializationProxy(this);
    }
}
