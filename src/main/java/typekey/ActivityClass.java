/*
 * Defines the ActivityClass typekey with two predefined constants, TC_EVENT ("event") and TC_TASK
 * ("task"). An instance stores its code in a TypeKeyImplManager and forwards most questions
 * (names, descriptions, categories, ordering, retired and internal flags) to the TypeKeyInternal
 * that the manager returns. Static lookups by code, or of the whole list, go through the TYPE
 * reference to the ActivityClass type list. A static block registers a friend accessor that the
 * framework uses to create instances, read their implementation or reset it. Serialization
 * replaces each instance with a TypeKeySerializationProxy and rejects direct reads.
 */
package typekey;

import com.elnovio._generated.typekey.ActivityClassInternalAccess;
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
public class ActivityClass implements TypeKey {
  /**
   * These two constants are created during class initialization, in textual order, ahead of TYPE
   * and ahead of the static block that registers the friend accessor.
   */
  public final static ActivityClass TC_EVENT = new ActivityClass("event");
  public final static ActivityClass TC_TASK = new ActivityClass("task");
  /**
   * Type-list reference named "ActivityClass"; TYPE.get() yields the list that every static lookup
   * here queries.
   */
  public final static TypeListTypeReference<ActivityClass> TYPE = new TypeListIntrinsicTypeCache<>("ActivityClass");

  static {
    // With a private constructor and a private manager field, these callbacks are the framework's
    // way to make instances from codes and to reach or reset their implementation.
    ActivityClassInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ActivityClass>() {
      @Override
      public void clearCache(final ActivityClass typeKey) {
        // Asks the manager to reset its implementation; the instance and its code are untouched.
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(final ActivityClass typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public ActivityClass newInstance(final String code) {
        return new ActivityClass(code);
      }
    });
  }

  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * The manager is created with this instance and its code, which is all the constructor keeps.
   */
  private ActivityClass(final String code) {
    super();
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  @Override
  public int compareTo(final TypeKey other) {
    // The backing implementation decides the ordering; the code strings are not compared here.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public ActivityClass get() {
    return this;
  }

  public static ActivityClass get(final String code) {
    // Looks the code up in the type list and casts to ActivityClass; getTypeKey(String) below is
    // identical.
    return (ActivityClass) TYPE.get().getTypeKey(code);
  }

  public static List<ActivityClass> getAllTypeKeys() {
    // true means retired typekeys are part of the returned list.
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // The code is returned by the manager itself, without fetching the implementation as the other
    // instance accessors do.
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
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }

  public static ActivityClass getTypeKey(final String code) {
    return (ActivityClass) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static ActivityClass[] getTypeKeys() {
    // Holds the same typekeys as getAllTypeKeys, retired ones included, copied into a new array.
    return TYPE.get().getTypeKeys(true).toArray(new ActivityClass[0]);
  }

  public static List<ActivityClass> getTypeKeys(boolean includeRetired) {
    // Passing false asks the type list to leave retired typekeys out.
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
  public ActivityClass getValue() {
    // Returns the instance itself, matching the deprecated no-argument get().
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
    // Throws for any stream holding this class directly, so instances must be restored from the
    // proxy that writeReplace writes.
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Returns the display name rather than the code; use getCode when the code itself is needed.
    return getDisplayName();
  }

  private Object writeReplace() {
    // Java serialization writes this proxy instead of the typekey, which lets readObject refuse
    // direct reads.
    return new TypeKeySerializationProxy(this);
  }
}
