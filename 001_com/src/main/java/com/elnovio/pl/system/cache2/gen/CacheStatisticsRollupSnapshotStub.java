/*
 * Typed getters and setters over a generic field store for the six snapshot properties. Each
 * accessor reads the column descriptor from the matching *_PROP constant declared in the
 * interface. It passes that descriptor to the inherited getFieldValueForCodegen or
 * setFieldValueForCodegen. Getters cast the returned Object to the declared type.
 */
package com.elnovio.pl.system.cache2.gen;

import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import java.util.Date;

public abstract class CacheStatisticsRollupSnapshotStub extends AbstractKeyableBeanProxy implements CacheStatisticsRollupSnapshotStubI {
  public Long getAverageNumHits() {
    // The cast passes a null field through as null. It throws ClassCastException if the stored
    // value is not a Long, and every other getter here behaves the same way.
    return (Long) getFieldValueForCodegen( AVERAGENUMHITS_PROP.get() );
  }
  
  public void setAverageNumHits(Long value) {
    setFieldValueForCodegen( AVERAGENUMHITS_PROP.get(), value );
  }

  public Long getAverageNumMisses() {
    return (Long) getFieldValueForCodegen( AVERAGENUMMISSES_PROP.get() );
  }
  
  public void setAverageNumMisses(Long value) {
    setFieldValueForCodegen( AVERAGENUMMISSES_PROP.get(), value );
  }

  public Long getAverageNumMissesWhenCacheFull() {
    return (Long) getFieldValueForCodegen( AVERAGENUMMISSESWHENCACHEFULL_PROP.get() );
  }
  
  public void setAverageNumMissesWhenCacheFull(Long value) {
    setFieldValueForCodegen( AVERAGENUMMISSESWHENCACHEFULL_PROP.get(), value );
  }

  public Long getAverageSpaceRetained() {
    return (Long) getFieldValueForCodegen( AVERAGESPACERETAINED_PROP.get() );
  }
  
  public void setAverageSpaceRetained(Long value) {
    setFieldValueForCodegen( AVERAGESPACERETAINED_PROP.get(), value );
  }

  public String getServerId() {
    return (String) getFieldValueForCodegen( SERVERID_PROP.get() );
  }
  
  public void setServerId(String value) {
    setFieldValueForCodegen( SERVERID_PROP.get(), value );
  }

  /**
   * Returns the stored Date object itself, so changing it through this reference changes it for
   * every other caller.
   */
  public Date getSliceTimestamp() {
    return (Date) getFieldValueForCodegen( SLICETIMESTAMP_PROP.get() );
  }
  
  public void setSliceTimestamp(Date value) {
    setFieldValueForCodegen( SLICETIMESTAMP_PROP.get(), value );
  }

}
