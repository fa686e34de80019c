/*
 * Abstract base for a user-role-assignment bean that handles two kinds of state. Its own column
 * fields (Active, Comments, LoadCommandID, Role) are read and written directly through the
 * inherited field-value methods. Every assignment operation and every assigned or previous user,
 * group and queue property is forwarded to a single Assignable delegate. getAssignableDelegate
 * creates that delegate lazily, constructs it with this bean and keeps it in _assignable, so all
 * forwarded calls on one instance share it. Most assign methods return the delegate's boolean,
 * while the Key-based assign and the queue-taking assignToQueue return nothing and pass its
 * checked exceptions through.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteria;
import com.elnovio.pl.domain.assignment.impl.AssignableImpl;
import com.elnovio.pl.domain.assignment.tl.UserRole;
import com.elnovio.pl.system.entity.EditableBean;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;

import java.util.List;

public abstract class UserRoleAssignmentBaseStub extends AbstractEditableRetireableBeanProxy implements UserRoleAssignmentBaseStubI
{
    /**
     * Holds the one delegate for this bean. It stays null until the first call to
     * getAssignableDelegate.
     */
    private Assignable _assignable;

    /**
     * Returns the shared delegate and builds it on the first call. Every forwarding method below
     * goes through here rather than reading _assignable, so none of them can see the field while
     * it is still null.
     */
    public Assignable getAssignableDelegate()
    {
        if( _assignable == null )
        {
            // The delegate receives this bean itself, so it works against this instance. Later
            // calls skip this step and return the same object.
            _assignable =  new AssignableImpl( this );
        }
        return _assignable;
    }

    /**
     * This is the Key-based variant. It returns no result and lets NoAssignmentFoundException or
     * IllegalAssignmentException from the delegate propagate, whereas the entity-based overload
     * below reports its outcome through a boolean.
     */
    public void assign( com.elnovio.commons.entity.Key groupIDParam, com.elnovio.commons.entity.Key userIDParam  ) throws NoAssignmentFoundException, IllegalAssignmentException
    {
        this.getAssignableDelegate().assign( groupIDParam,   userIDParam  );
    }

    /**
     * The arguments go to the delegate in the same order, and its boolean comes back unchanged.
     * The assign methods that follow use this same pattern.
     */
    public boolean assign( com.elnovio.pl.domain.community.GroupBase groupParam, com.elnovio.pl.domain.community.UserBase userParam  )
    {
        return this.getAssignableDelegate().assign( groupParam,   userParam  );
    }

    public boolean assignActivityToQueue( com.elnovio.pl.domain.assignment.AssignableQueue queueParam  )
    {
        return this.getAssignableDelegate().assignActivityToQueue( queueParam  );
    }

    /**
     * This form adds a default group to the one-argument form. Both only forward, so how that
     * group is used is decided inside the delegate.
     */
    public boolean assignActivityToQueue( com.elnovio.pl.domain.assignment.AssignableQueue queueParam, com.elnovio.pl.domain.community.GroupBase defaultGroupParam  )
    {
        return this.getAssignableDelegate().assignActivityToQueue( queueParam,   defaultGroupParam  );
    }

    /**
     * These three overloads each add one trailing argument, first the fallback flag and then a
     * default group, and each maps to the delegate overload with the same signature.
     */
    public boolean assignByUserAttributes( AttributeBasedAssignmentCriteria criteriaParam  )
    {
        return this.getAssignableDelegate().assignByUserAttributes( criteriaParam  );
    }

    public boolean assignByUserAttributes( AttributeBasedAssignmentCriteria criteriaParam, boolean useFallbackGroup  )
    {
        return this.getAssignableDelegate().assignByUserAttributes( criteriaParam,   useFallbackGroup  );
    }

    public boolean assignByUserAttributes( AttributeBasedAssignmentCriteria criteriaParam, boolean useFallbackGroup, com.elnovio.pl.domain.community.GroupBase defaultGroupParam  )
    {
        return this.getAssignableDelegate().assignByUserAttributes( criteriaParam,   useFallbackGroup,   defaultGroupParam  );
    }

    public boolean assignGroup( com.elnovio.pl.domain.community.GroupBase groupParam  )
    {
        return this.getAssignableDelegate().assignGroup( groupParam  );
    }

    public boolean assignGroupByGroupType( com.elnovio.pl.domain.community.tl.GroupType groupTypeParam  )
    {
        return this.getAssignableDelegate().assignGroupByGroupType( groupTypeParam  );
    }

    /**
     * Location-based group assignment needs both a group type and an address. The four-argument
     * overload adds a default group after the fallback flag.
     */
    public boolean assignGroupByLocation( com.elnovio.pl.domain.community.tl.GroupType groupTypeParam, com.elnovio.pl.domain.contact.AddressBase addressParam, boolean useFallbackGroupParam  )
    {
        return this.getAssignableDelegate().assignGroupByLocation( groupTypeParam,   addressParam,   useFallbackGroupParam  );
    }

    public boolean assignGroupByLocation( com.elnovio.pl.domain.community.tl.GroupType groupTypeParam, com.elnovio.pl.domain.contact.AddressBase addressParam, boolean useFallbackGroupParam, com.elnovio.pl.domain.community.GroupBase defaultGroupParam  )
    {
        return this.getAssignableDelegate().assignGroupByLocation( groupTypeParam,   addressParam,   useFallbackGroupParam,   defaultGroupParam  );
    }

    public boolean assignGroupByRoundRobin( com.elnovio.pl.domain.community.tl.GroupType groupTypeParam  )
    {
        return this.getAssignableDelegate().assignGroupByRoundRobin( groupTypeParam  );
    }

    /**
     * The parameter is named assignToGroupTypeParam here, but it sits in the same first position
     * as groupTypeParam in the neighbouring overloads and is forwarded the same way.
     */
    public boolean assignGroupByRoundRobin( com.elnovio.pl.domain.community.tl.GroupType assignToGroupTypeParam, boolean useFallbackGroup  )
    {
        return this.getAssignableDelegate().assignGroupByRoundRobin( assignToGroupTypeParam,   useFallbackGroup  );
    }

    public boolean assignGroupByRoundRobin( com.elnovio.pl.domain.community.tl.GroupType groupTypeParam, boolean useFallbackGroup, com.elnovio.pl.domain.community.GroupBase defaultGroupParam  )
    {
        return this.getAssignableDelegate().assignGroupByRoundRobin( groupTypeParam,   useFallbackGroup,   defaultGroupParam  );
    }

    /**
     * Takes a strategy object from gw.api.assignment plus a default group and the
     * inactiveUserSetting flag, and passes all three through in order.
     */
    public boolean assignGroupDynamically( gw.api.assignment.DynamicGroupAssignmentStrategy assignmentStrategyParam, com.elnovio.pl.domain.community.GroupBase defaultGroupParam, boolean inactiveUserSetting  )
    {
        return this.getAssignableDelegate().assignGroupDynamically( assignmentStrategyParam,   defaultGroupParam,   inactiveUserSetting  );
    }

    /**
     * The bean is passed in explicitly, so it may be a different EditableBean from this one.
     */
    public boolean assignToCreator( EditableBean beanParam  )
    {
        return this.getAssignableDelegate().assignToCreator( beanParam  );
    }

    public boolean assignToCreator( EditableBean beanParam, com.elnovio.pl.domain.community.GroupBase defaultGroupParam  )
    {
        return this.getAssignableDelegate().assignToCreator( beanParam,   defaultGroupParam  );
    }

    /**
     * The no-argument methods give the delegate nothing beyond the bean it was constructed with.
     */
    public boolean assignToFNOLQueue(  )
    {
        return this.getAssignableDelegate().assignToFNOLQueue(   );
    }

    public boolean assignToIssueOwner(  )
    {
        return this.getAssignableDelegate().assignToIssueOwner(   );
    }

    /**
     * The two assignToQueue forms have different contracts. This one returns a boolean, while the
     * queue-taking one below returns void and can throw the checked assignment exceptions.
     */
    public boolean assignToQueue(  )
    {
        return this.getAssignableDelegate().assignToQueue(   );
    }

    /**
     * As with the Key-based assign, a failure surfaces as NoAssignmentFoundException or
     * IllegalAssignmentException rather than as a false result.
     */
    public void assignToQueue( com.elnovio.pl.domain.assignment.AssignableQueue queueParam  ) throws NoAssignmentFoundException, IllegalAssignmentException
    {
        this.getAssignableDelegate().assignToQueue( queueParam  );
    }

    public boolean assignUser( com.elnovio.pl.domain.community.UserBase userParam  )
    {
        return this.getAssignableDelegate().assignUser( userParam  );
    }

    public boolean assignUserAndDefaultGroup( com.elnovio.pl.domain.community.UserBase userParam  )
    {
        return this.getAssignableDelegate().assignUserAndDefaultGroup( userParam  );
    }

    /**
     * The address-based overloads grow first by a fallback flag and then by a default group, and
     * each maps one-to-one to a delegate overload.
     */
    public boolean assignUserByLocation( com.elnovio.pl.domain.contact.AddressBase addressParam  )
    {
        return this.getAssignableDelegate().assignUserByLocation( addressParam  );
    }

    public boolean assignUserByLocation( com.elnovio.pl.domain.contact.AddressBase addressParam, boolean useFallbackGroupParam  )
    {
        return this.getAssignableDelegate().assignUserByLocation( addressParam,   useFallbackGroupParam  );
    }

    public boolean assignUserByLocation( com.elnovio.pl.domain.contact.AddressBase addressParam, boolean useFallbackGroupParam, com.elnovio.pl.domain.community.GroupBase defaultGroupParam  )
    {
        return this.getAssignableDelegate().assignUserByLocation( addressParam,   useFallbackGroupParam,   defaultGroupParam  );
    }

    public boolean assignUserByLocationAndAttributes( com.elnovio.pl.domain.contact.AddressBase addressParam, AttributeBasedAssignmentCriteria criteriaParam, boolean useFallbackGroupParam  )
    {
        return this.getAssignableDelegate().assignUserByLocationAndAttributes( addressParam,   criteriaParam,   useFallbackGroupParam  );
    }

    public boolean assignUserByLocationAndAttributes( com.elnovio.pl.domain.contact.AddressBase addressParam, AttributeBasedAssignmentCriteria criteriaParam, boolean useFallbackGroupParam, com.elnovio.pl.domain.community.GroupBase defaultGroupParam  )
    {
        return this.getAssignableDelegate().assignUserByLocationAndAttributes( addressParam,   criteriaParam,   useFallbackGroupParam,   defaultGroupParam  );
    }

    /**
     * Only a four-argument form exists for this variant, so callers must supply both the fallback
     * flag and the default group.
     */
    public boolean assignUserByLocationUsingProximityAndAttributes( com.elnovio.pl.domain.contact.AddressBase addressParam, AttributeBasedAssignmentCriteria criteriaParam, boolean useFallbackGroupParam, com.elnovio.pl.domain.community.GroupBase defaultGroupParam  )
    {
        return this.getAssignableDelegate().assignUserByLocationUsingProximityAndAttributes( addressParam,   criteriaParam,   useFallbackGroupParam,   defaultGroupParam  );
    }

    public boolean assignUserByLocationUsingProximitySearch( com.elnovio.pl.domain.contact.AddressBase addressParam  )
    {
        return this.getAssignableDelegate().assignUserByLocationUsingProximitySearch( addressParam  );
    }

    public boolean assignUserByLocationUsingProximitySearch( com.elnovio.pl.domain.contact.AddressBase addressParam, boolean useFallbackGroupParam  )
    {
        return this.getAssignableDelegate().assignUserByLocationUsingProximitySearch( addressParam,   useFallbackGroupParam  );
    }

    public boolean assignUserByLocationUsingProximitySearch( com.elnovio.pl.domain.contact.AddressBase addressParam, boolean useFallbackGroupParam, com.elnovio.pl.domain.community.GroupBase defaultGroupParam  )
    {
        return this.getAssignableDelegate().assignUserByLocationUsingProximitySearch( addressParam,   useFallbackGroupParam,   defaultGroupParam  );
    }

    public boolean assignUserByProximityWithSearchCriteria( com.elnovio.pl.domain.community.UserSearchCriteriaBase searchCriteriaParam  )
    {
        return this.getAssignableDelegate().assignUserByProximityWithSearchCriteria( searchCriteriaParam  );
    }

    public boolean assignUserByProximityWithSearchCriteria( com.elnovio.pl.domain.community.UserSearchCriteriaBase searchCriteriaParam, boolean useFallbackGroupParam  )
    {
        return this.getAssignableDelegate().assignUserByProximityWithSearchCriteria( searchCriteriaParam,   useFallbackGroupParam  );
    }

    /**
     * maxResultsParam is passed as given. Because the overload set mixes an int, a boolean and a
     * group, the argument types choose the target; for example, (criteria, 5, true) selects the
     * three-argument overload below.
     */
    public boolean assignUserByProximityWithSearchCriteria( com.elnovio.pl.domain.community.UserSearchCriteriaBase searchCriteriaParam, int maxResultsParam  )
    {
        return this.getAssignableDelegate().assignUserByProximityWithSearchCriteria( searchCriteriaParam,   maxResultsParam  );
    }

    public boolean assignUserByProximityWithSearchCriteria( com.elnovio.pl.domain.community.UserSearchCriteriaBase searchCriteriaParam, int maxResultsParam, boolean useFallbackGroupParam  )
    {
        return this.getAssignableDelegate().assignUserByProximityWithSearchCriteria( searchCriteriaParam,   maxResultsParam,   useFallbackGroupParam  );
    }

    public boolean assignUserByProximityWithSearchCriteria( com.elnovio.pl.domain.community.UserSearchCriteriaBase searchCriteriaParam, int maxResultsParam, boolean useFallbackGroupParam, com.elnovio.pl.domain.community.GroupBase defaultGroupParam  )
    {
        return this.getAssignableDelegate().assignUserByProximityWithSearchCriteria( searchCriteriaParam,   maxResultsParam,   useFallbackGroupParam,   defaultGroupParam  );
    }

    public boolean assignUserByRoundRobin(  )
    {
        return this.getAssignableDelegate().assignUserByRoundRobin(   );
    }

    /**
     * The single boolean here is useDefaultAssignee, not a fallback flag. The two-argument form
     * below takes a fallback flag together with a group.
     */
    public boolean assignUserByRoundRobin( boolean useDefaultAssignee  )
    {
        return this.getAssignableDelegate().assignUserByRoundRobin( useDefaultAssignee  );
    }

    public boolean assignUserByRoundRobin( boolean useFallbackGroup, com.elnovio.pl.domain.community.GroupBase group  )
    {
        return this.getAssignableDelegate().assignUserByRoundRobin( useFallbackGroup,   group  );
    }

    public boolean assignUserDynamically( gw.api.assignment.DynamicUserAssignmentStrategy assignmentStrategyParam, com.elnovio.pl.domain.community.GroupBase defaultGroupParam, boolean inactiveUserSetting  )
    {
        return this.getAssignableDelegate().assignUserDynamically( assignmentStrategyParam,   defaultGroupParam,   inactiveUserSetting  );
    }

    public boolean autoAssign(  )
    {
        return this.getAssignableDelegate().autoAssign(   );
    }

    /**
     * An explicit group and user are forwarded together; the no-argument autoAssign above passes
     * nothing extra.
     */
    public boolean autoAssign( com.elnovio.pl.domain.community.GroupBase group, com.elnovio.pl.domain.community.UserBase user  )
    {
        return this.getAssignableDelegate().autoAssign( group,   user  );
    }

    /**
     * Hands another Assignable to the delegate's copyPreviousAssignments. This method does not
     * write to this bean's fields itself.
     */
    public void copyPreviousAssignments( com.elnovio.pl.domain.assignment.Assignable assignableParam  )
    {
        this.getAssignableDelegate().copyPreviousAssignments( assignableParam  );
    }

    public AttributeBasedAssignmentCriteria createUserAttributes(  )
    {
        return this.getAssignableDelegate().createUserAttributes(   );
    }

    public void finishAssignment(  )
    {
        this.getAssignableDelegate().finishAssignment(   );
    }

    /**
     * Returns the delegate's raw List untyped, so callers must cast its elements.
     */
    public List generateAssignmentEvents(  )
    {
        return this.getAssignableDelegate().generateAssignmentEvents(   );
    }

    public com.elnovio.pl.domain.assignment.Assignable getCurrentAssignment(  )
    {
        return this.getAssignableDelegate().getCurrentAssignment(   );
    }

    /**
     * The commit and rollback hooks run on the same cached delegate that handled this bean's
     * assign calls, so any state it kept between those calls is still reachable.
     */
    public void handleAssignmentCommit(  )
    {
        this.getAssignableDelegate().handleAssignmentCommit(   );
    }

    public void handleAssignmentRollback(  )
    {
        this.getAssignableDelegate().handleAssignmentRollback(   );
    }

    /**
     * Takes a Key rather than a user entity, and returns the delegate's answer.
     */
    public boolean isAssignedToUser( com.elnovio.commons.entity.Key userIDParam  )
    {
        return this.getAssignableDelegate().isAssignedToUser( userIDParam  );
    }

    /**
     * From here on, the assigned and previous user, group and queue values, plus the assignment
     * date, status and close date, are read through the delegate. The matching *_PROP descriptors
     * are not used directly, unlike the column properties at the end of this class.
     */
    public com.elnovio.pl.domain.community.UserBase getAssignedByUser(  ){
        return this.getAssignableDelegate().getAssignedByUser();
    }

    public com.elnovio.commons.entity.Key getAssignedByUserID(  ){
        return this.getAssignableDelegate().getAssignedByUserID();
    }

    public com.elnovio.pl.domain.community.GroupBase getAssignedGroup(  ){
        return this.getAssignableDelegate().getAssignedGroup();
    }

    public com.elnovio.commons.entity.Key getAssignedGroupID(  ){
        return this.getAssignableDelegate().getAssignedGroupID();
    }

    public com.elnovio.pl.domain.assignment.AssignableQueue getAssignedQueue(  ){
        return this.getAssignableDelegate().getAssignedQueue();
    }

    public com.elnovio.commons.entity.Key getAssignedQueueID(  ){
        return this.getAssignableDelegate().getAssignedQueueID();
    }

    public com.elnovio.pl.domain.community.UserBase getAssignedUser(  ){
        return this.getAssignableDelegate().getAssignedUser();
    }

    /**
     * Each link has both an entity getter and a Key getter. Both come from the delegate, and this
     * class performs no conversion between them.
     */
    public com.elnovio.commons.entity.Key getAssignedUserID(  ){
        return this.getAssignableDelegate().getAssignedUserID();
    }

    public java.util.Date getAssignmentDate(  ){
        return this.getAssignableDelegate().getAssignmentDate();
    }

    /**
     * The status is returned exactly as the delegate provides it.
     */
    public com.elnovio.pl.domain.community.tl.AssignmentStatus getAssignmentStatus(  ){
        return this.getAssignableDelegate().getAssignmentStatus();
    }

    public java.util.Date getCloseDate(  ){
        return this.getAssignableDelegate().getCloseDate();
    }

    public com.elnovio.pl.domain.community.GroupBase getPreviousGroup(  ){
        return this.getAssignableDelegate().getPreviousGroup();
    }

    public com.elnovio.commons.entity.Key getPreviousGroupID(  ){
        return this.getAssignableDelegate().getPreviousGroupID();
    }

    public com.elnovio.pl.domain.assignment.AssignableQueue getPreviousQueue(  ){
        return this.getAssignableDelegate().getPreviousQueue();
    }

    public com.elnovio.commons.entity.Key getPreviousQueueID(  ){
        return this.getAssignableDelegate().getPreviousQueueID();
    }

    public com.elnovio.pl.domain.community.UserBase getPreviousUser(  ){
        return this.getAssignableDelegate().getPreviousUser();
    }

    public com.elnovio.commons.entity.Key getPreviousUserID(  ){
        return this.getAssignableDelegate().getPreviousUserID();
    }

    /**
     * The setters mirror the getters: each value, whether an entity or a Key, is handed to the
     * delegate to store.
     */
    public void setAssignedByUser( com.elnovio.pl.domain.community.UserBase value ){
        this.getAssignableDelegate().setAssignedByUser( value );
    }

    public void setAssignedByUserID( com.elnovio.commons.entity.Key value ){
        this.getAssignableDelegate().setAssignedByUserID( value );
    }

    public void setAssignedGroup( com.elnovio.pl.domain.community.GroupBase value ){
        this.getAssignableDelegate().setAssignedGroup( value );
    }

    /**
     * The Key setter and the entity setter for the same link are separate calls. Setting one here
     * does nothing in this class to the other.
     */
    public void setAssignedGroupID( com.elnovio.commons.entity.Key value ){
        this.getAssignableDelegate().setAssignedGroupID( value );
    }

    public void setAssignedQueue( com.elnovio.pl.domain.assignment.AssignableQueue value ){
        this.getAssignableDelegate().setAssignedQueue( value );
    }

    public void setAssignedQueueID( com.elnovio.commons.entity.Key value ){
        this.getAssignableDelegate().setAssignedQueueID( value );
    }

    public void setAssignedUser( com.elnovio.pl.domain.community.UserBase value ){
        this.getAssignableDelegate().setAssignedUser( value );
    }

    public void setAssignedUserID( com.elnovio.commons.entity.Key value ){
        this.getAssignableDelegate().setAssignedUserID( value );
    }

    public void setAssignmentDate( java.util.Date value ){
        this.getAssignableDelegate().setAssignmentDate( value );
    }

    public void setAssignmentStatus( com.elnovio.pl.domain.community.tl.AssignmentStatus value ){
        this.getAssignableDelegate().setAssignmentStatus( value );
    }

    public void setCloseDate( java.util.Date value ){
        this.getAssignableDelegate().setCloseDate( value );
    }

    public void setPreviousGroup( com.elnovio.pl.domain.community.GroupBase value ){
        this.getAssignableDelegate().setPreviousGroup( value );
    }

    public void setPreviousGroupID( com.elnovio.commons.entity.Key value ){
        this.getAssignableDelegate().setPreviousGroupID( value );
    }

    public void setPreviousQueue( com.elnovio.pl.domain.assignment.AssignableQueue value ){
        this.getAssignableDelegate().setPreviousQueue( value );
    }

    public void setPreviousQueueID( com.elnovio.commons.entity.Key value ){
        this.getAssignableDelegate().setPreviousQueueID( value );
    }

    public void setPreviousUser( com.elnovio.pl.domain.community.UserBase value ){
        this.getAssignableDelegate().setPreviousUser( value );
    }

    /**
     * This is the last delegated setter; the accessors after it go straight to the field store.
     */
    public void setPreviousUserID( com.elnovio.commons.entity.Key value ){
        this.getAssignableDelegate().setPreviousUserID( value );
    }

// Property: Active - getter //

    public Boolean isActive()
    {
        // Active is read straight from the field store by its descriptor, bypassing the delegate.
        // The Boolean may be null, so unboxing it without a check can throw NullPointerException.
        return (Boolean) getFieldValueForCodegen(ACTIVE_PROP.get());
    }

    public void setActive( Boolean value )
    {
        setFieldValueForCodegen(ACTIVE_PROP.get(), value);
    }

// Property: Comments - getter //

    public String getComments()
    {
        // Comments follows the same direct pattern, with the value cast to String.
        return (String) getFieldValueForCodegen(COMMENTS_PROP.get());
    }

    public void setComments( String value )
    {
        setFieldValueForCodegen(COMMENTS_PROP.get(), value);
    }

// Property: LoadCommandID - getter //

    public Integer getLoadCommandID()
    {
        // This is the same LoadCommandID accessor pattern as in UserRegionStub, but it is bound to
        // this entity's own descriptor.
        return (Integer) getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
    }

    public void setLoadCommandID( Integer value )
    {
        setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
    }

// Property: Role - getter //

    public UserRole getRole()
    {
        // Role uses a typekey descriptor and is cast to UserRole, so a stored value of another
        // type fails with ClassCastException.
        return (UserRole) getFieldValueForCodegen(ROLE_PROP.get());
    }

    public void setRole( UserRole value )
    {
        // The write also goes directly to the field store and not through the delegate.
        setFieldValueForCodegen(ROLE_PROP.get(), value);
    }

}
