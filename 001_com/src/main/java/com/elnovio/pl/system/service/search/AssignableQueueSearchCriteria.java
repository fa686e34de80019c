package com.elnovio.pl.system.service.search;

import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.database.TableObject;

import java.io.Serializable;

/**
 * Search criteria for searching assignable queues by queue group name and/or queue name prefix.
 */
public class AssignableQueueSearchCriteria
    implements Serializable {
  /**
   * At least one of these two fields must be non-null, or addCriteria throws.
   */
  private String _queueGroupName;
  private String _queueName;

  public boolean validate() {
    return _queueGroupName != null || _queueName != null;
  }

  public String getQueueGroupName() {
    return _queueGroupName;
  }

  public void setQueueGroupName(String queueGroupName) {
    _queueGroupName = queueGroupName;
  }

  public String getQueueName() {
    return _queueName;
  }

  public void setQueueName(String queueName) {
    _queueName = queueName;
  }

  /**
   * Adds this AssignableQueue search criteria to the specified restriction.
   *
   * @param queueTable the queue table whose restriction receives the criteria
   */
  public void addCriteria(TableObject queueTable) {
    // Callers must set a group name or a queue name first; with neither set, this throws
    // IllegalStateException.
    if (!validate()) {
      throw new IllegalStateException("Criteria aren't valid");
    } else {
      if (getQueueGroupName() != null) {
        // The group name is matched by prefix on the joined group table.
        TableObject groupTable = queueTable.join(AssignableQueue.GROUP_PROP.get());
        groupTable.getRestriction().compareStartsWith(GroupBase.NAME_PROP.get(), getQueueGroupName(), true, true);
      }
      // When both names are set, both restrictions are added.
      if (getQueueName() != null) {
        queueTable.getRestriction().compareStartsWith(AssignableQueue.NAME_PROP.get(), getQueueName(), true, true);
      }
    }
  }

}
