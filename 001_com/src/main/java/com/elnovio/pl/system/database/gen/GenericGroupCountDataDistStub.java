/*
 * Implements the GenericGroupCountDataDist accessors by delegating to the inherited keyed-bean
 * proxy storage, passing the property handles from GenericGroupCountDataDistStubI. The
 * GenericGroupDataDist link is read and written through getFieldValue and setFieldValue, and the
 * two Integer columns go through the ForCodegen variants. The class is abstract and only supplies
 * these accessors.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.GenericGroupDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

public abstract class GenericGroupCountDataDistStub extends AbstractKeyableBeanProxy implements GenericGroupCountDataDistStubI {

    public Key getGenericGroupDataDistID() {
        // Reads the same link field as getGenericGroupDataDist, but without the true flag, and
        // casts the result to Key rather than to the bean type.
        return( (Key) getFieldValue( GENERICGROUPDATADIST_PROP.get() ));
    }

    public GenericGroupDataDist getGenericGroupDataDist() {
        return( (GenericGroupDataDist) getFieldValue( GENERICGROUPDATADIST_PROP.get(), true));
    }

    public void setGenericGroupDataDist( GenericGroupDataDist value ) {
        setFieldValue(GENERICGROUPDATADIST_PROP.get(), value, true);
    }

    /**
     * Imported values are attached with mergeForeignKeyBean rather than setFieldValue.
     */
    public void mergeImportedGenericGroupDataDist( GenericGroupDataDist value ) {
        mergeForeignKeyBean(GENERICGROUPDATADIST_PROP.get(), value);
    }

    public java.lang.Integer getGroupSize( ) {
        return( (java.lang.Integer) getFieldValueForCodegen( GROUPSIZE_PROP.get() ) );
    }

    public void setGroupSize( java.lang.Integer value ) {
        setFieldValueForCodegen( GROUPSIZE_PROP.get(), value );
    }

    public java.lang.Integer getGroupSizeCount( ) {
        return( (java.lang.Integer) getFieldValueForCodegen( GROUPSIZECOUNT_PROP.get() ) );
    }

    public void setGroupSizeCount( java.lang.Integer value ) {
        setFieldValueForCodegen( GROUPSIZECOUNT_PROP.get(), value );
    }

}
