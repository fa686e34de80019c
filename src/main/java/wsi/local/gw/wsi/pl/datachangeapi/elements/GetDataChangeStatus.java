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

import wsi.local.gw.wsi.pl.datachangeapi.anonymous.elements.GetDataChangeStatus_Ref;
import wsi.local.gw.wsi.pl.datachangeapi.util;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing()
@SuperTypeData({
})
public final class GetDataChangeStatus extends XmlElement
{
  public static final QName $QNAME = new QName("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "getDataChangeStatus", "tns");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "tns");
  public static final QName $ELEMENT_QNAME_Ref = new QName("http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "ref", "tns");
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.elements.GetDataChangeStatus", "wsi.local.gw.wsi.pl.datachangeapi", false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatus", "wsi.local.gw.wsi.pl.datachangeapi", false);
  
  /**
   * @return The default XmlTypeInstanceTypeData for the given XML Element
   */
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
  {
    return TYPEINSTANCETYPE.get();
  }
  
  public wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatus get$TypeInstance()
  {
    return (wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatus) super.get$TypeInstance().cast(wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatus.class);
  }
  
  public void set$TypeInstance(wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatus anonymous_types_complex_GetDataChangeStatus)
  {
    _state.setTypeInstance(anonymous_types_complex_GetDataChangeStatus);
  }
  
  public static GetDataChangeStatus parse(byte[] theBytes)
  {
    return (GetDataChangeStatus) XmlElementInternals.instance().cg_parse(TYPE.get(), theBytes, null).cast(GetDataChangeStatus.class);
  }
  
  public static GetDataChangeStatus parse(byte[] theBytes, XmlParseOptions options)
  {
    return (GetDataChangeStatus) XmlElementInternals.instance().cg_parse(TYPE.get(), theBytes, options).cast(GetDataChangeStatus.class);
  }
  
  public static GetDataChangeStatus parse(File theFile)
  {
    return (GetDataChangeStatus) XmlElementInternals.instance().cg_parse(TYPE.get(), theFile, null).cast(GetDataChangeStatus.class);
  }
  
  public static GetDataChangeStatus parse(File theFile, XmlParseOptions options)
  {
    return (GetDataChangeStatus) XmlElementInternals.instance().cg_parse(TYPE.get(), theFile, options).cast(GetDataChangeStatus.class);
  }
  
  public static GetDataChangeStatus parse(InputStream theIS)
  {
    return (GetDataChangeStatus) XmlElementInternals.instance().cg_parse(TYPE.get(), theIS, null).cast(GetDataChangeStatus.class);
  }
  
  public static GetDataChangeStatus parse(InputStream theIS, XmlParseOptions options)
  {
    return (GetDataChangeStatus) XmlElementInternals.instance().cg_parse(TYPE.get(), theIS, options).cast(GetDataChangeStatus.class);
  }
  
  public static GetDataChangeStatus parse(Reader theReader)
  {
    return (GetDataChangeStatus) XmlElementInternals.instance().cg_parse(TYPE.get(), theReader, null).cast(GetDataChangeStatus.class);
  }
  
  public static GetDataChangeStatus parse(Reader theReader, XmlParseOptions options)
  {
    return (GetDataChangeStatus) XmlElementInternals.instance().cg_parse(TYPE.get(), theReader, options).cast(GetDataChangeStatus.class);
  }
  
  public static GetDataChangeStatus parse(String theString)
  {
    return (GetDataChangeStatus) XmlElementInternals.instance().cg_parse(TYPE.get(), theString, null).cast(GetDataChangeStatus.class);
  }
  
  public static GetDataChangeStatus parse(String theString, XmlParseOptions options)
  {
    return (GetDataChangeStatus) XmlElementInternals.instance().cg_parse(TYPE.get(), theString, options).cast(GetDataChangeStatus.class);
  }
  
  public static GetDataChangeStatus parse(URL theURL)
  {
    return (GetDataChangeStatus) XmlElementInternals.instance().cg_parse(TYPE.get(), theURL, null).cast(GetDataChangeStatus.class);
  }
  
  public static GetDataChangeStatus parse(URL theURL, XmlParseOptions options)
  {
    return (GetDataChangeStatus) XmlElementInternals.instance().cg_parse(TYPE.get(), theURL, options).cast(GetDataChangeStatus.class);
  }
  
  public static GetDataChangeStatus parse(Path thePath)
  {
    return (GetDataChangeStatus) XmlElementInternals.instance().cg_parse(TYPE.get(), thePath, null).cast(GetDataChangeStatus.class);
  }
  
  public static GetDataChangeStatus parse(Path thePath, XmlParseOptions options)
  {
    return (GetDataChangeStatus) XmlElementInternals.instance().cg_parse(TYPE.get(), thePath, options).cast(GetDataChangeStatus.class);
  }
  
  /**
   * @return The default XmlElementTypeData for the given XML Element
   */
  public static XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }
  
  public Class<? extends GetDataChangeStatus> get$Class()
  {
    return getClass();
  }
  
  public GetDataChangeStatus()
  {
    this(new wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatus());
  }
  
  public GetDataChangeStatus(wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatus anonymous_types_complex_GetDataChangeStatus)
  {
    super(-184_000_944, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), anonymous_types_complex_GetDataChangeStatus);
  }
  
  private GetDataChangeStatus(XmlElementState copyState)
  {
    super(-184_000_944, copyState);
  }
  
  public void setRef(String value)
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Ref", value);
  }
  
  public void setRef_elem(GetDataChangeStatus_Ref value)
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Ref_elem", value);
  }
  
  @Autocreate(Callable.class)
  @Autoinsert()
  public String getRef()
  {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Ref");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert()
  public GetDataChangeStatus_Ref getRef_elem()
  {
    return (GetDataChangeStatus_Ref) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Ref_elem");
  }
}
