/*
 * Backs a group search criteria entity. `performSearch` gates on `validate`, then passes the
 * owning criteria to the group finder registered in `PLDependencies`. That finder is handed the
 * owner, and `addCriteria` turns each filled-in criteria field into a restriction on the group
 * table it is given. Every restriction lands on the same table's restriction object, in the order
 * the fields are checked.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.community.GroupFinder;
import com.elnovio.pl.domain.community.GroupSearchCriteriaPublicMethods;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Group;
import entity.GroupSearchCriteria;

import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.entity.IColumnPropertyInfo;

import org.apache.commons.lang.StringUtils;

import typekey.GroupType;

public class GroupSearchCriteriaImpl extends AbstractVersionableBeanProxy implements GroupSearchCriteriaInternalMethods, GroupSearchCriteriaPublicMethods
{
  public GroupSearchCriteriaImpl( GroupSearchCriteria owner )
  {
    super( owner );
  }

  protected GroupSearchCriteria getOwner()
  {
    return (GroupSearchCriteria) super.getOwner();
  }

  public IQueryBeanResult<Group> performSearch()
  {
    // When `validate` reports false, a user-displayable error is thrown and no finder call is
    // made; as written `validate` returns true.
    if(!validate())
    {
      throw new UserDisplayableException( DisplayKey.get("Web.GroupSearch.NotEnoughInfo") );
    }
    GroupFinder finder = PLDependencies.getGroupFinder();
    return finder.findVisibleBySearchCriteria(getOwner());
  }

  public void addCriteria( TableObject table )
  {
    // A null, empty or whitespace-only name adds nothing; otherwise the group `Name` must start
    // with the given text.
    if( StringUtils.isNotBlank( getOwner().getGroupName() ) )
    {
      table.getRestriction().compareStartsWith( Group.NAME_PROP.get(), getOwner().getGroupName(), true, true );
    }

    // The kanji properties are looked up by name at run time rather than through generated
    // constants. The kanji restriction applies only when both the criteria's `GroupNameKanji` and
    // the group's `NameKanji` properties exist, so setups without them silently skip it.
    IColumnPropertyInfo groupNameKanjiColumn =
      (IColumnPropertyInfo) GroupSearchCriteria.TYPE.get().getTypeInfo_Entity().getProperty( "GroupNameKanji" );
    IColumnPropertyInfo nameKanjiColumn =
      (IColumnPropertyInfo) Group.TYPE.get().getTypeInfo_Entity().getProperty( "NameKanji" );
    if ( groupNameKanjiColumn != null && nameKanjiColumn != null )
    {
      // Read through the generic field accessor because the property is only known by name here.
      String groupNameKanji = (String) getOwner().getFieldValue( "GroupNameKanji" );
      if ( StringUtils.isNotBlank( groupNameKanji ) )
      {
        table.getRestriction().compareStartsWith( nameKanjiColumn, groupNameKanji, false, true );
      }
    }

    // Group type and organization each add an equality restriction only when set; a null value
    // leaves that dimension unrestricted.
    if( getOwner().getGroupType() != null )
    {
      table.getRestriction().compareEquals( Group.GROUPTYPE_PROP.get(), getOwner().getGroupType(), true );
    }

    if( getOwner().getOrganization() != null )
    {
      table.getRestriction().compareEquals( Group.ORGANIZATION_PROP.get(), getOwner().getOrganization(), true );
    }

    // Exclude root groups from the results
    if( getOwner().isExcludeRootGroup() != null && getOwner().isExcludeRootGroup())
    {
      // `isExcludeRootGroup` yields a nullable `Boolean`, so null is checked first and treated
      // like false. Only an explicit true drops groups whose type is root.
      table.getRestriction().compare( Group.GROUPTYPE_PROP.get(), Relop.NE_RELOP, GroupType.TC_ROOT.get(), true );
    }

    // restrict to a parent if necessary
    if( getOwner().getParentGroup() != null )
    {
      // Equality on `Parent` matches only direct children of the given group, not deeper
      // descendants.
      table.getRestriction().compareEquals( Group.PARENT_PROP.get(), getOwner().getParentGroup(), true );
    }
  }

  public boolean validate()
  {
    return true;
  }
}
