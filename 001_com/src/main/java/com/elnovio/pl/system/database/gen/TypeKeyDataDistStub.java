/*
 * Implements TypeKeyDataDistStubI by sending each accessor through the inherited generic field
 * methods of AbstractKeyableBeanProxy. Every call resolves its property metadata with get() on one
 * of the interface's static caches. Column properties go through the ForCodegen read and write
 * variants. The link and array properties go through getFieldValue, setFieldValue,
 * mergeForeignKeyBean and the array element helpers.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.database.TypeCodeCountDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

public abstract class TypeKeyDataDistStub extends AbstractKeyableBeanProxy implements TypeKeyDataDistStubI {
    @Override
    public Integer getNumNonNull() {
        // The untyped stored value is cast to Integer, so the column must hold an Integer or null.
        return (Integer)this.getFieldValueForCodegen(TypeKeyDataDistStubI.NUMNONNULL_PROP.get());
    }

    @Override
    public void setNumNonNull(Integer value) {
        this.setFieldValueForCodegen(TypeKeyDataDistStubI.NUMNONNULL_PROP.get(), value);
    }

    @Override
    public Key getTableDataDistID() {
        // Reads the same link cache as getTableDataDist but leaves out the true argument and casts
        // the result to Key.
        return (Key)this.getFieldValue(TypeKeyDataDistStubI.TABLEDATADIST_PROP.get());
    }

    @Override
    public TableDataDist getTableDataDist() {
        // The extra true argument is the only difference from the ID read above, and it yields the
        // linked bean.
        return (TableDataDist)this.getFieldValue(TypeKeyDataDistStubI.TABLEDATADIST_PROP.get(), true);
    }

    @Override
    public void setTableDataDist(TableDataDist value) {
        this.setFieldValue(TypeKeyDataDistStubI.TABLEDATADIST_PROP.get(), value, true);
    }

    @Override
    public void mergeImportedTableDataDist(TableDataDist value) {
        // Hands the bean to mergeForeignKeyBean rather than to setFieldValue, which is the path
        // setTableDataDist takes.
        this.mergeForeignKeyBean(TypeKeyDataDistStubI.TABLEDATADIST_PROP.get(), value);
    }

    @Override
    public TypeCodeCountDataDist[] getTypeCodeCountDataDists() {
        // The array property's value is returned as a TypeCodeCountDataDist array.
        return (TypeCodeCountDataDist[])((TypeCodeCountDataDist[])this.getFieldValue(TypeKeyDataDistStubI.TYPECODECOUNTDATADISTS_PROP.get()));
    }

    @Override
    public void addToTypeCodeCountDataDists(TypeCodeCountDataDist element) {
        this.addArrayElement(TypeKeyDataDistStubI.TYPECODECOUNTDATADISTS_PROP.get(), element);
    }

    @Override
    public void removeFromTypeCodeCountDataDists(Key elementID) {
        // Loads the element from this bean's bundle by its Key, then removes it the same way as
        // the bean overload below.
        this.removeArrayElement(TypeKeyDataDistStubI.TYPECODECOUNTDATADISTS_PROP.get(), this.getBundle().loadBean(elementID));
    }

    @Override
    public void removeFromTypeCodeCountDataDists(TypeCodeCountDataDist element) {
        this.removeArrayElement(TypeKeyDataDistStubI.TYPECODECOUNTDATADISTS_PROP.get(), element);
    }

    @Override
    public String getTypeKeyName() {
        // Like NumNonNull, this column uses the ForCodegen read and write pair.
        return (String)this.getFieldValueForCodegen(TypeKeyDataDistStubI.TYPEKEYNAME_PROP.get());
    }

    @Override
    public void setTypeKeyName(String value) {
        this.setFieldValueForCodegen(TypeKeyDataDistStubI.TYPEKEYNAME_PROP.get(), value);
    }
}
