/*
 * Represents contact relationship kinds, such as employer, guardian and third-party insurer, as
 * five TypeKey constants. Each constant carries a TypeKeyImplManager keyed by its code. The
 * instance getters all reach metadata through that manager, mostly by way of getTypeKeyImpl().
 * Static lookup and listing methods query the TYPE cache. Serialization is replaced by a proxy,
 * and the class registers friend access hooks when it loads.
 */
package typekey;

import com.elnovio._generated.typekey.ContactRelInternalAccess;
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
public class ContactRel implements TypeKey {

    /**
     * Only this class and the friend accessor below can call this constructor. It executes during
     * static initialization, when TYPE has not yet been set.
     */
    private ContactRel(String code) {
    	this._typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
    }

    public int compareTo(TypeKey other) {
	    // Ordering is decided by the impl, so it need not match code or display-name order.
	    return this._typeKeyImplManager.getTypeKeyImpl().compareTo(other);
    }
    
    /**
	 * @deprecated Calling get() on Enum-Like TypeKeys is unnecessary.
	 */
    @Deprecated
    public ContactRel get() {
        return this;
    }

    public static ContactRel get(String code) {
        // This resolves the code through TYPE's type list and casts the result, which is
        // null-tolerant but throws for a key of another class.
        return (ContactRel) TYPE.get().getTypeKey(code);
    }

    public static List<ContactRel> getAllTypeKeys() {
        // The result is identical to getTypeKeys(true), with retired relationships included.
        return TYPE.get().getTypeKeys(true);
    }

    public TypeKey[] getCategories() {
	    return this._typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

    public String getCode() {
	    // The code comes straight from the manager instead of from the impl.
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

    public static ContactRel getTypeKey(String code) {
        return (ContactRel) TYPE.get().getTypeKey(code);
    }

	/**
	 * @deprecated Use getTypeKeys(boolean includeRetired) instead.
	 * This method will return all of the available TypeKeys of this particular
	 * TypeList, including those that have been marked as retired.
	 */
    @Deprecated
    public static ContactRel[] getTypeKeys() {
        // toArray is given an empty typed array and returns a new array holding every key, retired
        // ones included.
        return TYPE.get().getTypeKeys(true).toArray(new ContactRel[0]);
    }

    public static List<ContactRel> getTypeKeys(boolean includeRetired) {
        return TYPE.get().getTypeKeys(includeRetired);
    }

    public String getUnlocalizedDescription() {
	    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    public String getUnlocalizedName() {
	    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    public ContactRel getValue() {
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
        // Only the proxy form is accepted on input, so direct deserialization of this class always
        // fails here.
        throw new InvalidObjectException("Proxy required");
    }

    public String toString() {
	    // toString yields the display name; persist or look up keys with getCode().
	    return this.getDisplayName();
    }

    private Object writeReplace() {
        return new TypeKeySerializationProxy(this);
    }

    private final TypeKeyImplManager _typeKeyImplManager;

    // Typecode values
    public static final ContactRel TC_COLLECTIONAGENCY = new ContactRel( "collectionagency" );
    /**
     * Textual order puts these five constants ahead of TYPE and the friend registration.
     */
    public static final ContactRel TC_EMPLOYER = new ContactRel( "employer" );
    public static final ContactRel TC_GUARDIAN = new ContactRel( "guardian" );
    public static final ContactRel TC_PRIMARYCONTACT = new ContactRel( "primarycontact" );
    public static final ContactRel TC_THIRDPARTYINSURER = new ContactRel( "thirdpartyinsurer" );

    // Typekey type
    public static final TypeListTypeReference<ContactRel> TYPE = new TypeListIntrinsicTypeCache<ContactRel>("ContactRel");

    static {
        // The hooks installed here give outside code the only way to reset a key's impl, obtain
        // its TypeKeyInternal or make new ContactRel instances.
        ContactRelInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ContactRel>() {
            public void clearCache(ContactRel typeKey)
            {
                typeKey._typeKeyImplManager.resetTypeKeyImpl();
            }

            public TypeKeyInternal getInternalInterface(ContactRel typeKey)
            {
                return typeKey._typeKeyImplManager.getTypeKeyImpl();
            }

            public ContactRel newInstance(String code)
            {
                return new ContactRel(code);
            }
        });
    }
}
