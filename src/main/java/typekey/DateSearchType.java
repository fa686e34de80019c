/*
 * Represents each entry of a type list as an object identified by a code string, two of them
 * exposed as constants. An instance holds only a TypeKeyImplManager built from its code. getCode
 * reads that manager, and most other queries are forwarded to the object its getTypeKeyImpl()
 * returns. Static lookups go through the shared TYPE reference at call time. A static block
 * registers a friend accessor that creates instances and reaches or resets their delegate, and
 * serialization swaps each key for a proxy.
 */
package typekey;

import com.elnovio._generated.typekey.DateSearchTypeInternalAccess;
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
@SuppressWarnings("all")
public class DateSearchType implements TypeKey {
    /**
     * Static fields initialise in textual order, so both constants are built before TYPE is
     * assigned and before the static block registers the friend accessor. Their construction
     * therefore relies only on TypeKeyImplManager.newInstance.
     */
    public static final DateSearchType TC_ENTEREDRANGE = new DateSearchType("enteredrange");

    public static final DateSearchType TC_FROMLIST = new DateSearchType("fromlist");

    public static final TypeListTypeReference<DateSearchType> TYPE = new TypeListIntrinsicTypeCache<DateSearchType>("DateSearchType");


    static {
        // Hands the internal-access class callbacks that reach the private manager field and the
        // private constructor, which code outside this class cannot use directly.
        DateSearchTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<DateSearchType>() {
            public void clearCache(DateSearchType typeKey) {
                typeKey._typeKeyImplManager.resetTypeKeyImpl();
            }
            public TypeKeyInternal getInternalInterface(DateSearchType typeKey) {
                return typeKey._typeKeyImplManager.getTypeKeyImpl();
            }
            // Creates keys for codes that have no constant here, since the constructor is private.
            public DateSearchType newInstance(String code) {
                return new DateSearchType(code);
            }
        });
    }

    private final TypeKeyImplManager _typeKeyImplManager;

    private DateSearchType(String code) {
        _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
    }

    public int compareTo(TypeKey arg0) {
        // Ordering comes wholly from the delegate, and the parameter accepts any TypeKey, not only
        // this class.
        return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
    }

    /** @deprecated typeKey.get() is deprecated */
    @Deprecated
    public DateSearchType get() {
        return this;
    }

    /**
     * Given the code of DateSearchType, return the corresponding DateSearchType.
     *
     * @param code the code of the desired DateSearchType object
     */
    public static DateSearchType get(String code) {
        // Identical lookup to getTypeKey(String), with the list's result cast down to this class.
        return (DateSearchType) TYPE.get().getTypeKey(code);
    }

    public static List<DateSearchType> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    public TypeKey[] getCategories() {
        return _typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

    public String getCode() {
        // Reads the code from the manager itself rather than from getTypeKeyImpl(), unlike the
        // other getters.
        return _typeKeyImplManager.getCode();
    }

    public String getDescription() {
        return _typeKeyImplManager.getTypeKeyImpl().getDescription();
    }

    public String getDescription(ILocale locale) {
        return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
    }

    public String getDisplayName() {
        return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
    }

    public String getDisplayName(ILocale locale) {
        return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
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

    /** @deprecated getName() is deprecated */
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

    public int getSortOrder(ILocale locale) {
        return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
    }

    /**
     * Given the code of DateSearchType, return the corresponding DateSearchType
     *
     * @param code the code of the desired DateSearchType object
     */
    public static DateSearchType getTypeKey(String code) {
        return (DateSearchType) TYPE.get().getTypeKey(code);
    }

    /** @deprecated getTypeKeys() is deprecated */
    @Deprecated
    public static DateSearchType[] getTypeKeys() {
        // Holds the same contents as getAllTypeKeys(). The zero-length array only fixes the
        // element type, and toArray allocates a new array sized to the list.
        return TYPE.get().getTypeKeys(true).toArray(new DateSearchType[0]);
    }

    /**
     * Returns all of the types of the DateSearchType typelist.
     *
     * @param includeRetired If false, then only non-retired objects are returned.
     */
    public static List<DateSearchType> getTypeKeys(boolean includeRetired) {
        return TYPE.get().getTypeKeys(includeRetired);
    }

    public String getUnlocalizedDescription() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    public String getUnlocalizedName() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    public DateSearchType getValue() {
        return this;
    }

    public boolean hasCategory(TypeKey categoryToCheck) {
        return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
    }

    public boolean isInternal() {
        return _typeKeyImplManager.getTypeKeyImpl().isInternal();
    }

    public boolean isRetired() {
        return _typeKeyImplManager.getTypeKeyImpl().isRetired();
    }

    private void readObject(ObjectInputStream in) throws InvalidObjectException {
        // Direct deserialization always fails. Because writeReplace puts a proxy in the stream,
        // this class's own form should never appear there, and a stream that carries it is
        // refused.
        throw new InvalidObjectException("Proxy required");
    }

    public String toString() {
        // Prints the display name rather than the code, so concatenation and logging show the
        // label. Callers needing the stable identifier should use getCode().
        return getDisplayName();
    }

    private Object writeReplace() {
        // Java serialization calls this and writes the returned TypeKeySerializationProxy, built
        // from this key, in place of the key itself.
        return new TypeKeySerializationProxy(this);
    }
}
