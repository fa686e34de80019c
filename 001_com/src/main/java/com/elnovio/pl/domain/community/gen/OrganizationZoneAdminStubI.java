/*
 * Declares the typed contract for the OrganizationZoneAdmin entity, which extends
 * EditableRetireableBean: a TYPE reference, one cache per property built from TYPE and its name,
 * and accessors for Country, ZoneType, ZoneCode, LoadCommandID and the Organization link. Column
 * caches hold plain values, typekey caches hold Country and ZoneType, and link caches hold the
 * CreateUser, Organization and UpdateUser references. OrganizationZoneAdminStub implements these
 * accessors by passing each cache's get() result to inherited proxy methods.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.OrganizationZoneAdmin;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.entity.EntityName;

/**
 * Matches the entity name string given to TYPE below.
 */
@EntityName(name="entity.OrganizationZoneAdmin")
public interface OrganizationZoneAdminStubI
  extends EditableRetireableBean
  {
    //////////////
    // STATIC ENTITY DEFINITION
    static final public EntityIntrinsicTypeReference<OrganizationZoneAdmin> TYPE =
        new EntityIntrinsicTypeReference<OrganizationZoneAdmin>("entity.OrganizationZoneAdmin");

    // Property accessor objects
    static final public ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
    static final public TypekeyPropertyInfoCache COUNTRY_PROP = new TypekeyPropertyInfoCache(TYPE, "Country");
    /**
     * CreateTime, CreateUser, UpdateTime and UpdateUser, like BeanVersion and ID, have caches but
     * no accessors declared in this interface.
     */
    static final public ColumnPropertyInfoCache CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreateTime");
    static final public LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "CreateUser");
    static final public ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
    static final public ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
    static final public LinkPropertyInfoCache ORGANIZATION_PROP = new LinkPropertyInfoCache(TYPE, "Organization");
    static final public ColumnPropertyInfoCache UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "UpdateTime");
    static final public LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "UpdateUser");
    static final public ColumnPropertyInfoCache ZONECODE_PROP = new ColumnPropertyInfoCache(TYPE, "ZoneCode");
    static final public TypekeyPropertyInfoCache ZONETYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "ZoneType");

    //////////////
    // GENERATED CODE
    
    Country getCountry();

    void setCountry(Country value);

    
    /**
     * Only a getter is declared here; the setter is public on OrganizationZoneAdminStub but absent
     * from this interface.
     */
    Integer getLoadCommandID();
    
    /**
     * Returns the Organization link as a Key, while getOrganization returns the linked
     * OrganizationBase from the same property.
     */
    Key getOrganizationID();

    OrganizationBase getOrganization();

    void setOrganization(OrganizationBase value);

    /**
     * Set the Organization value for this entity bean during import.
     */
    void mergeImportedOrganization(OrganizationBase value);

    
    String getZoneCode();
    
    void setZoneCode( String value );

    
    ZoneType getZoneType();

    void setZoneType(ZoneType value);

  }
