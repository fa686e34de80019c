/*
 * Declares the typed contract for the business-week zone entity together with its metadata
 * handles. TYPE names the entity by the same string as the EntityName annotation, and each _PROP
 * constant pairs TYPE with one property name for the stub's accessors to look up.
 */
package com.elnovio.pl.domain.calendar.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.calendar.BusinessWeek;
import com.elnovio.pl.domain.calendar.BusinessWeekZone;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.entity.EntityName;

@EntityName(name = "entity.BusinessWeekZone")
public interface BusinessWeekZoneStubI extends VersionableBean {
    public static final EntityIntrinsicTypeReference<BusinessWeekZone> TYPE = new EntityIntrinsicTypeReference<BusinessWeekZone>(
            "entity.BusinessWeekZone");
    /**
     * The cache class follows the property kind: Column for plain values, Link for the
     * BusinessWeek reference, and Typekey for Country and ZoneType. The name strings must match
     * the entity's property names exactly.
     */
    public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
    public static final LinkPropertyInfoCache BUSINESSWEEK_PROP = new LinkPropertyInfoCache(TYPE, "BusinessWeek");
    public static final ColumnPropertyInfoCache CODE_PROP = new ColumnPropertyInfoCache(TYPE, "Code");
    public static final TypekeyPropertyInfoCache COUNTRY_PROP = new TypekeyPropertyInfoCache(TYPE, "Country");
    /**
     * ID_PROP, like BEANVERSION_PROP, has no accessor declared in this interface.
     */
    public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
    public static final ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
    public static final TypekeyPropertyInfoCache ZONETYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "ZoneType");

    public Key getBusinessWeekID();

    public BusinessWeek getBusinessWeek();

    public void setBusinessWeek(BusinessWeek value);

    public String getCode();

    public void setCode(String value);

    public Country getCountry();

    public void setCountry(Country value);

    /**
     * LoadCommandID is read-only at this level; the matching setter exists only on
     * BusinessWeekZoneStub.
     */
    public Integer getLoadCommandID();

    public ZoneType getZoneType();

    public void setZoneType(ZoneType value);
}
