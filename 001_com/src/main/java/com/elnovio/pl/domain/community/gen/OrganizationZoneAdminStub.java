/*
 * Implements the OrganizationZoneAdmin accessors through the property caches declared in
 * OrganizationZoneAdminStubI and through inherited proxy methods. Column and typekey fields pass
 * the cache's get() result to getFieldValueForCodegen or setFieldValueForCodegen and cast the
 * returned Object, so a stored value of another type fails with ClassCastException. The
 * Organization link goes through getFieldValue and setFieldValue instead.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.typelist.tl.Country;

@SuppressWarnings("serial")
public abstract class OrganizationZoneAdminStub extends AbstractEditableRetireableBeanProxy implements OrganizationZoneAdminStubI {

    /**
     * Gets the value of the Country field.
     */

    public Country getCountry() {
        return (Country) getFieldValueForCodegen(COUNTRY_PROP.get());
    }

    public void setCountry(Country value) {
        setFieldValueForCodegen(COUNTRY_PROP.get(), value);
    }

    /**
     * Gets the value of the LoadCommandID field.
     */

    public Integer getLoadCommandID() {
        return (Integer) getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
    }

    /**
     * This setter is public here although the interface declares only getLoadCommandID, so callers
     * need the class type to set it.
     */
    public void setLoadCommandID(Integer value) {
        setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
    }

    /**
     * Reads the same Organization property as getOrganization, but without the true flag, and
     * returns it as a Key.
     */
    public Key getOrganizationID() {
        return (Key) getFieldValue(ORGANIZATION_PROP.get());
    }

    public OrganizationBase getOrganization() {
        return (OrganizationBase) getFieldValue(ORGANIZATION_PROP.get(), true);
    }

    public void setOrganization(OrganizationBase value) {
        setFieldValue(ORGANIZATION_PROP.get(), value, true);
    }

    /**
     * Set the Organization value for this entity bean during import.
     */
    public void mergeImportedOrganization(OrganizationBase value) {
        // Import goes through mergeForeignKeyBean on the link rather than through setFieldValue.
        mergeForeignKeyBean(ORGANIZATION_PROP.get(), value);
    }

    /**
     * Gets the value of the ZoneCode field.
     */

    public String getZoneCode() {
        return (String) getFieldValueForCodegen(ZONECODE_PROP.get());
    }

    public void setZoneCode(String value) {
        setFieldValueForCodegen(ZONECODE_PROP.get(), value);
    }

    /**
     * Gets the value of the ZoneType field.
     */
    public ZoneType getZoneType() {
        return (ZoneType) getFieldValueForCodegen(ZONETYPE_PROP.get());
    }

    public void setZoneType(ZoneType value) {
        setFieldValueForCodegen(ZONETYPE_PROP.get(), value);
    }
}
