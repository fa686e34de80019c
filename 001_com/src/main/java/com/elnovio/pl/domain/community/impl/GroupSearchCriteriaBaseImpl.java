/*
 * Turns a group search form into query restrictions. performSearch validates the criteria and
 * passes this object to the GroupFinder registered in PLDependencies. addCriteria adds one
 * restriction to a given table for each field that is set, so a field left empty does not filter
 * on its column.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupFinder;
import com.elnovio.pl.domain.community.GroupSearchCriteriaBase;
import com.elnovio.pl.domain.community.gen.GroupSearchCriteriaBaseStub;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.database.IQueryBeanResult;

import org.apache.commons.lang.StringUtils;

public abstract class GroupSearchCriteriaBaseImpl extends GroupSearchCriteriaBaseStub implements GroupSearchCriteriaBase {
  /**
   * Validation is done before any query runs; failing criteria are reported to the user through a
   * localized UserDisplayableException instead of running the search.
   */
  public IQueryBeanResult performSearch() {
    if (!validate()) {
      throw new UserDisplayableException(PLDisplayKeys.Web_GroupSearch_NotEnoughInfo.localize());
    }
    GroupFinder finder = PLDependencies.getGroupFinder();
    return finder.findVisibleBySearchCriteria(this);
  }

  /**
   * Each set field adds its own condition to the table's restriction, while fields left null or
   * blank add nothing.
   */
  public void addCriteria(TableObject table) {
    if (StringUtils.isNotBlank(getGroupName())) {
      // The name is matched as a prefix, so "Cla" matches a group named "Claims".
      table.getRestriction().compareStartsWith(GroupBase.NAME_PROP.get(), getGroupName(), true, true);
    }
    if (getGroupType() != null) {
      table.getRestriction().compareEquals(GroupBase.GROUPTYPE_PROP.get(), getGroupType(), true);
    }
    if (getOrganization() != null) {
      table.getRestriction().compareEquals(GroupBase.ORGANIZATION_PROP.get(), getOrganization(), true);
    }

    // isExcludeRootGroup returns a Boolean, so null is checked first to avoid unboxing a null;
    // only an explicit true adds the condition that the group type is not the root type.
    if (isExcludeRootGroup() != null && isExcludeRootGroup()) {
      table.getRestriction().compare(GroupBase.GROUPTYPE_PROP.get(), Relop.NE_RELOP, GroupType.TC_ROOT.get(), true);
    }

    if (getParentGroup() != null) {
      table.getRestriction().compareEquals(GroupBase.PARENT_PROP.get(), getParentGroup(), true);
    }
  }
}
