/*
 * Defines the typelist keys for workflow states, with constants for active, completed, error and
 * suspended, each holding only a TypeKeyImplManager created from its code. Instance getters
 * forward to the TypeKeyInternal supplied by that manager, so display text, priority, sort order,
 * categories and retirement all live in shared metadata. Static lookups by code or for the full
 * list go through TYPE. A friend accessor registered during class initialization gives other code
 * a way to create keys, read their internal implementation and reset it.
 */
package typekey;

import com.elnovio._generated.typekey.WorkflowStateInternalAccess;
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
public class WorkflowState implements TypeKey {

  /**
   * These four constants are created first during class initialization, while TYPE is still null
   * and before the friend accessor exists.
   */
  public static final WorkflowState TC_ACTIVE = new WorkflowState("active");

  public static final WorkflowState TC_COMPLETED = new WorkflowState("completed");

  public static final WorkflowState TC_ERROR = new WorkflowState("error");

  public static final WorkflowState TC_SUSPENDED = new WorkflowState("suspended");

  /**
   * Shared metadata handle; get(String), getTypeKey(String) and the list methods all resolve
   * through TYPE.get() on every call.
   */
  public static final TypeListTypeReference<WorkflowState> TYPE = new TypeListIntrinsicTypeCache<WorkflowState>("WorkflowState");
  /**
   * The only instance field; every getter except getCode() reaches the metadata through
   * getTypeKeyImpl().
   */
  private final TypeKeyImplManager _typeKeyImplManager;


  static { WorkflowStateInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<WorkflowState>() {
    // With the constructor private, this is the only route for outside code to obtain a new key
    // for a given code.
    @Override
    public WorkflowState newInstance(String code) {
      return new WorkflowState(code);
    }


    @Override
    public TypeKeyInternal getInternalInterface(WorkflowState typeKey) {
      // Returns the implementation the public getters use, for callers that need the internal
      // interface.
      return typeKey._typeKeyImplManager.getTypeKeyImpl();
    }


    @Override
    public void clearCache(WorkflowState typeKey) {
      // Delegates to resetTypeKeyImpl, after which getters obtain the implementation from the
      // manager again.
      typeKey._typeKeyImplManager.resetTypeKeyImpl();
    }
  });
  }


  private WorkflowState(String code) {
    // Hands the manager this instance before construction finishes, along with its code.
    _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
  }


  @Override
  public int compareTo(TypeKey arg0) {
    // Comparison is delegated to the internal implementation with the other key as argument.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }


  @Deprecated
  public WorkflowState get() {
    return this;
  }

  public static WorkflowState get(String code) {
    // Same as getTypeKey(String): looks the code up in the current typelist and casts the result
    // to WorkflowState.
    return (WorkflowState) TYPE.get().getTypeKey(code);
  }

  public static List<WorkflowState> getAllTypeKeys() {
    // Always includes retired states because it passes true; getTypeKeys(false) excludes them.
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return this._typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // Read directly from the manager, so it does not go through getTypeKeyImpl().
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


  public static WorkflowState getTypeKey(String code) {
    return (WorkflowState) TYPE.get().getTypeKey(code);
  }


  /**
   * @deprecated
   * Use {@link WorkflowState#getAllTypeKeys()} instead
   */
  @Deprecated
  public static WorkflowState[] getTypeKeys() {
    // Returns the retired-inclusive list as an array; the empty array passed to toArray serves
    // only to give the element type.
    return TYPE.get().getTypeKeys(true).toArray( new WorkflowState[0] );
  }


  public static List<WorkflowState> getTypeKeys(boolean includeRetired) {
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
  public WorkflowState getValue() {
    // The key serves as its own value and returns itself.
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
    // Returns the display name rather than the code; compare states by identity or getCode(), not
    // by this string.
    return getDisplayName();
  }

  private Object writeReplace() {
    // Serialization substitutes a TypeKeySerializationProxy for this key via this hook.
    return new TypeKeySerializationProxy( this );
  }
}
