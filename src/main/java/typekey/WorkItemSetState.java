/*
 * Provides the typelist key for work item set states, as six named constants. A key holds only a
 * TypeKeyImplManager created from its code. Every accessor except getCode first obtains the
 * manager's implementation and forwards to it. The static block publishes a friend accessor, which
 * generated code uses to construct keys, fetch the internal implementation and reset it through
 * clearCache. Serialization substitutes a proxy, and the class itself refuses direct
 * deserialization.
 */
package typekey;

import com.elnovio._generated.typekey.WorkItemSetStateInternalAccess;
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
public class WorkItemSetState implements TypeKey {
  /**
   * Static initializers run top to bottom before the static block, so all six states and TYPE
   * exist before the accessor is registered.
   */
  public static final WorkItemSetState TC_CANCELING = new WorkItemSetState("Canceling");
  public static final WorkItemSetState TC_COMPLETED = new WorkItemSetState("Completed");
  public static final WorkItemSetState TC_CURRENTLYPAUSED = new WorkItemSetState("CurrentlyPaused");
  public static final WorkItemSetState TC_CURRENTLYSTARTING = new WorkItemSetState("CurrentlyStarting");
  public static final WorkItemSetState TC_CURRENTLYSTUCK = new WorkItemSetState("CurrentlyStuck");
  public static final WorkItemSetState TC_PROCESSING = new WorkItemSetState("Processing");
  /**
   * Typelist reference behind get(String), getTypeKey and the key lists, and dereferenced with
   * get() on every call.
   */
  public static final TypeListTypeReference<WorkItemSetState> TYPE = new TypeListIntrinsicTypeCache<WorkItemSetState>("WorkItemSetState");
  /**
   * Per-instance state created in the constructor from the code string. getCode reads it without
   * asking for the implementation.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    // Without this registration, generated code would have no way to reach the private constructor
    // or the manager field.
    WorkItemSetStateInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<WorkItemSetState>() {
      @Override
      public void clearCache(WorkItemSetState typeKey) {
        // Hands the reset to the manager, so later getTypeKeyImpl() calls go back to the manager
        // instead of using anything held here.
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(WorkItemSetState typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public WorkItemSetState newInstance(String code) {
        return new WorkItemSetState(code);
      }
    });
  }

  /**
   * Private, so new keys arise only from these constants or from the accessor's newInstance.
   */
  private WorkItemSetState(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  @Override
  public int compareTo(TypeKey  arg0) { return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0); }

  @Deprecated
  public WorkItemSetState get() {
    return this;
  }

  /**
   * Identical to getTypeKey. The cast throws ClassCastException on a key of another class, and a
   * null result passes through.
   */
  public static WorkItemSetState get(String code) {
    return (WorkItemSetState)TYPE.get().getTypeKey(code);
  }

  /**
   * Includes retired states because it passes true.
   */
  public static List<WorkItemSetState> getAllTypeKeys() { return TYPE.get().getTypeKeys(true); }

  @Override
  public TypeKey[] getCategories() { return _typeKeyImplManager.getTypeKeyImpl().getCategories(); }

  @Override
  public String getCode() { return _typeKeyImplManager.getCode(); }

  @Override
  public String getDescription() { return _typeKeyImplManager.getTypeKeyImpl().getDescription(); }

  @Override
  public String getDescription(ILocale locale) { return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale); }

  @Override
  public String getDisplayName() { return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(); }

  @Override
  public String getDisplayName(ILocale locale) { return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale); }

  @Override
  public IEntityType getEntityType() { return _typeKeyImplManager.getTypeKeyImpl().getEntityType(); }

  @Override
  public ITypeList getIntrinsicType() { return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType(); }

  @Override
  public String getListName() { return _typeKeyImplManager.getTypeKeyImpl().getListName(); }

  @Deprecated
  @Override
  public String getName() { return _typeKeyImplManager.getTypeKeyImpl().getName(); }

  public int getOrdinal() { return _typeKeyImplManager.getTypeKeyImpl().getOrdinal(); }

  @Override
  public int getPriority() { return _typeKeyImplManager.getTypeKeyImpl().getPriority(); }

  @Override
  public int getSortOrder(ILocale locale) { return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale); }

  public static WorkItemSetState getTypeKey(String code) {
    return (WorkItemSetState)TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static WorkItemSetState[] getTypeKeys() { return TYPE.get().getTypeKeys(true).toArray(new WorkItemSetState[0]); }

  /**
   * Passing false asks the typelist to leave retired states out.
   */
  public static List<WorkItemSetState> getTypeKeys(boolean includeRetired) { return TYPE.get().getTypeKeys(includeRetired); }

  @Override
  public String getUnlocalizedDescription() { return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription(); }

  @Override
  public String getUnlocalizedName() { return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName(); }

  @Override
  public WorkItemSetState getValue() { return this; }

  @Override
  public boolean hasCategory(TypeKey  categoryToCheck) { return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck); }

  @Override
  public boolean isInternal() { return _typeKeyImplManager.getTypeKeyImpl().isInternal(); }

  @Override
  public boolean isRetired() { return _typeKeyImplManager.getTypeKeyImpl().isRetired(); }

  /**
   * Any stream holding this class directly is rejected. Only the proxy from writeReplace is
   * accepted.
   */
  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() { return getDisplayName(); }

  /**
   * Writes a TypeKeySerializationProxy in place of this object.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
