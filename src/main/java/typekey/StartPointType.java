/*
 * Defines the start-point choices (activity creation and start date) as typed constants tied to a
 * type list. Every instance owns a manager holding its code, and the instance methods hand their
 * work to the implementation object that manager supplies. The static lookups fetch keys by code
 * from the type list behind TYPE and cast them to this class. A static initializer passes a friend
 * accessor to other code so it can construct instances and get or reset the implementation, and
 * serialization replaces each instance with a proxy.
 */
package typekey;

import com.elnovio._generated.typekey.StartPointTypeInternalAccess;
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
public class StartPointType implements TypeKey {
  /**
   * The constructor fills this in once, and it is final. Code, implementation and the friend
   * accessor's reset all go through it.
   */
  private final TypeKeyImplManager _typeKeyImplManager;
  /**
   * Because static fields initialize in source order, both constants are created before TYPE and
   * before the static block registers the accessor.
   */
  public static final StartPointType TC_ACTIVITYCREATION = new StartPointType("activitycreation");
  public static final StartPointType TC_STARTDATE = new StartPointType("startdate");
  public static final TypeListTypeReference<StartPointType> TYPE = new TypeListIntrinsicTypeCache<StartPointType>("StartPointType");

  private StartPointType(String code) {
    // The manager receives this instance together with its code, binding the two for the object's
    // lifetime.
    this._typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  public int compareTo(TypeKey arg0) {
    // The implementation decides the order, so the result need not match comparing code strings.
    return this._typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated
  public StartPointType get() {
    return this;
  }

  public static StartPointType get(String code) {
    // This is the same lookup as getTypeKey; the cast throws ClassCastException if a key of
    // another class comes back.
    return (StartPointType) TYPE.get().getTypeKey(code);
  }

  public static List<StartPointType> getAllTypeKeys() {
    // Passing true for includeRetired keeps retired keys in the result.
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories() {
    return this._typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode() {
    // Reads the code straight from the manager, the only getter that skips getTypeKeyImpl.
    return this._typeKeyImplManager.getCode();
  }

  public String getDescription() {
    return this._typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  public String getDescription(ILocale locale) {
    return this._typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
  }

  public String getDisplayName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  public String getDisplayName(ILocale locale) {
    return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
  }

  public IEntityType getEntityType() {
    return this._typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  public ITypeList getIntrinsicType() {
    return this._typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  public String getListName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  @Deprecated
  public String getName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal() {
    return this._typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  public int getPriority() {
    return this._typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  public int getSortOrder(ILocale locale) {
    return this._typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }

  public static StartPointType getTypeKey(String code) {
    return (StartPointType) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static StartPointType[] getTypeKeys() {
    // Copies every key, retired ones included, into a freshly allocated array.
    return TYPE.get().getTypeKeys(true).toArray(new StartPointType[0]);
  }

  public static List<StartPointType> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public StartPointType getValue() {
    return this;
  }

  public boolean hasCategory(TypeKey categoryToCheck) {
    return this._typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }

  public boolean isInternal() {
    return this._typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  public boolean isRetired() {
    return this._typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    // A stream that holds this class directly is rejected during Java deserialization, because
    // writeReplace only ever emits the proxy.
    throw new InvalidObjectException("Proxy required");
  }

  public String toString() {
    // Yields the display name, not the code.
    return getDisplayName();
  }

  private Object writeReplace() {
    // Java serialization writes this proxy instead of the instance.
    return new TypeKeySerializationProxy(this);
  }

  static {
    // This executes after all static fields are set. It exposes resetting and fetching the
    // implementation, and calling the private constructor, to the access class.
    StartPointTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<StartPointType>() {
      public void clearCache(StartPointType typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(StartPointType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public StartPointType newInstance(String code) {
        // With the constructor private, outside code can only obtain new instances through this
        // hook.
        return new StartPointType(code);
      }
    });
  }
}
