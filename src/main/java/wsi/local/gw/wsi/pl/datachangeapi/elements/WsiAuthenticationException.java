package wsi.local.gw.wsi.pl.datachangeapi.elements;

import gw.internal.xml.XmlElementInternals;
import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.XmlParseOptions;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Path;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

import wsi.local.gw.wsi.pl.datachangeapi.util;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({})
public final class WsiAuthenticationException extends XmlElement {

    public static final QName $QNAME = new QName("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "WsiAuthenticationException", "tns");
    public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "tns");
    private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.elements.WsiAuthenticationException", "wsi.local.gw.wsi.pl.datachangeapi", false);
    private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.WsiAuthenticationException", "wsi.local.gw.wsi.pl.datachangeapi", false);

    public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
        return TYPEINSTANCETYPE.get();
    }

    public final wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.WsiAuthenticationException get$TypeInstance_2() {
        return (wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.WsiAuthenticationException) super.get$TypeInstance().cast(wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.WsiAuthenticationException.class);
    }

    public final void set$TypeInstance(wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.WsiAuthenticationException $TypeInstance) {
        _state.setTypeInstance($TypeInstance);
    }

    public static WsiAuthenticationException parse(byte[] b) {
        return (WsiAuthenticationException) XmlElementInternals.instance().cg_parse(TYPE.get(), b, null).cast(WsiAuthenticationException.class);
    }

    public static WsiAuthenticationException parse(byte[] b, XmlParseOptions options) {
        return (WsiAuthenticationException) XmlElementInternals.instance().cg_parse(TYPE.get(), b, options).cast(WsiAuthenticationException.class);
    }

    public static WsiAuthenticationException parse(File f) {
        return (WsiAuthenticationException) XmlElementInternals.instance().cg_parse(TYPE.get(), f, null).cast(WsiAuthenticationException.class);
    }

    public static WsiAuthenticationException parse(File f, XmlParseOptions options) {
        return (WsiAuthenticationException) XmlElementInternals.instance().cg_parse(TYPE.get(), f, options).cast(WsiAuthenticationException.class);
    }

    public static WsiAuthenticationException parse(InputStream i) {
        return (WsiAuthenticationException) XmlElementInternals.instance().cg_parse(TYPE.get(), i, null).cast(WsiAuthenticationException.class);
    }

    public static WsiAuthenticationException parse(InputStream i, XmlParseOptions options) {
        return (WsiAuthenticationException) XmlElementInternals.instance().cg_parse(TYPE.get(), i, options).cast(WsiAuthenticationException.class);
    }

    public static WsiAuthenticationException parse(Reader r) {
        return (WsiAuthenticationException) XmlElementInternals.instance().cg_parse(TYPE.get(), r, null).cast(WsiAuthenticationException.class);
    }

    public static WsiAuthenticationException parse(Reader r, XmlParseOptions options) {
        return (WsiAuthenticationException) XmlElementInternals.instance().cg_parse(TYPE.get(), r, options).cast(WsiAuthenticationException.class);
    }

    public static WsiAuthenticationException parse(String s) {
        return (WsiAuthenticationException) XmlElementInternals.instance().cg_parse(TYPE.get(), s, null).cast(WsiAuthenticationException.class);
    }

    public static WsiAuthenticationException parse(String s, XmlParseOptions options) {
        return (WsiAuthenticationException) XmlElementInternals.instance().cg_parse(TYPE.get(), s, options).cast(WsiAuthenticationException.class);
    }

    public static WsiAuthenticationException parse(URL u) {
        return (WsiAuthenticationException) XmlElementInternals.instance().cg_parse(TYPE.get(), u, null).cast(WsiAuthenticationException.class);
    }

    public static WsiAuthenticationException parse(URL u, XmlParseOptions options) {
        return (WsiAuthenticationException) XmlElementInternals.instance().cg_parse(TYPE.get(), u, options).cast(WsiAuthenticationException.class);
    }

    public static WsiAuthenticationException parse(Path p) {
        return (WsiAuthenticationException) XmlElementInternals.instance().cg_parse(TYPE.get(), p, null).cast(WsiAuthenticationException.class);
    }

    public static WsiAuthenticationException parse(Path p, XmlParseOptions options) {
        return (WsiAuthenticationException) XmlElementInternals.instance().cg_parse(TYPE.get(), p, options).cast(WsiAuthenticationException.class);
    }

    public static XmlElementTypeData asTypeData() {
        return TYPE.get();
    }

    public final Class<? extends WsiAuthenticationException> get$Class() {
        return this.getClass();
    }

    public WsiAuthenticationException() {
        this(new wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.WsiAuthenticationException());
    }

    public WsiAuthenticationException(wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.WsiAuthenticationException typeInstance) {
        super(1032541916, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
    }

    private WsiAuthenticationException(XmlElementState state) {
        super(1032541916, state);
    }
}
