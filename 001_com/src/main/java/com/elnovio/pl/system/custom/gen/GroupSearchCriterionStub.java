package com.elnovio.pl.system.custom.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

/**
 * Accessors for GroupSearchCriterion. The group can be read or set either as a Key or as a
 * GroupBase.
 */
@SuppressWarnings("serial")
public abstract class GroupSearchCriterionStub
    extends AbstractVersionableBeanProxy
    implements GroupSearchCriterionStubI
{
  /**
   * @return The value of the "AssignedToGroupID" property
   */
  public Key getAssignedToGroupID()
  {
    // Reads the same link property as getAssignedToGroup, but without the true flag, so the result
    // is a Key rather than the linked GroupBase.
    return (Key) getFieldValue(GroupSearchCriterionStubI.ASSIGNEDTOGROUP_PROP.get());
  }

  /**
   * @param value New value for "AssignedToGroupID"
   */
  public void setAssignedToGroupID(
      Key value)
  {
    setFieldValue(GroupSearchCriterionStubI.ASSIGNEDTOGROUP_PROP.get(), value);
  }

  /**
   * @return The value of the "AssignedToGroup" property
   */
  public GroupBase getAssignedToGroup()
  {
    return (GroupBase)getFieldValue(GroupSearchCriterionStubI.ASSIGNEDTOGROUP_PROP.get(), true);
  }

  /**
   * @param value New value for "AssignedToGroup"
   */
  public void setAssignedToGroup(
      GroupBase value)
  {
    // Both setters write ASSIGNEDTOGROUP_PROP, so setting the group or its ID replaces whatever
    // the other set.
    setFieldValue(GroupSearchCriterionStubI.ASSIGNEDTOGROUP_PROP.get(), value, true);
  }

  /**
   * @return The value of the "IncludeSubGroups" property
   */
  public Boolean isIncludeSubGroups()
  {
    // A Boolean wrapper, so the result may be null. Unboxing it without a check can throw.
    return (Boolean) getFieldValueForCodegen(GroupSearchCriterionStubI.INCLUDESUBGROUPS_PROP.get());
  }

  /**
   * @param value New value for "IncludeSubGroups"
   */
  public void setIncludeSubGroups(
      Boolean value)
  {
    setFieldValueForCodegen(GroupSearchCriterionStubI.INCLUDESUBGROUPS_PROP.get(), value);
  }
}
