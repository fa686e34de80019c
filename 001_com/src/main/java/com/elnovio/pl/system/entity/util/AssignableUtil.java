package com.elnovio.pl.system.entity.util;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;

/**
 *  Utility class for {@link Assignable} related stuff. Use this when the target "bean" does
 * not actually implement Assignable.
 */
public class AssignableUtil {

    /**
     *  Resolves whether the given status and user match the canonical "user is assigned to this"
     * criteria.
     */
    public static boolean isAssignedToUser(AssignmentStatus status, Key assignedUserID, Key userID) {
        // Requires ASSIGNED status and a non-null userID equal to assignedUserID, so two null keys
        // never count as a match.
        return (AssignmentStatus.TC_ASSIGNED.get().equals(status)) && userID != null && userID.equals(assignedUserID);
    }
}
