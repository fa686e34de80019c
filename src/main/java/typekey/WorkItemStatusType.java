/*
 * Provides the work item status typelist key, with three constants whose codes are lowercase. Each
 * key wraps a TypeKeyImplManager built from its code, and the accessors forward to the
 * implementation that manager returns. A static block gives generated code a friend accessor to
 * create keys for codes, get the implementation or reset it. Serialization substitutes a proxy,
 * and the raw class cannot be deserialized.
 */
package typekey;

import com.elnovio._generated.typekey.WorkItemStatusTypeInternalAccess;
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
public class WorkItemStatusType implements TypeKey {
  /**
   * Declared before the static block, so Java constructs all three constants and TYPE before the
   * accessor is registered.
   */
  public static final WorkItemStatusType TC_AVAILABLE = new WorkItemStatusType("available");
  public static final WorkItemStatusType TC_CHECKEDOUT = new WorkItemStatusType("checkedout");
  public static final WorkItemStatusType TC_FAILED = new WorkItemStatusType("failed");
  /**
   * Cached typelist reference used by every static lookup and list method, each of which calls
   * get() afresh.
   */
  public static final TypeListTypeReference<WorkItemStatusType> TYPE = new TypeListIntrinsicTypeCache<WorkItemStatusType>("WorkItemStatusType");
  /**
   * Only state per key. getCode reads from it directly, and the other getters go through
   * getTypeKeyImpl().
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    // Exposes the private constructor and manager field to generated code through three callbacks.
    WorkItemStatusTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<WorkItemStatusType>() {
      @Override
      public void clearCache(WorkItemStatusType typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(WorkItemStatusType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public WorkItemStatusType newInstance(String code) {
        return new WorkItemStatusType(code);
      }
    });
  }

  /**
   * Private, so keys come only from the constants above or from the accessor's newInstance.
   */
  private WorkItemStatusType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  @Override
  public int compareTo(TypeKey  arg0) { return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0); }

  @Deprecated
  public WorkItemStatusType get() {
    return this;
  }

  /**
   * Same lookup as getTypeKey. The cast throws ClassCastException for a key of another class and
   * returns null unchanged.
   */
  public static WorkItemStatusType get(String code) {
    return (WorkItemStatusType)TYPE.get().getTypeKey(code);
  }

  /**
   * Passes true, so retired statuses are included.
   */
  public static List<WorkItemStatusType> getAllTypeKeys() { return TYPE.get().getTypeKeys(true); }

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

  public static WorkItemStatusType getTypeKey(String code) {
    return (WorkItemStatusType)TYPE.get().getTypeKey(code);
  }

  /**
   * Builds the retired-inclusive list and copies it into a new array.
   */
  @Deprecated
  public static WorkItemStatusType[] getTypeKeys() { return TYPE.get().getTypeKeys(true).toArray(new WorkItemStatusType[0]); }

  public static List<WorkItemStatusType> getTypeKeys(boolean includeRetired) { return TYPE.get().getTypeKeys(includeRetired); }

  @Override
  public String getUnlocalizedDescription() { return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription(); }

  @Override
  public String getUnlocalizedName() { return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName(); }

  @Override
  public WorkItemStatusType getValue() { return this; }

  @Override
  public boolean hasCategory(TypeKey  categoryToCheck) { return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck); }

  @Override
  public boolean isInternal() { return _typeKeyImplManager.getTypeKeyImpl().isInternal(); }

  @Override
  public boolean isRetired() { return _typeKeyImplManager.getTypeKeyImpl().isRetired(); }

  /**
   * Always throws, so only the proxy written by writeReplace can be deserialized.
   */
  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * Shows the display name, not the lowercase code.
   */
  @Override
  public String toString() { return getDisplayName(); }

  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
