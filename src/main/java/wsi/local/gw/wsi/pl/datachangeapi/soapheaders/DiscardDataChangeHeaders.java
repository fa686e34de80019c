package wsi.local.gw.wsi.pl.datachangeapi.soapheaders;

import gw.internal.xml.ws.WsdlSoapHeadersImpl;
import gw.lang.SimplePropertyProcessing;

import javax.annotation.Generated;

/**
 * The SOAP headers of a call to the discardDataChange operation (the operation declares none of its own).
 */
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class DiscardDataChangeHeaders extends WsdlSoapHeadersImpl {
}
