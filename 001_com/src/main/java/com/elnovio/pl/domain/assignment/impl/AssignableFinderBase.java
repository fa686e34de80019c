/*
 * Builds database queries over an assignable entity type that each subclass supplies through
 * getAssignableClass, and returns the lazily processed result of each query. Every finder method
 * starts a new QueryImpl, adds restrictions to its primary table and returns the query's
 * processor. The stale-or-failed lookup anti-joins against group membership rows to keep items
 * whose assigned user has no member row in the group. It also uses a default owner key that is
 * looked up once and cached on the instance.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.assignment.AssignableFinder;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.util.ArgCheck;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;

/**
 * A base class that provides support for complex queries against Assignables.
 */
public abstract class AssignableFinderBase extends Finder implements AssignableFinder {

    /**
     * Cached default owner key, filled on first use by getDefaultOwnerId. Nothing here resets it,
     * so later changes to the default owner are not seen by this instance.
     */
    private Key _defaultOwnerId = null;

    @Override
    public IQueryBeanResult findUnassignedByGroup(GroupBase group) {
        // A new query on each call keeps restrictions from piling up across calls.
        Query query = new QueryImpl(getAssignableClass());
        Restriction restriction = query.getPrimaryTableObject().getRestriction();
        restriction.compareEquals(Assignable.ASSIGNEDGROUP_DYNPROP.get(getAssignableClass()), group.getId(), true);
        // Only those whose assignment status is not 'assigned'
        restriction.compare(Assignable.ASSIGNMENTSTATUS_DYNPROP.get(getAssignableClass()), Relop.NE_RELOP, AssignmentStatus.TC_ASSIGNED.get(), false);
        return query.getProcessor();
    }

    @Override
    public IQueryBeanResult findStaleOrFailedAssignmentsByGroup(GroupBase group) {
        // Fails fast on a null group, before any query is built.
        ArgCheck.nonNull(group, "group");
        Query query = new QueryImpl(getAssignableClass());
        Restriction restriction = query.getPrimaryTableObject().getRestriction();
        // Candidates are items marked assigned, in this group, and with some assigned user.
        restriction.compareEquals(Assignable.ASSIGNMENTSTATUS_DYNPROP.get(getAssignableClass()), AssignmentStatus.TC_ASSIGNED.get(), false);
        restriction.compareEquals(Assignable.ASSIGNEDGROUP_DYNPROP.get(getAssignableClass()), group.getId(), true);
        restriction.compare(Assignable.ASSIGNEDUSER_DYNPROP.get(getAssignableClass()), Relop.NE_RELOP, null, false);
        // The anti reverse join keeps an assignable only when no GroupUser row matching the
        // subquery restrictions below has USER equal to its assigned user.
        TableObject userGroups =                                                // anti-join...
                restriction.antiReverseJoinThroughSubquery(
                        Assignable.ASSIGNEDUSER_DYNPROP.get(getAssignableClass()), GroupUser.USER_PROP.get());
        userGroups.getRestriction().compareEquals(GroupUser.GROUP_PROP.get(), group.getId(), true);
        userGroups.getRestriction().compareEquals(GroupUser.MEMBER_PROP.get(), Boolean.TRUE, false);
        Key defaultOwnerId = getDefaultOwnerId();
        // When the default owner is a member of the group, their membership row is left out of the
        // subquery. For example, an item in group G assigned to default owner D finds no row with
        // user other than D, so it is still returned as stale.
        if (group.isMember(defaultOwnerId)) {
            userGroups.getRestriction().compare(GroupUser.USER_PROP.get(), Relop.NE_RELOP, defaultOwnerId, true);
        }
        return query.getProcessor();
    }

    protected abstract IEntityType getAssignableClass();

    /**
     * Synchronized so concurrent callers share one lookup and all see the written field. If
     * findDefaultOwner returns null, the cache stays empty and the next call looks it up again.
     */
    private synchronized Key getDefaultOwnerId() {
        if (_defaultOwnerId == null) {
            _defaultOwnerId = PLDependencies.getUserFinder().findDefaultOwner();
        }
        return _defaultOwnerId;
    }


}
