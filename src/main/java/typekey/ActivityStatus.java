/*
 * Defines the ActivityStatus typekey with four predefined constants: TC_CANCELED, TC_COMPLETE,
 * TC_OPEN and TC_SKIPPED, built from the codes "canceled", "complete", "open" and "skipped". Each
 * instance holds its code in a TypeKeyImplManager, and most accessors fetch the TypeKeyInternal
 * from that manager and delegate to it. Static lookups by code, and listing with or without
 * retired entries, go through the TYPE reference to the ActivityStatus type list. A static block
 * registers a friend accessor through which the framework creates instances and reads or resets
 * their implementation. Under Java serialization an instance is written as a
 * TypeKeySerializationProxy, and reading one directly fails.
 */
package typekey;

import com.elnovio._generated.typekey.ActivityStatusInternalAccess;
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
public class ActivityStatus implements TypeKey {
  /**
   * The four constants are built in textual order during class initialization, before TYPE is
   * assigned and before the static block registers the friend accessor.
   */
  public final static ActivityStatus TC_CANCELED = new ActivityStatus("canceled");
  public final static ActivityStatus TC_COMPLETE = new ActivityStatus("complete");
  public final static ActivityStatus TC_OPEN = new ActivityStatus("open");
  public final static ActivityStatus TC_SKIPPED = new ActivityStatus("skipped");
  /**
   * Reference to the "ActivityStatus" type list; each static lookup first calls TYPE.get() to
   * reach the list.
   */
  public final static TypeListTypeReference<ActivityStatus> TYPE = new TypeListIntrinsicTypeCache<>("ActivityStatus");

  static {
    // The constructor and the manager field are private, so the framework uses these callbacks to
    // create instances by code and to read or reset their implementation.
    ActivityStatusInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ActivityStatus>() {
      @Override
      public void clearCache(final ActivityStatus typeKey) {
        // Resets the manager's implementation only; the typekey object and its code remain.
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(final ActivityStatus typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public ActivityStatus newInstance(final String code) {
        return new ActivityStatus(code);
      }
    });
  }

  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * Builds the manager from this instance and its code; the constructor keeps no other state.
   */
  private ActivityStatus(final String code) {
    super();
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  @Override
  public int compareTo(final TypeKey other) {
    // The backing implementation decides the ordering, not a comparison of the code strings.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public ActivityStatus get() {
    return this;
  }

  public static ActivityStatus get(final String code) {
    // Resolves the code in the type list and casts to ActivityStatus; getTypeKey(String) performs
    // the same lookup.
    return (ActivityStatus) TYPE.get().getTypeKey(code);
  }

  public static List<ActivityStatus> getAllTypeKeys() {
    // Retired statuses are included because true is passed.
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // Comes straight from the manager, the one instance accessor here that never calls
    // getTypeKeyImpl.
    return _typeKeyImplManager.getCode();
  }

  @Override
  public String getDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  @Override
  public String getDescription(final ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
  }

  @Override
  public String getDisplayName() {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  @Override
  public String getDisplayName(final ILocale locale) {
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
  public int getSortOrder(final ILocale locale) {
    // The sort position depends on the given locale and is computed by the implementation,
    // separately from compareTo.
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }

  public static ActivityStatus getTypeKey(final String code) {
    return (ActivityStatus) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static ActivityStatus[] getTypeKeys() {
    // The same typekeys as getAllTypeKeys, retired ones included, copied into a new array.
    return TYPE.get().getTypeKeys(true).toArray(new ActivityStatus[0]);
  }

  public static List<ActivityStatus> getTypeKeys(boolean includeRetired) {
    // A false argument asks the type list to omit retired statuses.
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
  public ActivityStatus getValue() {
    // Returns the instance itself, as the deprecated get() does.
    return this;
  }

  @Override
  public boolean hasCategory(final TypeKey categoryToCheck) {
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

  private Object readObject(final ObjectInputStream in) throws InvalidObjectException {
    // Throws for any stream that holds this class directly, so a status must be restored from the
    // proxy written by writeReplace.
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Prints the display name, not the code; use getCode when the code itself is needed.
    return getDisplayName();
  }

  private Object writeReplace() {
    // Java serialization writes this proxy in the typekey's place, which is why readObject can
    // refuse direct reads.
    return new TypeKeySerializationProxy(this);
  }
}
