/*
 * Declares the startable plugin history entity: a type reference by entity name, one cached column
 * property for the plugin name, the add, change and remove event names, and the plugin name
 * accessors, layered on InboundHistory and SubtypeBean.
 */
package com.elnovio.pl.system.profiler.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.profiler.InboundHistory;
import com.elnovio.pl.system.profiler.StartablePluginHistory;

import gw.entity.EntityName;

@EntityName( name = "entity.StartablePluginHistory" )
public interface StartablePluginHistoryStubI
    extends
      InboundHistory,
      SubtypeBean
{
  public static final EntityIntrinsicTypeReference<StartablePluginHistory> TYPE = new EntityIntrinsicTypeReference<StartablePluginHistory>( "entity.StartablePluginHistory" );
  /**
   * Built from TYPE, and read by StartablePluginHistoryStub on every plugin name get and set.
   */
  public static final ColumnPropertyInfoCache PLUGINNAME_PROP = new ColumnPropertyInfoCache( TYPE, "PluginName" );
  public static final String STARTABLEPLUGINHISTORYADDED_EVENT = "StartablePluginHistoryAdded";
  public static final String STARTABLEPLUGINHISTORYCHANGED_EVENT = "StartablePluginHistoryChanged";
  public static final String STARTABLEPLUGINHISTORYREMOVED_EVENT = "StartablePluginHistoryRemoved";

  public String getPluginName();

  public void setPluginName( String value );
}
