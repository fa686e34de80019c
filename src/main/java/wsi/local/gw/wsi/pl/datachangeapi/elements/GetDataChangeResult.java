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

import wsi.local.gw.wsi.pl.datachangeapi.anonymous.elements.GetDataChangeResult_Ref;
import wsi.local.gw.wsi.pl.datachangeapi.util;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData( { })
public final class GetDataChangeResult extends XmlElement {

  public final static QName $QNAME = new QName("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "getDataChangeResult",
      "tns");

  public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "tns");

  public final static QName $ELEMENT_QNAME_Ref = new QName("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "ref", "tns");

  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "wsi.local.gw.wsi.pl.datachangeapi.elements.GetDataChangeResult",
      "wsi.local.gw.wsi.pl.datachangeapi", false);

  private final static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeResult",
      "wsi.local.gw.wsi.pl.datachangeapi", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeResult get$TypeInstance() {
    return super.get$TypeInstance().cast(
        wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeResult.class);
  }

  public final void set$TypeInstance(
      wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeResult value) {
    _state.setTypeInstance(value);
  }

  public static GetDataChangeResult parse(byte[] value) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, null).cast(GetDataChangeResult.class);
  }

  public static GetDataChangeResult parse(byte[] value, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, options).cast(GetDataChangeResult.class);
  }

  public static GetDataChangeResult parse(File value) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, null).cast(GetDataChangeResult.class);
  }

  public static GetDataChangeResult parse(File value, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, options).cast(GetDataChangeResult.class);
  }

  public static GetDataChangeResult parse(InputStream value) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, null).cast(GetDataChangeResult.class);
  }

  public static GetDataChangeResult parse(InputStream value, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, options).cast(GetDataChangeResult.class);
  }

  public static GetDataChangeResult parse(Reader value) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, null).cast(GetDataChangeResult.class);
  }

  public static GetDataChangeResult parse(Reader value, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, options).cast(GetDataChangeResult.class);
  }

  public static GetDataChangeResult parse(String value) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, null).cast(GetDataChangeResult.class);
  }

  public static GetDataChangeResult parse(String value, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, options).cast(GetDataChangeResult.class);
  }

  public static GetDataChangeResult parse(URL value) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, null).cast(GetDataChangeResult.class);
  }

  public static GetDataChangeResult parse(URL value, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, options).cast(GetDataChangeResult.class);
  }

  public static GetDataChangeResult parse(Path value) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, null).cast(GetDataChangeResult.class);
  }

  public static GetDataChangeResult parse(Path value, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), value, options).cast(GetDataChangeResult.class);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends GetDataChangeResult> get$Class() {
    return this.getClass();
  }

  public GetDataChangeResult() {
    this(new wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeResult());
  }

  public GetDataChangeResult(
      wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeResult initialValue) {
    super(-225945989, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), initialValue);
  }

  private GetDataChangeResult(XmlElementState initialState) {
    super(-225945989, initialState);
  }

  public final void setRef(String updatedValue) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Ref", updatedValue);
  }

  public final void setRef_elem(GetDataChangeResult_Ref updatedValue) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Ref_elem", updatedValue);
  }

  @Autoinsert
  @Autocreate(Callable.class)
  public final String getRef() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Ref");
  }

  @Autoinsert
  @Autocreate(Callable.class)
  public final GetDataChangeResult_Ref getRef_elem() {
    return (GetDataChangeResult_Ref) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(),
        "_Ref_elem");
  }

}
