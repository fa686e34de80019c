/*
 * Defines the typelist keys for workflow work items, declaring a single constant whose only state
 * is a TypeKeyImplManager built from its code. Its instance getters pass straight through to the
 * TypeKeyInternal the manager returns, so descriptions, names, ordering, categories and retirement
 * come from shared metadata. Lookups by code and for the complete list go through the TYPE
 * reference. Class initialization also registers a friend accessor through which other code
 * creates keys, reads their internal implementation and resets it.
 */
package typekey;

import com.elnovio._generated.typekey.WorkflowWorkItemInternalAccess;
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
@SuppressWarnings("serial")
public class WorkflowWorkItem implements TypeKey {

  /**
   * Created during class initialization ahead of TYPE and the static block, so TYPE is null and no
   * friend accessor is registered when its constructor runs.
   */
  public static final WorkflowWorkItem TC_WORKFLOWWORKITEM = new WorkflowWorkItem("WorkflowWorkItem");

  /**
   * Metadata handle used by the static lookups; TYPE.get() is called each time rather than stored.
   */
  public static final TypeListTypeReference<WorkflowWorkItem> TYPE = new TypeListIntrinsicTypeCache<WorkflowWorkItem>("WorkflowWorkItem");
  /**
   * Sole instance field, set once in the constructor; its implementation can be reset through
   * clearCache.
   */
  private final TypeKeyImplManager _typeKeyImplManager;


  static { WorkflowWorkItemInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<WorkflowWorkItem>() {
    @Override
    public WorkflowWorkItem newInstance(String code) {
      // The constructor being private, outside code obtains new keys for a code only through this
      // callback.
      return new WorkflowWorkItem(code);
    }


    @Override
    public TypeKeyInternal getInternalInterface(WorkflowWorkItem typeKey) {
      // Exposes the internal implementation behind the public getters.
      return typeKey._typeKeyImplManager.getTypeKeyImpl();
    }


    @Override
    public void clearCache(WorkflowWorkItem typeKey) {
      // Implemented by resetTypeKeyImpl; the next getter call goes back through getTypeKeyImpl().
      typeKey._typeKeyImplManager.resetTypeKeyImpl();
    }
  });
  }


  private WorkflowWorkItem(String code) {
    // Gives the manager this instance, not yet fully constructed, plus its code.
    _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
  }


  @Override
  public int compareTo(TypeKey arg0) {
    // Ordering against another key comes from the internal implementation.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }


  @Deprecated
  public WorkflowWorkItem get() {
    return this;
  }

  public static WorkflowWorkItem get(String code) {
    // Behaves exactly like getTypeKey(String), casting whatever the typelist returns for the code.
    return (WorkflowWorkItem) TYPE.get().getTypeKey(code);
  }

  public static List<WorkflowWorkItem> getAllTypeKeys() {
    // Passes true, so retired work-item keys are included in the list.
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return this._typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // The only getter answered by the manager itself instead of getTypeKeyImpl().
    return this._typeKeyImplManager.getCode();
  }

  @Override
  public String getDescription() {
    return this._typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  @Override
  public String getDescription(ILocale locale) {
    return this._typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
  }

  @Override
  public String getDisplayName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  @Override
  public String getDisplayName(ILocale locale) {
    return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
  }

  @Deprecated
  public IEntityType getEntityIntrinsicType() {
    // Simply returns getEntityType().
    return this.getEntityType();
  }

  @Override
  public IEntityType getEntityType() {
    return this._typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  @Override
  public ITypeList getIntrinsicType() {
    return this._typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  @Override
  public String getListName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  @Deprecated
  @Override
  public String getName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal() {
    return this._typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  @Override
  public int getPriority() {
    return this._typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  @Override
  public int getSortOrder(ILocale locale) {
    return this._typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }


  public static WorkflowWorkItem getTypeKey(String code) {
    return (WorkflowWorkItem) TYPE.get().getTypeKey(code);
  }


  /**
   * @deprecated
   * Use {@link WorkflowWorkItem#getAllTypeKeys()} instead
   */
  @Deprecated
  public static WorkflowWorkItem[] getTypeKeys() {
    // Array form of getAllTypeKeys(), retired keys included; the empty array tells toArray only
    // the element type.
    return TYPE.get().getTypeKeys(true).toArray( new WorkflowWorkItem[0] );
  }


  public static List<WorkflowWorkItem> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  @Override
  public String getUnlocalizedDescription() {
    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  @Override
  public String getUnlocalizedName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  @Override
  public WorkflowWorkItem getValue() {
    // Returns the receiver, since the key is its own value.
    return this;
  }

  @Override
  public boolean hasCategory(TypeKey categoryToCheck) {
    return this._typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }

  @Override
  public boolean isInternal() {
    return this._typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  @Override
  public boolean isRetired() {
    return this._typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  // Direct deserialization is rejected; instances travel through TypeKeySerializationProxy
  private Object readObject( ObjectInputStream in ) throws InvalidObjectException {
    throw new InvalidObjectException( "Proxy required" );
  }

  @Override
  public String toString() {
    // Shows the display name, which need not equal the code returned by getCode().
    return getDisplayName();
  }

  private Object writeReplace() {
    // Called by Java serialization before writing, so a TypeKeySerializationProxy is written in
    // place of this key.
    return new TypeKeySerializationProxy( this );
  }
}
