/*
 * Defines a fixed set of approval-status keys with the codes "approved", "pending_approval" and
 * "rejected". Each one is a TypeKey that stores only a TypeKeyImplManager. Apart from getCode(),
 * get() and getValue(), every instance method asks the manager for its impl and forwards the call,
 * so names, ordering, categories and retired flags all come from that impl. Static lookups by code
 * and whole-list queries go through the shared TYPE cache instead of the constants. Serialization
 * goes through TypeKeySerializationProxy, and the static block registers friend hooks that can
 * reset, expose or create instances.
 */
package typekey;

import com.elnovio._generated.typekey.ContactCreationApprovalStatusInternalAccess;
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
public class ContactCreationApprovalStatus implements TypeKey {

    /**
     * The constructor is private, so instances come only from the constants below and from the
     * accessor's newInstance. It runs while the class is still initializing, before TYPE is
     * assigned, so it must not read TYPE.
     */
    private ContactCreationApprovalStatus(String code) {
    	this._typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
    }

    public int compareTo(TypeKey other) {
	    // The order is whatever the impl's compareTo decides; this method does not compare code
	    // strings.
	    return this._typeKeyImplManager.getTypeKeyImpl().compareTo(other);
    }
    
    /**
	 * @deprecated Calling get() on Enum-Like TypeKeys is unnecessary.
	 */
    @Deprecated
    public ContactCreationApprovalStatus get() {
        return this;
    }

    public static ContactCreationApprovalStatus get(String code) {
        // A null result passes through the cast unchanged. A key of another class returned by the
        // list would throw ClassCastException here.
        return (ContactCreationApprovalStatus) TYPE.get().getTypeKey(code);
    }

    public static List<ContactCreationApprovalStatus> getAllTypeKeys() {
        // This gives the same result as getTypeKeys(true), so retired codes are included.
        return TYPE.get().getTypeKeys(true);
    }

    public TypeKey[] getCategories() {
	    return this._typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

    public String getCode() {
	    // The code is read from the manager itself, not through getTypeKeyImpl() as the other
	    // getters do.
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

    public static ContactCreationApprovalStatus getTypeKey(String code) {
        return (ContactCreationApprovalStatus) TYPE.get().getTypeKey(code);
    }

	/**
	 * @deprecated Use getTypeKeys(boolean includeRetired) instead.
	 * This method will return all of the available TypeKeys of this particular
	 * TypeList, including those that have been marked as retired.
	 */
    @Deprecated
    public static ContactCreationApprovalStatus[] getTypeKeys() {
        // Passing an empty array makes toArray allocate one of the list's size; for example, three
        // keys give a three-element array.
        return TYPE.get().getTypeKeys(true).toArray(new ContactCreationApprovalStatus[0]);
    }

    public static List<ContactCreationApprovalStatus> getTypeKeys(boolean includeRetired) {
        return TYPE.get().getTypeKeys(includeRetired);
    }

    public String getUnlocalizedDescription() {
	    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    public String getUnlocalizedName() {
	    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    public ContactCreationApprovalStatus getValue() {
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
        // writeReplace writes the proxy in place of this object, so a stream that holds this class
        // directly is rejected here.
        throw new InvalidObjectException("Proxy required");
    }

    public String toString() {
	    // This returns the display name, not the code, so pass getCode() rather than toString() to
	    // get(String).
	    return this.getDisplayName();
    }

    private Object writeReplace() {
        return new TypeKeySerializationProxy(this);
    }

    private final TypeKeyImplManager _typeKeyImplManager;

    // Typecode values
    public static final ContactCreationApprovalStatus TC_APPROVED = new ContactCreationApprovalStatus( "approved" );
    /**
     * Static fields initialize in textual order, so these constants exist before TYPE and before
     * the accessor is registered below.
     */
    public static final ContactCreationApprovalStatus TC_PENDING_APPROVAL = new ContactCreationApprovalStatus( "pending_approval" );
    public static final ContactCreationApprovalStatus TC_REJECTED = new ContactCreationApprovalStatus( "rejected" );

    // Typekey type
    public static final TypeListTypeReference<ContactCreationApprovalStatus> TYPE = new TypeListIntrinsicTypeCache<ContactCreationApprovalStatus>("ContactCreationApprovalStatus");

    static {
        // The anonymous TypeKeyFriendAccess is handed to the friend accessor once, when the class
        // initializes. Its clearCache resets the manager's impl, which every delegating getter
        // reads through getTypeKeyImpl().
        ContactCreationApprovalStatusInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ContactCreationApprovalStatus>() {
            public void clearCache(ContactCreationApprovalStatus typeKey)
            {
                typeKey._typeKeyImplManager.resetTypeKeyImpl();
            }

            public TypeKeyInternal getInternalInterface(ContactCreationApprovalStatus typeKey)
            {
                return typeKey._typeKeyImplManager.getTypeKeyImpl();
            }

            public ContactCreationApprovalStatus newInstance(String code)
            {
                return new ContactCreationApprovalStatus(code);
            }
        });
    }
}
