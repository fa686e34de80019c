/*
 * Wraps each entry of a type list in an object identified by its code string. No entries are
 * declared as constants, so within this class instances only arise from the newInstance callback
 * registered in the static block. Each key keeps a TypeKeyImplManager. Except for getCode and the
 * self-returning getters, it answers queries by forwarding them to that manager's getTypeKeyImpl()
 * result. Static methods resolve codes and list entries through TYPE, and serialization writes a
 * proxy in place of the key.
 */
package typekey;

import com.elnovio._generated.typekey.DocumentSectionInternalAccess;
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
public class DocumentSection implements TypeKey {
    /**
     * This is the only static field, and every static lookup below fetches the list from it
     * through TYPE.get() on each call.
     */
    public static final TypeListTypeReference<DocumentSection> TYPE = new TypeListIntrinsicTypeCache<DocumentSection>("DocumentSection");



    static {
        // Gives the internal-access class the only route to the private constructor and manager
        // field. clearCache and getInternalInterface both act on the same manager the instance
        // methods use.
        DocumentSectionInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<DocumentSection>() {
            public void clearCache(DocumentSection typeKey) {
                typeKey._typeKeyImplManager.resetTypeKeyImpl();
            }
            public TypeKeyInternal getInternalInterface(DocumentSection typeKey) {
                return typeKey._typeKeyImplManager.getTypeKeyImpl();
            }
            public DocumentSection newInstance(String code) {
                // This is the sole call of the private constructor, so every key of this list is
                // made here for a code supplied by the caller.
                return new DocumentSection(code);
            }
        });
    }

    private final TypeKeyImplManager _typeKeyImplManager;

    private DocumentSection(String code) {
        // The field is set here and never reassigned, so getters never see it null once
        // construction returns.
        _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
    }

    public int compareTo(TypeKey arg0) {
        return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
    }

    /** @deprecated typeKey.get() is deprecated */
    @Deprecated
    public DocumentSection get() {
        return this;
    }

    /**
     * Given the code of DocumentSection, return the corresponding DocumentSection.
     *
     * @param code the code of the desired DocumentSection object
     */
    public static DocumentSection get(String code) {
        // Same lookup as getTypeKey(String), with the result cast down to DocumentSection.
        return (DocumentSection) TYPE.get().getTypeKey(code);
    }

    public static List<DocumentSection> getAllTypeKeys() {
        // Includes retired entries, so it is equivalent to getTypeKeys(true).
        return TYPE.get().getTypeKeys(true);
    }

    public TypeKey[] getCategories() {
        return _typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

    public String getCode() {
        // The code comes straight from the manager, without the getTypeKeyImpl() call the other
        // getters make.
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
     * Given the code of DocumentSection, return the corresponding DocumentSection
     *
     * @param code the code of the desired DocumentSection object
     */
    public static DocumentSection getTypeKey(String code) {
        return (DocumentSection) TYPE.get().getTypeKey(code);
    }

    /** @deprecated getTypeKeys() is deprecated */
    @Deprecated
    public static DocumentSection[] getTypeKeys() {
        // Builds an array from the same list getAllTypeKeys() returns. The empty array argument
        // supplies only the element type.
        return TYPE.get().getTypeKeys(true).toArray(new DocumentSection[0]);
    }

    /**
     * Returns all of the types of the DocumentSection typelist.
     *
     * @param includeRetired If false, then only non-retired objects are returned.
     */
    public static List<DocumentSection> getTypeKeys(boolean includeRetired) {
        return TYPE.get().getTypeKeys(includeRetired);
    }

    public String getUnlocalizedDescription() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    public String getUnlocalizedName() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    public DocumentSection getValue() {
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
        // Refuses default deserialization. writeReplace makes the stream carry a proxy instead, so
        // an instance of this class arriving directly is rejected.
        throw new InvalidObjectException("Proxy required");
    }

    public String toString() {
        // Returns the display name, not the code, so code-based comparisons should call getCode().
        return getDisplayName();
    }

    private Object writeReplace() {
        // Serialization writes this TypeKeySerializationProxy instead of the key.
        return new TypeKeySerializationProxy(this);
    }
}
