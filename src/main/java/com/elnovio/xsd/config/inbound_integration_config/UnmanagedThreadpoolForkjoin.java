package com.elnovio.xsd.config.inbound_integration_config;

import gw.internal.xml.XmlElementInternals;

@javax.annotation.Generated(value="gw.xml.codegen.XmlCodeGenerator")
@gw.lang.SimplePropertyProcessing
@gw.xml.annotation.SuperTypeData(value=com.elnovio.xsd.config.inbound_integration_config.Threadpool.class)
public final class UnmanagedThreadpoolForkjoin extends gw.xml.XmlElement
{

  /**
   * ELEMENT
   */
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "http://elnovio.com/config/integration/inbound", "unmanaged-threadpool-forkjoin", "cii" );

  /**
   * NAMESPACE
   */
  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "http://elnovio.com/config/integration/inbound", "cii" );

  /**
   * Attribute
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Name = new javax.xml.namespace.QName( "", "name", "" );

  /**
   * Attribute
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Disabled = new javax.xml.namespace.QName( "", "disabled", "" );

  /**
   * Attribute
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Env = new javax.xml.namespace.QName( "", "env", "" );

  /**
   * Lazily initialized element type data
   */
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.UnmanagedThreadpoolForkjoin", "com.elnovio.xsd.config.inbound_integration_config", false );

  /**
   * Lazily initialized type instance type data
   */
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolForkjoin", "com.elnovio.xsd.config.inbound_integration_config", false );

  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
  {
    return TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolForkjoin get$TypeInstance_2()
  {
    return ((com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolForkjoin) super.get$TypeInstance().cast(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolForkjoin.class));
  }

  public final void set$TypeInstance(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolForkjoin value)
  {
    _state.setTypeInstance(value);
  }

  public static UnmanagedThreadpoolForkjoin parse(byte [] bytes)
  {
    return (UnmanagedThreadpoolForkjoin)  XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast( UnmanagedThreadpoolForkjoin.class );
  }

  public static UnmanagedThreadpoolForkjoin parse(byte [] bytes, gw.xml.XmlParseOptions options)
  {
    return (UnmanagedThreadpoolForkjoin)  XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast( UnmanagedThreadpoolForkjoin.class );
  }

  public static UnmanagedThreadpoolForkjoin parse(java.io.File file)
  {
    return (UnmanagedThreadpoolForkjoin)  XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast( UnmanagedThreadpoolForkjoin.class );
  }

  public static UnmanagedThreadpoolForkjoin parse(java.io.File file, gw.xml.XmlParseOptions options)
  {
    return (UnmanagedThreadpoolForkjoin)  XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast( UnmanagedThreadpoolForkjoin.class );
  }

  public static UnmanagedThreadpoolForkjoin parse(java.io.InputStream inputStream)
  {
    return (UnmanagedThreadpoolForkjoin)  XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, null).cast( UnmanagedThreadpoolForkjoin.class );
  }

  public static UnmanagedThreadpoolForkjoin parse(java.io.InputStream inputStream, gw.xml.XmlParseOptions options)
  {
    return (UnmanagedThreadpoolForkjoin)  XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, options).cast( UnmanagedThreadpoolForkjoin.class );
  }

  public static UnmanagedThreadpoolForkjoin parse(java.io.Reader reader)
  {
    return (UnmanagedThreadpoolForkjoin)  XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast( UnmanagedThreadpoolForkjoin.class );
  }

  public static UnmanagedThreadpoolForkjoin parse(java.io.Reader reader, gw.xml.XmlParseOptions options)
  {
    return (UnmanagedThreadpoolForkjoin)  XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast( UnmanagedThreadpoolForkjoin.class );
  }

  public static UnmanagedThreadpoolForkjoin parse(String string)
  {
    return (UnmanagedThreadpoolForkjoin)  XmlElementInternals.instance().cg_parse(TYPE.get(), string, null).cast( UnmanagedThreadpoolForkjoin.class );
  }

  public static UnmanagedThreadpoolForkjoin parse(String string, gw.xml.XmlParseOptions options)
  {
    return (UnmanagedThreadpoolForkjoin)  XmlElementInternals.instance().cg_parse(TYPE.get(), string, options).cast( UnmanagedThreadpoolForkjoin.class );
  }

  public static UnmanagedThreadpoolForkjoin parse(java.net.URL url)
  {
    return (UnmanagedThreadpoolForkjoin)  XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast( UnmanagedThreadpoolForkjoin.class );
  }

  public static UnmanagedThreadpoolForkjoin parse(java.net.URL url, gw.xml.XmlParseOptions options)
  {
    return (UnmanagedThreadpoolForkjoin)  XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast( UnmanagedThreadpoolForkjoin.class );
  }

  public static UnmanagedThreadpoolForkjoin parse(java.nio.file.Path path)
  {
    return (UnmanagedThreadpoolForkjoin)  XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast( UnmanagedThreadpoolForkjoin.class );
  }

  public static UnmanagedThreadpoolForkjoin parse(java.nio.file.Path path, gw.xml.XmlParseOptions options)
  {
    return (UnmanagedThreadpoolForkjoin)  XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast( UnmanagedThreadpoolForkjoin.class );
  }

  public static gw.xml.XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }

  public final java.lang.Class<? extends UnmanagedThreadpoolForkjoin> get$Class()
  {
    return getClass();
  }

  public UnmanagedThreadpoolForkjoin()
  {
    this( new com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolForkjoin() );
  }

  public UnmanagedThreadpoolForkjoin( com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolForkjoin value )
  {
    super( 748254314, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), value );
  }

  private UnmanagedThreadpoolForkjoin( gw.internal.xml.XmlElementState state )
  {
    super( 748254314, state );
  }

  /**
   * Core implementation for property
   */
  public final void setName(java.lang.String objectPropertyValue)
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance_2(), "_Name", objectPropertyValue );
  }

  /**
   * Core implementation for property
   */
  public final void setDisabled(java.lang.Boolean objectPropertyValue)
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance_2(), "_Disabled", objectPropertyValue );
  }

  /**
   * Core implementation for property
   */
  public final void setEnv(java.lang.String objectPropertyValue)
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance_2(), "_Env", objectPropertyValue );
  }

  /**
   * Core implementation for property
   */
  @gw.lang.Autocreate(value=java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.lang.String getName()
  {
    return ((java.lang.String) (TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance_2(), "_Name" )));
  }

  /**
   * Core implementation for property
   */
  @gw.lang.Autocreate(value=java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.lang.Boolean getDisabled()
  {
    return ((java.lang.Boolean) (TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance_2(), "_Disabled" )));
  }

  /**
   * Core implementation for property
   */
  @gw.lang.Autocreate(value=java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.lang.String getEnv()
  {
    return ((java.lang.String) (TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance_2(), "_Env" )));
  }

}
