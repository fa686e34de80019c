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
public final class ReferencedEntity extends XmlElement
{
  public static final QName $QNAME = new QName( "http://elnovio.com/importing", "referenced-entity", "i" );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/importing", "i" );
  public static final QName $ATTRIBUTE_QNAME_DisplayName = new QName( "", "display-name", "" );
  public static final QName $ATTRIBUTE_QNAME_Type = new QName( "", "type", "" );
  public static final QName $ATTRIBUTE_QNAME_Id = new QName( "", "id", "" );
  public static final QName $ATTRIBUTE_QNAME_PublicId = new QName( "", "public-id", "" );
  public static final QName $ATTRIBUTE_QNAME_DbId = new QName( "", "db-id", "" );
  public static final QName $ATTRIBUTE_QNAME_ToBeRetired = new QName( "", "to-be-retired", "" );
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar)new InitTypeLockingLazyVar( util.SchemaAccess, "gw.api.importing.importing.ReferencedEntity", "gw.api.importing.importing", false );
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar)new InitTypeLockingLazyVar( util.SchemaAccess, "gw.api.importing.importing.anonymous.types.complex.ReferencedEntity", "gw.api.importing.importing", false );
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
  {
    return TYPEINSTANCETYPE.get();
  }
  
  public final gw.api.importing.importing.anonymous.types.complex.ReferencedEntity get$TypeInstance()
  {
    return (gw.api.importing.importing.anonymous.types.complex.ReferencedEntity)super.get$TypeInstance().cast( gw.api.importing.importing.anonymous.types.complex.ReferencedEntity.class );
  }
  
  public final void set$TypeInstance( gw.api.importing.importing.anonymous.types.complex.ReferencedEntity typeInstance )
  {
    _state.setTypeInstance( typeInstance );
  }
  
  public static ReferencedEntity parse( byte[] bytes )
  {
    return (ReferencedEntity)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), bytes, null ).cast( ReferencedEntity.class );
  }
  
  public static ReferencedEntity parse( byte[] bytes, XmlParseOptions options )
  {
    return (ReferencedEntity)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), bytes, options ).cast( ReferencedEntity.class );
  }
  
  public static ReferencedEntity parse( File file )
  {
    return (ReferencedEntity)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), file, null ).cast( ReferencedEntity.class );
  }
  
  public static ReferencedEntity parse( File file, XmlParseOptions options )
  {
    return (ReferencedEntity)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), file, options ).cast( ReferencedEntity.class );
  }
  
  public static ReferencedEntity parse( InputStream stream )
  {
    return (ReferencedEntity)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), stream, null ).cast( ReferencedEntity.class );
  }
  
  public static ReferencedEntity parse( InputStream stream, XmlParseOptions options )
  {
    return (ReferencedEntity)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), stream, options ).cast( ReferencedEntity.class );
  }
  
  public static ReferencedEntity parse( Reader reader )
  {
    return (ReferencedEntity)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), reader, null ).cast( ReferencedEntity.class );
  }
  
  public static ReferencedEntity parse( Reader reader, XmlParseOptions options )
  {
    return (ReferencedEntity)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), reader, options ).cast( ReferencedEntity.class );
  }
  
  public static ReferencedEntity parse( String xml )
  {
    return (ReferencedEntity)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), xml, null ).cast( ReferencedEntity.class );
  }
  
  public static ReferencedEntity parse( String xml, XmlParseOptions options )
  {
    return (ReferencedEntity)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), xml, options ).cast( ReferencedEntity.class );
  }
  
  public static ReferencedEntity parse( URL url )
  {
    return (ReferencedEntity)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), url, null ).cast( ReferencedEntity.class );
  }
  
  public static ReferencedEntity parse( URL url, XmlParseOptions options )
  {
    return (ReferencedEntity)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), url, options ).cast( ReferencedEntity.class );
  }
  
  public static ReferencedEntity parse( Path path )
  {
    return (ReferencedEntity)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), path, null ).cast( ReferencedEntity.class );
  }
  
  public static ReferencedEntity parse( Path path, XmlParseOptions options )
  {
    return (ReferencedEntity)XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl)TYPE.get(), path, options ).cast( ReferencedEntity.class );
  }
  
  public static XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }
  
  public final Class<? extends ReferencedEntity> get$Class()
  {
    return this.getClass();
  }
  
  public ReferencedEntity()
  {
    this( new gw.api.importing.importing.anonymous.types.complex.ReferencedEntity() );
  }
  
  public ReferencedEntity( gw.api.importing.importing.anonymous.types.complex.ReferencedEntity typeInstance )
  {
    super( -428623728, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance );
  }
  
  private ReferencedEntity( XmlElementState state )
  {
    super( -428623728, state );
  }
  
  public final void setDisplayName( String value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_DisplayName", value );
  }
  
  public final void setType( String value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Type", value );
  }
  
  public final void setId( String value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Id", value );
  }
  
  public final void setPublicId( String value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_PublicId", value );
  }
  
  public final void setDbId( Long value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_DbId", value );
  }
  
  public final void setToBeRetired( Boolean value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_ToBeRetired", value );
  }
  
  @Autoinsert
  @Autocreate(Callable.class)
  public final String getDisplayName()
  {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_DisplayName" );
  }
  
  @Autoinsert
  @Autocreate(Callable.class)
  public final String getType()
  {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Type" );
  }
  
  @Autoinsert
  @Autocreate(Callable.class)
  public final String getId()
  {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Id" );
  }
  
  @Autoinsert
  @Autocreate(Callable.class)
  public final String getPublicId()
  {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_PublicId" );
  }
  
  @Autoinsert
  @Autocreate(Callable.class)
  public final Long getDbId()
  {
    return (Long)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_DbId" );
  }
  
  @Autoinsert
  @Autocreate(Callable.class)
  public final Boolean getToBeRetired()
  {
    return (Boolean)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_ToBeRetired" );
  }
}
