/*
 * Declares the user role assignment bean's contract by combining Assignable with
 * EditableRetireableBean. It also supplies one property descriptor per stored field, which the
 * stub class uses to look values up. The column, link and typekey descriptors are all built from
 * the single TYPE reference.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.assignment.UserRoleAssignmentBase;
import com.elnovio.pl.domain.assignment.tl.UserRole;

import gw.entity.EntityName;

/**
 * The annotation names entity.UserRoleAssignment. TYPE below uses the same string but is typed as
 * UserRoleAssignmentBase.
 */
@EntityName(name="entity.UserRoleAssignment")  //codegenned
public interface UserRoleAssignmentBaseStubI extends com.elnovio.pl.domain.assignment.Assignable, com.elnovio.pl.system.entity.EditableRetireableBean
{
    EntityIntrinsicTypeReference<UserRoleAssignmentBase> TYPE = new EntityIntrinsicTypeReference<UserRoleAssignmentBase>("entity.UserRoleAssignment");  // codegenned
    ColumnPropertyInfoCache ACTIVE_PROP = new ColumnPropertyInfoCache(TYPE,"Active");  // codegenned
    /**
     * The assignment links (assigned and previous user, group and queue) have descriptors here.
     * However, the stub reads and writes them through its Assignable delegate instead of through
     * these constants.
     */
    LinkPropertyInfoCache ASSIGNEDBYUSER_PROP = new LinkPropertyInfoCache(TYPE,"AssignedByUser");  // codegenned
    LinkPropertyInfoCache ASSIGNEDGROUP_PROP = new LinkPropertyInfoCache(TYPE,"AssignedGroup");  // codegenned
    LinkPropertyInfoCache ASSIGNEDQUEUE_PROP = new LinkPropertyInfoCache(TYPE,"AssignedQueue");  // codegenned
    LinkPropertyInfoCache ASSIGNEDUSER_PROP = new LinkPropertyInfoCache(TYPE,"AssignedUser");  // codegenned
    ColumnPropertyInfoCache ASSIGNMENTDATE_PROP = new ColumnPropertyInfoCache(TYPE,"AssignmentDate");  // codegenned
    /**
     * Status and Role use typekey descriptors rather than column descriptors. The stub casts
     * Role's value to UserRole.
     */
    TypekeyPropertyInfoCache ASSIGNMENTSTATUS_PROP = new TypekeyPropertyInfoCache(TYPE,"AssignmentStatus");  // codegenned
    ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE,"BeanVersion");  // codegenned
    ColumnPropertyInfoCache CLOSEDATE_PROP = new ColumnPropertyInfoCache(TYPE,"CloseDate");  // codegenned
    ColumnPropertyInfoCache COMMENTS_PROP = new ColumnPropertyInfoCache(TYPE,"Comments");  // codegenned
    /**
     * The create and update time and user descriptors have no matching accessor declared in this
     * interface.
     */
    ColumnPropertyInfoCache CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE,"CreateTime");  // codegenned
    LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE,"CreateUser");  // codegenned
    ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE,"ID");  // codegenned
    ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE,"LoadCommandID");  // codegenned
    LinkPropertyInfoCache PREVIOUSGROUP_PROP = new LinkPropertyInfoCache(TYPE,"PreviousGroup");  // codegenned
    LinkPropertyInfoCache PREVIOUSQUEUE_PROP = new LinkPropertyInfoCache(TYPE,"PreviousQueue");  // codegenned
    LinkPropertyInfoCache PREVIOUSUSER_PROP = new LinkPropertyInfoCache(TYPE,"PreviousUser");  // codegenned
    TypekeyPropertyInfoCache ROLE_PROP = new TypekeyPropertyInfoCache(TYPE,"Role");  // codegenned
    ColumnPropertyInfoCache UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE,"UpdateTime");  // codegenned
    LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE,"UpdateUser");  // codegenned


// Property: Active - getter //

    public Boolean isActive();

    /**
     * Active, Comments and Role have both a getter and a setter here. LoadCommandID exposes only
     * its getter, although the stub class also defines a setter for it.
     */
    public void setActive( Boolean value );

// Property: Comments - getter //

    public String getComments();

    public void setComments( String value );

// Property: LoadCommandID - getter //

    public Integer getLoadCommandID();


// Property: Role - getter //

    public UserRole getRole();

    /**
     * Role is typed UserRole, which matches the ROLE_PROP typekey descriptor that the stub reads
     * it through.
     */
    public void setRole( UserRole value );

}
