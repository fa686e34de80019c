/*
 * Typelist key class for work item status, with cached handles for the codes available, checkedout
 * and failed. Each handle wraps the TYPE cache and a code, and its get() returns the key the cache
 * resolves, cast to this class. getTypeKey and getAllTypeKeys also go through TYPE.
 */
package com.elnovio.pl.system.workqueue.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.WorkItemStatusType")
public final class WorkItemStatusType extends TypeKeyImpl {
  public static final TypeListIntrinsicTypeCache<WorkItemStatusType> TYPE = new TypeListIntrinsicTypeCache<WorkItemStatusType>("WorkItemStatusType");

  public static class WorkItemStatusTypeCache extends TypeKeyCache {
    public WorkItemStatusTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public WorkItemStatusType get() {
      // The cast assumes that the key stored for this code is a WorkItemStatusType.
      return (WorkItemStatusType)super.getKey();
    }
  }

  public static final com.elnovio.pl.system.workqueue.tl.WorkItemStatusType.WorkItemStatusTypeCache TC_AVAILABLE = new com.elnovio.pl.system.workqueue.tl.WorkItemStatusType.WorkItemStatusTypeCache(WorkItemStatusType.TYPE, "available");
  public static final com.elnovio.pl.system.workqueue.tl.WorkItemStatusType.WorkItemStatusTypeCache TC_CHECKEDOUT = new com.elnovio.pl.system.workqueue.tl.WorkItemStatusType.WorkItemStatusTypeCache(WorkItemStatusType.TYPE, "checkedout");
  public static final com.elnovio.pl.system.workqueue.tl.WorkItemStatusType.WorkItemStatusTypeCache TC_FAILED = new com.elnovio.pl.system.workqueue.tl.WorkItemStatusType.WorkItemStatusTypeCache(WorkItemStatusType.TYPE, "failed");

  public WorkItemStatusType(ITypeList type, String code) {
    super(type, code);
  }

  public static com.elnovio.pl.system.workqueue.tl.WorkItemStatusType getTypeKey(String code) {
    return WorkItemStatusType.TYPE.get().getTypeKey(code);
  }

  public static List<com.elnovio.pl.system.workqueue.tl.WorkItemStatusType> getAllTypeKeys() {
    return WorkItemStatusType.TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve() {
    // Java serialization calls this when the class is serializable. It swaps a deserialized copy
    // for the instance getTypeKey returns for the same code, so a round trip yields the typelist's
    // own instance rather than a separate copy.
    return com.elnovio.pl.system.workqueue.tl.WorkItemStatusType.getTypeKey(getCode());
  }
}
