/*
 * Typekey class for the "Workflow" subtype typelist: TYPE caches the typelist, TC_WORKFLOW caches
 * its one declared code, and the static lookups resolve codes against the typelist that TYPE
 * loads.
 */
package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.SubtypeKey;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.Workflow")
@SuppressWarnings({"UnusedDeclaration", "RedundantIfStatement", "unchecked", "deprecation", "EqualsWhichDoesntCheckParameterClass"})
public final class WorkflowIntSubtype extends SubtypeKey {


  // <caches>
  public static class WorkflowIntSubtypeCache extends TypeKeyCache {
    public WorkflowIntSubtypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    /**
     * Casts the key that TypeKeyCache resolves for this code, so callers get the typed constant
     * instead of a generic key.
     */
    public WorkflowIntSubtype get() {
      return (WorkflowIntSubtype) super.getKey();
    }
  }

  public static final TypeListIntrinsicTypeCache<WorkflowIntSubtype> TYPE = new TypeListIntrinsicTypeCache<WorkflowIntSubtype>("Workflow");

  public static final WorkflowIntSubtypeCache TC_WORKFLOW = new WorkflowIntSubtypeCache(TYPE, "Workflow");
  // </caches>

  public WorkflowIntSubtype(ITypeList type, String code) {
    super(type, code);
  }

  public static WorkflowIntSubtype getTypeKey(String code) {
    // Resolves the code against the typelist held by TYPE and casts the result to this class.
    return (WorkflowIntSubtype) TYPE.get().getTypeKey(code);
  }

  public static List<WorkflowIntSubtype> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  // Serialization hook: returns the instance the typelist holds for the same code in place of the
  // deserialized copy.
  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
