package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.system.service.search.AssignableQueueSearchCriteria;

import entity.AssignableQueue;
import entity.Group;

import gw.api.assignment.PublicAssignableQueueFinder;
import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import java.util.Set;

/**
 * Queue lookups that go beyond the public finder. Counts come back as AssignableQueueCounts keyed
 * by queue ID, so a queue with no entry reads as zero. findGroupQueueCounts includes the group's
 * child groups.
 */
public interface AssignableQueueFinder extends PublicAssignableQueueFinder {

  /**
   * Finds visible queues using the specified AssignableQueueSearchCriteria.
   * @param criteria
   * @return the list of visible queues
   */
  public IQueryBeanResult findVisibleQueuesByCriteria(
      AssignableQueueSearchCriteria criteria );

  /**
   * Finds all queues for the specified group.
   * @param forGroup
   * @return the queues of the group
   */
  public IQueryBeanResult findQueuesForGroup(Group forGroup);

  /**
   * Returns the counts by queue id for the given queues.
   * @param queueIds
   * @return the counts by queue id for the given queues
   */
  public AssignableQueueCounts findQueueCounts(Set queueIds);

  /**
   * Returns the counts by queue id for the specified group and all of its children.
   * @param groupId
   * @return the counts by queue id for the specified group and all of its children
   */
  public AssignableQueueCounts findGroupQueueCounts(Key groupId);

  /**
   * Finds a queue by its name and the name of its owning group
   * @param queueName
   * @param parentGroupExternalCodename
   * @return the matching queue
   */
  public AssignableQueue findQueueByGroupQueueNameAndGroupName(String queueName, String parentGroupExternalCodename);
}
