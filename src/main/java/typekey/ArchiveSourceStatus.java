/*
 * Represents archive source status as a closed set of seven constant keys. Each key is made by the
 * private constructor from a code string and wraps a TypeKeyImplManager. Descriptions, names,
 * ordering, categories and flags all come from the implementation object the manager hands back,
 * and the code comes from the manager itself. The static TYPE reference resolves the
 * "ArchiveSourceStatus" type list for lookups by code and for listings with or without retired
 * keys. The static block registers a friend accessor, and serialization is routed through a proxy.
 */
package typekey;

import com.elnovio._generated.typekey.ArchiveSourceStatusInternalAccess;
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
public class ArchiveSourceStatus implements TypeKey {
  /**
   * Java assigns these constants in order before TYPE and before the static block, so building a
   * key does not use the type list cache.
   */
  public static final ArchiveSourceStatus TC_AVAILABLE = new ArchiveSourceStatus("available");
  public static final ArchiveSourceStatus TC_FAILURE = new ArchiveSourceStatus("failure");
  public static final ArchiveSourceStatus TC_MANUALLY = new ArchiveSourceStatus("manually");
  public static final ArchiveSourceStatus TC_NOTCONFIG = new ArchiveSourceStatus("notconfig");
  public static final ArchiveSourceStatus TC_NOTENABLED = new ArchiveSourceStatus("notenabled");
  public static final ArchiveSourceStatus TC_NOTSTARTED = new ArchiveSourceStatus("notstarted");
  public static final ArchiveSourceStatus TC_QUEUE = new ArchiveSourceStatus("queue");
  /**
   * The manager is created in the constructor from this instance and its code, and it is never
   * replaced.
   */
  private final TypeKeyImplManager _typeKeyImplManager;
  public static final TypeListTypeReference<ArchiveSourceStatus> TYPE = new TypeListIntrinsicTypeCache<ArchiveSourceStatus>("ArchiveSourceStatus");

  private ArchiveSourceStatus(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }
  @Deprecated
  public ArchiveSourceStatus get() {
    return this;
  }
  /**
   * Behaves the same as getTypeKey(String): it fetches the type list through TYPE and casts the
   * key found for the code.
   */
  public static ArchiveSourceStatus get(String code) {
    return (ArchiveSourceStatus) TYPE.get().getTypeKey(code);
  }
  public static List<ArchiveSourceStatus> getAllTypeKeys() {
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
  public static ArchiveSourceStatus getTypeKey(String code) {
    return (ArchiveSourceStatus) TYPE.get().getTypeKey(code);
  }
  /**
   * The list includes retired keys. toArray with a zero-length array makes Java allocate a new
   * ArchiveSourceStatus array sized to the list.
   */
  public static @Deprecated ArchiveSourceStatus[] getTypeKeys() {
    return TYPE.get().getTypeKeys(true).toArray(new ArchiveSourceStatus[0]);
  }
  /**
   * The flag is passed unchanged to the type list, so false leaves out retired keys and true keeps
   * them.
   */
  public static List<ArchiveSourceStatus> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }
  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }
  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }
  public ArchiveSourceStatus getValue() {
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
   * Direct deserialization always fails here. A stream must carry the proxy written by
   * writeReplace.
   */
  private void readObject(ObjectInputStream in)
          throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }
  /**
   * String conversion, such as in concatenation or logging, yields the display name rather than
   * the code.
   */
  public String toString() {
    return this.getDisplayName();
  }
  /**
   * During serialization this swaps the key for a TypeKeySerializationProxy, which is the only
   * form readObject accepts.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
  static {
    // Registered once at class initialization, after all the constants exist. It lets
    // ArchiveSourceStatusInternalAccess reset a key's implementation, read the implementation, or
    // construct a key for a given code.
    ArchiveSourceStatusInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ArchiveSourceStatus>() {
      public void clearCache(ArchiveSourceStatus typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(ArchiveSourceStatus typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public ArchiveSourceStatus newInstance(String code) {
        return new ArchiveSourceStatus(code);
      }
    });
  }
}
