/*
 * Declares the typed contract for GroupSearchCriteria beans. It holds a type reference, one
 * property cache per stored field, and getters and setters for the root-group exclusion flag,
 * group name, group type, and the Organization and ParentGroup links. Each link is exposed as a
 * raw Key and as a resolved bean, and also has a merge method that takes an imported bean.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.community.GroupSearchCriteriaBase;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

/**
 * This class is a typed interface for the instances of the entity called
 * "GroupSearchCriteria".
 */
@EntityName(name = "entity.GroupSearchCriteria")
public interface GroupSearchCriteriaBaseStubI extends VersionableBean
{
  /**
   * Every property cache below is built from TYPE, and interface fields initialize in textual
   * order, so TYPE must stay declared first or the caches would receive null.
   */
  public static final EntityIntrinsicTypeReference<GroupSearchCriteriaBase> TYPE = new EntityIntrinsicTypeReference<GroupSearchCriteriaBase>("entity.GroupSearchCriteria");
  public static final ColumnPropertyInfoCache BEANVERSION_PROP  = new ColumnPropertyInfoCache( TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache EXCLUDEROOTGROUP_PROP  = new ColumnPropertyInfoCache( TYPE, "ExcludeRootGroup");
  public static final ColumnPropertyInfoCache GROUPNAME_PROP  = new ColumnPropertyInfoCache( TYPE, "GroupName");
  /**
   * GroupType uses the typekey cache kind, which matches its GroupType typelist value. Plain
   * values use the column caches and references use the link caches.
   */
  public static final TypekeyPropertyInfoCache GROUPTYPE_PROP  = new TypekeyPropertyInfoCache( TYPE, "GroupType");
  public static final ColumnPropertyInfoCache ID_PROP  = new ColumnPropertyInfoCache( TYPE, "ID");
  public static final LinkPropertyInfoCache ORGANIZATION_PROP  = new LinkPropertyInfoCache( TYPE, "Organization");
  public static final LinkPropertyInfoCache PARENTGROUP_PROP  = new LinkPropertyInfoCache( TYPE, "ParentGroup");

  /**
   * The boxed Boolean lets the contract carry null, so unboxing the result directly throws
   * NullPointerException if null is returned.
   */
  public java.lang.Boolean isExcludeRootGroup();
  public void setExcludeRootGroup( java.lang.Boolean value );

  public java.lang.String getGroupName();
  public void setGroupName( java.lang.String value );

  public com.elnovio.pl.domain.community.tl.GroupType getGroupType();
  public void setGroupType( com.elnovio.pl.domain.community.tl.GroupType value );
  /**
   * The Key accessors and the bean accessors for Organization name the same link, so a maintainer
   * changing one form should keep the other in step.
   */
  public Key getOrganizationID();
  public void setOrganizationID( Key value );
  public com.elnovio.pl.domain.community.OrganizationBase getOrganization();
  public void setOrganization( com.elnovio.pl.domain.community.OrganizationBase value );
  public void mergeImportedOrganization( com.elnovio.pl.domain.community.OrganizationBase value );

  public Key getParentGroupID();
  public void setParentGroupID( Key value );
  public com.elnovio.pl.domain.community.GroupBase getParentGroup();
  public void setParentGroup( com.elnovio.pl.domain.community.GroupBase value );
  public void mergeImportedParentGroup( com.elnovio.pl.domain.community.GroupBase value );

}
