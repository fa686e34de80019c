/*
 * Represents each code of the PrintFormat type list as a typed Java object that keeps no behaviour
 * of its own. Each instance holds a TypeKeyImplManager built from its code, and most getters fetch
 * the implementation through getTypeKeyImpl() and forward the call to it. The constructor is
 * private. The static block hands it, and the private manager, to other code through a friend
 * accessor, so that code can create keys, read their internal interface and reset the cached
 * implementation. Static lookups go through TYPE, and serialization goes through a proxy object.
 */
package typekey;

import com.elnovio._generated.typekey.PrintFormatInternalAccess;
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
public class PrintFormat implements TypeKey {
	// Named reference to the PrintFormat list; every static lookup below calls TYPE.get() and
	// works on what that list returns.
	public static final TypeListTypeReference<PrintFormat> TYPE = new TypeListIntrinsicTypeCache<>("PrintFormat");
	// Final and set once in the constructor, so a key's code cannot change after creation;
	// clearCache resets the implementation inside it but keeps the same manager.
	private final TypeKeyImplManager _typeKeyImplManager;

	static {
		// Runs once, when the class initializes, so the accessor is registered as part of loading
		// PrintFormat.
		initializeTypeKeyFriendAccess();
	}

	private static void initializeTypeKeyFriendAccess() {
		// The three callbacks give outside code what this class keeps private: clearCache resets
		// the manager's implementation, getInternalInterface returns it, and newInstance wraps a
		// code in a new key.
		PrintFormatInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<PrintFormat>() {
			@Override
			public void clearCache(PrintFormat typeKey) {
				typeKey._typeKeyImplManager.resetTypeKeyImpl();
			}

			@Override
			public TypeKeyInternal getInternalInterface(PrintFormat typeKey) {
				return typeKey._typeKeyImplManager.getTypeKeyImpl();
			}

			@Override
			public PrintFormat newInstance(String code) {
				return new PrintFormat(code);
			}
		});
	}

	private PrintFormat(String code) {
		// The manager receives both this key and its code; getCode later reads the code back from
		// it.
		_typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
	}

	@Override
	public int compareTo(TypeKey arg0) {
		// Ordering is decided by the implementation rather than by comparing codes here.
		return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
	}

	@Deprecated
	public PrintFormat get() {
		return this;
	}

	public static PrintFormat get(String code) {
		// Same lookup as getTypeKey(String); the cast assumes the list returns PrintFormat keys.
		return (PrintFormat) TYPE.get().getTypeKey(code);
	}

	public static List<PrintFormat> getAllTypeKeys() {
		// Passes true, so retired keys are included.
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
		// Reads straight from the manager, unlike the other getters, which go through
		// getTypeKeyImpl().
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

	public static PrintFormat getTypeKey(String code) {
		return (PrintFormat) TYPE.get().getTypeKey(code);
	}

	@Deprecated
	public static PrintFormat[] getTypeKeys() {
		// Deprecated array form of getAllTypeKeys, so it also includes retired keys.
		return TYPE.get().getTypeKeys(true).toArray(new PrintFormat[0]);
	}

	public static List<PrintFormat> getTypeKeys(boolean includeRetired) {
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
	public PrintFormat getValue() {
		// Returns the key itself, like the deprecated get().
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
		// Rejects direct deserialization; a stream must hold the proxy written by writeReplace.
		throw new InvalidObjectException("Proxy required");
	}

	@Override
	public String toString() {
		// Gives the display name, not the code, so pass getCode() rather than toString() to
		// get(String).
		return getDisplayName();
	}

	private Object writeReplace() {
		// Java serialization writes this proxy in place of the key, so the manager field is not
		// written.
		return new TypeKeySerializationProxy(this);
	}
}
