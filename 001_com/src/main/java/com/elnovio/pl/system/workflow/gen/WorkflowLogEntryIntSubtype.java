/*
 * Typekey class for the "WorkflowLogEntry" subtype typelist, with one cached constant per log
 * entry code: the base entry plus the action, text and user log variants. Each constant is a
 * WorkflowLogEntryIntSubtypeCache built against TYPE, and the static lookups go through that same
 * typelist.
 */
package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.SubtypeKey;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.WorkflowLogEntry")
@SuppressWarnings({"UnusedDeclaration", "RedundantIfStatement", "unchecked", "deprecation", "EqualsWhichDoesntCheckParameterClass"})
public final class WorkflowLogEntryIntSubtype extends SubtypeKey {


  // <caches>
  public static class WorkflowLogEntryIntSubtypeCache extends TypeKeyCache {
    public WorkflowLogEntryIntSubtypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public WorkflowLogEntryIntSubtype get() {
      // Narrowing cast of the key TypeKeyCache resolves for this code, giving callers the typed
      // constant.
      return (WorkflowLogEntryIntSubtype) super.getKey();
    }
  }

  public static final TypeListIntrinsicTypeCache<WorkflowLogEntryIntSubtype> TYPE = new TypeListIntrinsicTypeCache<WorkflowLogEntryIntSubtype>("WorkflowLogEntry");

  // Each code string here must name a subtype of the WorkflowLogEntry typelist, since get()
  // resolves it against TYPE.
  public static final WorkflowLogEntryIntSubtypeCache TC_WORKFLOWACTIONLOG = new WorkflowLogEntryIntSubtypeCache(TYPE, "WorkflowActionLog");

  public static final WorkflowLogEntryIntSubtypeCache TC_WORKFLOWLOGENTRY = new WorkflowLogEntryIntSubtypeCache(TYPE, "WorkflowLogEntry");

  public static final WorkflowLogEntryIntSubtypeCache TC_WORKFLOWTEXTLOG = new WorkflowLogEntryIntSubtypeCache(TYPE, "WorkflowTextLog");

  public static final WorkflowLogEntryIntSubtypeCache TC_WORKFLOWUSERLOG = new WorkflowLogEntryIntSubtypeCache(TYPE, "WorkflowUserLog");
  // </caches>

  public WorkflowLogEntryIntSubtype(ITypeList type, String code) {
    super(type, code);
  }

  public static WorkflowLogEntryIntSubtype getTypeKey(String code) {
    // Resolves the code against the typelist held by TYPE and casts the result to this class.
    return (WorkflowLogEntryIntSubtype) TYPE.get().getTypeKey(code);
  }

  public static List<WorkflowLogEntryIntSubtype> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public Object readResolve() {
    // Serialization hook that swaps a deserialized copy for the key getTypeKey returns for the
    // same code.
    return getTypeKey(getCode());
  }
}
