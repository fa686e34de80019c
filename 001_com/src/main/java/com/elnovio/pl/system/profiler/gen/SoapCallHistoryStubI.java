/*
 * Declares the SOAP call history entity: a type reference keyed by its entity name, cached column
 * property handles for the operation, server and service name columns, event names for add, change
 * and remove, and accessors for those three strings. It extends InboundHistory and SubtypeBean, so
 * an implementing class also carries every member those two types declare.
 */
package com.elnovio.pl.system.profiler.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.profiler.InboundHistory;
import com.elnovio.pl.system.profiler.SoapCallHistory;

import gw.entity.EntityName;

@EntityName( name = "entity.SoapCallHistory" )
public interface SoapCallHistoryStubI
    extends
      InboundHistory,
      SubtypeBean
{
  /**
   * Each property cache below is built from TYPE, so TYPE has to be declared ahead of them.
   */
  public static final EntityIntrinsicTypeReference<SoapCallHistory> TYPE = new EntityIntrinsicTypeReference<SoapCallHistory>( "entity.SoapCallHistory" );
  public static final ColumnPropertyInfoCache OPERATIONNAME_PROP = new ColumnPropertyInfoCache( TYPE, "OperationName" );
  public static final ColumnPropertyInfoCache SERVERNAME_PROP = new ColumnPropertyInfoCache( TYPE, "ServerName" );
  public static final ColumnPropertyInfoCache SERVICENAME_PROP = new ColumnPropertyInfoCache( TYPE, "ServiceName" );
  /**
   * These event names follow the pattern of entity name plus Added, Changed or Removed.
   */
  public static final String SOAPCALLHISTORYADDED_EVENT = "SoapCallHistoryAdded";
  public static final String SOAPCALLHISTORYCHANGED_EVENT = "SoapCallHistoryChanged";
  public static final String SOAPCALLHISTORYREMOVED_EVENT = "SoapCallHistoryRemoved";

  public String getOperationName();

  public void setOperationName( String value );

  public String getServerName();

  public void setServerName( String value );

  public String getServiceName();

  public void setServiceName( String value );
}
