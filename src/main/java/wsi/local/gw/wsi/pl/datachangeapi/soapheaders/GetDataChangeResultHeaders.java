package wsi.local.gw.wsi.pl.datachangeapi.soapheaders;

import gw.internal.xml.ws.WsdlSoapHeadersImpl;
import gw.lang.SimplePropertyProcessing;

import javax.annotation.Generated;

/**
 * The SOAP headers of a call to the getDataChangeResult operation (the operation declares none of its own).
 */
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class GetDataChangeResultHeaders extends WsdlSoapHeadersImpl {
}
