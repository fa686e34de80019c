/*
 * Defines the typelist key that records which merge conflict resolution was applied. Each key is a
 * thin wrapper whose only state is a TypeKeyImplManager built from a code string. The four TC_
 * constants are built when the class initializes, before the static block registers a
 * TypeKeyFriendAccess with the generated accessor; that accessor lets other code create keys by
 * code, fetch their internal implementation and clear it. Almost every instance method forwards to
 * the implementation object the manager returns. Static lookups go through TYPE, and serialization
 * is routed through a proxy object.
 */
package typekey;

import com.elnovio._generated.typekey.MergeConflictResolutionInternalAccess;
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
 * Specifies the type of conflict resolution that was applied
 */
@ExtendedType()
public class MergeConflictResolution implements TypeKey {
  /**
   * Java runs static field initializers and the static block in textual order, so these constants
   * exist before the friend accessor below is registered.
   */
  public static final MergeConflictResolution TC_NEW_MERGED_FORWARD = new MergeConflictResolution("new_merged_forward");

  public static final MergeConflictResolution TC_NO_CONFLICT = new MergeConflictResolution("no_conflict");

  public static final MergeConflictResolution TC_OLD_RETAINED = new MergeConflictResolution("old_retained");

  public static final MergeConflictResolution TC_USER_CHANGE = new MergeConflictResolution("user_change");

  /**
   * Handle on the typelist named "MergeConflictResolution"; every static lookup in this class
   * calls TYPE.get() on it.
   */
  public static final TypeListTypeReference<MergeConflictResolution> TYPE = new TypeListIntrinsicTypeCache<>("MergeConflictResolution");

  static {
    // The registered callbacks are the way code outside this class reaches the private constructor
    // (newInstance) and the manager's implementation object (getInternalInterface, clearCache).
    MergeConflictResolutionInternalAccess.FRIEND_ACCESSOR.init(
        new TypeKeyFriendAccess<MergeConflictResolution>() {
          @Override
          public void clearCache(MergeConflictResolution typeKey) {
            typeKey._typeKeyImplManager.resetTypeKeyImpl();
          }

          @Override
          public TypeKeyInternal getInternalInterface(MergeConflictResolution typeKey) {
            return typeKey._typeKeyImplManager.getTypeKeyImpl();
          }

          @Override
          public MergeConflictResolution newInstance(String code) {
            return new MergeConflictResolution(code);
          }
        });
  }

  /**
   * The only per-instance state: it holds the code and supplies the implementation object that the
   * forwarding methods call.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * Private, so keys come only from the TC_ constants and the accessor's newInstance; the manager
   * receives both this key and its code.
   */
  private MergeConflictResolution(final String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  /**
   * Ordering is decided by the implementation object, not by comparing code strings or the order
   * of the constants.
   */
  @Override
  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated
  public MergeConflictResolution get() {
    return this;
  }

  /**
   * Same lookup as getTypeKey(String); the cast expects the typelist to return an instance of this
   * class for the code.
   */
  public static MergeConflictResolution get(String code) {
    return (MergeConflictResolution) TYPE.get().getTypeKey(code);
  }

  /**
   * Passes true, so retired keys are included; call getTypeKeys(false) to leave them out.
   */
  public static List<MergeConflictResolution> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }


  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // Unlike the other accessors, this reads the code straight from the manager without fetching
    // the implementation object.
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

  public static MergeConflictResolution getTypeKey(String code) {
    return (MergeConflictResolution) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static MergeConflictResolution[] getTypeKeys() {
    // Array form of getAllTypeKeys, so retired keys are included here too.
    return TYPE.get().getTypeKeys(true).toArray(new MergeConflictResolution[0]);
  }

  public static List<MergeConflictResolution> getTypeKeys(boolean includeRetired) {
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
  public MergeConflictResolution getValue() {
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

  /**
   * Java serialization calls this when a stream holds this class directly; since writeReplace
   * writes a proxy instead, such a stream is rejected.
   */
  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Returns the display name, not the code, so use getCode wherever a stable identifier is
    // needed.
    return getDisplayName();
  }

  /**
   * Serialization writes a TypeKeySerializationProxy in place of this key.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
