/*
 * Declares the ArchiveWorkItem entity as a keyable bean that is also a WorkItem. It caches
 * property info for the work-item columns, the ProcessHistory link, the status typekey and the
 * Item column. The stub class reads Item through these caches.
 */
package com.elnovio.pl.domain.archiving.gen;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.archiving.ArchiveWorkItem;
import com.elnovio.pl.domain.workqueue.WorkItem;

import gw.entity.EntityName;

@EntityName(name = "entity.ArchiveWorkItem")
public interface ArchiveWorkItemStubI extends KeyableBean, WorkItem {
  /**
   * Every property cache below resolves against this type reference.
   */
  EntityIntrinsicTypeReference<ArchiveWorkItem> TYPE =
      new EntityIntrinsicTypeReference<ArchiveWorkItem>(
          "entity.ArchiveWorkItem"
        );
  ColumnPropertyInfoCache CHECKEDOUTBY_PROP =
      new ColumnPropertyInfoCache(
          ArchiveWorkItemStubI.TYPE,
          "CheckedOutBy"
        );
  ColumnPropertyInfoCache CREATIONTIME_PROP =
      new ColumnPropertyInfoCache(
          ArchiveWorkItemStubI.TYPE,
          "CreationTime"
        );
  ColumnPropertyInfoCache EXCEPTION_PROP =
      new ColumnPropertyInfoCache(
          ArchiveWorkItemStubI.TYPE,
          "Exception"
        );
  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(
      ArchiveWorkItemStubI.TYPE,
      "ID"
    );
  /**
   * The only column with accessors declared here; the others come through the WorkItem interface.
   */
  ColumnPropertyInfoCache ITEM_PROP =
      new ColumnPropertyInfoCache(
          ArchiveWorkItemStubI.TYPE,
          "Item"
        );
  ColumnPropertyInfoCache LASTUPDATETIME_PROP =
      new ColumnPropertyInfoCache(
          ArchiveWorkItemStubI.TYPE,
          "LastUpdateTime"
        );
  ColumnPropertyInfoCache NUMRETRIES_PROP =
      new ColumnPropertyInfoCache(
          ArchiveWorkItemStubI.TYPE,
          "NumRetries"
        );
  ColumnPropertyInfoCache PRIORITY_PROP =
      new ColumnPropertyInfoCache(ArchiveWorkItemStubI.TYPE, "Priority");
  /**
   * A link cache, unlike the column caches, since ProcessHistory refers to another entity.
   */
  LinkPropertyInfoCache PROCESSHISTORY_PROP =
      new LinkPropertyInfoCache(
          ArchiveWorkItemStubI.TYPE,
          "ProcessHistory"
        );
  /**
   * A typekey cache; its property name is given in lower case, unlike the other names in this
   * interface.
   */
  TypekeyPropertyInfoCache STATUS_PROP =
      new TypekeyPropertyInfoCache(ArchiveWorkItemStubI.TYPE, "status");

  Integer getItem();

  void setItem(java.lang.Integer value);
}
