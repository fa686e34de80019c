package gw.api.assignment;

import com.elnovio.pl.domain.assignment.Assignable;

/**
 * Defines an interface to access assignment context information--such as how assignment
 * was decided for an <code>Assignable</code>--from within an assignment strategy.
 */
public interface DynamicAssignmentStrategy {

    /**
     * Gets a token indicating how <code>Assignable</code> was assigned.
     * @param assignable, the <code>Assignable</code> for which a token indicating how it was
     * assigned is to be returned.
     * @return Token--a business object or anything else that you need, an integer, for example--that
     * indicates how <code>Assignable</code> was assigned.
     */
    public Object getAssignmentToken(Assignable assignable);
    
    /**
     * Rolls back the state changes that were made during the earlier
     * assignment of <code>assignableBean</code>.
     * @param assignableBean, the <code>Assignable</code> entity whose assignment state changes
     * are to be rolled back.
     * @param assignmentToken, a business object that indicates how <code>assignableBean</code>
     * was assigned, as returned by <code>getAssignmentToken</code>.
     * @return True if a state rollback was requested; false otherwise.
     */
    public boolean rollbackAssignment(Assignable assignableBean, Object assignmentToken);
}
