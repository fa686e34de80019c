/*
 * Declares the assignment contract for entities that can be routed to a group, a user or a queue,
 * and adds key access and permission checks through the interfaces it extends. Its string
 * constants name parameters, events and instructions. Most assignment methods come in families:
 * one overload takes every option, such as a fallback group, and shorter overloads leave options
 * out. Most assign methods return a boolean. The key-based assign and assignToQueue with a queue
 * are void and declare NoAssignmentFoundException and IllegalAssignmentException instead.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.assignment.gen.AssignableStubI;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.UserSearchCriteriaBase;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.system.entity.EditableBean;
import com.elnovio.pl.system.entity.PermissionAssignableCheck;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;

import gw.api.assignment.DynamicGroupAssignmentStrategy;
import gw.api.assignment.DynamicUserAssignmentStrategy;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

@PublishInGosu
public interface Assignable extends AssignableStubI, KeyableBean, PermissionAssignableCheck {

    /**
     * String key kept HIDDEN, like the other parameter and instruction names here; only the three
     * event names use ALL.
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public static final String ASSIGN_CASE_OWNER = "assignCaseOwner";

    /**
     * Parameter name for the ID of the root group.
     * <p/>
     * Parameter type: Key
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public static final String ROOT_GROUPID = "rootGroupID";

    /**
     * Parameter name for the ID of the current group.
     * <p/>
     * Parameter type: Key
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public static final String CURRENT_GROUPID = "currentGroupID";

    /**
     * Event fired when an assignment is added.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public final static String ASSIGNMENTADDED_EVENT = "AssignmentAdded";

    /**
     * Event fired when an assignment is changed.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public final static String ASSIGNMENTCHANGED_EVENT = "AssignmentChanged";

    /**
     * Event fired when an assignment is removed.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public final static String ASSIGNMENTREMOVED_EVENT = "AssignmentRemoved";

    /**
     * Manual assignment instruction
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public static final String ASSIGN_MANUALLY = "assignManually";

    /**
     * Manual assignment instruction
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public static final String CONFIRM_MANUALLY = "confirmManually";

    /**
     * Sets group and user together in one call and reports the outcome as a boolean rather than
     * throwing, unlike the key-based assign further down.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assign(GroupBase agrp, UserBase usr);

    /**
     * Full form marked ALL; the RULES overload further down takes only the queue and drops the
     * fallback group.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignActivityToQueue(AssignableQueue someQueue,
                                         GroupBase defaultGroup);

    /**
     * Full form of attribute-based assignment. The RULES overloads further down take only the
     * criteria, or the criteria plus one boolean in the same position as assignGroup.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignByUserAttributes(AttributeBasedAssignmentCriteria criteria,
                                          boolean assignGroup,
                                          GroupBase defaultGroup);

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignGroup(GroupBase agrp);

    /**
     * The RULES overload further down has the same first three parameters but no default group.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignGroupByLocation(GroupType groupType,
                                         AddressBase lookupAddress,
                                         boolean removeNonAttractive,
                                         GroupBase defaultGroup);

    /**
     * Full round-robin group form. The RULES overloads take just the group type, or the group type
     * plus one boolean in the position of selectAnyUserIfNoneAvailable.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignGroupByRoundRobin(GroupType groupType,
                                           boolean selectAnyUserIfNoneAvailable,
                                           GroupBase defaultGroup);

    /**
     * The strategy object comes from the platform assignment API. No shorter overload exists, so
     * callers must always pass a default group and the refresh flag.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignGroupDynamically(DynamicGroupAssignmentStrategy strategy,
                                          GroupBase defaultGroup,
                                          boolean refreshLastAssignment);

    /**
     * Both assignToCreator overloads are marked ALL; the other one adds a default group after the
     * root bean.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignToCreator(EditableBean root);

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignToIssueOwner();

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignUserAndDefaultGroup(UserBase usr);

    /**
     * Each location-based user method below (plain, with attributes, proximity, proximity with
     * attributes) puts the address first and ends with assignGroup and defaultGroup. The shorter
     * RULES overloads drop parameters from the end.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignUserByLocation(AddressBase lookupAddress,
                                        boolean assignGroup,
                                        GroupBase defaultGroup);

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignUserByLocationAndAttributes(AddressBase lookupAddress,
                                                     AttributeBasedAssignmentCriteria criteria,
                                                     boolean assignGroup,
                                                     GroupBase defaultGroup);

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignUserByLocationUsingProximityAndAttributes(AddressBase lookupAddress,
                                                                   AttributeBasedAssignmentCriteria criteria,
                                                                   boolean assignGroup,
                                                                   GroupBase defaultGroup);

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignUserByLocationUsingProximitySearch(AddressBase lookupAddress,
                                                            boolean assignGroup,
                                                            GroupBase defaultGroup);

    /**
     * maxDistanceInHoursDriving is an int. The RULES overloads further down keep this parameter
     * order, with the int in the distance position and the boolean in the assignGroup position.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignUserByProximityWithSearchCriteria(UserSearchCriteriaBase criteria,
                                                           int maxDistanceInHoursDriving,
                                                           boolean assignGroup,
                                                           GroupBase defaultGroup);

    /**
     * The RULES overloads take no arguments or a single boolean in the assignGroup position.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignUserByRoundRobin(boolean assignGroup,
                                          GroupBase defaultGroup);

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignUserDynamically(DynamicUserAssignmentStrategy strategy,
                                         GroupBase defaultGroup,
                                         boolean refreshLastAssignment);

    /**
     * Two overloads: one with no arguments, one taking a fallback group and a fallback user.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public boolean autoAssign();

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean autoAssign(GroupBase defaultGroup,
                              UserBase defaultUser);

    /**
     * Returns an Assignable rather than a boolean and is exposed to rules only.
     */
    @Scriptable(ScriptabilityModifier.RULES)
    public Assignable getCurrentAssignment();

    /**
     * The commit and rollback hooks are HIDDEN, so scripts cannot call them, although both belong
     * to the same interface as the public methods.
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public void handleAssignmentRollback();

    @Scriptable(ScriptabilityModifier.HIDDEN)
    public void handleAssignmentCommit();

    @Override
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public boolean isAssignedToUser(Key userID);

    @Scriptable(ScriptabilityModifier.HIDDEN)
    public void finishAssignment();

    /**
     * Takes another Assignable as the source. It is HIDDEN like the other lifecycle methods.
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public void copyPreviousAssignments(Assignable source);

    /**
     * Returns descriptors instead of firing events, so the caller decides when the listed events
     * are raised.
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public List<EventDescriptor> generateAssignmentEvents();

    /**
     * Works on keys, not beans, and signals failure through the two checked exceptions instead of
     * a boolean.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public void assign(Key theObject, Key theRootKeyColumn)
            throws NoAssignmentFoundException, IllegalAssignmentException;

    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignActivityToQueue(AssignableQueue arg0);

    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignByUserAttributes(AttributeBasedAssignmentCriteria arg0);

    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignByUserAttributes(AttributeBasedAssignmentCriteria arg0,
                                          boolean arg1);

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignToCreator(EditableBean root,
                                   GroupBase defaultGroup);

    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignGroupByGroupType(GroupType arg0);

    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignGroupByLocation(GroupType arg0, AddressBase arg1,
                                         boolean arg2);

    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignGroupByRoundRobin(GroupType gt);

    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignGroupByRoundRobin(GroupType gt,
                                           boolean arg1);

    /**
     * No-argument queue assignment that reports a boolean and is exposed to rules only.
     */
    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignToFNOLQueue();

    /**
     * Two different forms share this name: the no-argument RULES form returns a boolean, while the
     * HIDDEN form taking a queue is void and throws on failure.
     */
    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignToQueue();

    @Scriptable(ScriptabilityModifier.HIDDEN)
    public void assignToQueue(AssignableQueue arg0)
            throws NoAssignmentFoundException, IllegalAssignmentException;

    /**
     * Single-user form. The group is not a parameter here, unlike assign with both group and user.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public boolean assignUser(UserBase usr);

    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignUserByLocation(AddressBase arg0);

    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignUserByLocation(AddressBase arg0,
                                        boolean arg1);

    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignUserByLocationAndAttributes(AddressBase arg0,
                                                     AttributeBasedAssignmentCriteria arg1,
                                                     boolean arg2);

    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignUserByLocationUsingProximitySearch(AddressBase arg0);

    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignUserByLocationUsingProximitySearch(AddressBase arg0,
                                                            boolean arg1);

    /**
     * Four RULES overloads follow: criteria only, criteria with the int, criteria with the
     * boolean, and criteria with both, in the same order as the full ALL form.
     */
    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignUserByProximityWithSearchCriteria(UserSearchCriteriaBase arg0);

    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignUserByProximityWithSearchCriteria(UserSearchCriteriaBase arg0,
                                                           int arg1);

    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignUserByProximityWithSearchCriteria(UserSearchCriteriaBase arg0,
                                                           boolean arg1);

    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignUserByProximityWithSearchCriteria(UserSearchCriteriaBase arg0,
                                                           int arg1,
                                                           boolean arg2);

    /**
     * Both RULES overloads map onto the full form with assignGroup and defaultGroup; the
     * one-boolean version fills the assignGroup position.
     */
    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignUserByRoundRobin();

    @Scriptable(ScriptabilityModifier.RULES)
    public boolean assignUserByRoundRobin(boolean arg0);

    /**
     * Returns the criteria type taken by assignByUserAttributes and the location-and-attribute
     * methods, so its result can be passed straight to them.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public AttributeBasedAssignmentCriteria createUserAttributes();

}
