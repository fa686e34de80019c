/*
 * Typed accessors for a row-count record tied to a load command. Each getter or setter fetches a
 * property descriptor from the constants in LoadRowCountStubI and reads or writes the matching
 * field through the inherited AbstractKeyableBeanProxy field methods. The load command link can be
 * read in two ways: as a Key through the one-argument getFieldValue, or as a LoadCommand through
 * the call that passes true. The six count and table-name columns go through
 * getFieldValueForCodegen instead. The class is abstract, so a concrete subclass supplies the
 * instance, and it keeps no fields of its own.
 */
package com.elnovio.pl.system.staging.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.staging.LoadCommand;

/**
 * Row counts of the source and staging tables for a load command.
 */
public abstract class LoadRowCountStub extends AbstractKeyableBeanProxy implements com.elnovio.pl.system.staging.gen.LoadRowCountStubI
{
  /**
   * Returns the stored Key of the linked load command. It reads the same LOADCOMMAND_PROP field
   * that getLoadCommand reads with the extra true flag.
   */
  public Key getLoadCommandID()
  {
    return (Key)getFieldValue(com.elnovio.pl.system.staging.gen.LoadRowCountStubI.LOADCOMMAND_PROP.get());
  }

  public LoadCommand getLoadCommand()
  {
    return (LoadCommand)getFieldValue(com.elnovio.pl.system.staging.gen.LoadRowCountStubI.LOADCOMMAND_PROP.get(), true);
  }

  public void setLoadCommand( com.elnovio.pl.system.staging.LoadCommand value )
  {
    setFieldValue(com.elnovio.pl.system.staging.gen.LoadRowCountStubI.LOADCOMMAND_PROP.get(), value, true);
  }

  public java.lang.Integer getSourceBlockCount()
  {
    return (java.lang.Integer)getFieldValueForCodegen( SOURCEBLOCKCOUNT_PROP.get() );
  }

  public void setSourceBlockCount( java.lang.Integer value )
  {
    setFieldValueForCodegen(SOURCEBLOCKCOUNT_PROP.get(), value);
  }

  public java.lang.Integer getSourceRowCount()
  {
    return (java.lang.Integer)getFieldValueForCodegen( SOURCEROWCOUNT_PROP.get() );
  }

  public void setSourceRowCount( java.lang.Integer value )
  {
    setFieldValueForCodegen(SOURCEROWCOUNT_PROP.get(), value);
  }

  public java.lang.String getSourceTableName()
  {
    return (java.lang.String)getFieldValueForCodegen( SOURCETABLENAME_PROP.get() );
  }

  public void setSourceTableName( java.lang.String value )
  {
    setFieldValueForCodegen(SOURCETABLENAME_PROP.get(), value);
  }

  public java.lang.Integer getStagingBlockCount()
  {
    return (java.lang.Integer)getFieldValueForCodegen( STAGINGBLOCKCOUNT_PROP.get() );
  }

  public void setStagingBlockCount( java.lang.Integer value )
  {
    setFieldValueForCodegen(STAGINGBLOCKCOUNT_PROP.get(), value);
  }

  public java.lang.Integer getStagingRowCount()
  {
    return (java.lang.Integer)getFieldValueForCodegen( STAGINGROWCOUNT_PROP.get() );
  }

  public void setStagingRowCount( java.lang.Integer value )
  {
    setFieldValueForCodegen(STAGINGROWCOUNT_PROP.get(), value);
  }

  public java.lang.String getStagingTableName()
  {
    return (java.lang.String)getFieldValueForCodegen( STAGINGTABLENAME_PROP.get() );
  }

  public void setStagingTableName( java.lang.String value )
  {
    setFieldValueForCodegen(STAGINGTABLENAME_PROP.get(), value);
  }
}
