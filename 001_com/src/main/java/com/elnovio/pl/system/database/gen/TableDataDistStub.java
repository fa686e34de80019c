/*
 * Backs table-level data distribution records with an abstract bean proxy whose accessors all
 * delegate to inherited field-storage methods of AbstractKeyableBeanProxy, each keyed by a
 * property descriptor fetched from a matching _PROP holder on every call. Three access patterns
 * recur. Scalar Boolean, Integer and String fields go through getFieldValueForCodegen and
 * setFieldValueForCodegen. Array-valued child collections are read with getFieldValue and changed
 * one element at a time with addArrayElement and removeArrayElement. The two single-bean
 * references, to a DatabaseDataDist and to a parent TableDataDist, can be read either as a raw Key
 * or as a bean from the same property, and no state lives in this class itself.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.ArrayDataDist;
import com.elnovio.pl.system.database.AssignableForKeyDataDist;
import com.elnovio.pl.system.database.BeanVersionDataDist;
import com.elnovio.pl.system.database.BlobColDataDist;
import com.elnovio.pl.system.database.BooleanColDataDist;
import com.elnovio.pl.system.database.ClobColDataDist;
import com.elnovio.pl.system.database.CustomDataDistRequest;
import com.elnovio.pl.system.database.DatabaseDataDist;
import com.elnovio.pl.system.database.DateBinnedDataDist;
import com.elnovio.pl.system.database.DateSpanDataDist;
import com.elnovio.pl.system.database.ForKeyDataDist;
import com.elnovio.pl.system.database.GenericGroupDataDist;
import com.elnovio.pl.system.database.NullableColumnDataDist;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.database.TypeKeyDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

/**
 * Abstract, so only a concrete subclass can be instantiated; every value read or written below
 * sits in the field store inherited from AbstractKeyableBeanProxy, not in fields of this class.
 */
public abstract class TableDataDistStub extends AbstractKeyableBeanProxy implements TableDataDistStubI{

  /**
   * The result is boxed, so a stored null comes back as null and unboxing it into a boolean throws
   * NullPointerException; the cast throws ClassCastException if the field holds a non-Boolean
   * value. The same holds for every Boolean and Integer getter in this class.
   */
  @Override
  public Boolean isAdminTable() {
    return (Boolean) getFieldValueForCodegen(ADMINTABLE_PROP.get());
  }

  @Override
  public void setAdminTable(Boolean value) {
    setFieldValueForCodegen(ADMINTABLE_PROP.get(), value);
  }

  /**
   * Returns whatever array the field store holds for this property, cast to the element array
   * type; a stored value of another runtime array type fails the cast. Every array getter below
   * reads its property the same way.
   */
  @Override
  public ArrayDataDist[] getArrayDataDists() {
    return (ArrayDataDist[]) getFieldValue(ARRAYDATADISTS_PROP.get());
  }

  /**
   * Adds one element through addArrayElement; whether a duplicate or a null element is accepted is
   * decided there, not here.
   */
  @Override
  public void addToArrayDataDists(ArrayDataDist element) {
    addArrayElement(ARRAYDATADISTS_PROP.get(), element);
  }

  /**
   * Resolves the key to a bean with getBundle().loadBean before removal, so removal by key needs a
   * bundle on this proxy and hands the loaded bean, not the key, to removeArrayElement; the lookup
   * runs even when no matching element is in the array.
   */
  @Override
  public void removeFromArrayDataDists(Key elementID) {
    removeArrayElement(ARRAYDATADISTS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  /**
   * Overload for callers already holding the bean; it skips the loadBean lookup and passes the
   * element straight to removeArrayElement.
   */
  @Override
  public void removeFromArrayDataDists(ArrayDataDist element) {
    removeArrayElement(ARRAYDATADISTS_PROP.get(), element);
  }

  @Override
  public AssignableForKeyDataDist[] getAssignableForKeyDataDists() {
    return (AssignableForKeyDataDist[]) getFieldValue(ASSIGNABLEFORKEYDATADISTS_PROP.get());
  }

  @Override
  public void addToAssignableForKeyDataDists(AssignableForKeyDataDist element) {
    addArrayElement(ASSIGNABLEFORKEYDATADISTS_PROP.get(), element);
  }

  @Override
  public void removeFromAssignableForKeyDataDists(Key elementID) {
    removeArrayElement(ASSIGNABLEFORKEYDATADISTS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromAssignableForKeyDataDists(AssignableForKeyDataDist element) {
    removeArrayElement(ASSIGNABLEFORKEYDATADISTS_PROP.get(), element);
  }

  @Override
  public BeanVersionDataDist[] getBeanVersionDataDists() {
    return (BeanVersionDataDist[]) getFieldValue(BEANVERSIONDATADISTS_PROP.get());
  }

  @Override
  public void addToBeanVersionDataDists(BeanVersionDataDist element) {
    addArrayElement(BEANVERSIONDATADISTS_PROP.get(), element);
  }

  @Override
  public void removeFromBeanVersionDataDists(Key elementID) {
    removeArrayElement(BEANVERSIONDATADISTS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromBeanVersionDataDists(BeanVersionDataDist element) {
    removeArrayElement(BEANVERSIONDATADISTS_PROP.get(), element);
  }

  @Override
  public BlobColDataDist[] getBlobColDataDists() {
    return (BlobColDataDist[]) getFieldValue(BLOBCOLDATADISTS_PROP.get());
  }

  @Override
  public void addToBlobColDataDists(BlobColDataDist element) {
    addArrayElement(BLOBCOLDATADISTS_PROP.get(), element);
  }

  @Override
  public void removeFromBlobColDataDists(Key elementID) {
    removeArrayElement(BLOBCOLDATADISTS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromBlobColDataDists(BlobColDataDist element) {
    removeArrayElement(BLOBCOLDATADISTS_PROP.get(), element);
  }

  @Override
  public BooleanColDataDist[] getBooleanColDataDists() {
    return (BooleanColDataDist[]) getFieldValue(BOOLEANCOLDATADISTS_PROP.get());
  }

  @Override
  public void addToBooleanColDataDists(BooleanColDataDist element) {
    addArrayElement(BOOLEANCOLDATADISTS_PROP.get(), element);
  }

  @Override
  public void removeFromBooleanColDataDists(Key elementID) {
    removeArrayElement(BOOLEANCOLDATADISTS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromBooleanColDataDists(BooleanColDataDist element) {
    removeArrayElement(BOOLEANCOLDATADISTS_PROP.get(), element);
  }

  @Override
  public ClobColDataDist[] getClobColDataDists() {
    return (ClobColDataDist[]) getFieldValue(CLOBCOLDATADISTS_PROP.get());
  }

  @Override
  public void addToClobColDataDists(ClobColDataDist element) {
    addArrayElement(CLOBCOLDATADISTS_PROP.get(), element);
  }

  @Override
  public void removeFromClobColDataDists(Key elementID) {
    removeArrayElement(CLOBCOLDATADISTS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromClobColDataDists(ClobColDataDist element) {
    removeArrayElement(CLOBCOLDATADISTS_PROP.get(), element);
  }

  @Override
  public CustomDataDistRequest[] getCustomDataDistRequests() {
    return (CustomDataDistRequest[]) getFieldValue(CUSTOMDATADISTREQUESTS_PROP.get());
  }

  @Override
  public void addToCustomDataDistRequests(CustomDataDistRequest element) {
    addArrayElement(CUSTOMDATADISTREQUESTS_PROP.get(), element);
  }

  @Override
  public void removeFromCustomDataDistRequests(Key elementID) {
    removeArrayElement(CUSTOMDATADISTREQUESTS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromCustomDataDistRequests(CustomDataDistRequest element) {
    removeArrayElement(CUSTOMDATADISTREQUESTS_PROP.get(), element);
  }

  /**
   * Reads the same DATABASEDATADIST_PROP field as getDatabaseDataDist, but through the
   * one-argument getFieldValue cast to Key, so it yields the stored reference key rather than a
   * bean.
   */
  @Override
  public Key getDatabaseDataDistID() {
    return (Key) getFieldValue(DATABASEDATADIST_PROP.get());
  }

  /**
   * Passes true as the extra argument of getFieldValue, the form this class uses whenever a
   * reference is returned as a bean rather than as its Key; the parent accessors follow the same
   * split.
   */
  @Override
  public DatabaseDataDist getDatabaseDataDist() {
    return (DatabaseDataDist) getFieldValue(DATABASEDATADIST_PROP.get(), true);
  }

  /**
   * Writes with the three-argument setFieldValue and true, matching the bean-form getter; this
   * class offers no Key-based setter for this reference, unlike the parent reference.
   */
  @Override
  public void setDatabaseDataDist(DatabaseDataDist value) {
    setFieldValue(DATABASEDATADIST_PROP.get(), value, true);
  }

  /**
   * Uses mergeForeignKeyBean instead of setFieldValue for an imported DatabaseDataDist; how a
   * merge differs from a plain set is decided in the proxy base class.
   */
  @Override
  public void mergeImportedDatabaseDataDist(DatabaseDataDist value) {
    mergeForeignKeyBean(DATABASEDATADIST_PROP.get(), value);
  }

  @Override
  public DateBinnedDataDist[] getDateBinnedDataDists() {
    return (DateBinnedDataDist[]) getFieldValue(DATEBINNEDDATADISTS_PROP.get());
  }

  @Override
  public void addToDateBinnedDataDists(DateBinnedDataDist element) {
    addArrayElement(DATEBINNEDDATADISTS_PROP.get(), element);
  }

  @Override
  public void removeFromDateBinnedDataDists(Key elementID) {
    removeArrayElement(DATEBINNEDDATADISTS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromDateBinnedDataDists(DateBinnedDataDist element) {
    removeArrayElement(DATEBINNEDDATADISTS_PROP.get(), element);
  }

  @Override
  public DateSpanDataDist[] getDateSpanDataDists() {
    return (DateSpanDataDist[]) getFieldValue(DATESPANDATADISTS_PROP.get());
  }

  @Override
  public void addToDateSpanDataDists(DateSpanDataDist element) {
    addArrayElement(DATESPANDATADISTS_PROP.get(), element);
  }

  @Override
  public void removeFromDateSpanDataDists(Key elementID) {
    removeArrayElement(DATESPANDATADISTS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromDateSpanDataDists(DateSpanDataDist element) {
    removeArrayElement(DATESPANDATADISTS_PROP.get(), element);
  }

  /**
   * Names are plain String fields, stored and read through the codegen accessors like the flags
   * and counters.
   */
  @Override
  public String getEntityName() {
    return (String) getFieldValueForCodegen(ENTITYNAME_PROP.get());
  }

  @Override
  public void setEntityName(String value) {
    setFieldValueForCodegen(ENTITYNAME_PROP.get(), value);
  }

  @Override
  public ForKeyDataDist[] getForKeyDataDists() {
    return (ForKeyDataDist[]) getFieldValue(FORKEYDATADISTS_PROP.get());
  }

  @Override
  public void addToForKeyDataDists(ForKeyDataDist element) {
    addArrayElement(FORKEYDATADISTS_PROP.get(), element);
  }

  @Override
  public void removeFromForKeyDataDists(Key elementID) {
    removeArrayElement(FORKEYDATADISTS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromForKeyDataDists(ForKeyDataDist element) {
    removeArrayElement(FORKEYDATADISTS_PROP.get(), element);
  }

  @Override
  public GenericGroupDataDist[] getGenericGroupDataDists() {
    return (GenericGroupDataDist[]) getFieldValue(GENERICGROUPDATADISTS_PROP.get());
  }

  @Override
  public void addToGenericGroupDataDists(GenericGroupDataDist element) {
    addArrayElement(GENERICGROUPDATADISTS_PROP.get(), element);
  }

  @Override
  public void removeFromGenericGroupDataDists(Key elementID) {
    removeArrayElement(GENERICGROUPDATADISTS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromGenericGroupDataDists(GenericGroupDataDist element) {
    removeArrayElement(GENERICGROUPDATADISTS_PROP.get(), element);
  }

  @Override
  public NullableColumnDataDist[] getNullableColumnDataDists() {
    return (NullableColumnDataDist[]) getFieldValue(NULLABLECOLUMNDATADISTS_PROP.get());
  }

  @Override
  public void addToNullableColumnDataDists(NullableColumnDataDist element) {
    addArrayElement(NULLABLECOLUMNDATADISTS_PROP.get(), element);
  }

  @Override
  public void removeFromNullableColumnDataDists(Key elementID) {
    removeArrayElement(NULLABLECOLUMNDATADISTS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromNullableColumnDataDists(NullableColumnDataDist element) {
    removeArrayElement(NULLABLECOLUMNDATADISTS_PROP.get(), element);
  }

  /**
   * Counters are stored as boxed Integer; a null argument is passed to setFieldValueForCodegen
   * unchanged, and nothing here checks for negative values.
   */
  @Override
  public Integer getNumLoadedThruStagingTables() {
    return (Integer) getFieldValueForCodegen(NUMLOADEDTHRUSTAGINGTABLES_PROP.get());
  }

  @Override
  public void setNumLoadedThruStagingTables(Integer value) {
    setFieldValueForCodegen(NUMLOADEDTHRUSTAGINGTABLES_PROP.get(), value);
  }

  @Override
  public Integer getNumRetiredRows() {
    return (Integer) getFieldValueForCodegen(NUMRETIREDROWS_PROP.get());
  }

  @Override
  public void setNumRetiredRows(Integer value) {
    setFieldValueForCodegen(NUMRETIREDROWS_PROP.get(), value);
  }

  @Override
  public Integer getNumRows() {
    return (Integer) getFieldValueForCodegen(NUMROWS_PROP.get());
  }

  @Override
  public void setNumRows(Integer value) {
    setFieldValueForCodegen(NUMROWS_PROP.get(), value);
  }

  @Override
  public Integer getNumUpdatedRows() {
    return (Integer) getFieldValueForCodegen(NUMUPDATEDROWS_PROP.get());
  }

  @Override
  public void setNumUpdatedRows(Integer value) {
    setFieldValueForCodegen(NUMUPDATEDROWS_PROP.get(), value);
  }

  @Override
  public Integer getNumUpdates() {
    return (Integer) getFieldValueForCodegen(NUMUPDATES_PROP.get());
  }

  @Override
  public void setNumUpdates(Integer value) {
    setFieldValueForCodegen(NUMUPDATES_PROP.get(), value);
  }

  /**
   * Key form of the parent reference; it pairs with setParentTableDataDistID, which stores a key
   * through the two-argument setFieldValue without loading the parent bean.
   */
  @Override
  public Key getParentTableDataDistID() {
    return (Key) getFieldValue(PARENTTABLEDATADIST_PROP.get());
  }

  @Override
  public void setParentTableDataDistID(Key value) {
    setFieldValue(PARENTTABLEDATADIST_PROP.get(), value);
  }

  /**
   * Bean form of the same PARENTTABLEDATADIST_PROP field, cast to TableDataDist, so a parent is
   * itself a table distribution and can carry its own parent in turn.
   */
  @Override
  public TableDataDist getParentTableDataDist() {
    return (TableDataDist) getFieldValue(PARENTTABLEDATADIST_PROP.get(), true);
  }

  /**
   * Because the ID setter and this bean setter write the same property, whichever of them runs
   * last decides the stored parent.
   */
  @Override
  public void setParentTableDataDist(TableDataDist value) {
    setFieldValue(PARENTTABLEDATADIST_PROP.get(), value, true);
  }

  public void mergeImportedParentTableDataDist(TableDataDist value) {
    mergeForeignKeyBean(PARENTTABLEDATADIST_PROP.get(), value);
  }

  @Override
  public Boolean isPlatformTable() {
    return (Boolean) getFieldValueForCodegen(PLATFORMTABLE_PROP.get());
  }

  @Override
  public void setPlatformTable(Boolean value) {
    setFieldValueForCodegen(PLATFORMTABLE_PROP.get(), value);
  }

  @Override
  public Boolean isStagingTableDist() {
    return (Boolean) getFieldValueForCodegen(STAGINGTABLEDIST_PROP.get());
  }

  @Override
  public void setStagingTableDist(Boolean value) {
    setFieldValueForCodegen(STAGINGTABLEDIST_PROP.get(), value);
  }

  /**
   * Stored beside getEntityName as a separate String field; this class keeps no link between the
   * two values and checks neither for null or emptiness.
   */
  @Override
  public String getTableName() {
    return (String) getFieldValueForCodegen(TABLENAME_PROP.get());
  }

  @Override
  public void setTableName(String value) {
    setFieldValueForCodegen(TABLENAME_PROP.get(), value);
  }

  @Override
  public TypeKeyDataDist[] getTypeKeyDataDists() {
    return (TypeKeyDataDist[]) getFieldValue(TYPEKEYDATADISTS_PROP.get());
  }

  @Override
  public void addToTypeKeyDataDists(TypeKeyDataDist element) {
    addArrayElement(TYPEKEYDATADISTS_PROP.get(), element);
  }

  /**
   * Same key-then-load removal path as the other key overloads; a caller removing many elements by
   * key pays one loadBean call per element.
   */
  @Override
  public void removeFromTypeKeyDataDists(Key elementID) {
    removeArrayElement(TYPEKEYDATADISTS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromTypeKeyDataDists(TypeKeyDataDist element) {
    removeArrayElement(TYPEKEYDATADISTS_PROP.get(), element);
  }

  @Override
  public Boolean isTypeListTableDist() {
    return (Boolean) getFieldValueForCodegen(TYPELISTTABLEDIST_PROP.get());
  }

  /**
   * Last of the flag setters; like the others it passes the Boolean on as given, null included,
   * with no check against the other table-kind flags such as isStagingTableDist or
   * isPlatformTable.
   */
  @Override
  public void setTypeListTableDist(Boolean value) {
    setFieldValueForCodegen(TYPELISTTABLEDIST_PROP.get(), value);
  }
}
