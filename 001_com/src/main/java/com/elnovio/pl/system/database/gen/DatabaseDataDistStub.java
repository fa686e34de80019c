/*
 * Typed accessors for a database-wide data distribution record. It holds fourteen Boolean flags,
 * each named after a kind of distribution, along with start and end times, three schema version
 * numbers, a thread count, a description and an array of TableDataDist children. Every scalar
 * accessor passes a handle from DatabaseDataDistStubI to getFieldValueForCodegen or
 * setFieldValueForCodegen and casts the result. The TableDataDists array is read with
 * getFieldValue and changed only one element at a time. Each flag is a separate property, and
 * nothing in this class ties the flags to the times or to the array.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import java.util.Date;

public abstract class DatabaseDataDistStub
  extends AbstractKeyableBeanProxy
  implements DatabaseDataDistStubI
{
  /**
   * Returns the Boolean wrapper, not a primitive, so the value may be null. Unboxing it in a
   * condition such as if (isAdHocDistsCollected()) would then throw a NullPointerException. The
   * same holds for every is method in this class.
   */
  public Boolean isAdHocDistsCollected() {
    return (Boolean) getFieldValueForCodegen( DatabaseDataDistStubI.ADHOCDISTSCOLLECTED_PROP.get() );
  }

  /**
   * Each setter writes straight through setFieldValueForCodegen with no check, so null, TRUE and
   * FALSE are all passed on as given.
   */
  public void setAdHocDistsCollected( Boolean value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.ADHOCDISTSCOLLECTED_PROP.get(), value );
  }

  /**
   * AllTablesCollected is stored as its own flag. It is not computed from the per-category flags
   * around it.
   */
  public Boolean isAllTablesCollected() {
    return (Boolean) getFieldValueForCodegen( DatabaseDataDistStubI.ALLTABLESCOLLECTED_PROP.get() );
  }

  public void setAllTablesCollected( Boolean value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.ALLTABLESCOLLECTED_PROP.get(), value );
  }

  public Boolean isAppSpecificDistsCollected() {
    return (Boolean) getFieldValueForCodegen( DatabaseDataDistStubI.APPSPECIFICDISTSCOLLECTED_PROP.get() );
  }

  public void setAppSpecificDistsCollected( Boolean value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.APPSPECIFICDISTSCOLLECTED_PROP.get(), value );
  }

  public Boolean isArrayDistsCollected() {
    return (Boolean) getFieldValueForCodegen( DatabaseDataDistStubI.ARRAYDISTSCOLLECTED_PROP.get() );
  }

  public void setArrayDistsCollected( Boolean value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.ARRAYDISTSCOLLECTED_PROP.get(), value );
  }

  /**
   * The two assignable flags, by date and for key, are separate properties, each with its own
   * handle.
   */
  public Boolean isAssignableDistsByDateCollected() {
    return (Boolean) getFieldValueForCodegen( DatabaseDataDistStubI.ASSIGNABLEDISTSBYDATECOLLECTED_PROP.get() );
  }

  public void setAssignableDistsByDateCollected( Boolean value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.ASSIGNABLEDISTSBYDATECOLLECTED_PROP.get(), value );
  }

  public Boolean isAssignableForKeyDistsCollected() {
    return (Boolean) getFieldValueForCodegen( DatabaseDataDistStubI.ASSIGNABLEFORKEYDISTSCOLLECTED_PROP.get() );
  }

  public void setAssignableForKeyDistsCollected( Boolean value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.ASSIGNABLEFORKEYDISTSCOLLECTED_PROP.get(), value );
  }

  public Boolean isBeanDistsCollected() {
    return (Boolean) getFieldValueForCodegen( DatabaseDataDistStubI.BEANDISTSCOLLECTED_PROP.get() );
  }

  public void setBeanDistsCollected( Boolean value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.BEANDISTSCOLLECTED_PROP.get(), value );
  }

  public Boolean isBlobDistsCollected() {
    return (Boolean) getFieldValueForCodegen( DatabaseDataDistStubI.BLOBDISTSCOLLECTED_PROP.get() );
  }

  public void setBlobDistsCollected( Boolean value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.BLOBDISTSCOLLECTED_PROP.get(), value );
  }

  public Boolean isBooleanColDistsCollected() {
    return (Boolean) getFieldValueForCodegen( DatabaseDataDistStubI.BOOLEANCOLDISTSCOLLECTED_PROP.get() );
  }

  public void setBooleanColDistsCollected( Boolean value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.BOOLEANCOLDISTSCOLLECTED_PROP.get(), value );
  }

  public Boolean isClobDistsCollected() {
    return (Boolean) getFieldValueForCodegen( DatabaseDataDistStubI.CLOBDISTSCOLLECTED_PROP.get() );
  }

  public void setClobDistsCollected( Boolean value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.CLOBDISTSCOLLECTED_PROP.get(), value );
  }

  public String getDescription() {
    return (String) getFieldValueForCodegen( DatabaseDataDistStubI.DESCRIPTION_PROP.get() );
  }

  public void setDescription( String value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.DESCRIPTION_PROP.get(), value );
  }

  /**
   * The end time is stored as given. Nothing here compares it with getStartTime, so these
   * accessors do not reject a record whose end precedes its start.
   */
  public Date getEndTime() {
    return (Date) getFieldValueForCodegen( DatabaseDataDistStubI.ENDTIME_PROP.get() );
  }

  public void setEndTime( Date value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.ENDTIME_PROP.get(), value );
  }

  public Boolean isForKeyDistsCollected() {
    return (Boolean) getFieldValueForCodegen( DatabaseDataDistStubI.FORKEYDISTSCOLLECTED_PROP.get() );
  }

  public void setForKeyDistsCollected( Boolean value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.FORKEYDISTSCOLLECTED_PROP.get(), value );
  }

  /**
   * Major, minor and platform minor schema versions are three separate Integer columns. A version
   * such as major 5, minor 12 is read back with two getter calls, not as one combined value.
   */
  public Integer getMajorSchemaVersion() {
    return (Integer) getFieldValueForCodegen( DatabaseDataDistStubI.MAJORSCHEMAVERSION_PROP.get() );
  }

  public void setMajorSchemaVersion( Integer value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.MAJORSCHEMAVERSION_PROP.get(), value );
  }

  public Integer getMinorSchemaVersion() {
    return (Integer) getFieldValueForCodegen( DatabaseDataDistStubI.MINORSCHEMAVERSION_PROP.get() );
  }

  public void setMinorSchemaVersion( Integer value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.MINORSCHEMAVERSION_PROP.get(), value );
  }

  /**
   * NumThreads is stored as an Integer like the schema versions. These accessors do not reject
   * zero, negative or null counts.
   */
  public Integer getNumThreads() {
    return (Integer) getFieldValueForCodegen( DatabaseDataDistStubI.NUMTHREADS_PROP.get() );
  }

  public void setNumThreads( Integer value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.NUMTHREADS_PROP.get(), value );
  }

  public Integer getPlatformMinorSchemaVersion() {
    return (Integer) getFieldValueForCodegen( DatabaseDataDistStubI.PLATFORMMINORSCHEMAVERSION_PROP.get() );
  }

  public void setPlatformMinorSchemaVersion( Integer value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.PLATFORMMINORSCHEMAVERSION_PROP.get(), value );
  }

  public Boolean isStagingTableDistsCollected() {
    return (Boolean) getFieldValueForCodegen( DatabaseDataDistStubI.STAGINGTABLEDISTSCOLLECTED_PROP.get() );
  }

  public void setStagingTableDistsCollected( Boolean value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.STAGINGTABLEDISTSCOLLECTED_PROP.get(), value );
  }

  /**
   * The start time is written and read independently of the end time, so either may be set without
   * the other.
   */
  public Date getStartTime() {
    return (Date) getFieldValueForCodegen( DatabaseDataDistStubI.STARTTIME_PROP.get() );
  }

  public void setStartTime( Date value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.STARTTIME_PROP.get(), value );
  }

  /**
   * Casts the array property to TableDataDist[]. There is no setter for the whole array, so
   * entries change only through the add and remove methods below.
   */
  public TableDataDist[] getTableDataDists() {
    return (TableDataDist[]) ((TableDataDist[])getFieldValue( DatabaseDataDistStubI.TABLEDATADISTS_PROP.get() ));
  }

  /**
   * Adds one TableDataDist to the array through addArrayElement, using the same handle that the
   * getter reads.
   */
  public void addToTableDataDists( TableDataDist element ) {
    addArrayElement( DatabaseDataDistStubI.TABLEDATADISTS_PROP.get(), element );
  }

  /**
   * Loads the bean for the key from this bean's bundle, then removes it exactly as the overload
   * taking a TableDataDist does. The bundle lookup therefore has to succeed before any removal
   * happens.
   */
  public void removeFromTableDataDists( Key elementID ) {
    removeArrayElement( DatabaseDataDistStubI.TABLEDATADISTS_PROP.get(), getBundle().loadBean( elementID ) );
  }

  public void removeFromTableDataDists( TableDataDist element ) {
    removeArrayElement( DatabaseDataDistStubI.TABLEDATADISTS_PROP.get(), element );
  }

  /**
   * The TypeKey and TypeListTable flags have similar names but are distinct properties, each with
   * its own handle.
   */
  public Boolean isTypeKeyDistsCollected() {
    return (Boolean) getFieldValueForCodegen( DatabaseDataDistStubI.TYPEKEYDISTSCOLLECTED_PROP.get() );
  }

  public void setTypeKeyDistsCollected( Boolean value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.TYPEKEYDISTSCOLLECTED_PROP.get(), value );
  }

  public Boolean isTypeListTableDistsCollected() {
    return (Boolean) getFieldValueForCodegen( DatabaseDataDistStubI.TYPELISTTABLEDISTSCOLLECTED_PROP.get() );
  }

  public void setTypeListTableDistsCollected( Boolean value ) {
    setFieldValueForCodegen( DatabaseDataDistStubI.TYPELISTTABLEDISTSCOLLECTED_PROP.get(), value );
  }
}
