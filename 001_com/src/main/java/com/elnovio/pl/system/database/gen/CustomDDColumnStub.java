/*
 * Implements the CustomDDColumnStubI accessors on AbstractKeyableBeanProxy for a column that
 * belongs to a CustomDataDistRequest. It has a ColumnName string, an Integer ColumnOrder and a
 * ReturnTypeClassName string. These three columns read and write through the ...ForCodegen field
 * methods and cast to their declared types. The CustomDataDistRequest link uses getFieldValue and
 * setFieldValue: it is read as a Key without a flag, or read and written as the bean with true.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

public abstract class CustomDDColumnStub extends AbstractKeyableBeanProxy
  implements CustomDDColumnStubI
{

  
  
  // COLUMN: ColumnName
public java.lang.String getColumnName() {
			return (java.lang.String) getFieldValueForCodegen( COLUMNNAME_PROP.get() );
		}
  
public void setColumnName(java.lang.String value) {
			setFieldValueForCodegen( COLUMNNAME_PROP.get(), value );
		}


  

  
  // COLUMN: ColumnOrder
public java.lang.Integer getColumnOrder() {
			return (java.lang.Integer) getFieldValueForCodegen( COLUMNORDER_PROP.get() );
		}
  
public void setColumnOrder(java.lang.Integer value) {
			setFieldValueForCodegen( COLUMNORDER_PROP.get(), value );
		}


  

  
  // FOREIGN KEY: CustomDataDistRequestID
public Key getCustomDataDistRequestID() {
			// Reads the link property with no flag and casts to Key. getCustomDataDistRequest
			// reads the same property with true and casts to the bean.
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
 * Uses mergeForeignKeyBean rather than setFieldValue, so merging the request does not follow the
 * setter's path.
 */
public void mergeImportedCustomDataDistRequest( com.elnovio.pl.system.database.CustomDataDistRequest value ) {
			mergeForeignKeyBean( CUSTOMDATADISTREQUEST_PROP.get(), value );
		}

  

  
  // COLUMN: ReturnTypeClassName
public java.lang.String getReturnTypeClassName() {
			// A null value comes back as null. A non-String value stored here would make the cast
			// throw ClassCastException.
			return (java.lang.String) getFieldValueForCodegen( RETURNTYPECLASSNAME_PROP.get() );
		}
  
public void setReturnTypeClassName(java.lang.String value) {
			setFieldValueForCodegen( RETURNTYPECLASSNAME_PROP.get(), value );
		}


  

}
