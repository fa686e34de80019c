package gw.xsd.config.solr_search_config;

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
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = {"gw.xml.codegen.XmlCodeGenerator"})
@SimplePropertyProcessing
@SuperTypeData(value = {})
public final class ResultProperty extends XmlElement
{
  
// <editor-fold desc="Type Loader">

  public final static QName $QNAME = new QName("", "ResultProperty", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  public final static QName $ELEMENT_QNAME_ResultField = new QName("", "ResultField", "");
  public final static QName $ELEMENT_QNAME_DataProperty = new QName("", "DataProperty", "");
  public final static QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
  public final static QName $ATTRIBUTE_QNAME_Mapper = new QName("", "mapper", "");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.solr_search_config.ResultProperty",
    "gw.xsd.config.solr_search_config",
    false);

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.solr_search_config.anonymous.types.complex.ResultProperty",
    "gw.xsd.config.solr_search_config",
    false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
  {
    return TYPEINSTANCETYPE.get();
  }

// </editor-fold>

  public final gw.xsd.config.solr_search_config.anonymous.types.complex.ResultProperty get$TypeInstance_2() {
    return super.get$TypeInstance().<gw.xsd.config.solr_search_config.anonymous.types.complex.ResultProperty>cast(gw.xsd.config.solr_search_config.anonymous.types.complex.ResultProperty.class);
  }

  public final void set$TypeInstance(gw.xsd.config.solr_search_config.anonymous.types.complex.ResultProperty $$value) {
    _state.setTypeInstance($$value);
  }



  public static ResultProperty parse( byte[] s ) {
      return (ResultProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), (byte[]) s, null ).<ResultProperty>cast(ResultProperty.class);
    }
  
  public static ResultProperty parse( byte[] s, XmlParseOptions options ) {
      return (ResultProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), (byte[]) s, options ).<ResultProperty>cast(ResultProperty.class);
    }
  
  public static ResultProperty parse( File f ) {
      return (ResultProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), (File) f, null ).<ResultProperty>cast(ResultProperty.class);
    }
  
  public static ResultProperty parse( File f, XmlParseOptions options ) {
      return (ResultProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), (File) f, options ).<ResultProperty>cast(ResultProperty.class);
    }
  
  public static ResultProperty parse( InputStream is ) {
      return (ResultProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), (InputStream) is, null ).<ResultProperty>cast(ResultProperty.class);
    }
  
  public static ResultProperty parse( InputStream is, XmlParseOptions options ) {
      return (ResultProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), (InputStream) is, options ).<ResultProperty>cast(ResultProperty.class);
    }
  
  public static ResultProperty parse( Reader s ) {
      return (ResultProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), (Reader) s, null ).<ResultProperty>cast(ResultProperty.class);
    }
  
  public static ResultProperty parse( Reader s, XmlParseOptions options ) {
      return (ResultProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), (Reader) s, options ).<ResultProperty>cast(ResultProperty.class);
    }
  
  public static ResultProperty parse( String s ) {
      return (ResultProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), (String) s, null ).<ResultProperty>cast(ResultProperty.class);
    }
  
  public static ResultProperty parse( String s, XmlParseOptions options ) {
      return (ResultProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), (String) s, options ).<ResultProperty>cast(ResultProperty.class);
    }
  
  public static ResultProperty parse( URL url ) {
      return (ResultProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), (URL) url, null ).<ResultProperty>cast(ResultProperty.class);
    }
  
  public static ResultProperty parse( URL url, XmlParseOptions options ) {
      return (ResultProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), (URL) url, options ).<ResultProperty>cast(ResultProperty.class);
    }
  
  public static ResultProperty parse( Path f ) {
      return (ResultProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), (Path) f, null ).<ResultProperty>cast(ResultProperty.class);
    }
  
  public static ResultProperty parse( Path f, XmlParseOptions options ) {
      return (ResultProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), (Path) f, options ).<ResultProperty>cast(ResultProperty.class);
    }
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final Class<? extends ResultProperty> get$Class() {
    return this.getClass();
  }

// <editor-fold desc="Constructors">

  public ResultProperty() {
    this( new gw.xsd.config.solr_search_config.anonymous.types.complex.ResultProperty() );
  }

  public ResultProperty(gw.xsd.config.solr_search_config.anonymous.types.complex.ResultProperty $$typeInstance) {
    super( 808476763, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), $$typeInstance );
  }

  private ResultProperty( XmlElementState state) {
    super( 808476763, state );
  }

// </editor-fold>

  public final 
  void setResultField(List < ResultField> $$arg) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_ResultField", $$arg);
  }
  
  public final 
  void setDataProperty(List < DataProperty> $$arg) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_DataProperty", $$arg);
  }
  
  public final 
  void setName(String $$arg) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Name", $$arg);
  }
  
  public final 
  void setMapper(String $$arg) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Mapper", $$arg);
  }
  
  @Autoinsert
  
  @Autocreate(value = Callable.class)
  public final 
  List < ResultField> getResultField(){
    return (List < ResultField>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_ResultField");
  }
  
  @Autoinsert
  
  @Autocreate(value = Callable.class)
  public final 
  List < DataProperty> getDataProperty(){
    return (List < DataProperty>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_DataProperty");
  }
  
  @Autoinsert
  
  @Autocreate(value = Callable.class)
  public final 
  String getName(){
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Name");
  }
  
  @Autoinsert
  
  @Autocreate(value = Callable.class)
  public final 
  String getMapper(){
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Mapper");
  }
  
  
}
