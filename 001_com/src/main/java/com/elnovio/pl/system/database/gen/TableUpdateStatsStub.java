/*
 * Typed accessors for a keyable entity that holds a parent DatabaseUpdateStats link, start and end
 * times, a table name, insert, delete and row counts, and an array of TableUpdateStatsStatement
 * children. Every method fetches its property from a cached handle in TableUpdateStatsStubI and
 * delegates to AbstractKeyableBeanProxy. Plain columns use the codegen field calls, while the
 * foreign key and the array use the general field, merge and array-element calls. No state is kept
 * here beyond what the base proxy stores.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.pl.system.database.DatabaseUpdateStats;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.upgrader.TableUpdateStatsStatement;

import java.util.Date;

/**
 * Bean proxy stub class for entity 'TableUpdateStats'.
 *
 */
@SuppressWarnings("serial")
public abstract class TableUpdateStatsStub
    extends AbstractKeyableBeanProxy
    implements TableUpdateStatsStubI {

  
  // Foreign key getter and setter
  @Override
  public Key getDatabaseUpdateStatsID() {
        // Returns only the parent's stored key; getDatabaseUpdateStats reads the same
        // DATABASEUPDATESTATS_PROP field with an extra true argument, so both views come from one
        // field.
        return (Key) getFieldValue(DATABASEUPDATESTATS_PROP.get());
    }
  
  @Override
  public DatabaseUpdateStats getDatabaseUpdateStats() {
      return (DatabaseUpdateStats) getFieldValue(DATABASEUPDATESTATS_PROP.get(), true);
    }
        
  @Override
  public void setDatabaseUpdateStats(final DatabaseUpdateStats value) {
      // Passes the same true flag as the bean getter, so reading and writing the link go through
      // matching calls.
      setFieldValue(DATABASEUPDATESTATS_PROP.get(), value, true);
    }

  @Override
  public void mergeImportedDatabaseUpdateStats(DatabaseUpdateStats value) {
    // Uses mergeForeignKeyBean instead of setFieldValue, keeping imported parents on a separate
    // path from ordinary assignment.
    mergeForeignKeyBean(DATABASEUPDATESTATS_PROP.get(), value);
  }
    
  // Simple properties
  @Override
  public Date getEndTime() {
      return (Date) getFieldValueForCodegen(ENDTIME_PROP.get());
    }
          
   @Override
   public void setEndTime(final Date value) {
      setFieldValueForCodegen(ENDTIME_PROP.get(), value);
    }
          
  @Override
  public Date getStartTime() {
      return (Date) getFieldValueForCodegen(STARTTIME_PROP.get());
    }
          
   @Override
   public void setStartTime(final Date value) {
      setFieldValueForCodegen(STARTTIME_PROP.get(), value);
    }
          
  @Override
  public String getTableName() {
      return (String) getFieldValueForCodegen(TABLENAME_PROP.get());
    }
          
   @Override
   public void setTableName(final String value) {
      setFieldValueForCodegen(TABLENAME_PROP.get(), value);
    }
    
  // Array operations
  
      // get array
      @Override
    public TableUpdateStatsStatement[] getTableUpdateStatsStatements() {
            // Reads the whole child array as a single field value and casts it to the element
            // array type.
            return (TableUpdateStatsStatement[]) getFieldValue(TABLEUPDATESTATSSTATEMENTS_PROP.get());
        }
        
      // add to array
      @Override
    public void addToTableUpdateStatsStatements(final TableUpdateStatsStatement element) {
        // Adds one child through the base proxy's array call instead of writing the array field
        // directly.
        addArrayElement(TABLEUPDATESTATSSTATEMENTS_PROP.get(), element);
      }
      
        
      // get elements from an associative array
        @Override
        public TableUpdateStatsStatement[] getTableUpdateStatsStatementsByUpdateStatsTypes(IAssociativeArrayPropertyInfo property) {
            // Ignores TABLEUPDATESTATSSTATEMENTS_PROP and reads whichever associative-array
            // property the caller passes, so the result, and whether the cast succeeds, depend
            // wholly on that argument.
            return (TableUpdateStatsStatement[]) getAssociativeArrayValue(property);
        }
    
      // remove from array
      @Override
      public void removeFromTableUpdateStatsStatements(final Key elementID) {
        // Resolves the key to a bean through the current bundle first, then removes it exactly as
        // the element overload does.
        removeArrayElement(TABLEUPDATESTATSSTATEMENTS_PROP.get(), getBundle().loadBean(elementID));
      }
      
      // remove from array
      @Override
    public void removeFromTableUpdateStatsStatements(final TableUpdateStatsStatement element) {
        removeArrayElement(TABLEUPDATESTATSSTATEMENTS_PROP.get(), element);
      }
      
    // Simple properties
  @Override
  public Integer getDeletes() {
      // The boxed Integer type lets these counts hold null; unboxing a null result into an int
      // throws NullPointerException.
      return (Integer) getFieldValueForCodegen(DELETES_PROP.get());
    }
          
   @Override
   public void setDeletes(final Integer value) {
      setFieldValueForCodegen(DELETES_PROP.get(), value);
    }
          
  @Override
  public Integer getInserts() {
      return (Integer) getFieldValueForCodegen(INSERTS_PROP.get());
    }
          
   @Override
   public void setInserts(final Integer value) {
      setFieldValueForCodegen(INSERTS_PROP.get(), value);
    }
          
  @Override
  public Integer getRowcnt() {
      return (Integer) getFieldValueForCodegen(ROWCNT_PROP.get());
    }
          
   @Override
   public void setRowcnt(final Integer value) {
      setFieldValueForCodegen(ROWCNT_PROP.get(), value);
    }
    
}
