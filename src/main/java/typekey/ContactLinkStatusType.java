/*
 * Models link status as three enum-like TypeKey constants, with the codes "IN_SYNC", "NOT_FOUND"
 * and "OUT_OF_SYNC". Each instance wraps one TypeKeyImplManager built from its code. Description,
 * display name, priority, sort order and category checks are all forwarded to the impl that the
 * manager returns. Callers resolve codes and list keys through the TYPE cache, while the static
 * block hands persistence code a friend accessor to those managers.
 */
package typekey;

import com.elnovio._generated.typekey.ContactLinkStatusTypeInternalAccess;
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
public class ContactLinkStatusType implements TypeKey {

    /**
     * Private construction keeps the set closed to the listed constants plus whatever the friend
     * accessor's newInstance creates. Do not reference TYPE here, because it is still null while
     * the constants are built.
     */
    private ContactLinkStatusType(String code) {
    	this._typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
    }

    public int compareTo(TypeKey other) {
	    // The comparison is delegated, so sorting follows the impl's rules and not the
	    // alphabetical order of the codes.
	    return this._typeKeyImplManager.getTypeKeyImpl().compareTo(other);
    }
    
    /**
	 * @deprecated Calling get() on Enum-Like TypeKeys is unnecessary.
	 */
    @Deprecated
    public ContactLinkStatusType get() {
        return this;
    }

    public static ContactLinkStatusType get(String code) {
        // This looks the code up in the type list held by TYPE and narrows the result to this
        // class. It has the same body as getTypeKey(String).
        return (ContactLinkStatusType) TYPE.get().getTypeKey(code);
    }

    public static List<ContactLinkStatusType> getAllTypeKeys() {
        // Retired keys are listed as well; call getTypeKeys(false) to leave them out.
        return TYPE.get().getTypeKeys(true);
    }

    public TypeKey[] getCategories() {
	    return this._typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

    public String getCode() {
	    // Unlike the other getters, this one bypasses getTypeKeyImpl() and asks the manager for
	    // the code directly.
	    return this._typeKeyImplManager.getCode();
    }

    public String getDescription() {
	    return this._typeKeyImplManager.getTypeKeyImpl().getDescription();
    }

    public String getDescription( ILocale locale ) {
	    return this._typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
    }

    public String getDisplayName() {
	    return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName();
    }

    public String getDisplayName(ILocale locale) {
	    return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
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

    public int getSortOrder(ILocale locale) {
	    return this._typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
    }

    public static ContactLinkStatusType getTypeKey(String code) {
        return (ContactLinkStatusType) TYPE.get().getTypeKey(code);
    }

	/**
	 * @deprecated Use getTypeKeys(boolean includeRetired) instead.
	 * This method will return all of the available TypeKeys of this particular
	 * TypeList, including those that have been marked as retired.
	 */
    @Deprecated
    public static ContactLinkStatusType[] getTypeKeys() {
        // The list, retired keys included, is copied into an array sized by toArray.
        return TYPE.get().getTypeKeys(true).toArray(new ContactLinkStatusType[0]);
    }

    public static List<ContactLinkStatusType> getTypeKeys(boolean includeRetired) {
        return TYPE.get().getTypeKeys(includeRetired);
    }

    public String getUnlocalizedDescription() {
	    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    public String getUnlocalizedName() {
	    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    public ContactLinkStatusType getValue() {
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

    private void readObject(ObjectInputStream in) throws InvalidObjectException
    {
        // Because writeReplace always substitutes the proxy, any stream that reaches this method
        // is refused with InvalidObjectException.
        throw new InvalidObjectException("Proxy required");
    }

    public String toString() {
	    // Display text goes here, which can differ from the code that get(String) expects.
	    return this.getDisplayName();
    }

    private Object writeReplace() {
        return new TypeKeySerializationProxy(this);
    }

    private final TypeKeyImplManager _typeKeyImplManager;

    // Typecode values
    public static final ContactLinkStatusType TC_IN_SYNC = new ContactLinkStatusType( "IN_SYNC" );
    /**
     * These initializers run before TYPE and the static block below, because Java runs static
     * initializers top to bottom.
     */
    public static final ContactLinkStatusType TC_NOT_FOUND = new ContactLinkStatusType( "NOT_FOUND" );
    public static final ContactLinkStatusType TC_OUT_OF_SYNC = new ContactLinkStatusType( "OUT_OF_SYNC" );

    // Typekey type
    public static final TypeListTypeReference<ContactLinkStatusType> TYPE = new TypeListIntrinsicTypeCache<ContactLinkStatusType>("ContactLinkStatusType");

    static {
        // Registers hooks for clearing a key's cached impl, reading its internal interface and
        // constructing new keys through the private constructor.
        ContactLinkStatusTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ContactLinkStatusType>() {
            public void clearCache(ContactLinkStatusType typeKey)
            {
                typeKey._typeKeyImplManager.resetTypeKeyImpl();
            }

            public TypeKeyInternal getInternalInterface(ContactLinkStatusType typeKey)
            {
                return typeKey._typeKeyImplManager.getTypeKeyImpl();
            }

            public ContactLinkStatusType newInstance(String code)
            {
                return new ContactLinkStatusType(code);
            }
        });
    }
}
