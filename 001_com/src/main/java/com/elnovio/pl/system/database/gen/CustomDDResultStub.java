/*
 * Implements CustomDDResultStubI accessors on AbstractKeyableBeanProxy for one result cell tied to
 * a CustomDataDistRequest. ColumnOrder and RowOrder are Integer positions, and ResultValue is held
 * as a string. These columns read and write through the ...ForCodegen field methods and cast to
 * their declared types. The request link uses getFieldValue and setFieldValue, read as a Key
 * without a flag or read and written as the bean with true.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

public abstract class CustomDDResultStub extends AbstractKeyableBeanProxy
  implements CustomDDResultStubI
{

  
  
  // COLUMN: ColumnOrder
public java.lang.Integer getColumnOrder() {
			return (java.lang.Integer) getFieldValueForCodegen( COLUMNORDER_PROP.get() );
		}
  
public void setColumnOrder(java.lang.Integer value) {
			setFieldValueForCodegen( COLUMNORDER_PROP.get(), value );
		}


  

  
  // FOREIGN KEY: CustomDataDistRequestID
public Key getCustomDataDistRequestID() {
			// Reads the link with no flag and casts to Key, while getCustomDataDistRequest passes
			// true and casts to the bean type.
			return (Key) getFieldValue( CUSTOMDATADISTREQUEST_PROP.get() );
		}

// FOREIGN KEY: CustomDataDistRequestID
public com.elnovio.pl.system.database.CustomDataDistRequest getCustomDataDistRequest() {
			return (com.elnovio.pl.system.database.CustomDataDistRequest) getFieldValue( CUSTOMDATADISTREQUEST_PROP.get(), true );
		}
public void setCustomDataDistRequest( com.elnovio.pl.system.database.CustomDataDistRequest value ) {
			setFieldValue( CUSTOMDATADISTREQUEST_PROP.get(), value, true );
		}
/**
 * Sends the bean through mergeForeignKeyBean rather than setFieldValue, giving the link a route
 * separate from the setter.
 */
public void mergeImportedCustomDataDistRequest( com.elnovio.pl.system.database.CustomDataDistRequest value ) {
			mergeForeignKeyBean( CUSTOMDATADISTREQUEST_PROP.get(), value );
		}

  

  
  // COLUMN: ResultValue
public java.lang.String getResultValue() {
			// Every result value is typed as a String here, so a caller that needs another type
			// must convert it after reading.
			return (java.lang.String) getFieldValueForCodegen( RESULTVALUE_PROP.get() );
		}
  
public void setResultValue(java.lang.String value) {
			setFieldValueForCodegen( RESULTVALUE_PROP.get(), value );
		}


  

  
  // COLUMN: RowOrder
public java.lang.Integer getRowOrder() {
			// A null stored value is returned as null, so callers that unbox it to int must handle
			// that case.
			return (java.lang.Integer) getFieldValueForCodegen( ROWORDER_PROP.get() );
		}
  
public void setRowOrder(java.lang.Integer value) {
			setFieldValueForCodegen( ROWORDER_PROP.get(), value );
		}


  

}
