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

import wsi.local.gw.wsi.pl.datachangeapi.anonymous.elements.GetDataChangeResult_Ref;
import wsi.local.gw.wsi.pl.datachangeapi.util;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
public class GetDataChangeResult extends AnyType {

    public final static QName $ELEMENT_QNAME_Ref =
            new QName("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "ref", "tns");

    private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeResult", "wsi.local.gw.wsi.pl.datachangeapi", false);

    public GetDataChangeResult() {
        super(-1011487724, TYPE.get());
    }

    private GetDataChangeResult(XmlTypeInstanceState placeHolder) {
        super(-1011487724, placeHolder);
    }

    protected GetDataChangeResult(int id, XmlTypeInstanceTypeDataImpl typeData) {
        super(id, typeData);
    }

    protected GetDataChangeResult(int id, XmlTypeInstanceState placeHolder) {
        super(id, placeHolder);
    }

    public static XmlTypeInstanceTypeData asTypeData() {
        return TYPE.get();
    }

    public Class<? extends GetDataChangeResult> get$Class() {
        return getClass();
    }


    public final void setRef(String param) {
        TYPE.get().setPropertyValue(this, "_Ref", param);
    }

    public final void setRef_elem(GetDataChangeResult_Ref param) {
        TYPE.get().setPropertyValue(this, "_Ref_elem", param);
    }

    @Autocreate(Callable.class)
    @Autoinsert
    public final String getRef() {
        return (String) TYPE.get().getPropertyValue(this, "_Ref");
    }

    @Autocreate(Callable.class)
    @Autoinsert
    public final GetDataChangeResult_Ref getRef_elem() {
        return (GetDataChangeResult_Ref) TYPE.get().getPropertyValue(this, "_Ref_elem");
    }


    @Override
    public GetDataChangeResult get$TypeInstance() {
        return this;
    }
}
