/*
 * Holds the criteria for an assignment search: one set of sub-criteria for each kind of assignee
 * (user, group, queue) and a search type that says which set applies, starting as user. The
 * constructor fills all three sets at once, with the user and group sets created in one shared
 * entity bundle, so changing the type never leaves an empty slot. validate checks only the set the
 * current type selects. performSearch checks that set again, throwing a displayable error if it
 * fails, and then hands this object to AssignmentSearchResult, which runs the matching finder
 * query.
 */
package gw.api.assignment;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.assignment.tl.AssignmentSearchType;
import com.elnovio.pl.domain.community.GroupSearchCriteriaBase;
import com.elnovio.pl.domain.community.UserSearchCriteriaBase;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.service.search.AssignableQueueSearchCriteria;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu
public class AssignmentSearchCriteria
    implements Serializable {

    /**
     * Defaults to the user search, so a new instance validates and searches against the user
     * criteria until the type is changed.
     */
    private AssignmentSearchType _searchType = AssignmentSearchType.TC_USER.get();
    private UserSearchCriteriaBase _userCriteria;
    private GroupSearchCriteriaBase _groupCriteria;
    private AssignableQueueSearchCriteria _queueCriteria;

    @Scriptable(ScriptabilityModifier.UI)
    public AssignmentSearchCriteria() {
        // Each instance gets its own bundle, so the criteria entities created here stay apart from
        // any other bundle.
        this(new EntityBundleImpl());
    }

    /**
     * The three overridable factory methods are called from the constructor, so a subclass can
     * supply its own criteria objects; Java runs those overrides before the subclass's own field
     * initializers.
     */
    protected AssignmentSearchCriteria(EntityBundle bundle) {
        this.setUserCriteria(createUserSearchCriteria(bundle));
        this.setGroupCriteria(createGroupSearchCriteria(bundle));
        this.setQueueCriteria(createAssignableQueueCriteria());
    }

    protected AssignableQueueSearchCriteria createAssignableQueueCriteria() {
        return new AssignableQueueSearchCriteria();
    }

    protected GroupSearchCriteriaBase createGroupSearchCriteria(EntityBundle bundle) {
        // Created through the entity type in the given bundle, the same bundle that holds the user
        // criteria.
        return GroupSearchCriteriaBase.TYPE.newInstance(bundle);
    }

    protected UserSearchCriteriaBase createUserSearchCriteria(EntityBundle bundle) {
        return UserSearchCriteriaBase.TYPE.newInstance(bundle);
    }

    @Scriptable(ScriptabilityModifier.UI)
    public AssignmentSearchType getSearchType() {
        return _searchType;
    }

    @Scriptable(ScriptabilityModifier.UI)
    public void setSearchType(AssignmentSearchType searchType) {
        _searchType = searchType;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public UserSearchCriteriaBase getUserCriteria() {
        return _userCriteria;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public GroupSearchCriteriaBase getGroupCriteria() {
        return _groupCriteria;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public AssignableQueueSearchCriteria getQueueCriteria() {
        return _queueCriteria;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean validate() {
        // Each branch tests for null before calling equals, so a missing type falls through to
        // false instead of failing.
        if((getSearchType() != null) && getSearchType().equals(AssignmentSearchType.TC_USER.get())) {
            return getUserCriteria().validate();
        }
        else if((getSearchType() != null) && getSearchType().equals(AssignmentSearchType.TC_GROUP.get())) {
            return getGroupCriteria().validate();
        }
        else if((getSearchType() != null) && getSearchType().equals(AssignmentSearchType.TC_QUEUE.get())) {
            return getQueueCriteria().validate();
        }
        else {
            // no search type or an unknown one, invalid
            return false;
        }
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public void setUserCriteria(UserSearchCriteriaBase userCriteria) {
        _userCriteria = userCriteria;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public void setGroupCriteria(GroupSearchCriteriaBase groupCriteria) {
        _groupCriteria = groupCriteria;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public void setQueueCriteria(AssignableQueueSearchCriteria queueCriteria) {
        _queueCriteria = queueCriteria;
    }

    /**
     * Returns the actual results of this search.
     *
     * @return A search result object with the results of this search performed.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public AssignmentSearchResult performSearch() {
        ensureValidity(); // throws an exception if the criteria instance isn't valid
        // Passes the criteria object itself; the result reads the search type once, when it is
        // built.
        return new AssignmentSearchResult(this);
    }

    /**
     * Unlike validate, this reports a failed check as a UserDisplayableException with the
     * required-field message instead of returning false. Only the sub-criteria for the current
     * type are checked, so a blank group criteria does not block a user search.
     */
    protected void ensureValidity() {
        AssignmentSearchType searchType = getSearchType();
        if(searchType.equals(AssignmentSearchType.TC_USER.get())) {
            if(!getUserCriteria().validate()) {
                throw new UserDisplayableException(PLDisplayKeys.Java_Search_Error_RequiredNotPresent);
            }
        }
        else if(searchType.equals(AssignmentSearchType.TC_GROUP.get())) {
            if(!getGroupCriteria().validate()) {
                throw new UserDisplayableException(PLDisplayKeys.Java_Search_Error_RequiredNotPresent);
            }
        }
        else if(searchType.equals(AssignmentSearchType.TC_QUEUE.get())) {
            if(!getQueueCriteria().validate()) {
                throw new UserDisplayableException(PLDisplayKeys.Java_Search_Error_RequiredNotPresent);
            }
        }
    }
}
