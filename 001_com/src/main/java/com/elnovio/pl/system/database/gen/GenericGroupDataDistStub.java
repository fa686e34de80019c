/*
 * Implements the GenericGroupDataDist accessors over the inherited keyed-bean proxy storage, using
 * handles from GenericGroupDataDistStubI. The three string columns use the ForCodegen field calls,
 * and the TableDataDist link uses getFieldValue and setFieldValue. Two child arrays hold
 * GenericGroupColumnNameDataDist and GenericGroupCountDataDist records. Each array has a getter
 * that returns the whole array, an add method, and two remove methods, one taking the element and
 * one taking its Key.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.GenericGroupColumnNameDataDist;
import com.elnovio.pl.system.database.GenericGroupCountDataDist;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

public abstract class GenericGroupDataDistStub extends AbstractKeyableBeanProxy implements GenericGroupDataDistStubI {

    public java.lang.String getDescription( ) {
        return( (java.lang.String) getFieldValueForCodegen( DESCRIPTION_PROP.get() ) );
    }

    public void setDescription( java.lang.String value ) {
        setFieldValueForCodegen( DESCRIPTION_PROP.get(), value );
    }

    public java.lang.String getExtendedDescription( ) {
        return( (java.lang.String) getFieldValueForCodegen( EXTENDEDDESCRIPTION_PROP.get() ) );
    }

    public void setExtendedDescription( java.lang.String value ) {
        setFieldValueForCodegen( EXTENDEDDESCRIPTION_PROP.get(), value );
    }

    public com.elnovio.pl.system.database.GenericGroupColumnNameDataDist[] getGenericGroupColumnNameDataDists() {
        // The stored array property is returned by a cast, so the proxy must hold it as a
        // GenericGroupColumnNameDataDist[]; any other runtime type throws ClassCastException here.
        return( (GenericGroupColumnNameDataDist []) getFieldValue( GENERICGROUPCOLUMNNAMEDATADISTS_PROP.get() ));
    }

    public void addToGenericGroupColumnNameDataDists( GenericGroupColumnNameDataDist element ) {
        addArrayElement(GENERICGROUPCOLUMNNAMEDATADISTS_PROP.get(), element );
    }

    public void removeFromGenericGroupColumnNameDataDists( Key elementID ) {
        // The Key form first resolves the element through the current bundle's loadBean and then
        // removes that bean, so it ends in the same removeArrayElement call as the overload that
        // takes the element.
        removeArrayElement(GENERICGROUPCOLUMNNAMEDATADISTS_PROP.get(), getBundle().loadBean( elementID ) );
    }

    public void removeFromGenericGroupColumnNameDataDists( GenericGroupColumnNameDataDist element ) {
        removeArrayElement(GENERICGROUPCOLUMNNAMEDATADISTS_PROP.get(), element );
    }

    public com.elnovio.pl.system.database.GenericGroupCountDataDist[] getGenericGroupCountDataDists() {
        return( (GenericGroupCountDataDist []) getFieldValue( GENERICGROUPCOUNTDATADISTS_PROP.get() ));
    }

    public void addToGenericGroupCountDataDists( GenericGroupCountDataDist element ) {
        addArrayElement(GENERICGROUPCOUNTDATADISTS_PROP.get(), element );
    }

    public void removeFromGenericGroupCountDataDists( Key elementID ) {
        // Applies the same Key-to-bean lookup through getBundle().loadBean to the count array.
        removeArrayElement(GENERICGROUPCOUNTDATADISTS_PROP.get(), getBundle().loadBean( elementID ) );
    }

    public void removeFromGenericGroupCountDataDists( GenericGroupCountDataDist element ) {
        removeArrayElement(GENERICGROUPCOUNTDATADISTS_PROP.get(), element );
    }

    public java.lang.String getOptionalPredicate( ) {
        return( (java.lang.String) getFieldValueForCodegen( OPTIONALPREDICATE_PROP.get() ) );
    }

    public void setOptionalPredicate( java.lang.String value ) {
        setFieldValueForCodegen( OPTIONALPREDICATE_PROP.get(), value );
    }

    public Key getTableDataDistID() {
        // Returns the link's Key, leaving out the true flag that getTableDataDist passes.
        return( (Key) getFieldValue( TABLEDATADIST_PROP.get() ));
    }

    public TableDataDist getTableDataDist() {
        return( (TableDataDist) getFieldValue( TABLEDATADIST_PROP.get(), true));
    }

    public void setTableDataDist( TableDataDist value ) {
        setFieldValue(TABLEDATADIST_PROP.get(), value, true);
    }

    /**
     * Imported TableDataDist values are attached with mergeForeignKeyBean rather than
     * setFieldValue.
     */
    public void mergeImportedTableDataDist( TableDataDist value ) {
        mergeForeignKeyBean(TABLEDATADIST_PROP.get(), value);
    }

}
