package wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.annotation.Generated;

import wsi.local.gw.wsi.pl.datachangeapi.util;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
public class IllegalArgumentException extends AnyType {


    private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.IllegalArgumentException", "wsi.local.gw.wsi.pl.datachangeapi", false);

    public IllegalArgumentException() {
        super(1905248693, TYPE.get());
    }

    private IllegalArgumentException(XmlTypeInstanceState placeHolder) {
        super(1905248693, placeHolder);
    }

    protected IllegalArgumentException(int id, XmlTypeInstanceTypeDataImpl typeData) {
        super(id, typeData);
    }

    protected IllegalArgumentException(int id, XmlTypeInstanceState placeHolder) {
        super(id, placeHolder);
    }

    public static XmlTypeInstanceTypeData asTypeData() {
        return TYPE.get();
    }

    public Class<? extends IllegalArgumentException> get$Class() {
        return getClass();
    }


    @Override
    public IllegalArgumentException get$TypeInstance() {
        return this;
    }
}
