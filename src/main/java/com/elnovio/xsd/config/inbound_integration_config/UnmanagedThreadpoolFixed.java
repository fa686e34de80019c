package com.elnovio.xsd.config.inbound_integration_config;

import gw.internal.xml.XmlElementInternals;

@javax.annotation.Generated(value="gw.xml.codegen.XmlCodeGenerator")
@gw.lang.SimplePropertyProcessing
@gw.xml.annotation.SuperTypeData(value=com.elnovio.xsd.config.inbound_integration_config.Threadpool.class)
public final class UnmanagedThreadpoolFixed extends gw.xml.XmlElement
{

  /**
   * ELEMENT
   */
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "http://elnovio.com/config/integration/inbound", "unmanaged-threadpool-fixed", "cii" );

  /**
   * NAMESPACE
   */
  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "http://elnovio.com/config/integration/inbound", "cii" );

  /**
   * Element
   *
   * @see com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.UnmanagedThreadpoolFixed_Size
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Size = new javax.xml.namespace.QName( "http://elnovio.com/config/integration/inbound", "size", "cii" );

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
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.UnmanagedThreadpoolFixed", "com.elnovio.xsd.config.inbound_integration_config", false );

  /**
   * Lazily initialized type instance type data
   */
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolFixed", "com.elnovio.xsd.config.inbound_integration_config", false );

  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
  {
    return TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolFixed get$TypeInstance_2()
  {
    return ((com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolFixed) super.get$TypeInstance().cast(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolFixed.class));
  }

  public final void set$TypeInstance(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolFixed value)
  {
    _state.setTypeInstance(value);
  }

  public static UnmanagedThreadpoolFixed parse(byte [] bytes)
  {
    return (UnmanagedThreadpoolFixed)  XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast( UnmanagedThreadpoolFixed.class );
  }

  public static UnmanagedThreadpoolFixed parse(byte [] bytes, gw.xml.XmlParseOptions options)
  {
    return (UnmanagedThreadpoolFixed)  XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast( UnmanagedThreadpoolFixed.class );
  }

  public static UnmanagedThreadpoolFixed parse(java.io.File file)
  {
    return (UnmanagedThreadpoolFixed)  XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast( UnmanagedThreadpoolFixed.class );
  }

  public static UnmanagedThreadpoolFixed parse(java.io.File file, gw.xml.XmlParseOptions options)
  {
    return (UnmanagedThreadpoolFixed)  XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast( UnmanagedThreadpoolFixed.class );
  }

  public static UnmanagedThreadpoolFixed parse(java.io.InputStream inputStream)
  {
    return (UnmanagedThreadpoolFixed)  XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, null).cast( UnmanagedThreadpoolFixed.class );
  }

  public static UnmanagedThreadpoolFixed parse(java.io.InputStream inputStream, gw.xml.XmlParseOptions options)
  {
    return (UnmanagedThreadpoolFixed)  XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, options).cast( UnmanagedThreadpoolFixed.class );
  }

  public static UnmanagedThreadpoolFixed parse(java.io.Reader reader)
  {
    return (UnmanagedThreadpoolFixed)  XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast( UnmanagedThreadpoolFixed.class );
  }

  public static UnmanagedThreadpoolFixed parse(java.io.Reader reader, gw.xml.XmlParseOptions options)
  {
    return (UnmanagedThreadpoolFixed)  XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast( UnmanagedThreadpoolFixed.class );
  }

  public static UnmanagedThreadpoolFixed parse(String string)
  {
    return (UnmanagedThreadpoolFixed)  XmlElementInternals.instance().cg_parse(TYPE.get(), string, null).cast( UnmanagedThreadpoolFixed.class );
  }

  public static UnmanagedThreadpoolFixed parse(String string, gw.xml.XmlParseOptions options)
  {
    return (UnmanagedThreadpoolFixed)  XmlElementInternals.instance().cg_parse(TYPE.get(), string, options).cast( UnmanagedThreadpoolFixed.class );
  }

  public static UnmanagedThreadpoolFixed parse(java.net.URL url)
  {
    return (UnmanagedThreadpoolFixed)  XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast( UnmanagedThreadpoolFixed.class );
  }

  public static UnmanagedThreadpoolFixed parse(java.net.URL url, gw.xml.XmlParseOptions options)
  {
    return (UnmanagedThreadpoolFixed)  XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast( UnmanagedThreadpoolFixed.class );
  }

  public static UnmanagedThreadpoolFixed parse(java.nio.file.Path path)
  {
    return (UnmanagedThreadpoolFixed)  XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast( UnmanagedThreadpoolFixed.class );
  }

  public static UnmanagedThreadpoolFixed parse(java.nio.file.Path path, gw.xml.XmlParseOptions options)
  {
    return (UnmanagedThreadpoolFixed)  XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast( UnmanagedThreadpoolFixed.class );
  }

  public static gw.xml.XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }

  public final java.lang.Class<? extends UnmanagedThreadpoolFixed> get$Class()
  {
    return getClass();
  }

  public UnmanagedThreadpoolFixed()
  {
    this( new com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolFixed() );
  }

  public UnmanagedThreadpoolFixed( com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolFixed value )
  {
    super( 911150262, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), value );
  }

  private UnmanagedThreadpoolFixed( gw.internal.xml.XmlElementState state )
  {
    super( 911150262, state );
  }

  /**
   * Core implementation for property
   */
  public final void setSize(java.math.BigInteger objectPropertyValue)
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance_2(), "_Size", objectPropertyValue );
  }

  /**
   * Core implementation for element-or-property
   */
  public final void setSize_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.UnmanagedThreadpoolFixed_Size objectPropertyValue)
  {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance_2(), "_Size_elem", objectPropertyValue );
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
  public final java.math.BigInteger getSize()
  {
    return ((java.math.BigInteger) (TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance_2(), "_Size" )));
  }

  /**
   * Core implementation for element-or-property
   */
  @gw.lang.Autocreate(value=java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.UnmanagedThreadpoolFixed_Size getSize_elem()
  {
    return ((com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.UnmanagedThreadpoolFixed_Size) (TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance_2(), "_Size_elem" )));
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
