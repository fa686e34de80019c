/*
 * Defines the archive final status values as seven singleton constants, each built from a short
 * code string and backed by a TypeKeyImplManager that supplies its metadata. Nearly every instance
 * method forwards to the implementation object that the manager returns, while getCode reads the
 * code straight from the manager. Static lookups go through the TYPE cache, which resolves the
 * "ArchiveFinalStatus" type list and then finds keys by code or lists them. A static block gives
 * ArchiveFinalStatusInternalAccess a friend accessor that can create instances, reach the internal
 * implementation, or reset it. Java serialization goes only through a proxy object.
 */
package typekey;

import com.elnovio._generated.typekey.ArchiveFinalStatusInternalAccess;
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
public class ArchiveFinalStatus implements TypeKey {
  /**
   * Static field initializers run in textual order, so these constants are constructed before TYPE
   * is assigned and before the static block registers the friend accessor.
   */
  public static final ArchiveFinalStatus TC_FAILEDCOMMIT = new ArchiveFinalStatus("failedcommit");
  public static final ArchiveFinalStatus TC_FAILEDIMPORT = new ArchiveFinalStatus("failedimport");
  public static final ArchiveFinalStatus TC_FAILEDPRESTORE = new ArchiveFinalStatus("failedprestore");
  public static final ArchiveFinalStatus TC_FAILEDSTORE = new ArchiveFinalStatus("failedstore");
  public static final ArchiveFinalStatus TC_FAILEDUPGRADE = new ArchiveFinalStatus("failedupgrade");
  public static final ArchiveFinalStatus TC_SUCCEEDED = new ArchiveFinalStatus("succeeded");
  public static final ArchiveFinalStatus TC_UPGRADEWARNINGS = new ArchiveFinalStatus("upgradewarnings");
  /**
   * This is the only instance state and is set once in the constructor. Every delegating method
   * below reads through it.
   */
  private final TypeKeyImplManager _typeKeyImplManager;
  public static final TypeListTypeReference<ArchiveFinalStatus> TYPE = new TypeListIntrinsicTypeCache<ArchiveFinalStatus>("ArchiveFinalStatus");

  /**
   * The constructor is private, so instances come only from the constants above or from the
   * accessor's newInstance. The manager receives both this object and its code.
   */
  private ArchiveFinalStatus(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }
  @Deprecated
  public ArchiveFinalStatus get() {
    return this;
  }
  /**
   * This performs the same lookup as getTypeKey(String) and casts the type list's result to
   * ArchiveFinalStatus.
   */
  public static ArchiveFinalStatus get(String code) {
    return (ArchiveFinalStatus) TYPE.get().getTypeKey(code);
  }
  /**
   * Passing true includes retired keys, so this returns the same list as getTypeKeys(true).
   */
  public static List<ArchiveFinalStatus> getAllTypeKeys() {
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
  public static ArchiveFinalStatus getTypeKey(String code) {
    return (ArchiveFinalStatus) TYPE.get().getTypeKey(code);
  }
  public static @Deprecated ArchiveFinalStatus[] getTypeKeys() {
    return TYPE.get().getTypeKeys(true).toArray(new ArchiveFinalStatus[0]);
  }
  public static List<ArchiveFinalStatus> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }
  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }
  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }
  public ArchiveFinalStatus getValue() {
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
   * Any stream that holds this class directly is rejected. Because writeReplace always substitutes
   * a proxy, a stream written by this class only ever holds the proxy.
   */
  private void readObject(ObjectInputStream in)
          throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }
  public String toString() {
    return this.getDisplayName();
  }
  /**
   * Java serialization calls this before writing, so the stream receives a
   * TypeKeySerializationProxy built from this key instead of the key's own fields.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
  static {
    ArchiveFinalStatusInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ArchiveFinalStatus>() {
      // This drops the implementation the manager holds. The delegating methods all fetch it
      // through getTypeKeyImpl, so they see whatever that call supplies afterwards.
      public void clearCache(ArchiveFinalStatus typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(ArchiveFinalStatus typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public ArchiveFinalStatus newInstance(String code) {
        return new ArchiveFinalStatus(code);
      }
    });
  }
}
