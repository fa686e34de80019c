/*
 * Holds optional queue-name and group-name prefixes for an assignable-queue search and turns them
 * into starts-with restrictions on a query. Callers set any of the three fields, then pass the
 * queue table to addCriteria. The group-name filters are applied through a join from the queue to
 * its group.
 */
package com.elnovio.pl.system.service.search;

import com.elnovio.pl.system.database.TableObject;

import entity.AssignableQueue;
import entity.Group;

import gw.entity.IColumnPropertyInfo;

import java.io.Serializable;

public class AssignableQueueSearchCriteria implements Serializable
{
  private String _queueGroupName;
  private String _queueGroupNameKanji;
  private String _queueName;

  public AssignableQueueSearchCriteria()
  {
  }

  /**
   * At least one field must be non-null. An empty string still counts as given.
   */
  public boolean validate()
  {
    return _queueGroupName != null  ||  _queueGroupNameKanji != null  ||  _queueName != null;
  }

  public String getQueueGroupName()
  {
    return _queueGroupName;
  }

  public void setQueueGroupName(String queueGroupName)
  {
    _queueGroupName = queueGroupName;
  }

  public String getQueueGroupNameKanji()
  {
    return _queueGroupNameKanji;
  }

  public void setQueueGroupNameKanji(String queueGroupNameKanji)
  {
    _queueGroupNameKanji = queueGroupNameKanji;
  }

  public String getQueueName()
  {
    return _queueName;
  }

  public void setQueueName(String queueName)
  {
    _queueName = queueName;
  }

  public void addCriteria(TableObject queueTable)
  {
    // A search with no filters is rejected here instead of being turned into an unrestricted
    // query.
    if (!validate())
    {
      throw new IllegalStateException("Criteria aren't valid");
    }
    if (getQueueGroupName() != null)
    {
      TableObject groupTable = queueTable.join(AssignableQueue.GROUP_PROP.get());
      groupTable.getRestriction().compareStartsWith(Group.NAME_PROP.get(), getQueueGroupName(), true, true);
    }
    if (getQueueGroupNameKanji() != null)
    {
      // NameKanji is looked up by name at run time. When Group has no such property, the kanji
      // filter is skipped without error.
      IColumnPropertyInfo nameKanjiColumn = (IColumnPropertyInfo) Group.TYPE.get().getTypeInfo_Entity().getProperty("NameKanji");
      if (nameKanjiColumn != null)
      {
        TableObject groupTable = queueTable.join(AssignableQueue.GROUP_PROP.get());
        groupTable.getRestriction().compareStartsWith(nameKanjiColumn, getQueueGroupNameKanji(), false, false);
      }
    }
    if (getQueueName() != null)
    {
      queueTable.getRestriction().compareStartsWith(AssignableQueue.NAME_PROP.get(),  getQueueName(), true, true);
    }
  }
}
