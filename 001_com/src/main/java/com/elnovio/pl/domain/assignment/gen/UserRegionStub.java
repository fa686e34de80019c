/*
 * Base accessors for a versionable bean that joins one user to one region. Each getter and setter
 * reads or writes a field through the inherited field-value methods, keyed by the property
 * descriptors that UserRegionStubI declares. The Region link is offered both as a raw Key and as a
 * resolved entity on the same property, and each link has a merge method for an imported entity.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

public abstract class UserRegionStub extends AbstractVersionableBeanProxy implements UserRegionStubI
{
    // Property: LoadCommandID - getter //

    public Integer getLoadCommandID()
    {
        // The descriptor's get() supplies the property. The stored Object is then cast, so a
        // non-Integer value fails here with ClassCastException.
        return (Integer) getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
    }

    public void setLoadCommandID( Integer value )
    {
        setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
    }

    // Link: Region - getter ////////////////////////////////

    public Key getRegionID(){
      return (Key) getFieldValue(REGION_PROP.get());
    }

    public void setRegionID(Key foreignKey) {
        setFieldValue(REGION_PROP.get(), foreignKey);
    }

    public com.elnovio.pl.domain.assignment.Region getRegion()
    {
        // This reads the same property as getRegionID, but the extra true flag makes the call
        // yield an object that is cast to Region rather than to Key.
        return (com.elnovio.pl.domain.assignment.Region) getFieldValue(REGION_PROP.get(), true);
    }

    public void setRegion( com.elnovio.pl.domain.assignment.Region value )
    {
        setFieldValue(REGION_PROP.get(), value, true);
    }

    public void mergeImportedRegion( com.elnovio.pl.domain.assignment.Region foreignEntity )
    {
        mergeForeignKeyBean(REGION_PROP.get(),foreignEntity);
    }

    // Link: User - getter ////////////////////////////////

    public Key getUserID(){
      return (Key) getFieldValue(USER_PROP.get());
    }

    public com.elnovio.pl.domain.community.UserBase getUser()
    {
        return (com.elnovio.pl.domain.community.UserBase) getFieldValue(USER_PROP.get(), true);
    }

    public void setUser( com.elnovio.pl.domain.community.UserBase value )
    {
        setFieldValue(USER_PROP.get(), value, true);
    }

    public void mergeImportedUser( com.elnovio.pl.domain.community.UserBase foreignEntity )
    {
        mergeForeignKeyBean(USER_PROP.get(),foreignEntity);
    }

}
