/*
 * Implements the BooleanColDataDistStubI accessors on AbstractKeyableBeanProxy. BooleanColumnName
 * is a string, and NumFalse, NumTrue and NumNonNull are Integer counts. Each column accessor reads
 * or writes through the ...ForCodegen field methods under the matching property cache and casts
 * the result to its declared type. The TableDataDist link goes through getFieldValue and
 * setFieldValue: it is read as a Key without a flag, or read and written as the bean with true.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

public abstract class BooleanColDataDistStub extends AbstractKeyableBeanProxy
  implements BooleanColDataDistStubI
{

  
  
  // COLUMN: BooleanColumnName
public java.lang.String getBooleanColumnName() {
			// Casting a null value returns null, so an unset name reaches the caller as null.
			return (java.lang.String) getFieldValueForCodegen( BOOLEANCOLUMNNAME_PROP.get() );
		}
  
public void setBooleanColumnName(java.lang.String value) {
			setFieldValueForCodegen( BOOLEANCOLUMNNAME_PROP.get(), value );
		}


  

  
  // COLUMN: NumFalse
public java.lang.Integer getNumFalse() {
			return (java.lang.Integer) getFieldValueForCodegen( NUMFALSE_PROP.get() );
		}
  
public void setNumFalse(java.lang.Integer value) {
			setFieldValueForCodegen( NUMFALSE_PROP.get(), value );
		}


  

  
  // COLUMN: NumNonNull
public java.lang.Integer getNumNonNull() {
			return (java.lang.Integer) getFieldValueForCodegen( NUMNONNULL_PROP.get() );
		}
  
public void setNumNonNull(java.lang.Integer value) {
			setFieldValueForCodegen( NUMNONNULL_PROP.get(), value );
		}


  

  
  // COLUMN: NumTrue
public java.lang.Integer getNumTrue() {
			return (java.lang.Integer) getFieldValueForCodegen( NUMTRUE_PROP.get() );
		}
  
public void setNumTrue(java.lang.Integer value) {
			setFieldValueForCodegen( NUMTRUE_PROP.get(), value );
		}


  

  
  // FOREIGN KEY: TableDataDistID
public Key getTableDataDistID() {
			// Uses the one-argument lookup on the link property and casts to Key, unlike
			// getTableDataDist, which passes true and casts to the bean.
			return (Key) getFieldValue( TABLEDATADIST_PROP.get() );
		}

// FOREIGN KEY: TableDataDistID
public com.elnovio.pl.system.database.TableDataDist getTableDataDist() {
			return (com.elnovio.pl.system.database.TableDataDist) getFieldValue( TABLEDATADIST_PROP.get(), true );
		}
public void setTableDataDist( com.elnovio.pl.system.database.TableDataDist value ) {
			setFieldValue( TABLEDATADIST_PROP.get(), value, true );
		}
/**
 * Hands the bean to mergeForeignKeyBean instead of setFieldValue, so it does not follow the same
 * path as setTableDataDist.
 */
public void mergeImportedTableDataDist( com.elnovio.pl.system.database.TableDataDist value ) {
			mergeForeignKeyBean( TABLEDATADIST_PROP.get(), value );
		}

}
