package gw.api.assignment;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.service.search.AssignableQueueSearchCriteria;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.GroupSearchCriteria;
import entity.UserSearchCriteria;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bundle;

import java.io.Serializable;

import typekey.AssignmentSearchType;

/**
 * Holds user, group and queue criteria side by side; the search type decides which one is used.
 * All three are built once, so switching type keeps what was entered for each.
 */
@PublishInGosu
public class AssignmentSearchCriteria implements Serializable {

  /**
   * The kind of assignee (user, group or queue) this search looks for.
   */
  private AssignmentSearchType _searchType = typekey.AssignmentSearchType.TC_USER.get();
  private UserSearchCriteria _userCriteria;
  private GroupSearchCriteria _groupCriteria;
  private AssignableQueueSearchCriteria _queueCriteria;

  public AssignmentSearchCriteria() {
    // The user and group criteria share this one new bundle.
    this(new EntityBundleImpl());
  }

  /**
   * Subclasses may override the create methods; they run from this constructor, before any
   * subclass fields are initialised.
   */
  protected AssignmentSearchCriteria(Bundle bundle) {
    this.setUserCriteria(createUserSearchCriteria(bundle));
    this.setGroupCriteria(createGroupSearchCriteria(bundle));
    this.setQueueCriteria(createAssignableQueueCriteria());
  }

  // --------------------------------------------------------------------------------------------------
  // Factory Methods
  // --------------------------------------------------------------------------------------------------

  protected AssignableQueueSearchCriteria createAssignableQueueCriteria() {
    return new AssignableQueueSearchCriteria();
  }

  protected GroupSearchCriteria createGroupSearchCriteria(Bundle bundle) {
    return new GroupSearchCriteria(bundle);
  }

  protected UserSearchCriteria createUserSearchCriteria(Bundle bundle) {
    return new UserSearchCriteria(bundle);
  }

  // --------------------------------------------------------------------------------------------------
  // Getters/Setters
  // --------------------------------------------------------------------------------------------------

  /**
   * Returns the type of assignment object that the result of this search should return (ex. User)
   */
  public AssignmentSearchType getSearchType() {
    return _searchType;
  }

  /**
   * Sets the type of assignment object that the result of this search should return (ex. User)
   *
   * @see gw.api.assignment.AssignmentSearchCriteria#getSearchType()
   */
  public void setSearchType(AssignmentSearchType searchType) {
    _searchType = searchType;
  }

  /**
   * Returns this search's user criteria.  This field is used only if
   * {@link gw.api.assignment.AssignmentSearchCriteria#getSearchType()}
   * equals {@link typekey.AssignmentSearchType#TC_USER}.
   */
  public UserSearchCriteria getUserCriteria() {
    return _userCriteria;
  }

  /**
   * Returns this search's group criteria.  This field is used only if
   * {@link gw.api.assignment.AssignmentSearchCriteria#getSearchType()}
   * equals {@link typekey.AssignmentSearchType#TC_GROUP}.
   */
  public GroupSearchCriteria getGroupCriteria() {
    return _groupCriteria;
  }

  /**
   * Returns this search's queue criteria.  This field is used only if
   * {@link gw.api.assignment.AssignmentSearchCriteria#getSearchType()}
   * equals {@link typekey.AssignmentSearchType#TC_QUEUE}.
   */
  public AssignableQueueSearchCriteria getQueueCriteria() {
    return _queueCriteria;
  }

  public boolean validate() {
    // A null or unrecognised search type returns false instead of throwing.
    if (getSearchType() != null && getSearchType().equals(AssignmentSearchType.TC_USER.get())) {
      return InternalMethods.asUserSearchCriteriaInternal(this.getUserCriteria()).validate();
    } else if (getSearchType() != null && getSearchType().equals(AssignmentSearchType.TC_GROUP.get())) {
      return InternalMethods.asGroupSearchCriteriaInternal(this.getGroupCriteria()).validate();
    } else if (getSearchType() != null && getSearchType().equals(AssignmentSearchType.TC_QUEUE.get())) {
      return this.getQueueCriteria().validate();
    } else {
      return false;
    }
  }

  public void setUserCriteria(UserSearchCriteria userCriteria) {
    this._userCriteria = userCriteria;
  }

  public void setGroupCriteria(GroupSearchCriteria groupCriteria) {
    this._groupCriteria = groupCriteria;
  }

  public void setQueueCriteria(AssignableQueueSearchCriteria queueCriteria) {
    this._queueCriteria = queueCriteria;
  }

  /**
   * Go execute the search.
   */
  public AssignmentSearchResult performSearch() {
    // Invalid user or queue criteria raise a displayable error before any query is built.
    ensureValidity();
    return new AssignmentSearchResult(this);
  }

  protected void ensureValidity() {
    // The search type must not be null here. Group searches are not checked; only user and queue
    // criteria must validate.
    AssignmentSearchType searchType = this.getSearchType();
    if (searchType.equals(AssignmentSearchType.TC_USER.get())) {
      if (!InternalMethods.asUserSearchCriteriaInternal(getUserCriteria()).validate()) {
        throw new UserDisplayableException(new DisplayKey("Java.Search.Error.RequiredNotPresent"));
      }
    } else if (searchType.equals(AssignmentSearchType.TC_QUEUE.get())) {
      if (!getQueueCriteria().validate()) {
        throw new UserDisplayableException(new DisplayKey("Java.Search.Error.RequiredNotPresent"));
      }
    }
  }
}
