package wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

import wsi.local.gw.wsi.pl.datachangeapi.anonymous.elements.DiscardDataChangeResponse_Return;
import wsi.local.gw.wsi.pl.datachangeapi.util;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
public class DiscardDataChangeResponse extends AnyType {

    public final static QName $ELEMENT_QNAME_Return =
            new QName("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "return", "tns");

    private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.DiscardDataChangeResponse", "wsi.local.gw.wsi.pl.datachangeapi", false);

    public DiscardDataChangeResponse() {
        super(-1481547200, TYPE.get());
    }

    private DiscardDataChangeResponse(XmlTypeInstanceState placeHolder) {
        super(-1481547200, placeHolder);
    }

    protected DiscardDataChangeResponse(int id, XmlTypeInstanceTypeDataImpl typeData) {
        super(id, typeData);
    }

    protected DiscardDataChangeResponse(int id, XmlTypeInstanceState placeHolder) {
        super(id, placeHolder);
    }

    public static XmlTypeInstanceTypeData asTypeData() {
        return TYPE.get();
    }

    public Class<? extends DiscardDataChangeResponse> get$Class() {
        return getClass();
    }


    public final void setReturn(String param) {
        TYPE.get().setPropertyValue(this, "_Return", param);
    }

    public final void setReturn_elem(DiscardDataChangeResponse_Return param) {
        TYPE.get().setPropertyValue(this, "_Return_elem", param);
    }

    @Autocreate(Callable.class)
    @Autoinsert
    public final String getReturn() {
        return (String) TYPE.get().getPropertyValue(this, "_Return");
    }

    @Autocreate(Callable.class)
    @Autoinsert
    public final DiscardDataChangeResponse_Return getReturn_elem() {
        return (DiscardDataChangeResponse_Return) TYPE.get().getPropertyValue(this, "_Return_elem");
    }


    @Override
    public DiscardDataChangeResponse get$TypeInstance() {
        return this;
    }
}
