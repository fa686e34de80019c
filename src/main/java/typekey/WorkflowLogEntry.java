/*
 * Defines the typelist keys for workflow log entries, with four predeclared constants whose only
 * per-instance state is a TypeKeyImplManager built from a code string. Nearly every instance
 * getter forwards to the TypeKeyInternal that the manager returns, so names, descriptions,
 * ordering, categories and retirement come from shared metadata rather than fields here. Static
 * lookups by code, and for the whole list, go through the TYPE reference. A friend accessor
 * registered at class load lets outside code create keys, reach their internal implementation and
 * reset it.
 */
package typekey;

import com.elnovio._generated.typekey.WorkflowLogEntryInternalAccess;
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
public class WorkflowLogEntry implements TypeKey {

  /**
   * The constants are built in declaration order during class initialization, before TYPE is
   * assigned and before the static block runs, so while they are constructed TYPE is still null
   * and no friend accessor is registered.
   */
  public static final WorkflowLogEntry TC_WORKFLOWACTIONLOG = new WorkflowLogEntry("WorkflowActionLog");

  public static final WorkflowLogEntry TC_WORKFLOWLOGENTRY = new WorkflowLogEntry("WorkflowLogEntry");

  public static final WorkflowLogEntry TC_WORKFLOWTEXTLOG = new WorkflowLogEntry("WorkflowTextLog");

  public static final WorkflowLogEntry TC_WORKFLOWUSERLOG = new WorkflowLogEntry("WorkflowUserLog");

  /**
   * Handle to this typelist's metadata; each static lookup calls TYPE.get() afresh instead of
   * keeping its result in a field.
   */
  public static final TypeListTypeReference<WorkflowLogEntry> TYPE = new TypeListIntrinsicTypeCache<WorkflowLogEntry>("WorkflowLogEntry");
  /**
   * Sole per-instance state, created in the constructor and reset only through the friend
   * accessor's clearCache.
   */
  private final TypeKeyImplManager _typeKeyImplManager;


  static { WorkflowLogEntryInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<WorkflowLogEntry>() {
    // The constructor is private, so this callback is how code outside the class creates further
    // keys of this type for a given code.
    @Override
    public WorkflowLogEntry newInstance(String code) {
      return new WorkflowLogEntry(code);
    }


    // Hands out the same internal implementation that the public getters delegate to.
    @Override
    public TypeKeyInternal getInternalInterface(WorkflowLogEntry typeKey) {
      return typeKey._typeKeyImplManager.getTypeKeyImpl();
    }


    // Implemented by resetTypeKeyImpl on the manager; later getter calls go back through
    // getTypeKeyImpl().
    @Override
    public void clearCache(WorkflowLogEntry typeKey) {
      typeKey._typeKeyImplManager.resetTypeKeyImpl();
    }
  });
  }


  /**
   * Passes this instance, still under construction, to the manager together with its code.
   */
  private WorkflowLogEntry(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
  }


  /**
   * Ordering is decided entirely by the internal implementation, not by comparing codes here.
   */
  @Override
  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }


  @Deprecated
  public WorkflowLogEntry get() {
    return this;
  }

  /**
   * Identical to getTypeKey(String): asks the current typelist for the code and casts the TypeKey
   * it returns to this class.
   */
  public static WorkflowLogEntry get(String code) {
    return (WorkflowLogEntry) TYPE.get().getTypeKey(code);
  }

  /**
   * Passes includeRetired as true, so retired keys are included; call getTypeKeys(false) to leave
   * them out.
   */
  public static List<WorkflowLogEntry> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return this._typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * Unlike the other getters, the code comes straight from the manager rather than from
   * getTypeKeyImpl().
   */
  @Override
  public String getCode() {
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

  /**
   * Returns exactly what getEntityType() returns.
   */
  @Deprecated
  public IEntityType getEntityIntrinsicType() {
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


  public static WorkflowLogEntry getTypeKey(String code) {
    return (WorkflowLogEntry) TYPE.get().getTypeKey(code);
  }


  /**
   * @deprecated
   * Use {@link WorkflowLogEntry#getAllTypeKeys()} instead
   */
  @Deprecated
  public static WorkflowLogEntry[] getTypeKeys() {
    // Same list as getAllTypeKeys(), retired keys included, copied into an array; the zero-length
    // argument only fixes the element type and toArray allocates one of the needed size.
    return TYPE.get().getTypeKeys(true).toArray( new WorkflowLogEntry[0] );
  }


  public static List<WorkflowLogEntry> getTypeKeys(boolean includeRetired) {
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

  /**
   * A key is its own value, so this returns the receiver just as the deprecated get() does.
   */
  @Override
  public WorkflowLogEntry getValue() {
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

  /**
   * Yields the display name, which need not match the code; use getCode() where the identifier
   * itself is needed.
   */
  @Override
  public String toString() {
    return getDisplayName();
  }

  /**
   * Java serialization calls this before writing, so the stream carries a
   * TypeKeySerializationProxy wrapping this key instead of the key object.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy( this );
  }
}
