/*
 * Implements the NullableColumnDataDist accessors over the keyed-bean proxy storage, using handles
 * from NullableColumnDataDistStubI. The column name and the two Integer counts go through the
 * ForCodegen field calls. The TableDataDist link goes through getFieldValue and setFieldValue,
 * with a separate merge path for imported values.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

public abstract class NullableColumnDataDistStub extends AbstractKeyableBeanProxy implements NullableColumnDataDistStubI {

    public java.lang.String getNullableColName( ) {
        return( (java.lang.String) getFieldValueForCodegen( NULLABLECOLNAME_PROP.get() ) );
    }

    public void setNullableColName( java.lang.String value ) {
        setFieldValueForCodegen( NULLABLECOLNAME_PROP.get(), value );
    }

    public java.lang.Integer getNumNonnullValues( ) {
        // NumNonnullValues and NumValues are stored as independent fields, and nothing in these
        // accessors checks one against the other.
        return( (java.lang.Integer) getFieldValueForCodegen( NUMNONNULLVALUES_PROP.get() ) );
    }

    public void setNumNonnullValues( java.lang.Integer value ) {
        setFieldValueForCodegen( NUMNONNULLVALUES_PROP.get(), value );
    }

    public java.lang.Integer getNumValues( ) {
        return( (java.lang.Integer) getFieldValueForCodegen( NUMVALUES_PROP.get() ) );
    }

    public void setNumValues( java.lang.Integer value ) {
        setFieldValueForCodegen( NUMVALUES_PROP.get(), value );
    }

    public Key getTableDataDistID() {
        // Reads the same link field as getTableDataDist, but without the true flag, and returns
        // the stored Key instead of the bean.
        return( (Key) getFieldValue( TABLEDATADIST_PROP.get() ));
    }

    public TableDataDist getTableDataDist() {
        return( (TableDataDist) getFieldValue( TABLEDATADIST_PROP.get(), true));
    }

    public void setTableDataDist( TableDataDist value ) {
        setFieldValue(TABLEDATADIST_PROP.get(), value, true);
    }

    public void mergeImportedTableDataDist( TableDataDist value ) {
        mergeForeignKeyBean(TABLEDATADIST_PROP.get(), value);
    }

}
