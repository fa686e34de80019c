/*
 * Represents one typelist key whose behaviour lives in an implementation object held by a
 * TypeKeyImplManager, built from this instance and its code. Many accessors forward to the
 * manager's current implementation, while getCode reads the code from the manager itself. The
 * static block registers a friend accessor so other code can reach that implementation, reset it,
 * and create instances through the private constructor. Static lookups go through the TYPE
 * reference's typelist. Serialization writes a TypeKeySerializationProxy in place of the key, and
 * direct deserialization is refused.
 */
package typekey;

import com.elnovio._generated.typekey.HistoryInternalAccess;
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
public class History implements TypeKey {
    /**
     * Created through the private constructor with code "History", so it gets its own manager like
     * any other instance.
     */
    public static final History TC_HISTORY = new History("History");

    public static final TypeListTypeReference<History> TYPE = new TypeListIntrinsicTypeCache<History>("History");

    // Note, this is final. It can't be modified once assigned.
    private final TypeKeyImplManager _typeKeyImplManager;

    static {
        // Runs once at class initialization, before any accessor call can reach the private
        // constructor or the private manager field.
        HistoryInternalAccess.FRIEND_ACCESSOR.init(
                new TypeKeyFriendAccess<History>() {
                    @Override
                    public TypeKeyInternal getInternalInterface(History typeKey) {
                        return typeKey._typeKeyImplManager.getTypeKeyImpl();
                    }

                    @Override
                    public void clearCache(History typeKey) {
                        // Goes through resetTypeKeyImpl, so the instance and its code stay the
                        // same and only the manager's implementation is reset.
                        typeKey._typeKeyImplManager.resetTypeKeyImpl();
                    }

                    @Override
                    public History newInstance(String code) {
                        return new History(code);
                    }
                }
        );
    }

    private History(String code) {
        // The manager receives this instance together with the code, and getCode later reads the
        // code back from it.
        this._typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
    }

    @Override
    public int compareTo(TypeKey other) {
        // Ordering is decided by the implementation, not by comparing code strings.
        return this._typeKeyImplManager.getTypeKeyImpl().compareTo(other);
    }

    @Deprecated
    public History get() {
        return this;
    }

    /**
     * The cast to History relies on the typelist behind TYPE returning History keys, and
     * getTypeKey below performs the same lookup.
     */
    public static History get(String code) {
        return (History) TYPE.get().getTypeKey(code);
    }

    public static List<History> getAllTypeKeys() {
        // Passing true is the includeRetired flag of getTypeKeys, so retired keys are in the list.
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public TypeKey[] getCategories() {
        return this._typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

    @Override
    public String getCode() {
        return this._typeKeyImplManager.getCode();
    }

    @Override
    public String getDescription() {
        return this._typeKeyImplManager.getTypeKeyImpl().getDescription();
    }

    @Override
    public String getDescription(ILocale locale) {
        return this._typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
    }

    @Override
    public String getDisplayName() {
        return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName();
    }

    @Override
    public String getDisplayName(ILocale locale) {
        return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
    }

    @Deprecated
    public IEntityType getEntityIntrinsicType() {
        return this.getEntityType();
    }

    @Override
    public IEntityType getEntityType() {
        return this._typeKeyImplManager.getTypeKeyImpl().getEntityType();
    }

    @Override
    public ITypeList getIntrinsicType() {
        return this._typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
    }

    @Override
    public String getListName() {
        return this._typeKeyImplManager.getTypeKeyImpl().getListName();
    }

    @Override
    @Deprecated
    public String getName() {
        return this._typeKeyImplManager.getTypeKeyImpl().getName();
    }

    public int getOrdinal() {
        return this._typeKeyImplManager.getTypeKeyImpl().getOrdinal();
    }

    @Override
    public int getPriority() {
        return this._typeKeyImplManager.getTypeKeyImpl().getPriority();
    }

    @Override
    public int getSortOrder(ILocale locale) {
        return this._typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
    }

    public static History getTypeKey(String code) {
        return (History) TYPE.get().getTypeKey(code);
    }

    @Deprecated
    public static History[] getTypeKeys() {
        // Builds the same list as getAllTypeKeys, retired keys included, copied into an array.
        return TYPE.get().getTypeKeys(true).toArray(new History[0]);
    }

    public static List<History> getTypeKeys(boolean includeRetired) {
        return TYPE.get().getTypeKeys(includeRetired);
    }

    @Override
    public String getUnlocalizedDescription() {
        return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    @Override
    public String getUnlocalizedName() {
        return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    @Override
    public History getValue() {
        // Returns the instance itself, as the deprecated get() does.
        return this;
    }

    @Override
    public boolean hasCategory(TypeKey categoryToCheck) {
        return this._typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
    }

    @Override
    public boolean isInternal() {
        return this._typeKeyImplManager.getTypeKeyImpl().isInternal();
    }

    @Override
    public boolean isRetired() {
        return this._typeKeyImplManager.getTypeKeyImpl().isRetired();
    }

    private void readObject(ObjectInputStream in) throws InvalidObjectException {
        // Any stream that holds a plain History, rather than the proxy from writeReplace, fails
        // here with "Proxy required".
        throw new InvalidObjectException("Proxy required");
    }

    @Override
    public String toString() {
        // Text comes from the implementation's display name, so it can differ from the code.
        return this.getDisplayName();
    }

    private Object writeReplace() {
        // Java serialization calls this and writes the proxy instead of this object, which keeps
        // the manager out of the stream.
        return new TypeKeySerializationProxy(this);
    }
}
