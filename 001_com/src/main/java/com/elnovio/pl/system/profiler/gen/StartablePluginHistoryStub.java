/*
 * Backs startable plugin history entities with plugin name and subtype accessors on top of
 * InboundHistoryImpl. getName and the profiler data source stay abstract for a subclass to supply.
 */
package com.elnovio.pl.system.profiler.gen;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.profiler.StartablePluginHistory;
import com.elnovio.pl.system.profiler.impl.InboundHistoryImpl;

public abstract class StartablePluginHistoryStub
    extends
      InboundHistoryImpl
    implements
      StartablePluginHistoryStubI
{

  public String getPluginName() {
    return (String)getFieldValueForCodegen( PLUGINNAME_PROP.get() );
  }

  public void setPluginName( String value ) {
    setFieldValueForCodegen( PLUGINNAME_PROP.get(), value );
  }

  /**
   * The subtype property is looked up for the StartablePluginHistory type on each call, and the
   * stored value is cast to SubtypeKey.
   */
  public SubtypeKey getSubtype() {
    return (SubtypeKey)getFieldValue( SUBTYPE_DYNPROP.get( StartablePluginHistory.TYPE.get() ) );
  }

  public void setSubtype( SubtypeKey value ) {
    setFieldValue( SUBTYPE_DYNPROP.get( StartablePluginHistory.TYPE.get() ), value );
  }
}
