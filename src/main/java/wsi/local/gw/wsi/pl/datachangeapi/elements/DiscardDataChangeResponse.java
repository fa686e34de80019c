package wsi.local.gw.wsi.pl.datachangeapi.elements;

import gw.internal.xml.XmlElementInternals;
import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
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
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

import wsi.local.gw.wsi.pl.datachangeapi.anonymous.elements.DiscardDataChangeResponse_Return;
import wsi.local.gw.wsi.pl.datachangeapi.util;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData( { })
public final class DiscardDataChangeResponse extends XmlElement {

  public final static QName $QNAME = new QName("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "discardDataChangeResponse",
      "tns");

  public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "tns");

  public final static QName $ELEMENT_QNAME_Return = new QName("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "return", "tns");

  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "wsi.local.gw.wsi.pl.datachangeapi.elements.DiscardDataChangeResponse",
      "wsi.local.gw.wsi.pl.datachangeapi", false);

  private final static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.DiscardDataChangeResponse",
      "wsi.local.gw.wsi.pl.datachangeapi", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.DiscardDataChangeResponse get$TypeInstance() {
    return super.get$TypeInstance().cast(
        wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.DiscardDataChangeResponse.class);
  }

  public final void set$TypeInstance(
      wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.DiscardDataChangeResponse value) {
    _state.setTypeInstance(value);
  }

  public static DiscardDataChangeResponse parse(byte[] value) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, null).cast(DiscardDataChangeResponse.class);
  }

  public static DiscardDataChangeResponse parse(byte[] value, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, options).cast(DiscardDataChangeResponse.class);
  }

  public static DiscardDataChangeResponse parse(File value) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, null).cast(DiscardDataChangeResponse.class);
  }

  public static DiscardDataChangeResponse parse(File value, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, options).cast(DiscardDataChangeResponse.class);
  }

  public static DiscardDataChangeResponse parse(InputStream value) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, null).cast(DiscardDataChangeResponse.class);
  }

  public static DiscardDataChangeResponse parse(InputStream value, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, options).cast(DiscardDataChangeResponse.class);
  }

  public static DiscardDataChangeResponse parse(Reader value) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, null).cast(DiscardDataChangeResponse.class);
  }

  public static DiscardDataChangeResponse parse(Reader value, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, options).cast(DiscardDataChangeResponse.class);
  }

  public static DiscardDataChangeResponse parse(String value) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, null).cast(DiscardDataChangeResponse.class);
  }

  public static DiscardDataChangeResponse parse(String value, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, options).cast(DiscardDataChangeResponse.class);
  }

  public static DiscardDataChangeResponse parse(URL value) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, null).cast(DiscardDataChangeResponse.class);
  }

  public static DiscardDataChangeResponse parse(URL value, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, options).cast(DiscardDataChangeResponse.class);
  }

  public static DiscardDataChangeResponse parse(Path value) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, null).cast(DiscardDataChangeResponse.class);
  }

  public static DiscardDataChangeResponse parse(Path value, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, options).cast(DiscardDataChangeResponse.class);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends DiscardDataChangeResponse> get$Class() {
    return this.getClass();
  }

  public DiscardDataChangeResponse() {
    this(new wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.DiscardDataChangeResponse());
  }

  public DiscardDataChangeResponse(
      wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.DiscardDataChangeResponse initialValue) {
    super(-1909578905, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), initialValue);
  }

  private DiscardDataChangeResponse(XmlElementState initialState) {
    super(-1909578905, initialState);
  }

  public final void setReturn(String updatedValue) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Return", updatedValue);
  }

  public final void setReturn_elem(DiscardDataChangeResponse_Return updatedValue) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Return_elem", updatedValue);
  }

  @Autoinsert
  @Autocreate(Callable.class)
  public final String getReturn() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Return");
  }

  @Autoinsert
  @Autocreate(Callable.class)
  public final DiscardDataChangeResponse_Return getReturn_elem() {
    return (DiscardDataChangeResponse_Return) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(),
        "_Return_elem");
  }

}
