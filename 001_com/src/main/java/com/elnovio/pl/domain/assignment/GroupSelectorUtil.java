/*
 * Static helpers that list the IDs of a group's direct child groups, as returned by the group
 * finder's parent-ID query, either all of them or only those of one group type.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupSelectorUtil {

    public static List findSubGroupIdsOfType(Key parentGroupID, GroupType subGroupType) {
        final IQueryBeanResult subGroups = PLDependencies.getGroupFinder().findByParentId(parentGroupID);
        // Presized to the query's count, an upper bound once type filtering drops entries.
        final List result = new ArrayList(subGroups.getCount());
        for (Iterator i = subGroups.iterator(); i.hasNext();) {
            final GroupBase subGroup = (GroupBase) i.next();
            // A null subGroupType matches no child, giving an empty list.
            if (subGroup.getGroupType().equals(subGroupType)) {
                result.add(subGroup.getId());
            }
        }
        return result;
    }

    public static List findAllSubGroupIds(Key parentGroupID) {
        final IQueryBeanResult subGroups = PLDependencies.getGroupFinder().findByParentId(parentGroupID);
        final List result = new ArrayList(subGroups.getCount());
        for (Iterator i = subGroups.iterator(); i.hasNext();) {
            final GroupBase subGroup = (GroupBase) i.next();
            result.add(subGroup.getId());
        }
        return result;
    }

}
