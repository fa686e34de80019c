package gw.api.assignment;

import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

/**
 * Finder for assignable queues and the activities in them.
 */
@PublishInGosu
public interface PublicAssignableQueueFinder {
  /**
   * Finds the activities in the queues of the groups of the current user.
   *
   * @return a QueryBeanResult with Activity objects
   */
  public IQueryBeanResult findAllActivitiesFromQueuesFromGroupsOfCurrentUser();

  /**
   * Finds the assignable queues visible to the given user.
   *
   * @param user a given user
   * @return a QueryBeanResult of AssignableQueue objects
   */
  public IQueryBeanResult findVisibleQueuesForUser(User user);

  /**
   * Finds the assignable queues in the groups of the given user and their ancestor groups.
   *
   * @param user a given user
   * @return a QueryBeanResult of AssignableQueue objects
   */
  public IQueryBeanResult findVisibleQueuesInUserAndAncestorGroups(User user);
}
