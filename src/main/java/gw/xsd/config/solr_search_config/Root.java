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
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = {"gw.xml.codegen.XmlCodeGenerator"})
@SimplePropertyProcessing
@SuperTypeData(value = {})
public final class Root extends XmlElement
{
  
// <editor-fold desc="Type Loader">

  public final static QName $QNAME = new QName("", "Root", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  public final static QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
  public final static QName $ATTRIBUTE_QNAME_Type = new QName("", "type", "");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.solr_search_config.Root",
    "gw.xsd.config.solr_search_config",
    false);

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.solr_search_config.anonymous.types.complex.Root",
    "gw.xsd.config.solr_search_config",
    false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
  {
    return TYPEINSTANCETYPE.get();
  }

// </editor-fold>

  public final gw.xsd.config.solr_search_config.anonymous.types.complex.Root get$TypeInstance_2() {
    return super.get$TypeInstance().<gw.xsd.config.solr_search_config.anonymous.types.complex.Root>cast(gw.xsd.config.solr_search_config.anonymous.types.complex.Root.class);
  }

  public final void set$TypeInstance(gw.xsd.config.solr_search_config.anonymous.types.complex.Root $$value) {
    _state.setTypeInstance($$value);
  }



  public static Root parse( byte[] s ) {
      return (Root) XmlElementInternals.instance().cg_parse( TYPE.get(), (byte[]) s, null ).<Root>cast(Root.class);
    }
  
  public static Root parse( byte[] s, XmlParseOptions options ) {
      return (Root) XmlElementInternals.instance().cg_parse( TYPE.get(), (byte[]) s, options ).<Root>cast(Root.class);
    }
  
  public static Root parse( File f ) {
      return (Root) XmlElementInternals.instance().cg_parse( TYPE.get(), (File) f, null ).<Root>cast(Root.class);
    }
  
  public static Root parse( File f, XmlParseOptions options ) {
      return (Root) XmlElementInternals.instance().cg_parse( TYPE.get(), (File) f, options ).<Root>cast(Root.class);
    }
  
  public static Root parse( InputStream is ) {
      return (Root) XmlElementInternals.instance().cg_parse( TYPE.get(), (InputStream) is, null ).<Root>cast(Root.class);
    }
  
  public static Root parse( InputStream is, XmlParseOptions options ) {
      return (Root) XmlElementInternals.instance().cg_parse( TYPE.get(), (InputStream) is, options ).<Root>cast(Root.class);
    }
  
  public static Root parse( Reader s ) {
      return (Root) XmlElementInternals.instance().cg_parse( TYPE.get(), (Reader) s, null ).<Root>cast(Root.class);
    }
  
  public static Root parse( Reader s, XmlParseOptions options ) {
      return (Root) XmlElementInternals.instance().cg_parse( TYPE.get(), (Reader) s, options ).<Root>cast(Root.class);
    }
  
  public static Root parse( String s ) {
      return (Root) XmlElementInternals.instance().cg_parse( TYPE.get(), (String) s, null ).<Root>cast(Root.class);
    }
  
  public static Root parse( String s, XmlParseOptions options ) {
      return (Root) XmlElementInternals.instance().cg_parse( TYPE.get(), (String) s, options ).<Root>cast(Root.class);
    }
  
  public static Root parse( URL url ) {
      return (Root) XmlElementInternals.instance().cg_parse( TYPE.get(), (URL) url, null ).<Root>cast(Root.class);
    }
  
  public static Root parse( URL url, XmlParseOptions options ) {
      return (Root) XmlElementInternals.instance().cg_parse( TYPE.get(), (URL) url, options ).<Root>cast(Root.class);
    }
  
  public static Root parse( Path f ) {
      return (Root) XmlElementInternals.instance().cg_parse( TYPE.get(), (Path) f, null ).<Root>cast(Root.class);
    }
  
  public static Root parse( Path f, XmlParseOptions options ) {
      return (Root) XmlElementInternals.instance().cg_parse( TYPE.get(), (Path) f, options ).<Root>cast(Root.class);
    }
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final Class<? extends Root> get$Class() {
    return this.getClass();
  }

// <editor-fold desc="Constructors">

  public Root() {
    this( new gw.xsd.config.solr_search_config.anonymous.types.complex.Root() );
  }

  public Root(gw.xsd.config.solr_search_config.anonymous.types.complex.Root $$typeInstance) {
    super( 1804344171, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), $$typeInstance );
  }

  private Root( XmlElementState state) {
    super( 1804344171, state );
  }

// </editor-fold>

  public final 
  void setName(String $$arg) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Name", $$arg);
  }
  
  public final 
  void setType(String $$arg) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Type", $$arg);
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
  String getType(){
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Type");
  }
  
  
}
