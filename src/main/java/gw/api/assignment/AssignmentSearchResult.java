/*
 * Runs the finder query chosen by an AssignmentSearchCriteria's search type and exposes it through
 * typed getters for users, groups and queues. The search type is captured at construction, so
 * later changes to the criteria do not change which getter returns the results.
 */
package gw.api.assignment;

import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.impl.WrappingQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.AssignableQueue;
import entity.Group;
import entity.GroupUser;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bean;

import typekey.AssignmentSearchType;

/**
 * The results of a search with <code>AssignmentSearchCriteria</code>.  
 */
@PublishInGosu
public class AssignmentSearchResult extends WrappingQueryProcessor<Bean> {
  
  private AssignmentSearchType _searchType;

  public AssignmentSearchResult(AssignmentSearchCriteria criteria) {
    super(createWrapped(criteria));
    _searchType = criteria == null ? null
        : criteria.getSearchType();
  }
  
  public IQueryBeanResult<GroupUser> getUsers() {
    // Only the getter matching the stored search type returns the wrapped query. The others return
    // an empty query of their own entity type rather than null.
    return AssignmentSearchType.TC_USER.equals(_searchType)
           ? (IQueryBeanResult) _processor
           : new EmptyQueryProcessor<GroupUser>(GroupUser.TYPE.get());
  }

  public IQueryBeanResult<Group> getGroups() {
    return AssignmentSearchType.TC_GROUP.equals(_searchType)
           ? (IQueryBeanResult) _processor
           : new EmptyQueryProcessor<Group>(Group.TYPE.get());
  }

  public IQueryBeanResult<AssignableQueue> getQueues() {
    return AssignmentSearchType.TC_QUEUE.equals(_searchType)
           ? (IQueryBeanResult) _processor
           : new EmptyQueryProcessor<AssignableQueue>(AssignableQueue.TYPE.get());
  }

  public void clear() {
    // Nulling the type makes all three getters return empty results, without re-running or
    // changing the wrapped query.
    _searchType = null;
  }

  private static IQueryBeanResult createWrapped(AssignmentSearchCriteria criteria) {
    // A missing criteria or search type yields an empty group query instead of an exception. A
    // type matching none of the three branches throws IllegalArgumentException.
    if (criteria != null && criteria.getSearchType() != null) {
      if (criteria.getSearchType().equals(AssignmentSearchType.TC_USER)) {
        return PLDependencies.getGroupUserFinder().findVisibleByUserName(criteria.getUserCriteria(), false);
      } else if (criteria.getSearchType().equals(AssignmentSearchType.TC_GROUP)) {
        return PLDependencies.getGroupFinder().findVisibleBySearchCriteria(criteria.getGroupCriteria());
      } else if (criteria.getSearchType().equals(AssignmentSearchType.TC_QUEUE)) {
        return PLDependencies.getAssignableQueueFinder().findVisibleQueuesByCriteria(criteria.getQueueCriteria());
      } else {
        throw new IllegalArgumentException("Invalid search criteria type defined");
      }
    } else {
      return new EmptyQueryProcessor<Group>(Group.TYPE.get());
    }
  }
  
}
