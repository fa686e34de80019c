/*
 * Models the entries of a type list as objects keyed by code string, declaring none of them as
 * constants. Instances are created only through the newInstance callback that the static block
 * passes to the internal-access class, and each holds a TypeKeyImplManager. Apart from getCode,
 * get, getValue and toString, the instance methods return whatever the manager's getTypeKeyImpl()
 * result returns. Static lookups resolve through TYPE, and serialization substitutes a proxy.
 */
package typekey;

import com.elnovio._generated.typekey.DocumentSecurityTypeInternalAccess;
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
public class DocumentSecurityType implements TypeKey {
    /**
     * Static lookups below do not keep the list in this class; each one calls TYPE.get() afresh.
     */
    public static final TypeListTypeReference<DocumentSecurityType> TYPE = new TypeListIntrinsicTypeCache<DocumentSecurityType>("DocumentSecurityType");



    static {
        // Registers the callbacks through which other code creates keys and reaches the delegate
        // that all instance methods use. clearCache calls resetTypeKeyImpl on that same manager.
        DocumentSecurityTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<DocumentSecurityType>() {
            public void clearCache(DocumentSecurityType typeKey) {
                typeKey._typeKeyImplManager.resetTypeKeyImpl();
            }
            public TypeKeyInternal getInternalInterface(DocumentSecurityType typeKey) {
                return typeKey._typeKeyImplManager.getTypeKeyImpl();
            }
            public DocumentSecurityType newInstance(String code) {
                // This is the only place the private constructor is called, so the set of keys
                // depends on which codes callers pass in.
                return new DocumentSecurityType(code);
            }
        });
    }

    private final TypeKeyImplManager _typeKeyImplManager;

    private DocumentSecurityType(String code) {
        // The manager is created with this key and its code and is never replaced, since the field
        // is final.
        _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
    }

    public int compareTo(TypeKey arg0) {
        // Delegates ordering. The parameter accepts any TypeKey, so keys of other type lists can
        // be passed in.
        return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
    }

    /** @deprecated typeKey.get() is deprecated */
    @Deprecated
    public DocumentSecurityType get() {
        return this;
    }

    /**
     * Given the code of DocumentSecurityType, return the corresponding DocumentSecurityType.
     *
     * @param code the code of the desired DocumentSecurityType object
     */
    public static DocumentSecurityType get(String code) {
        // Casts the result down to DocumentSecurityType and behaves exactly like
        // getTypeKey(String).
        return (DocumentSecurityType) TYPE.get().getTypeKey(code);
    }

    public static List<DocumentSecurityType> getAllTypeKeys() {
        // Passing true means retired entries are kept in the result.
        return TYPE.get().getTypeKeys(true);
    }

    public TypeKey[] getCategories() {
        return _typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

    public String getCode() {
        // Served by the manager directly, not through getTypeKeyImpl().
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
     * Given the code of DocumentSecurityType, return the corresponding DocumentSecurityType
     *
     * @param code the code of the desired DocumentSecurityType object
     */
    public static DocumentSecurityType getTypeKey(String code) {
        return (DocumentSecurityType) TYPE.get().getTypeKey(code);
    }

    /** @deprecated getTypeKeys() is deprecated */
    @Deprecated
    public static DocumentSecurityType[] getTypeKeys() {
        // Includes retired entries, and the list is copied into a new array sized by toArray.
        return TYPE.get().getTypeKeys(true).toArray(new DocumentSecurityType[0]);
    }

    /**
     * Returns all of the types of the DocumentSecurityType typelist.
     *
     * @param includeRetired If false, then only non-retired objects are returned.
     */
    public static List<DocumentSecurityType> getTypeKeys(boolean includeRetired) {
        // Passing false leaves retired entries out, while passing true gives the same list as
        // getAllTypeKeys().
        return TYPE.get().getTypeKeys(includeRetired);
    }

    public String getUnlocalizedDescription() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    public String getUnlocalizedName() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    public DocumentSecurityType getValue() {
        // Like get(), returns this key unchanged.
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
        // Rejects default deserialization, since writeReplace means only a proxy, never this
        // class, should be in the stream.
        throw new InvalidObjectException("Proxy required");
    }

    public String toString() {
        // Yields the display name from the delegate, not the code.
        return getDisplayName();
    }

    private Object writeReplace() {
        // Serialization stores the TypeKeySerializationProxy built here instead of this key.
        return new TypeKeySerializationProxy(this);
    }
}
