/*
 * Declares the typed contract for Organization beans on top of EditableRetireableBean. It holds a
 * type reference, one property cache per field, and accessors for the carrier and master-admin
 * flags, the name, the business type, the Contact and RootGroup links and the ZonesToAdmin array.
 * OrganizationBaseStub passes these caches to its field-store calls, so each accessor there
 * depends on the matching cache here.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.OrganizationZoneAdmin;
import com.elnovio.pl.system.entity.EditableRetireableBean;

import gw.entity.EntityName;

/**
 * This class is a typed interface for the instances of the entity called
 * "Organization".
 */
@EntityName(name = "entity.Organization")
public interface OrganizationBaseStubI extends EditableRetireableBean
{
  /**
   * Each cache below is constructed from TYPE, and static interface fields initialize in
   * declaration order, so TYPE must come before them.
   */
  public static final EntityIntrinsicTypeReference<OrganizationBase> TYPE = new EntityIntrinsicTypeReference<OrganizationBase>("entity.Organization");
  /**
   * BeanVersion, CreateTime, CreateUser, ID, UpdateTime and UpdateUser have caches here but no
   * getter or setter declared in this interface.
   */
  public static final ColumnPropertyInfoCache BEANVERSION_PROP  = new ColumnPropertyInfoCache( TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache CARRIER_PROP  = new ColumnPropertyInfoCache( TYPE, "Carrier");
  public static final LinkPropertyInfoCache CONTACT_PROP  = new LinkPropertyInfoCache( TYPE, "Contact");
  public static final ColumnPropertyInfoCache CREATETIME_PROP  = new ColumnPropertyInfoCache( TYPE, "CreateTime");
  public static final LinkPropertyInfoCache CREATEUSER_PROP  = new LinkPropertyInfoCache( TYPE, "CreateUser");
  public static final ColumnPropertyInfoCache ID_PROP  = new ColumnPropertyInfoCache( TYPE, "ID");
  public static final ColumnPropertyInfoCache MASTERADMIN_PROP  = new ColumnPropertyInfoCache( TYPE, "MasterAdmin");
  public static final ColumnPropertyInfoCache NAME_PROP  = new ColumnPropertyInfoCache( TYPE, "Name");
  public static final LinkPropertyInfoCache ROOTGROUP_PROP  = new LinkPropertyInfoCache( TYPE, "RootGroup");
  public static final TypekeyPropertyInfoCache TYPE_PROP  = new TypekeyPropertyInfoCache( TYPE, "Type");
  public static final ColumnPropertyInfoCache UPDATETIME_PROP  = new ColumnPropertyInfoCache( TYPE, "UpdateTime");
  public static final LinkPropertyInfoCache UPDATEUSER_PROP  = new LinkPropertyInfoCache( TYPE, "UpdateUser");
  /**
   * ZonesToAdmin is the only property in this interface that uses the array cache kind. It backs
   * the add and remove methods, which change the array one element at a time.
   */
  public static final ArrayPropertyInfoCache ZONESTOADMIN_PROP  = new ArrayPropertyInfoCache( TYPE, "ZonesToAdmin");

  public java.lang.Boolean isCarrier();
  public void setCarrier( java.lang.Boolean value );

  public Key getContactID();
  public void setContactID( Key value );
  public com.elnovio.pl.domain.contact.Contact getContact();
  public void setContact( com.elnovio.pl.domain.contact.Contact value );
  public void mergeImportedContact( com.elnovio.pl.domain.contact.Contact value );

  public java.lang.Boolean isMasterAdmin();
  public void setMasterAdmin( java.lang.Boolean value );

  public java.lang.String getName();
  public void setName( java.lang.String value );

  public com.elnovio.pl.domain.community.tl.BusinessType getType();
  public void setType( com.elnovio.pl.domain.community.tl.BusinessType value );
  /**
   * RootGroup is exposed as both a raw Key and a GroupBase, and the stub backs both with
   * ROOTGROUP_PROP.
   */
  public Key getRootGroupID();
  public com.elnovio.pl.domain.community.GroupBase getRootGroup();
  public void setRootGroupID( Key value );
  public void setRootGroup( com.elnovio.pl.domain.community.GroupBase value );

  public OrganizationZoneAdmin[] getZonesToAdmin();
  public void addToZonesToAdmin(OrganizationZoneAdmin value);
  /**
   * Removal by Key lets callers drop a zone without holding the bean. The stub loads the bean from
   * the bundle first.
   */
  public void removeFromZonesToAdmin(Key fkeyID);
  public void removeFromZonesToAdmin(OrganizationZoneAdmin value);

}
