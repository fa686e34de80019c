/*
 * Runs the query that an AssignmentSearchCriteria selects and exposes it through three typed
 * views, one for each search kind. The constructor picks the finder for the criteria's search
 * type, wraps its result and keeps that type. Each getter returns the wrapped query only when the
 * kept type matches its kind; otherwise it returns an empty result typed for that entity. clear
 * drops the kept type, so all three views become empty.
 */
package gw.api.assignment;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.assignment.tl.AssignmentSearchType;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.impl.WrappingQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class AssignmentSearchResult
    extends WrappingQueryProcessor<Bean> {

    private AssignmentSearchType _searchType;

    @Scriptable(ScriptabilityModifier.UI)
    public AssignmentSearchResult(AssignmentSearchCriteria criteria) {
        // createWrapped is static because it must run before the superclass constructor. A null
        // criteria or a null search type gives an empty group result instead of a query.
        super(createWrapped(criteria));
        _searchType = criteria == null ? null : criteria.getSearchType();
    }

    @Scriptable(ScriptabilityModifier.UI)
    public IQueryBeanResult getUsers() {
        // For example, after a group search getUsers returns an empty GroupUser result, while
        // getGroups returns the wrapped query.
        return AssignmentSearchType.TC_USER.get().equals(_searchType) ? _processor : new EmptyQueryProcessor<Bean>(GroupUser.TYPE.get());
    }

    @Scriptable(ScriptabilityModifier.UI)
    public IQueryBeanResult getGroups() {
        return AssignmentSearchType.TC_GROUP.get().equals(_searchType) ? _processor : new EmptyQueryProcessor<Bean>(GroupBase.TYPE.get());
    }

    @Scriptable(ScriptabilityModifier.UI)
    public IQueryBeanResult getQueues() {
        return AssignmentSearchType.TC_QUEUE.get().equals(_searchType) ? _processor : new EmptyQueryProcessor<Bean>(AssignableQueue.TYPE.get());
    }

    @Scriptable(ScriptabilityModifier.UI)
    public void clear() {
        // Only the kept type is reset; the wrapped query stays in place, but no getter returns it
        // again.
        _searchType = null;
    }

    private static IQueryBeanResult createWrapped(AssignmentSearchCriteria criteria) {
        if((criteria == null) || (criteria.getSearchType() == null)) {
            return new EmptyQueryProcessor<Bean>(GroupBase.TYPE.get());
        }
        else {
            if(criteria.getSearchType().equals(AssignmentSearchType.TC_USER.get())) {
                return PLDependencies.getGroupUserFinder().findVisibleByUserName(criteria.getUserCriteria(), false);
            }
            else if(criteria.getSearchType().equals(AssignmentSearchType.TC_GROUP.get())) {
                return PLDependencies.getGroupFinder().findVisibleBySearchCriteria(criteria.getGroupCriteria());
            }
            else if(criteria.getSearchType().equals(AssignmentSearchType.TC_QUEUE.get())) {
                return PLDependencies.getAssignableQueueFinder().findVisibleQueuesByCriteria(criteria.getQueueCriteria());
            }
            else {
                // Reached only for a type other than user, group or queue, since a missing type
                // was handled above.
                throw new IllegalArgumentException("Invalid search criteria type defined");
            }
        }
    }
}
