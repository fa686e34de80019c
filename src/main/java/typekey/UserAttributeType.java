package typekey;

import com.elnovio._generated.typekey.UserAttributeTypeInternalAccess;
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

/**
 * A typekey class for the UserAttributeType typelist.
 */
@ExtendedType
public class UserAttributeType implements TypeKey {

	public static final UserAttributeType TC_DEFAULT = new UserAttributeType("default");
	/**
	 * Reference to the ITypeList for this type.
	 */
	public static final TypeListTypeReference<UserAttributeType> TYPE = new TypeListIntrinsicTypeCache<UserAttributeType>("UserAttributeType");

	private final TypeKeyImplManager _typeKeyImplManager;

	static {
		// Runs once at class load. It gives the persistence layer its only route to the private
		// constructor and to the impl manager.
		UserAttributeTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<UserAttributeType>() {
			public void clearCache(UserAttributeType typeKey) {
				// Drops the cached impl, so the next getTypeKeyImpl() call on this key resolves it
				// again.
				typeKey._typeKeyImplManager.resetTypeKeyImpl();
			}

			public TypeKeyInternal getInternalInterface(final UserAttributeType typeKey) {
				return typeKey._typeKeyImplManager.getTypeKeyImpl();
			}

			public UserAttributeType newInstance(final String code) {
				return new UserAttributeType(code);
			}
		});
	}

	/**
	 * Constructor for UserAttributeType.
	 * @param codeStr The code string of the typekey.
	 */
	private UserAttributeType(final String codeStr) {
		// Every typekey owns one manager bound to itself and its code. The code is kept apart from
		// the lazily resolved impl.
		_typeKeyImplManager = TypeKeyImplManager.newInstance(this, codeStr);
	}

	public int compareTo(final TypeKey typeKey) {
		return _typeKeyImplManager.getTypeKeyImpl().compareTo(typeKey);
	}

	/**
	 * Deprecated. The typekey is the value.
	 */
	@Deprecated
	public UserAttributeType get() {
		return this;
	}

	/**
	 * Get the typekey from the typelist. Same as getTypeKey().
	 * @param code the code string of the typekey
	 * @return the typekey, if one exists with that code
	 */
	public static UserAttributeType get(final String code) {
		// The typelist's result is cast, relying on TYPE listing only UserAttributeType keys.
		return (UserAttributeType) TYPE.get().getTypeKey(code);
	}

	public static List<UserAttributeType> getAllTypeKeys() {
		// Passes true, so retired keys are included, the same as the deprecated getTypeKeys().
		return TYPE.get().getTypeKeys(true);
	}

	public TypeKey[] getCategories() {
		return _typeKeyImplManager.getTypeKeyImpl().getCategories();
	}

	public String getCode() {
		// Reads the code straight from the manager, without resolving the impl as the other
		// getters do.
		return _typeKeyImplManager.getCode();
	}

	@Override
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

	public int getSortOrder(final ILocale locale) {
		return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
	}

	/**
	 * Get the typekey from the typelist. Same as get().
	 * @param code the code string of the typekey
	 * @return the typekey, if one exists with that code
	 */
	public static UserAttributeType getTypeKey(final String code) {
		return (UserAttributeType) TYPE.get().getTypeKey(code);
	}

	/**
	 * Get all typekeys in the typelist, including retired ones.
	 * @deprecated Use {@link #getTypeKeys(boolean)} or {@link #getAllTypeKeys()} instead.
	 * @return an array of typekeys
	 */
	@Deprecated
	public static UserAttributeType[] getTypeKeys() {
		// The zero-length array only fixes the element type; toArray allocates one of the right
		// size.
		return TYPE.get().getTypeKeys(true).toArray(new UserAttributeType[0]);
	}

	/**
	 * Get the typekeys in the typelist.
	 * @param includeRetired To include retired TypeKeys in the results.
	 * @return a list of typekeys
	 */
	public static List<UserAttributeType> getTypeKeys(final boolean includeRetired) {
		return TYPE.get().getTypeKeys(includeRetired);
	}

	public String getUnlocalizedDescription() {
		return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
	}

	public String getUnlocalizedName() {
		return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
	}

	/**
	 * @return the TypeKey itself
	 */
	public UserAttributeType getValue() {
		return this;
	}

	public boolean hasCategory(final TypeKey typeKey) {
		return _typeKeyImplManager.getTypeKeyImpl().hasCategory(typeKey);
	}

	public boolean isInternal() {
		return _typeKeyImplManager.getTypeKeyImpl().isInternal();
	}

	public boolean isRetired() {
		return _typeKeyImplManager.getTypeKeyImpl().isRetired();
	}

	private Object readObject(final ObjectInputStream in) throws InvalidObjectException {
		throw new InvalidObjectException("Proxy required");
	}

	@Override
	public String toString() {
		// Returns the display name, not the code. Look keys up with get(String) using getCode().
		return getDisplayName();
	}

	/**
	 * Serialization writes a TypeKeySerializationProxy in place of this instance, so the object's
	 * state never goes into the stream directly.
	 */
	private Object writeReplace() {
		return new TypeKeySerializationProxy(this);
	}

}
