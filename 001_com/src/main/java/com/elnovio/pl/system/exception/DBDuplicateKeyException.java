/*
 * Records a duplicate-key database error together with the entity type, the violated unique index,
 * and one value for each index column, matched by position. getMessage appends every column and
 * its value to the base message. The SOAP conversion passes the entity name, the index column
 * names and the stringified values to an XML duplicate-key exception.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.database.metadata.Index;
import com.elnovio.pl.system.database.metadata.IndexColumn;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.webservices.XMLDuplicateKeyException;

import gw.api.webservice.exception.SOAPException;
import gw.entity.IEntityType;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DBDuplicateKeyException extends DBException implements ConvertToSOAPException {
    private Index _uniqueIndex;
    private Object[] _values;  // column values involved in duplicate key
    private IEntityType _entity;

    public DBDuplicateKeyException(DisplayKey message, Object[] msgArgs, IEntityType entity, Index uniqueIndex,
        Object[] values) {
        super(message, msgArgs);
        _entity = entity;
        _uniqueIndex = uniqueIndex;
        _values = values;
        // Values pair with index columns by position, so a count mismatch is rejected here with a
        // RuntimeException; the fields are already assigned at this point.
        if(values.length != uniqueIndex.getColumns().size()) {
          throw new RuntimeException("Number of values must equal number of columns on unique Index");
        }
    }

    public Index getUniqueIndex() {
        return _uniqueIndex;
    }

    public IEntityType getEntity() {
        return _entity;
    }


    /**
     * Example: base message M, an entity named Contact, and two columns printing as a and b with
     * values 7 and null give "M.  Entity Contact.  Column 'a' has value '7'.  Column 'b' has value
     * 'null'."
     */
    public String getMessage(){
      StringBuilder sb = new StringBuilder();
      sb.append(super.getMessage());
      sb.append(".  Entity ").append(_entity.getName());

      List columns = _uniqueIndex.getColumns();
      int columnIndex = 0;
      for(Object column1 : columns) {
        IndexColumn column = (IndexColumn) column1;
        String columnName = column.toString();
        sb.append(".  Column '").append(columnName).append("' has value '").append(_values[columnIndex++]).append("'");
      }
      sb.append(".");
      return sb.toString();
    }

    public Object[] getValues() {
        return _values;
    }

    public SOAPException convertToSOAPException() {

        // Null values stay null here instead of becoming the text 'null' as they do in getMessage.
        String[] strValues = new String[_values.length];
        for (int i=0; i < strValues.length; i++){
          Object objValue = _values[i];
          String strValue = objValue==null ? null : objValue.toString();  
          strValues[i] = strValue;
        }
        return new XMLDuplicateKeyException( _entity.getRelativeName(), getFieldNames(), strValues ).convertToSOAPException();
    }

  /**
   * Uses each column's getName, whereas getMessage prints the column's toString.
   */
  private String[] getFieldNames() {
    Collection columns = _uniqueIndex.getColumns();
    String[] fieldNames = new String[columns.size()];
    int i = 0;
    for (Iterator iter = _uniqueIndex.getColumns().iterator(); iter.hasNext();) {
      IndexColumn indexColumn = (IndexColumn) iter.next();
      fieldNames[i++] = indexColumn.getName();
    }
    return fieldNames;
  }
}
