package gw.api.importing.importing;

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

@SimplePropertyProcessing
@SuppressWarnings("unchecked")
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData({  })
public final class Import extends XmlElement
{
  public static final QName $QNAME = new QName( "http://elnovio.com/importing", "import", "i" );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/importing", "i" );
  public static final QName $ELEMENT_QNAME_Typekey = new QName( "http://elnovio.com/importing", "typekey", "i" );
  public static final QName $ELEMENT_QNAME_ReferencedEntity = new QName( "http://elnovio.com/importing", "referenced-entity", "i" );
  public static final QName $ELEMENT_QNAME_Encryption = new QName( "http://elnovio.com/importing", "encryption", "i" );
  public static final QName $ATTRIBUTE_QNAME_ImportingSchemaVersion = new QName( "", "importing-schema-version", "" );
  public static final QName $ATTRIBUTE_QNAME_PlatformMajor = new QName( "", "platform-major", "" );
  public static final QName $ATTRIBUTE_QNAME_PlatformMinor = new QName( "", "platform-minor", "" );
  public static final QName $ATTRIBUTE_QNAME_ApplicationMajor = new QName( "", "application-major", "" );
  public static final QName $ATTRIBUTE_QNAME_ApplicationMinor = new QName( "", "application-minor", "" );
  public static final QName $ATTRIBUTE_QNAME_Extension = new QName( "", "extension", "" );
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar)new InitTypeLockingLazyVar( util.SchemaAccess, "gw.api.importing.importing.Import", "gw.api.importing.importing", false );
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar)new InitTypeLockingLazyVar( util.SchemaAccess, "gw.api.importing.importing.types.complex.Import", "gw.api.importing.importing", false );
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
  {
    return TYPEINSTANCETYPE.get();
  }
  
  public final gw.api.importing.importing.types.complex.Import get$TypeInstance()
  {
    return (gw.api.importing.importing.types.complex.Import)super.get$TypeInstance().cast( gw.api.importing.importing.types.complex.Import.class );
  }
  
  public final void set$TypeInstance( gw.api.importing.importing.types.complex.Import typeInstance )
  {
    _state.setTypeInstance( typeInstance );
  }
  
  public static Import parse( byte[] bytes )
  {
    return (Import)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), bytes, null ).cast( Import.class );
  }
  
  public static Import parse( byte[] bytes, XmlParseOptions options )
  {
    return (Import)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), bytes, options ).cast( Import.class );
  }
  
  public static Import parse( File file )
  {
    return (Import)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), file, null ).cast( Import.class );
  }
  
  public static Import parse( File file, XmlParseOptions options )
  {
    return (Import)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), file, options ).cast( Import.class );
  }
  
  public static Import parse( InputStream stream )
  {
    return (Import)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), stream, null ).cast( Import.class );
  }
  
  public static Import parse( InputStream stream, XmlParseOptions options )
  {
    return (Import)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), stream, options ).cast( Import.class );
  }
  
  public static Import parse( Reader reader )
  {
    return (Import)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), reader, null ).cast( Import.class );
  }
  
  public static Import parse( Reader reader, XmlParseOptions options )
  {
    return (Import)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), reader, options ).cast( Import.class );
  }
  
  public static Import parse( String xml )
  {
    return (Import)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), xml, null ).cast( Import.class );
  }
  
  public static Import parse( String xml, XmlParseOptions options )
  {
    return (Import)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), xml, options ).cast( Import.class );
  }
  
  public static Import parse( URL url )
  {
    return (Import)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), url, null ).cast( Import.class );
  }
  
  public static Import parse( URL url, XmlParseOptions options )
  {
    return (Import)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), url, options ).cast( Import.class );
  }
  
  public static Import parse( Path path )
  {
    return (Import)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), path, null ).cast( Import.class );
  }
  
  public static Import parse( Path path, XmlParseOptions options )
  {
    return (Import)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), path, options ).cast( Import.class );
  }
  
  public static XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }
  
  public final Class<? extends Import> get$Class()
  {
    return this.getClass();
  }
  
  public Import()
  {
    this( new gw.api.importing.importing.types.complex.Import() );
  }
  
  public Import( gw.api.importing.importing.types.complex.Import typeInstance )
  {
    super( -1050318471, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance );
  }
  
  private Import( XmlElementState state )
  {
    super( -1050318471, state );
  }
  
  public final void setTypekey( java.util.List<Typekey> value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Typekey", value );
  }
  
  public final void setReferencedEntity( java.util.List<ReferencedEntity> value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_ReferencedEntity", value );
  }
  
  public final void setEncryption( String value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Encryption", value );
  }
  
  public final void setEncryption_elem( Encryption value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Encryption_elem", value );
  }
  
  public final void setImportingSchemaVersion( String value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_ImportingSchemaVersion", value );
  }
  
  public final void setPlatformMajor( Integer value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_PlatformMajor", value );
  }
  
  public final void setPlatformMinor( Integer value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_PlatformMinor", value );
  }
  
  public final void setApplicationMajor( Integer value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_ApplicationMajor", value );
  }
  
  public final void setApplicationMinor( Integer value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_ApplicationMinor", value );
  }
  
  public final void setExtension( Integer value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Extension", value );
  }
  
  @Autoinsert
  @Autocreate(Callable.class)
  public final java.util.List<Typekey> getTypekey()
  {
    return (java.util.List<Typekey>)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Typekey" );
  }
  
  @Autoinsert
  @Autocreate(Callable.class)
  public final java.util.List<ReferencedEntity> getReferencedEntity()
  {
    return (java.util.List<ReferencedEntity>)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_ReferencedEntity" );
  }
  
  @Autoinsert
  @Autocreate(Callable.class)
  public final String getEncryption()
  {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Encryption" );
  }
  
  @Autoinsert
  @Autocreate(Callable.class)
  public final Encryption getEncryption_elem()
  {
    return (Encryption)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Encryption_elem" );
  }
  
  @Autoinsert
  @Autocreate(Callable.class)
  public final String getImportingSchemaVersion()
  {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_ImportingSchemaVersion" );
  }
  
  @Autoinsert
  @Autocreate(Callable.class)
  public final Integer getPlatformMajor()
  {
    return (Integer)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_PlatformMajor" );
  }
  
  @Autoinsert
  @Autocreate(Callable.class)
  public final Integer getPlatformMinor()
  {
    return (Integer)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_PlatformMinor" );
  }
  
  @Autoinsert
  @Autocreate(Callable.class)
  public final Integer getApplicationMajor()
  {
    return (Integer)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_ApplicationMajor" );
  }
  
  @Autoinsert
  @Autocreate(Callable.class)
  public final Integer getApplicationMinor()
  {
    return (Integer)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_ApplicationMinor" );
  }
  
  @Autoinsert
  @Autocreate(Callable.class)
  public final Integer getExtension()
  {
    return (Integer)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Extension" );
  }
}
