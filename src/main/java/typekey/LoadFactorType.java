/*
 * Defines a fixed set of key objects, two of them declared as constants, each of which holds only
 * a TypeKeyImplManager built from its code string. The getters read names, descriptions, ordinal,
 * priority, categories and the retired flag from the implementation object that this manager
 * returns. Static lookups by code and listings go through the TYPE reference. A static block
 * registers a friend accessor that lets other code create keys by code, fetch a key's internal
 * implementation or reset it. Serialization writes a proxy in place of the key, and a stream that
 * holds the key directly is refused.
 */
package typekey;

import com.elnovio._generated.typekey.LoadFactorTypeInternalAccess;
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
public class LoadFactorType implements TypeKey {
    /**
     * Static initializers run in textual order, so these constants are built before TYPE is
     * assigned and before the friend accessor is registered; the constructor uses neither.
     */
    public static final LoadFactorType TC_LOADFACTORADMIN = new LoadFactorType("loadfactoradmin");
    public static final LoadFactorType TC_LOADFACTORVIEW = new LoadFactorType("loadfactorview");
    public static final TypeListTypeReference<LoadFactorType> TYPE = new TypeListIntrinsicTypeCache("LoadFactorType");
    /**
     * Holds the code and supplies the implementation object; getCode is the one getter that reads
     * from the manager without going through getTypeKeyImpl.
     */
    private final TypeKeyImplManager _typeKeyImplManager;

    static {
        // Other code reaches the private constructor and the manager only through this accessor.
        LoadFactorTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<LoadFactorType>() {
            public void clearCache(LoadFactorType typeKey) {
                // The reset is done by the key's own manager, and the key object stays the same
                // instance.
                typeKey._typeKeyImplManager.resetTypeKeyImpl();
            }

            public TypeKeyInternal getInternalInterface(LoadFactorType typeKey) {
                return typeKey._typeKeyImplManager.getTypeKeyImpl();
            }

            // The only way to construct a key outside this class, since the constructor is
            // private.
            public LoadFactorType newInstance(String code) {
                return new LoadFactorType(code);
            }
        });
    }

    private LoadFactorType(String code) {
        this._typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
    }

    /**
     * Ordering is decided by the implementation object, not by comparing code strings.
     */
    public int compareTo(TypeKey arg0) {
        return this._typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
    }

    @Deprecated
    public LoadFactorType get() {
        return this;
    }

    /**
     * Same lookup as getTypeKey(String): the object that the type list returns for the code is
     * cast to this class.
     */
    public static LoadFactorType get(String code) {
        return (LoadFactorType)TYPE.get().getTypeKey(code);
    }

    /**
     * Passes true, the same argument that the deprecated array form uses.
     */
    public static List<LoadFactorType> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    public TypeKey[] getCategories() {
        return this._typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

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

    public static LoadFactorType getTypeKey(String code) {
        return (LoadFactorType)TYPE.get().getTypeKey(code);
    }

    @Deprecated
    public static LoadFactorType[] getTypeKeys() {
        return TYPE.get().getTypeKeys(true).toArray(new LoadFactorType[0]);
    }

    public static List<LoadFactorType> getTypeKeys(boolean includeRetired) {
        return TYPE.get().getTypeKeys(includeRetired);
    }

    public String getUnlocalizedDescription() {
        return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    public String getUnlocalizedName() {
        return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    public LoadFactorType getValue() {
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
     * writeReplace puts a proxy in the stream, so this method is reached only when the stream
     * holds this class itself, and it throws InvalidObjectException.
     */
    private void readObject(ObjectInputStream objectInputStream) throws InvalidObjectException {
        throw new InvalidObjectException("Proxy required");
    }

    /**
     * String conversion gives the display name, so concatenations and logs show it instead of the
     * code.
     */
    public String toString() {
        return this.getDisplayName();
    }

    /**
     * Java serialization calls this and writes the returned TypeKeySerializationProxy in place of
     * this key.
     */
    private Object writeReplace() {
        return new TypeKeySerializationProxy(this);
    }
}
