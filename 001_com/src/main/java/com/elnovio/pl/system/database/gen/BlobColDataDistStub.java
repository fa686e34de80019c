/*
 * Implements the BlobColDataDistStubI accessors on top of AbstractKeyableBeanProxy, passing all
 * storage to the inherited field-value methods. Each column getter looks up the value under its
 * property cache with getFieldValueForCodegen and casts it to the declared type. Each setter
 * passes the value to setFieldValueForCodegen under the same cache. The TableDataDist link uses
 * getFieldValue and setFieldValue instead: it is read as a Key, or read and written as the bean
 * with an extra true flag. The class is abstract, so a concrete subclass completes it.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

public abstract class BlobColDataDistStub extends AbstractKeyableBeanProxy
  implements BlobColDataDistStubI
{

  
  
  // COLUMN: AverageLength
public java.math.BigDecimal getAverageLength() {
			// A null value passes through the cast unchanged. A stored value that is not a
			// BigDecimal makes this cast throw ClassCastException.
			return (java.math.BigDecimal) getFieldValueForCodegen( AVERAGELENGTH_PROP.get() );
		}
  
public void setAverageLength(java.math.BigDecimal value) {
			setFieldValueForCodegen( AVERAGELENGTH_PROP.get(), value );
		}


  

  
  // COLUMN: BlobColName
public java.lang.String getBlobColName() {
			return (java.lang.String) getFieldValueForCodegen( BLOBCOLNAME_PROP.get() );
		}
  
public void setBlobColName(java.lang.String value) {
			setFieldValueForCodegen( BLOBCOLNAME_PROP.get(), value );
		}


  

  
  // COLUMN: MaximumLength
public java.math.BigDecimal getMaximumLength() {
			return (java.math.BigDecimal) getFieldValueForCodegen( MAXIMUMLENGTH_PROP.get() );
		}
  
public void setMaximumLength(java.math.BigDecimal value) {
			setFieldValueForCodegen( MAXIMUMLENGTH_PROP.get(), value );
		}


  

  
  // COLUMN: MinumumLength
public java.math.BigDecimal getMinumumLength() {
			return (java.math.BigDecimal) getFieldValueForCodegen( MINUMUMLENGTH_PROP.get() );
		}
  
public void setMinumumLength(java.math.BigDecimal value) {
			setFieldValueForCodegen( MINUMUMLENGTH_PROP.get(), value );
		}


  

  
  // COLUMN: NumNonNull
public java.lang.Integer getNumNonNull() {
			return (java.lang.Integer) getFieldValueForCodegen( NUMNONNULL_PROP.get() );
		}
  
public void setNumNonNull(java.lang.Integer value) {
			setFieldValueForCodegen( NUMNONNULL_PROP.get(), value );
		}


  

  
  // FOREIGN KEY: TableDataDistID
public Key getTableDataDistID() {
			// Reads the same link property as getTableDataDist but without the true flag, and
			// casts the result to Key rather than to the bean type.
			return (Key) getFieldValue( TABLEDATADIST_PROP.get() );
		}

// FOREIGN KEY: TableDataDistID
public com.elnovio.pl.system.database.TableDataDist getTableDataDist() {
			// Adds true to the lookup used by getTableDataDistID and casts the result to the
			// TableDataDist bean.
			return (com.elnovio.pl.system.database.TableDataDist) getFieldValue( TABLEDATADIST_PROP.get(), true );
		}
public void setTableDataDist( com.elnovio.pl.system.database.TableDataDist value ) {
			setFieldValue( TABLEDATADIST_PROP.get(), value, true );
		}
/**
 * Passes the bean to mergeForeignKeyBean under the link property rather than to setFieldValue, so
 * it takes a different path from setTableDataDist.
 */
public void mergeImportedTableDataDist( com.elnovio.pl.system.database.TableDataDist value ) {
			mergeForeignKeyBean( TABLEDATADIST_PROP.get(), value );
		}

}
