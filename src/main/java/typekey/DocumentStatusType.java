/*
 * Represents each entry of a type list as an object identified by a code string, five of which are
 * exposed as constants. Every key wraps a TypeKeyImplManager. getCode reads the manager, while
 * names, descriptions, ordering, categories and retirement are all forwarded to its
 * getTypeKeyImpl() result. Static lookups resolve codes and list entries through TYPE. A static
 * block gives an internal-access class the means to create keys and reach or reset their delegate,
 * and Java serialization replaces each key with a proxy.
 */
package typekey;

import com.elnovio._generated.typekey.DocumentStatusTypeInternalAccess;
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
public class DocumentStatusType implements TypeKey {
    /**
     * Constants are created in textual order, before TYPE is assigned and before the static block
     * runs, so constructing them relies on TypeKeyImplManager.newInstance alone.
     */
    public static final DocumentStatusType TC_APPROVED = new DocumentStatusType("approved");

    public static final DocumentStatusType TC_APPROVING = new DocumentStatusType("approving");

    public static final DocumentStatusType TC_DRAFT = new DocumentStatusType("draft");

    /**
     * This constant is still created and usable like the others. The annotation marks references
     * to it for compiler warnings but does not change its behaviour.
     */
    @Deprecated
    public static final DocumentStatusType TC_FILED = new DocumentStatusType("filed");

    public static final DocumentStatusType TC_FINAL = new DocumentStatusType("final");

    /**
     * Static methods read the list through TYPE.get() on each call.
     */
    public static final TypeListTypeReference<DocumentStatusType> TYPE = new TypeListIntrinsicTypeCache<DocumentStatusType>("DocumentStatusType");


    static {
        // Exposes the private constructor and manager field to the internal-access class through
        // three callbacks.
        DocumentStatusTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<DocumentStatusType>() {
            public void clearCache(DocumentStatusType typeKey) {
                typeKey._typeKeyImplManager.resetTypeKeyImpl();
            }
            public TypeKeyInternal getInternalInterface(DocumentStatusType typeKey) {
                return typeKey._typeKeyImplManager.getTypeKeyImpl();
            }
            public DocumentStatusType newInstance(String code) {
                // Makes keys for codes beyond the five constants. Each call builds a new object,
                // even for a code a constant already uses.
                return new DocumentStatusType(code);
            }
        });
    }

    private final TypeKeyImplManager _typeKeyImplManager;

    private DocumentStatusType(String code) {
        _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
    }

    public int compareTo(TypeKey arg0) {
        // The delegate decides the ordering against any TypeKey passed in.
        return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
    }

    /** @deprecated typeKey.get() is deprecated */
    @Deprecated
    public DocumentStatusType get() {
        return this;
    }

    /**
     * Given the code of DocumentStatusType, return the corresponding DocumentStatusType.
     *
     * @param code the code of the desired DocumentStatusType object
     */
    public static DocumentStatusType get(String code) {
        // Same as getTypeKey(String): the lookup result is cast to DocumentStatusType.
        return (DocumentStatusType) TYPE.get().getTypeKey(code);
    }

    public static List<DocumentStatusType> getAllTypeKeys() {
        // Equivalent to getTypeKeys(true), with retired entries included.
        return TYPE.get().getTypeKeys(true);
    }

    public TypeKey[] getCategories() {
        return _typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

    public String getCode() {
        // Reads the code without calling getTypeKeyImpl(), unlike the neighbouring getters.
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
     * Given the code of DocumentStatusType, return the corresponding DocumentStatusType
     *
     * @param code the code of the desired DocumentStatusType object
     */
    public static DocumentStatusType getTypeKey(String code) {
        return (DocumentStatusType) TYPE.get().getTypeKey(code);
    }

    /** @deprecated getTypeKeys() is deprecated */
    @Deprecated
    public static DocumentStatusType[] getTypeKeys() {
        // Returns an array copy of getAllTypeKeys(). The empty array passed in fixes only the
        // runtime element type.
        return TYPE.get().getTypeKeys(true).toArray(new DocumentStatusType[0]);
    }

    /**
     * Returns all of the types of the DocumentStatusType typelist.
     *
     * @param includeRetired If false, then only non-retired objects are returned.
     */
    public static List<DocumentStatusType> getTypeKeys(boolean includeRetired) {
        // Whether retired entries are dropped is decided, based on the flag, by the list
        // TYPE.get() returns.
        return TYPE.get().getTypeKeys(includeRetired);
    }

    public String getUnlocalizedDescription() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    public String getUnlocalizedName() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    public DocumentStatusType getValue() {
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
        // Blocks default deserialization. With writeReplace in place the stream should hold a
        // proxy, so a directly serialized key is refused.
        throw new InvalidObjectException("Proxy required");
    }

    public String toString() {
        // Uses the display name, so printing a status shows its label rather than its code.
        return getDisplayName();
    }

    private Object writeReplace() {
        // Java serialization writes this proxy, built from the key, in its place.
        return new TypeKeySerializationProxy(this);
    }
}
