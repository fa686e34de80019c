/*
 * Models the Priority type list, with four fixed keys exposed as constants. Each key wraps a
 * TypeKeyImplManager created from its code, and nearly every instance method asks that manager for
 * the implementation and returns its answer. Outside code reaches the private constructor and
 * manager only through the friend accessor, which the static block registers. Lookups by code and
 * listings go through TYPE. Serialization replaces each key with a proxy and refuses to read the
 * key back directly.
 */
package typekey;

import com.elnovio._generated.typekey.PriorityInternalAccess;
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
public class Priority implements TypeKey {
	// The four predefined keys, with codes high, low, normal and urgent. Java runs static
	// initializers in source order, so these are built before TYPE is assigned and before the
	// static block registers the accessor.
	public static final Priority TC_HIGH = new Priority("high");
	public static final Priority TC_LOW = new Priority("low");
	public static final Priority TC_NORMAL = new Priority("normal");
	public static final Priority TC_URGENT = new Priority("urgent");
	// Named reference to the Priority list; get(String), getTypeKey(String) and the listings all
	// start from TYPE.get().
	public static final TypeListTypeReference<Priority> TYPE = new TypeListIntrinsicTypeCache<>("Priority");

	// The key's only field; every delegating method reads through it.
	private final TypeKeyImplManager _typeKeyImplManager;

	static {
		// Registration happens at class initialization, after the four constants already exist.
		initializeTypeKeyFriendAccess();
	}

	private static void initializeTypeKeyFriendAccess() {
		// Exposes creation, implementation lookup and cache reset for Priority keys to code
		// holding the accessor, while the constructor and field stay private.
		PriorityInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<Priority>() {
			@Override
			public void clearCache(Priority typeKey) {
				typeKey._typeKeyImplManager.resetTypeKeyImpl();
			}

			@Override
			public TypeKeyInternal getInternalInterface(Priority typeKey) {
				return typeKey._typeKeyImplManager.getTypeKeyImpl();
			}

			@Override
			public Priority newInstance(String code) {
				return new Priority(code);
			}
		});
	}

	private Priority(String code) {
		// Only builds the manager and reads neither TYPE nor the accessor, which are still unset
		// when the constants above call it.
		_typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
	}

	@Override
	public int compareTo(TypeKey arg0) {
		// Delegates the comparison to the implementation; no code comparison happens in this
		// class.
		return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
	}

	@Deprecated
	public Priority get() {
		return this;
	}

	public static Priority get(String code) {
		// Looks the code up in the list and casts the result; getTypeKey(String) does the same.
		return (Priority) TYPE.get().getTypeKey(code);
	}

	public static List<Priority> getAllTypeKeys() {
		// Includes retired keys, because true is passed.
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
		// The code comes from the manager itself, without resolving the implementation.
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

	public static Priority getTypeKey(String code) {
		return (Priority) TYPE.get().getTypeKey(code);
	}

	@Deprecated
	public static Priority[] getTypeKeys() {
		// Deprecated; the same keys as getAllTypeKeys, copied into an array.
		return TYPE.get().getTypeKeys(true).toArray(new Priority[0]);
	}

	public static List<Priority> getTypeKeys(boolean includeRetired) {
		// Passes the flag through unchanged; false leaves retired keys out.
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
	public Priority getValue() {
		// The key is its own value.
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
		// Direct deserialization is refused, so only the proxy from writeReplace can restore a
		// key.
		throw new InvalidObjectException("Proxy required");
	}

	@Override
	public String toString() {
		// Shows the display name; use getCode() when the code itself is needed.
		return getDisplayName();
	}

	private Object writeReplace() {
		// Swaps in a serialization proxy, so the private manager never enters the stream.
		return new TypeKeySerializationProxy(this);
	}
}
