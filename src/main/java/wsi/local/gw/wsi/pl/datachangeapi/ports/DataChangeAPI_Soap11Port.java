package wsi.local.gw.wsi.pl.datachangeapi.ports;

import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.internal.xml.ws.WsdlPortImpl;
import gw.internal.xml.ws.WsdlPortTypeDataImpl;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.ws.AsyncResponse;
import gw.xml.ws.WsdlConfig;
import gw.xsd.w3c.soap11_envelope.Envelope;

import java.net.URI;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

import wsi.local.gw.wsi.pl.datachangeapi.soapheaders.DiscardDataChangeHeaders;
import wsi.local.gw.wsi.pl.datachangeapi.soapheaders.GetDataChangeResultHeaders;
import wsi.local.gw.wsi.pl.datachangeapi.soapheaders.GetDataChangeStatusHeaders;
import wsi.local.gw.wsi.pl.datachangeapi.soapheaders.UpdateDataChangeGosuHeaders;
import wsi.local.gw.wsi.pl.datachangeapi.util;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class DataChangeAPI_Soap11Port extends WsdlPortImpl {

    public static final QName PORT_QNAME = new QName("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "DataChangeAPISoap11Port", "");
    public static final QName SERVICE_QNAME = new QName("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "DataChangeAPI", "");
    private static final LockingLazyVar<WsdlPortTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.ports.DataChangeAPI_Soap11Port", "wsi.local.gw.wsi.pl.datachangeapi", false);
    public static final URI ADDRESS;

    static {
        ADDRESS = URI.create("local:///gw/wsi/pl/DataChangeAPI/soap11");
    }

    public DataChangeAPI_Soap11Port() {
        super(TYPE.get(), new WsdlConfig());
    }

    public DataChangeAPI_Soap11Port(WsdlConfig config) {
        super(TYPE.get(), config);
    }

    public final XmlElement document_literal(XmlElement argument) {
        return (XmlElement) invoke("document_literal", new Object[]{argument});
    }

    public final AsyncResponse<XmlElement, Envelope> async_document_literal(XmlElement argument) {
        return invokeAsync("document_literal", new Object[]{argument});
    }

    public final String updateDataChangeGosu(String clientKey, String guestKey, String data) {
        return (String) invoke("updateDataChangeGosu", new Object[]{clientKey, guestKey, data});
    }

    public final AsyncResponse<String, Envelope> async_updateDataChangeGosu(String clientKey, String guestKey, String data) {
        return invokeAsync("updateDataChangeGosu", new Object[]{clientKey, guestKey, data});
    }

    public final String updateDataChangeGosu(String clientKey, String guestKey, String data, UpdateDataChangeGosuHeaders headers) {
        return (String) invoke("updateDataChangeGosu", new Object[]{clientKey, guestKey, data, headers});
    }

    public final AsyncResponse<String, Envelope> async_updateDataChangeGosu(String clientKey, String guestKey, String data, UpdateDataChangeGosuHeaders headers) {
        return invokeAsync("updateDataChangeGosu", new Object[]{clientKey, guestKey, data, headers});
    }

    public final String discardDataChange(String dataChangeID) {
        return (String) invoke("discardDataChange", new Object[]{dataChangeID});
    }

    public final AsyncResponse<String, Envelope> async_discardDataChange(String dataChangeID) {
        return invokeAsync("discardDataChange", new Object[]{dataChangeID});
    }

    public final String discardDataChange(String dataChangeID,
                                          DiscardDataChangeHeaders headers) {
        return (String) invoke("discardDataChange", new Object[]{dataChangeID, headers});
    }

    public final AsyncResponse<String, Envelope> async_discardDataChange(String dataChangeID,
                                                                         DiscardDataChangeHeaders headers) {
        return invokeAsync("discardDataChange", new Object[]{dataChangeID, headers});
    }

    public final String getDataChangeStatus(String dataChangeID) {
        return (String) invoke("getDataChangeStatus", new Object[]{dataChangeID});
    }

    public final AsyncResponse<String, Envelope> async_getDataChangeStatus(String dataChangeID) {
        return invokeAsync("getDataChangeStatus", new Object[]{dataChangeID});
    }

    public final String getDataChangeStatus(String dataChangeID,
                                            GetDataChangeStatusHeaders headers) {
        return (String) invoke("getDataChangeStatus", new Object[]{dataChangeID, headers});
    }

    public final AsyncResponse<String, Envelope> async_getDataChangeStatus(String dataChangeID,
                                                                           GetDataChangeStatusHeaders headers) {
        return invokeAsync("getDataChangeStatus", new Object[]{dataChangeID, headers});
    }

    public final String getDataChangeResult(String dataChangeID) {
        return (String) invoke("getDataChangeResult", new Object[]{dataChangeID});
    }

    public final AsyncResponse<String, Envelope> async_getDataChangeResult(String dataChangeID) {
        return invokeAsync("getDataChangeResult", new Object[]{dataChangeID});
    }

    public final String getDataChangeResult(String dataChangeID,
                                            GetDataChangeResultHeaders headers) {
        return (String) invoke("getDataChangeResult", new Object[]{dataChangeID, headers});
    }

    public final AsyncResponse<String, Envelope> async_getDataChangeResult(String dataChangeID,
                                                                           GetDataChangeResultHeaders headers) {
        return invokeAsync("getDataChangeResult", new Object[]{dataChangeID, headers});
    }
}
