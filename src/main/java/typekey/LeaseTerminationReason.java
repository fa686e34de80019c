/*
 * Represents the "LeaseTerminationReason" type list, with seven codes exposed as constants built
 * when the class loads, alongside keys looked up from the list at run time. Each instance keeps a
 * TypeKeyImplManager created from its code and answers nearly every query by delegating to the
 * implementation that manager returns. The static block registers a friend accessor through which
 * platform code can create further keys, read the implementation, or reset it. Static lookups go
 * through TYPE, and serialization is routed through a proxy while direct deserialization is
 * refused.
 */
package typekey;

import com.elnovio._generated.typekey.LeaseTerminationReasonInternalAccess;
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
 * equals and hashCode are not overridden, so equality between keys is by object identity.
 */
@ExtendedType
public class LeaseTerminationReason implements TypeKey {
  /**
   * The constants are initialized in textual order before TYPE and before the static block, so
   * while each is constructed, TYPE is still null and the friend accessor is not yet registered;
   * moving them below those lines changes what construction can observe.
   */
  public static final LeaseTerminationReason TC_AUTOMATICFAILOVER = new LeaseTerminationReason("AutomaticFailover");
  public static final LeaseTerminationReason TC_FAILEDFAILOVERCOMPLETION = new LeaseTerminationReason("FailedFailoverCompletion");
  public static final LeaseTerminationReason TC_FAILURE = new LeaseTerminationReason("Failure");
  public static final LeaseTerminationReason TC_GRACEFULTERMINATION = new LeaseTerminationReason("GracefulTermination");
  public static final LeaseTerminationReason TC_MANUALFAILOVER = new LeaseTerminationReason("ManualFailover");
  public static final LeaseTerminationReason TC_SERVERRESTART = new LeaseTerminationReason("ServerRestart");
  public static final LeaseTerminationReason TC_TRANSFER = new LeaseTerminationReason("Transfer");
  /**
   * Each static lookup calls get() on this reference, so the list is not resolved while the
   * constants above are being built.
   */
  public static final TypeListTypeReference<LeaseTerminationReason> TYPE = new TypeListIntrinsicTypeCache<LeaseTerminationReason>("LeaseTerminationReason");
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    // newInstance creates keys beyond the seven constants; clearCache and getInternalInterface act
    // on any key, constants included.
    LeaseTerminationReasonInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<LeaseTerminationReason>() {
      @Override
      public void clearCache(LeaseTerminationReason typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(LeaseTerminationReason typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public LeaseTerminationReason newInstance(String code) {
        return new LeaseTerminationReason(code);
      }
    });
  }

  /**
   * Private, so outside this class new keys come only through the friend accessor's newInstance.
   */
  private LeaseTerminationReason(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  @Override
  public int compareTo(TypeKey other) {
    // Ordering is decided by the implementation object, not by comparing code strings.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public LeaseTerminationReason get() {
    return this;
  }

  public static LeaseTerminationReason get(String code) {
    // A null result for an unknown code is cast to null without an exception.
    return (LeaseTerminationReason) TYPE.get().getTypeKey(code);
  }

  public static List<LeaseTerminationReason> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // Reads the stored code from the manager directly and does not go through getTypeKeyImpl like
    // the other accessors.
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

  @Override
  @Deprecated
  public String getName() {
    return _typeKeyImplManager.getTypeKeyImpl().getName();
  }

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

  public static LeaseTerminationReason getTypeKey(String code) {
    return (LeaseTerminationReason) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static LeaseTerminationReason[] getTypeKeys() {
    // Copies getTypeKeys(true) into an array of the same length, retired keys included; seven keys
    // give an array of seven.
    return TYPE.get().getTypeKeys(true).toArray(new LeaseTerminationReason[0]);
  }

  public static List<LeaseTerminationReason> getTypeKeys(boolean includeRetired) {
    // Passing false asks the type list to leave out retired keys, true keeps them.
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
  public LeaseTerminationReason getValue() {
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
    // Throws for any direct deserialization, so a stream must carry the proxy produced by
    // writeReplace instead.
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Gives the display name rather than the code.
    return getDisplayName();
  }

  private Object writeReplace() {
    // Java serialization writes this proxy in place of the key object.
    return new TypeKeySerializationProxy(this);
  }
}
