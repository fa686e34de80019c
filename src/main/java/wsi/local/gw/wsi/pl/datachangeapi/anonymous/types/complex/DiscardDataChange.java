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

import wsi.local.gw.wsi.pl.datachangeapi.anonymous.elements.DiscardDataChange_Ref;
import wsi.local.gw.wsi.pl.datachangeapi.util;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
public class DiscardDataChange extends AnyType {

    public final static QName $ELEMENT_QNAME_Ref =
            new QName("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "ref", "tns");

    private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.DiscardDataChange", "wsi.local.gw.wsi.pl.datachangeapi", false);

    public DiscardDataChange() {
        super(54212831, TYPE.get());
    }

    private DiscardDataChange(XmlTypeInstanceState placeHolder) {
        super(54212831, placeHolder);
    }

    protected DiscardDataChange(int id, XmlTypeInstanceTypeDataImpl typeData) {
        super(id, typeData);
    }

    protected DiscardDataChange(int id, XmlTypeInstanceState placeHolder) {
        super(id, placeHolder);
    }

    public static XmlTypeInstanceTypeData asTypeData() {
        return TYPE.get();
    }

    public Class<? extends DiscardDataChange> get$Class() {
        return getClass();
    }


    public final void setRef(String param) {
        TYPE.get().setPropertyValue(this, "_Ref", param);
    }

    public final void setRef_elem(DiscardDataChange_Ref param) {
        TYPE.get().setPropertyValue(this, "_Ref_elem", param);
    }

    @Autocreate(Callable.class)
    @Autoinsert
    public final String getRef() {
        return (String) TYPE.get().getPropertyValue(this, "_Ref");
    }

    @Autocreate(Callable.class)
    @Autoinsert
    public final DiscardDataChange_Ref getRef_elem() {
        return (DiscardDataChange_Ref) TYPE.get().getPropertyValue(this, "_Ref_elem");
    }


    @Override
    public DiscardDataChange get$TypeInstance() {
        return this;
    }
}
