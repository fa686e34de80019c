/*
 * Declares the queue lookups added to the public finder: counts per queue for a group or for a set
 * of queue ids, queue lists for a group or for search criteria, and one queue found by its name
 * and its group's name.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.service.search.AssignableQueueSearchCriteria;

import gw.api.assignment.PublicAssignableQueueFinder;
import gw.api.database.IQueryBeanResult;

import java.util.Set;

public interface AssignableQueueFinder extends PublicAssignableQueueFinder {
  public AssignableQueueCounts findGroupQueueCounts(Key groupId);

  public AssignableQueueCounts findQueueCounts(Set queueIds);

  public IQueryBeanResult findQueuesForGroup(GroupBase gr);

  public IQueryBeanResult findVisibleQueuesByCriteria(AssignableQueueSearchCriteria theCriteria);

  public AssignableQueue findQueueByGroupQueueNameAndGroupName(String queueName, String groupName);
}
