/*
 * Holds the two archive state keys as singleton constants. Each constant keeps a
 * TypeKeyImplManager made from its code, and the instance methods read their metadata through the
 * implementation that manager returns. Static methods reach the "ArchiveState" type list through
 * the TYPE cache to look up a key by code or to list keys. A friend accessor registered in the
 * static block gives ArchiveStateInternalAccess the power to create, inspect and reset keys.
 * Writing a key through Java serialization stores a proxy, and reading a raw key is refused.
 */
package typekey;

import com.elnovio._generated.typekey.ArchiveStateInternalAccess;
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
public class ArchiveState implements TypeKey {
  /**
   * Both constants are built before TYPE is assigned, because Java runs static initializers in the
   * order they are written.
   */
  public static final ArchiveState TC_ARCHIVED = new ArchiveState("archived");
  public static final ArchiveState TC_RETRIEVING = new ArchiveState("retrieving");
  private final TypeKeyImplManager _typeKeyImplManager;
  public static final TypeListTypeReference<ArchiveState> TYPE = new TypeListIntrinsicTypeCache<ArchiveState>("ArchiveState");

  /**
   * Only this class and its friend accessor can call this constructor, so each key is created
   * through one of those two routes.
   */
  private ArchiveState(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  /**
   * The argument goes unchanged to the implementation's compareTo, so the ordering rule lives
   * there.
   */
  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }
  @Deprecated
  public ArchiveState get() {
    return this;
  }
  public static ArchiveState get(String code) {
    return (ArchiveState) TYPE.get().getTypeKey(code);
  }
  /**
   * Calls getTypeKeys with true, so retired keys are part of the result.
   */
  public static List<ArchiveState> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }
  public String getCode() {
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
  public @Deprecated String getName() {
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
  public static ArchiveState getTypeKey(String code) {
    return (ArchiveState) TYPE.get().getTypeKey(code);
  }
  /**
   * Returns the same keys as getAllTypeKeys, but as a newly allocated array.
   */
  public static @Deprecated ArchiveState[] getTypeKeys() {
    return TYPE.get().getTypeKeys(true).toArray(new ArchiveState[0]);
  }
  public static List<ArchiveState> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }
  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }
  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }
  /**
   * Returns this key itself, as the deprecated get() does.
   */
  public ArchiveState getValue() {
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
  /**
   * Always throws, so an ArchiveState cannot be rebuilt from its own serialized fields. Only the
   * proxy form is accepted.
   */
  private void readObject(ObjectInputStream in)
          throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }
  public String toString() {
    return this.getDisplayName();
  }
  /**
   * Serialization writes a TypeKeySerializationProxy in place of this key, so the stream never
   * holds the key's own fields.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
  static {
    ArchiveStateInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ArchiveState>() {
      // Resets the held implementation. Later calls that go through getTypeKeyImpl see whatever
      // the manager supplies after the reset.
      public void clearCache(ArchiveState typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(ArchiveState typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public ArchiveState newInstance(String code) {
        return new ArchiveState(code);
      }
    });
  }
}
