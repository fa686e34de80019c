/*
 * Declares the typed contract for the entity "entity.RegionMatchCriteria": a country, a free-form
 * zone string and a zone type, plus caches for the BeanVersion and ID columns. Each cache is bound
 * to TYPE by property name, and RegionMatchCriteriaStub reads and writes its fields through them.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.assignment.RegionMatchCriteria;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.entity.EntityName;

@EntityName(name = "entity.RegionMatchCriteria")
public interface RegionMatchCriteriaStubI extends VersionableBean {
    /**
     * Every cache below takes TYPE as an argument, so it is declared first.
     */
    public static final EntityIntrinsicTypeReference<RegionMatchCriteria> TYPE = new EntityIntrinsicTypeReference<>("entity.RegionMatchCriteria");
    public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
    /**
     * Country and ZoneType use typekey caches, so their values are typelist entries rather than
     * plain column values like Zone.
     */
    public static final TypekeyPropertyInfoCache COUNTRY_PROP = new TypekeyPropertyInfoCache(TYPE, "Country");
    public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
    public static final ColumnPropertyInfoCache ZONE_PROP = new ColumnPropertyInfoCache(TYPE, "Zone");
    public static final TypekeyPropertyInfoCache ZONETYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "ZoneType");

    Country getCountry();

    void setCountry(Country country);

    String getZone();

    void setZone(String zone);

    ZoneType getZoneType();

    void setZoneType(ZoneType zoneType);
}
