/*
 * Provides the ProximitySearchStatus type list as Java objects, with three predefined statuses.
 * Each instance keeps only a TypeKeyImplManager made from its code. Apart from getCode, which
 * reads the manager directly, every descriptive method goes through getTypeKeyImpl() and returns
 * that result. A friend accessor registered during class initialization lets other code build
 * instances through the private constructor and reach or reset the managed implementation. Static
 * methods look keys up through TYPE, and serialization substitutes a proxy for each key.
 */
package typekey;

import com.elnovio._generated.typekey.ProximitySearchStatusInternalAccess;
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

@ExtendedType()
@SuppressWarnings({ "unused" })
public class ProximitySearchStatus implements TypeKey {
	// The three fixed statuses, with codes failed, notyetsearchable and searchable. They are
	// created before TYPE and before the static block runs, because static fields and blocks
	// initialize in source order.
	public static final ProximitySearchStatus TC_FAILED = new ProximitySearchStatus("failed");
	public static final ProximitySearchStatus TC_NOTYETSEARCHABLE = new ProximitySearchStatus("notyetsearchable");
	public static final ProximitySearchStatus TC_SEARCHABLE = new ProximitySearchStatus("searchable");
	// Named reference to the ProximitySearchStatus list; every static lookup and listing calls
	// TYPE.get().
	public static final TypeListTypeReference<ProximitySearchStatus> TYPE = new TypeListIntrinsicTypeCache<>("ProximitySearchStatus");

	// Set only in the constructor; clearCache resets the implementation inside the manager but
	// never replaces the manager.
	private final TypeKeyImplManager _typeKeyImplManager;

	static {
		// Registers the accessor once, during class initialization.
		initializeTypeKeyFriendAccess();
	}

	private static void initializeTypeKeyFriendAccess() {
		// clearCache and getInternalInterface both act on the same manager that the getters below
		// read through, and newInstance is the only route outside this class to the private
		// constructor.
		ProximitySearchStatusInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ProximitySearchStatus>() {
			@Override
			public void clearCache(ProximitySearchStatus typeKey) {
				typeKey._typeKeyImplManager.resetTypeKeyImpl();
			}

			@Override
			public TypeKeyInternal getInternalInterface(ProximitySearchStatus typeKey) {
				return typeKey._typeKeyImplManager.getTypeKeyImpl();
			}

			@Override
			public ProximitySearchStatus newInstance(String code) {
				return new ProximitySearchStatus(code);
			}
		});
	}

	private ProximitySearchStatus(String code) {
		// Builds only the manager from this key and its code; it must not rely on TYPE, which is
		// still null when the constants above are created.
		_typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
	}

	@Override
	public int compareTo(TypeKey arg0) {
		// Ordering comes from the implementation, not from the codes.
		return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
	}

	@Deprecated
	public ProximitySearchStatus get() {
		return this;
	}

	public static ProximitySearchStatus get(String code) {
		// Finds the key for a code in the list and casts it; getTypeKey(String) is identical.
		return (ProximitySearchStatus) TYPE.get().getTypeKey(code);
	}

	public static List<ProximitySearchStatus> getAllTypeKeys() {
		// true is passed, so retired statuses are returned as well.
		return TYPE.get().getTypeKeys(true);
	}

	/**
	 * Returns an array of the categories for this typecode.
	 */
	@Override
	public TypeKey[] getCategories() {
		return _typeKeyImplManager.getTypeKeyImpl().getCategories();
	}

	@Override
	public String getCode() {
		// The one getter that reads the manager directly instead of the implementation.
		return _typeKeyImplManager.getCode();
	}

	@Override
	public String getDescription() {
		return _typeKeyImplManager.getTypeKeyImpl().getDescription();
	}

	@Override
	public String getDescription(ILocale locale) {
		return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
	}

	@Override
	public String getDisplayName() {
		return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
	}

	@Override
	public String getDisplayName(ILocale locale) {
		return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
	}

	@Override
	public IEntityType getEntityType() {
		return _typeKeyImplManager.getTypeKeyImpl().getEntityType();
	}

	@Override
	public ITypeList getIntrinsicType() {
		return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
	}

	@Override
	public String getListName() {
		return _typeKeyImplManager.getTypeKeyImpl().getListName();
	}

	@Deprecated
	@Override
	public String getName() {
		return _typeKeyImplManager.getTypeKeyImpl().getName();
	}

	/**
	 * Returns the ordinal value for this typecode.
	 */
	public int getOrdinal() {
		return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();
	}

	@Override
	public int getPriority() {
		return _typeKeyImplManager.getTypeKeyImpl().getPriority();
	}

	@Override
	public int getSortOrder(ILocale locale) {
		return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
	}

	public static ProximitySearchStatus getTypeKey(String code) {
		return (ProximitySearchStatus) TYPE.get().getTypeKey(code);
	}

	@Deprecated
	public static ProximitySearchStatus[] getTypeKeys() {
		// Deprecated array version of getAllTypeKeys, including retired statuses.
		return TYPE.get().getTypeKeys(true).toArray(new ProximitySearchStatus[0]);
	}

	public static List<ProximitySearchStatus> getTypeKeys(boolean includeRetired) {
		// Passes the caller's flag through; getAllTypeKeys and getTypeKeys() both fix it to true.
		return TYPE.get().getTypeKeys(includeRetired);
	}

	@Override
	public String getUnlocalizedDescription() {
		return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
	}

	@Override
	public String getUnlocalizedName() {
		return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
	}

	@Override
	public ProximitySearchStatus getValue() {
		// Returns the same instance, like the deprecated get().
		return this;
	}

	@Override
	public boolean hasCategory(TypeKey categoryToCheck) {
		return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
	}

	@Override
	public boolean isInternal() {
		return _typeKeyImplManager.getTypeKeyImpl().isInternal();
	}

	@Override
	public boolean isRetired() {
		return _typeKeyImplManager.getTypeKeyImpl().isRetired();
	}

	private void readObject(ObjectInputStream in) throws InvalidObjectException {
		// Refuses to deserialize the key directly; streams must contain the proxy from
		// writeReplace.
		throw new InvalidObjectException("Proxy required");
	}

	@Override
	public String toString() {
		// The display name is returned, not the code, so this string is not the input get(String)
		// expects.
		return getDisplayName();
	}

	private Object writeReplace() {
		// Serialization writes this proxy in the key's place, leaving the manager out of the
		// stream.
		return new TypeKeySerializationProxy(this);
	}
}
