/*
 * Declares the contract and the property metadata for the entity named entity.UserSearchCriteria.
 * It holds a type reference and one cached property descriptor per field, and the stub class uses
 * these descriptors as keys into its field store. The descriptor class marks the kind of field:
 * column caches for plain values, link caches for the four foreign-key fields, and a typekey cache
 * for GroupType. Each link field has an ID accessor pair, a bean accessor pair and a merge method,
 * while each plain field has one getter and one setter. BeanVersion and ID have descriptors here
 * but no accessors in this interface.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserSearchCriteriaBase;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.domain.contact.ContactSearchCriteriaBase;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.security.Role;

import gw.entity.EntityName;

/**
 * The annotation's name string matches the one passed to TYPE below, so both identify the same
 * entity.
 */
@EntityName(name = "entity.UserSearchCriteria")
public interface UserSearchCriteriaBaseStubI extends VersionableBean {

  
  /**
   * Reference to the entity type.
   */
  public static final EntityIntrinsicTypeReference<UserSearchCriteriaBase> TYPE
      = new EntityIntrinsicTypeReference<UserSearchCriteriaBase>("entity.UserSearchCriteria");

  
  // This type has the following properties:
  
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * Interface fields are initialized in textual order, and these initializers read TYPE, so TYPE
   * must stay declared above them. Contact, Organization, ParentGroup and Role use link
   * descriptors because they point at other beans.
   */
  public static final LinkPropertyInfoCache CONTACT_PROP = new LinkPropertyInfoCache(TYPE, "Contact");
  public static final ColumnPropertyInfoCache GROUPNAME_PROP = new ColumnPropertyInfoCache(TYPE, "GroupName");
  /**
   * This is the only typekey descriptor, and it matches the GroupType value type of the accessors
   * below.
   */
  public static final TypekeyPropertyInfoCache GROUPTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "GroupType");
  /**
   * ID_PROP, like BEANVERSION_PROP above it, is exposed only as a descriptor, with no getter or
   * setter declared here.
   */
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache INCLUDEDEFAULTOWNER_PROP = new ColumnPropertyInfoCache(TYPE, "IncludeDefaultOwner");
  public static final ColumnPropertyInfoCache INCLUDESYSTEMUSERS_PROP = new ColumnPropertyInfoCache(TYPE, "IncludeSystemUsers");
  public static final ColumnPropertyInfoCache NOTINANYGROUP_PROP = new ColumnPropertyInfoCache(TYPE, "NotInAnyGroup");
  public static final LinkPropertyInfoCache ORGANIZATION_PROP = new LinkPropertyInfoCache(TYPE, "Organization");
  public static final LinkPropertyInfoCache PARENTGROUP_PROP = new LinkPropertyInfoCache(TYPE, "ParentGroup");
  public static final LinkPropertyInfoCache ROLE_PROP = new LinkPropertyInfoCache(TYPE, "Role");
  public static final ColumnPropertyInfoCache USERNAME_PROP = new ColumnPropertyInfoCache(TYPE, "Username");
  
  /**
   * Returns the raw Key of the link, while getContact returns the linked bean for the same
   * property.
   */
  public abstract Key getContactID();  
  
  public abstract void setContactID(Key ID);
  
  public abstract ContactSearchCriteriaBase getContact();
  
  public abstract void setContact(ContactSearchCriteriaBase param);

  /* Merges the imported ContactSearchCriteriaBase into the Contact foreign key.
   */
  public abstract void mergeImportedContact(ContactSearchCriteriaBase imported);
  
  public abstract String getGroupName();
  
  public abstract void setGroupName(String param);

  public abstract GroupType getGroupType();

  public abstract void setGroupType(GroupType param);

  /**
   * The is-prefixed flag getters return the Boolean wrapper, not a primitive, so they can yield
   * null.
   */
  public abstract Boolean isIncludeDefaultOwner();
  
  public abstract void setIncludeDefaultOwner(Boolean param);

  public abstract Boolean isIncludeSystemUsers();
  
  public abstract void setIncludeSystemUsers(Boolean param);

  public abstract Boolean isNotInAnyGroup();
  
  public abstract void setNotInAnyGroup(Boolean param);

  /**
   * Organization, ParentGroup and Role each repeat the five-method shape used for Contact.
   */
  public abstract Key getOrganizationID();  
  
  public abstract void setOrganizationID(Key ID);
  
  public abstract OrganizationBase getOrganization();
  
  public abstract void setOrganization(OrganizationBase param);

  /* Merges the imported OrganizationBase into the Organization foreign key.
   */
  public abstract void mergeImportedOrganization(OrganizationBase imported);
  
  public abstract Key getParentGroupID();  
  
  public abstract void setParentGroupID(Key ID);
  
  public abstract GroupBase getParentGroup();
  
  public abstract void setParentGroup(GroupBase param);

  /* Merges the imported GroupBase into the ParentGroup foreign key.
   */
  public abstract void mergeImportedParentGroup(GroupBase imported);
  
  public abstract Key getRoleID();  
  
  public abstract void setRoleID(Key ID);
  
  public abstract Role getRole();
  
  public abstract void setRole(Role param);

  /* Merges the imported Role into the Role foreign key.
   */
  public abstract void mergeImportedRole(Role imported);
  
  /**
   * Username is backed by the USERNAME_PROP column descriptor.
   */
  public abstract String getUsername();
  
  public abstract void setUsername(String param);
  
}
