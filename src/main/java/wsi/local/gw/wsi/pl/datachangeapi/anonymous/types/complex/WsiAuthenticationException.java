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
public class WsiAuthenticationException extends AnyType {


    private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.WsiAuthenticationException", "wsi.local.gw.wsi.pl.datachangeapi", false);

    public WsiAuthenticationException() {
        super(-1209583221, TYPE.get());
    }

    private WsiAuthenticationException(XmlTypeInstanceState placeHolder) {
        super(-1209583221, placeHolder);
    }

    protected WsiAuthenticationException(int id, XmlTypeInstanceTypeDataImpl typeData) {
        super(id, typeData);
    }

    protected WsiAuthenticationException(int id, XmlTypeInstanceState placeHolder) {
        super(id, placeHolder);
    }

    public static XmlTypeInstanceTypeData asTypeData() {
        return TYPE.get();
    }

    public Class<? extends WsiAuthenticationException> get$Class() {
        return getClass();
    }


    @Override
    public WsiAuthenticationException get$TypeInstance() {
        return this;
    }
}
