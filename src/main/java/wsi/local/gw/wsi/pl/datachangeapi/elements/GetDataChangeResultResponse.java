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

import wsi.local.gw.wsi.pl.datachangeapi.anonymous.elements.GetDataChangeResultResponse_Return;
import wsi.local.gw.wsi.pl.datachangeapi.util;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing()
@SuperTypeData({
})
public final class GetDataChangeResultResponse extends XmlElement
{
  public static final QName $QNAME = new QName("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "getDataChangeResultResponse", "tns");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "tns");
  public static final QName $ELEMENT_QNAME_Return = new QName("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "return", "tns");
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.elements.GetDataChangeResultResponse", "wsi.local.gw.wsi.pl.datachangeapi", false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeResultResponse", "wsi.local.gw.wsi.pl.datachangeapi", false);
  
  /**
   * @return The default XmlTypeInstanceTypeData for the given XML Element
   */
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
  {
    return TYPEINSTANCETYPE.get();
  }
  
  public wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeResultResponse get$TypeInstance()
  {
    return (wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeResultResponse) super.get$TypeInstance().cast(wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeResultResponse.class);
  }
  
  public void set$TypeInstance(wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeResultResponse anonymous_types_complex_GetDataChangeResultResponse)
  {
    _state.setTypeInstance(anonymous_types_complex_GetDataChangeResultResponse);
  }
  
  public static GetDataChangeResultResponse parse(byte[] theBytes)
  {
    return (GetDataChangeResultResponse) XmlElementInternals.instance().cg_parse(TYPE.get(), theBytes, null).cast(GetDataChangeResultResponse.class);
  }
  
  public static GetDataChangeResultResponse parse(byte[] theBytes, XmlParseOptions options)
  {
    return (GetDataChangeResultResponse) XmlElementInternals.instance().cg_parse(TYPE.get(), theBytes, options).cast(GetDataChangeResultResponse.class);
  }
  
  public static GetDataChangeResultResponse parse(File theFile)
  {
    return (GetDataChangeResultResponse) XmlElementInternals.instance().cg_parse(TYPE.get(), theFile, null).cast(GetDataChangeResultResponse.class);
  }
  
  public static GetDataChangeResultResponse parse(File theFile, XmlParseOptions options)
  {
    return (GetDataChangeResultResponse) XmlElementInternals.instance().cg_parse(TYPE.get(), theFile, options).cast(GetDataChangeResultResponse.class);
  }
  
  public static GetDataChangeResultResponse parse(InputStream theIS)
  {
    return (GetDataChangeResultResponse) XmlElementInternals.instance().cg_parse(TYPE.get(), theIS, null).cast(GetDataChangeResultResponse.class);
  }
  
  public static GetDataChangeResultResponse parse(InputStream theIS, XmlParseOptions options)
  {
    return (GetDataChangeResultResponse) XmlElementInternals.instance().cg_parse(TYPE.get(), theIS, options).cast(GetDataChangeResultResponse.class);
  }
  
  public static GetDataChangeResultResponse parse(Reader theReader)
  {
    return (GetDataChangeResultResponse) XmlElementInternals.instance().cg_parse(TYPE.get(), theReader, null).cast(GetDataChangeResultResponse.class);
  }
  
  public static GetDataChangeResultResponse parse(Reader theReader, XmlParseOptions options)
  {
    return (GetDataChangeResultResponse) XmlElementInternals.instance().cg_parse(TYPE.get(), theReader, options).cast(GetDataChangeResultResponse.class);
  }
  
  public static GetDataChangeResultResponse parse(String theString)
  {
    return (GetDataChangeResultResponse) XmlElementInternals.instance().cg_parse(TYPE.get(), theString, null).cast(GetDataChangeResultResponse.class);
  }
  
  public static GetDataChangeResultResponse parse(String theString, XmlParseOptions options)
  {
    return (GetDataChangeResultResponse) XmlElementInternals.instance().cg_parse(TYPE.get(), theString, options).cast(GetDataChangeResultResponse.class);
  }
  
  public static GetDataChangeResultResponse parse(URL theURL)
  {
    return (GetDataChangeResultResponse) XmlElementInternals.instance().cg_parse(TYPE.get(), theURL, null).cast(GetDataChangeResultResponse.class);
  }
  
  public static GetDataChangeResultResponse parse(URL theURL, XmlParseOptions options)
  {
    return (GetDataChangeResultResponse) XmlElementInternals.instance().cg_parse(TYPE.get(), theURL, options).cast(GetDataChangeResultResponse.class);
  }
  
  public static GetDataChangeResultResponse parse(Path thePath)
  {
    return (GetDataChangeResultResponse) XmlElementInternals.instance().cg_parse(TYPE.get(), thePath, null).cast(GetDataChangeResultResponse.class);
  }
  
  public static GetDataChangeResultResponse parse(Path thePath, XmlParseOptions options)
  {
    return (GetDataChangeResultResponse) XmlElementInternals.instance().cg_parse(TYPE.get(), thePath, options).cast(GetDataChangeResultResponse.class);
  }
  
  /**
   * @return The default XmlElementTypeData for the given XML Element
   */
  public static XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }
  
  public Class<? extends GetDataChangeResultResponse> get$Class()
  {
    return getClass();
  }
  
  public GetDataChangeResultResponse()
  {
    this(new wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeResultResponse());
  }
  
  public GetDataChangeResultResponse(wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeResultResponse anonymous_types_complex_GetDataChangeResultResponse)
  {
    super(340_075_484, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), anonymous_types_complex_GetDataChangeResultResponse);
  }
  
  private GetDataChangeResultResponse(XmlElementState copyState)
  {
    super(340_075_484, copyState);
  }
  
  public void setReturn(String value)
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Return", value);
  }
  
  public void setReturn_elem(GetDataChangeResultResponse_Return value)
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Return_elem", value);
  }
  
  @Autocreate(Callable.class)
  @Autoinsert()
  public String getReturn()
  {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Return");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert()
  public GetDataChangeResultResponse_Return getReturn_elem()
  {
    return (GetDataChangeResultResponse_Return) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Return_elem");
  }
}
