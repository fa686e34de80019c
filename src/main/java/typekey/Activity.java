/*
 * Defines the Activity typekey, whose one predefined constant TC_ACTIVITY carries the code
 * "Activity". Each instance keeps its code inside a TypeKeyImplManager, and nearly every accessor
 * fetches the backing TypeKeyInternal from that manager and forwards the call to it. Static
 * lookups go through the TYPE reference to the type list. A static block gives the framework a
 * friend accessor that can build instances by code, reach the internal implementation and reset
 * it. Under Java serialization each instance is swapped for a TypeKeySerializationProxy, and
 * direct deserialization is refused.
 */
package typekey;

import com.elnovio._generated.typekey.ActivityInternalAccess;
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
public class Activity implements TypeKey {
  /**
   * Static fields initialize in textual order, so this constant is constructed before TYPE exists
   * and before the static block below registers the friend accessor.
   */
  public final static Activity TC_ACTIVITY = new Activity("Activity");
  /**
   * Typed handle on the Activity type list; each static lookup calls TYPE.get() and then queries
   * the list it returns.
   */
  public final static TypeListTypeReference<Activity> TYPE = new TypeListIntrinsicTypeCache<>("Activity");

  static {
    // The constructor and the manager field are private, so these callbacks are how the framework
    // creates instances from a code and reaches or resets their backing implementation.
    ActivityInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<Activity>() {
      @Override
      public void clearCache(final Activity typeKey) {
        // Resets only the manager's implementation; the typekey object and its code stay the same.
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(final Activity typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public Activity newInstance(final String code) {
        return new Activity(code);
      }
    });
  }

  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * The manager is built from this instance and its code; the constructor stores nothing else.
   */
  private Activity(final String code) {
    super();
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  @Override
  public int compareTo(final TypeKey other) {
    // Ordering comes from the backing implementation, not from comparing code strings.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public Activity get() {
    return this;
  }

  /**
   * Resolves the code against the type list and casts the result; get(String) and
   * getTypeKey(String) do the same work.
   */
  public static Activity get(final String code) {
    return (Activity) TYPE.get().getTypeKey(code);
  }

  public static List<Activity> getAllTypeKeys() {
    // Passing true includes retired typekeys in the list.
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // The code is read from the manager directly, without going through getTypeKeyImpl as the
    // other instance accessors do.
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

  @Deprecated
  public IEntityType getEntityIntrinsicType() {
    return getEntityType();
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
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }

  public static Activity getTypeKey(final String code) {
    return (Activity) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static Activity[] getTypeKeys() {
    // Same contents as getAllTypeKeys, including retired entries, copied into a new array.
    return TYPE.get().getTypeKeys(true).toArray(new Activity[0]);
  }

  public static List<Activity> getTypeKeys(boolean includeRetired) {
    // With includeRetired false, the type list is asked to leave retired typekeys out.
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
  public Activity getValue() {
    // Returns the instance itself, as the deprecated no-argument get() does.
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
    // Throws for any stream that holds this class directly, so instances must travel as the proxy
    // written by writeReplace.
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Shows the display name, not the code; call getCode where the code itself is needed.
    return getDisplayName();
  }

  private Object writeReplace() {
    // Java serialization writes this proxy in place of the typekey, which is why readObject can
    // refuse direct reads.
    return new TypeKeySerializationProxy(this);
  }
}
