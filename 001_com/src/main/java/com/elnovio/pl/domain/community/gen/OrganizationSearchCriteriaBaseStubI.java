/*
 * Declares the typed contract for the OrganizationSearchCriteria entity: a TYPE reference naming
 * the entity, one property-info cache per property built from TYPE and the property name, and
 * get/set pairs for the search fields. Plain values (Boolean, String) use column caches, while
 * Country, State and BusinessType values use typekey caches. Java initialises interface static
 * fields in textual order, so TYPE is set before any cache that takes it as an argument.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.community.OrganizationSearchCriteriaBase;
import com.elnovio.pl.domain.community.tl.BusinessType;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.pl.system.typelist.tl.State;

import gw.entity.EntityName;

/**
 * Uses the same entity name string as the TYPE reference below.
 */
@EntityName(name="entity.OrganizationSearchCriteria")
public interface OrganizationSearchCriteriaBaseStubI
  extends VersionableBean
  {
    //////////////
    // STATIC ENTITY DEFINITION
    static final public EntityIntrinsicTypeReference<OrganizationSearchCriteriaBase> TYPE =
        new EntityIntrinsicTypeReference<OrganizationSearchCriteriaBase>("entity.OrganizationSearchCriteria");

    // Property accessor objects
    static final public ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
    static final public ColumnPropertyInfoCache CARRIER_PROP = new ColumnPropertyInfoCache(TYPE, "Carrier");
    static final public ColumnPropertyInfoCache CONTACTCITY_PROP = new ColumnPropertyInfoCache(TYPE, "ContactCity");
    static final public TypekeyPropertyInfoCache CONTACTCOUNTRY_PROP = new TypekeyPropertyInfoCache(TYPE, "ContactCountry");
    static final public ColumnPropertyInfoCache CONTACTNAME_PROP = new ColumnPropertyInfoCache(TYPE, "ContactName");
    static final public ColumnPropertyInfoCache CONTACTPOSTAL_PROP = new ColumnPropertyInfoCache(TYPE, "ContactPostal");
    static final public TypekeyPropertyInfoCache CONTACTSTATE_PROP = new TypekeyPropertyInfoCache(TYPE, "ContactState");
    /**
     * BeanVersion and ID get caches here but have no accessors declared in this interface.
     */
    static final public ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
    static final public ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");
    /**
     * TYPE_PROP caches the entity's Type property, a BusinessType, and is distinct from the TYPE
     * entity reference above.
     */
    static final public TypekeyPropertyInfoCache TYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "Type");

    //////////////
    // GENERATED CODE
    
    Boolean isCarrier();
    
    /**
     * Carrier is held as a boxed Boolean, so null is a possible value, and unboxing it would throw
     * NullPointerException.
     */
    void setCarrier( Boolean value );

    
    String getContactCity();
    
    void setContactCity( String value );

    
    Country getContactCountry();

    void setContactCountry(Country value);

    
    String getContactName();
    
    void setContactName( String value );

    
    String getContactPostal();
    
    void setContactPostal( String value );

    
    State getContactState();

    void setContactState(State value);

    
    String getName();
    
    void setName( String value );

    
    BusinessType getType();

    void setType(BusinessType value);

  }
