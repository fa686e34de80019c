package wsi.local.gw.wsi.pl.datachangeapi;

import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;

import java.net.URI;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class DataChangeAPI extends gw.internal.xml.ws.WsdlPortImpl
{
  
  public static final QName PORT_QNAME = new QName( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "DataChangeAPISoap12Port", "" );
  public static final QName SERVICE_QNAME = new QName( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "DataChangeAPI", "" );
  private final static LockingLazyVar<gw.internal.xml.ws.WsdlPortTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.DataChangeAPI", "wsi.local.gw.wsi.pl.datachangeapi", false );
  public static final URI ADDRESS = URI.create( "local:///gw/wsi/pl/DataChangeAPI" );
  
  public DataChangeAPI()
  {
    super( TYPE.get(), new gw.xml.ws.WsdlConfig() );
  }
  
  public DataChangeAPI( gw.xml.ws.WsdlConfig config )
  {
    super( TYPE.get(), config );
  }
  
  // Function for document as type hierarchy
  public final gw.xml.XmlElement document_literal( gw.xml.XmlElement parameter_Name )
  {
    return (gw.xml.XmlElement) invoke( "document_literal", new Object[]{parameter_Name} );
  }
  
  // Asynchronous invoke Function for document as type hierarchy
  public final gw.xml.ws.AsyncResponse<gw.xml.XmlElement, gw.xsd.w3c.soap12_envelope.Envelope> async_document_literal( gw.xml.XmlElement parameter_Name )
  {
    return (gw.xml.ws.AsyncResponse<gw.xml.XmlElement, gw.xsd.w3c.soap12_envelope.Envelope>) invokeAsync( "document_literal", new Object[]{parameter_Name} );
  }
  
  // Function for updateDataChangeGosu with input wrapped
  public final String updateDataChangeGosu( String bucketName, String loadSource, String dataChangeScript )
  {
    return (String) invoke( "updateDataChangeGosu", new Object[]{bucketName, loadSource, dataChangeScript} );
  }
  
  // Asynchronous invoke Function for updateDataChangeGosu with input wrapped
  public final gw.xml.ws.AsyncResponse<String, gw.xsd.w3c.soap12_envelope.Envelope> async_updateDataChangeGosu( String bucketName, String loadSource, String dataChangeScript )
  {
    return (gw.xml.ws.AsyncResponse<String, gw.xsd.w3c.soap12_envelope.Envelope>) invokeAsync( "updateDataChangeGosu", new Object[]{bucketName, loadSource, dataChangeScript} );
  }
  
  // Function for updateDataChangeGosu with input wrapped
  public final String updateDataChangeGosu( String bucketName, String loadSource, String dataChangeScript, wsi.local.gw.wsi.pl.datachangeapi.soapheaders.UpdateDataChangeGosuHeaders headers )
  {
    return (String) invoke( "updateDataChangeGosu", new Object[]{bucketName, loadSource, dataChangeScript, headers} );
  }
  
  // Asynchronous invoke Function for updateDataChangeGosu with input wrapped
  public final gw.xml.ws.AsyncResponse<String, gw.xsd.w3c.soap12_envelope.Envelope> async_updateDataChangeGosu( String bucketName, String loadSource, String dataChangeScript, wsi.local.gw.wsi.pl.datachangeapi.soapheaders.UpdateDataChangeGosuHeaders headers )
  {
    return (gw.xml.ws.AsyncResponse<String, gw.xsd.w3c.soap12_envelope.Envelope>) invokeAsync( "updateDataChangeGosu", new Object[]{bucketName, loadSource, dataChangeScript, headers} );
  }
  
  // Function for discardDataChange with input wrapped
  public final String discardDataChange( String dataChangeRef )
  {
    return (String) invoke( "discardDataChange", new Object[]{dataChangeRef} );
  }
  
  // Asynchronous invoke Function for discardDataChange with input wrapped
  public final gw.xml.ws.AsyncResponse<String, gw.xsd.w3c.soap12_envelope.Envelope> async_discardDataChange( String dataChangeRef )
  {
    return (gw.xml.ws.AsyncResponse<String, gw.xsd.w3c.soap12_envelope.Envelope>) invokeAsync( "discardDataChange", new Object[]{dataChangeRef} );
  }
  
  // Function for discardDataChange with input wrapped
  public final String discardDataChange( String dataChangeRef, wsi.local.gw.wsi.pl.datachangeapi.soapheaders.DiscardDataChangeHeaders headers )
  {
    return (String) invoke( "discardDataChange", new Object[]{dataChangeRef, headers} );
  }
  
  // Asynchronous invoke Function for discardDataChange with input wrapped
  public final gw.xml.ws.AsyncResponse<String, gw.xsd.w3c.soap12_envelope.Envelope> async_discardDataChange( String dataChangeRef, wsi.local.gw.wsi.pl.datachangeapi.soapheaders.DiscardDataChangeHeaders headers )
  {
    return (gw.xml.ws.AsyncResponse<String, gw.xsd.w3c.soap12_envelope.Envelope>) invokeAsync( "discardDataChange", new Object[]{dataChangeRef, headers} );
  }
  
  // Function for getDataChangeStatus with input wrapped
  public final String getDataChangeStatus( String dataChangeRef )
  {
    return (String) invoke( "getDataChangeStatus", new Object[]{dataChangeRef} );
  }
  
  // Asynchronous invoke Function for getDataChangeStatus with input wrapped
  public final gw.xml.ws.AsyncResponse<String, gw.xsd.w3c.soap12_envelope.Envelope> async_getDataChangeStatus( String dataChangeRef )
  {
    return (gw.xml.ws.AsyncResponse<String, gw.xsd.w3c.soap12_envelope.Envelope>) invokeAsync( "getDataChangeStatus", new Object[]{dataChangeRef} );
  }
  
  // Function for getDataChangeStatus with input wrapped
  public final String getDataChangeStatus( String dataChangeRef, wsi.local.gw.wsi.pl.datachangeapi.soapheaders.GetDataChangeStatusHeaders headers )
  {
    return (String) invoke( "getDataChangeStatus", new Object[]{dataChangeRef, headers} );
  }
  
  // Asynchronous invoke Function for getDataChangeStatus with input wrapped
  public final gw.xml.ws.AsyncResponse<String, gw.xsd.w3c.soap12_envelope.Envelope> async_getDataChangeStatus( String dataChangeRef, wsi.local.gw.wsi.pl.datachangeapi.soapheaders.GetDataChangeStatusHeaders headers )
  {
    return (gw.xml.ws.AsyncResponse<String, gw.xsd.w3c.soap12_envelope.Envelope>) invokeAsync( "getDataChangeStatus", new Object[]{dataChangeRef, headers} );
  }
  
  // Function for getDataChangeResult with input wrapped
  public final String getDataChangeResult( String dataChangeRef )
  {
    return (String) invoke( "getDataChangeResult", new Object[]{dataChangeRef} );
  }
  
  // Asynchronous invoke Function for getDataChangeResult with input wrapped
  public final gw.xml.ws.AsyncResponse<String, gw.xsd.w3c.soap12_envelope.Envelope> async_getDataChangeResult( String dataChangeRef )
  {
    return (gw.xml.ws.AsyncResponse<String, gw.xsd.w3c.soap12_envelope.Envelope>) invokeAsync( "getDataChangeResult", new Object[]{dataChangeRef} );
  }
  
  // Function for getDataChangeResult with input wrapped
  public final String getDataChangeResult( String dataChangeRef, wsi.local.gw.wsi.pl.datachangeapi.soapheaders.GetDataChangeResultHeaders headers )
  {
    return (String) invoke( "getDataChangeResult", new Object[]{dataChangeRef, headers} );
  }
  
  // Asynchronous invoke Function for getDataChangeResult with input wrapped
  public final gw.xml.ws.AsyncResponse<String, gw.xsd.w3c.soap12_envelope.Envelope> async_getDataChangeResult( String dataChangeRef, wsi.local.gw.wsi.pl.datachangeapi.soapheaders.GetDataChangeResultHeaders headers )
  {
    return (gw.xml.ws.AsyncResponse<String, gw.xsd.w3c.soap12_envelope.Envelope>) invokeAsync( "getDataChangeResult", new Object[]{dataChangeRef, headers} );
  }
}
