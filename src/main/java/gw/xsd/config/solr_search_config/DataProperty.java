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

@Generated ( "gw.xml.codegen.XmlCodeGenerator" )
@SimplePropertyProcessing
@SuperTypeData ( {  } )
@SuppressWarnings ( {  "unchecked",  "rawtypes" } )
public final class DataProperty  extends XmlElement
{

    public static final QName $QNAME = new QName("", "DataProperty", "");
    public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
    public static final QName $ELEMENT_QNAME_DataProperty = new QName("", "DataProperty", "");
    public static final QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
    public static final QName $ATTRIBUTE_QNAME_Property = new QName("", "property", "");
    public static final QName $ATTRIBUTE_QNAME_Path = new QName("", "path", "");

    private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess , "gw.xsd.config.solr_search_config.DataProperty", "gw.xsd.config.solr_search_config", false);

    private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess , "gw.xsd.config.solr_search_config.anonymous.types.complex.DataProperty", "gw.xsd.config.solr_search_config", false);

    public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
    {
        return TYPEINSTANCETYPE.get();
    }

    public final gw.xsd.config.solr_search_config.anonymous.types.complex.DataProperty get$TypeInstance() {
        return (gw.xsd.config.solr_search_config.anonymous.types.complex.DataProperty) super.get$TypeInstance().cast(gw.xsd.config.solr_search_config.anonymous.types.complex.DataProperty.class);
    }

    public final void set$TypeInstance( gw.xsd.config.solr_search_config.anonymous.types.complex.DataProperty typeInstance ) {
        this._state.setTypeInstance( typeInstance );
    }

    public static DataProperty parse(byte[] xml) {
        return (DataProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , null).cast(DataProperty.class);
    }

    public static DataProperty parse(byte[] xml, XmlParseOptions options) {
        return (DataProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , options).cast(DataProperty.class);
    }

    public static DataProperty parse(File xml) {
        return (DataProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , null).cast(DataProperty.class);
    }

    public static DataProperty parse(File xml, XmlParseOptions options) {
        return (DataProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , options).cast(DataProperty.class);
    }

    public static DataProperty parse(InputStream xml) {
        return (DataProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , null).cast(DataProperty.class);
    }

    public static DataProperty parse(InputStream xml, XmlParseOptions options) {
        return (DataProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , options).cast(DataProperty.class);
    }

    public static DataProperty parse(Reader xml) {
        return (DataProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , null).cast(DataProperty.class);
    }

    public static DataProperty parse(Reader xml, XmlParseOptions options) {
        return (DataProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , options).cast(DataProperty.class);
    }

    public static DataProperty parse(String xml) {
        return (DataProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , null).cast(DataProperty.class);
    }

    public static DataProperty parse(String xml, XmlParseOptions options) {
        return (DataProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , options).cast(DataProperty.class);
    }

    public static DataProperty parse(URL xml) {
        return (DataProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , null).cast(DataProperty.class);
    }

    public static DataProperty parse(URL xml, XmlParseOptions options) {
        return (DataProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , options).cast(DataProperty.class);
    }

    public static DataProperty parse(Path xml) {
        return (DataProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , null).cast(DataProperty.class);
    }

    public static DataProperty parse(Path xml, XmlParseOptions options) {
        return (DataProperty) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , options).cast(DataProperty.class);
    }

    public static XmlElementTypeData asTypeData() {
        return TYPE.get();
    }

    public final Class<? extends DataProperty> get$Class() {
        return (Class<? extends DataProperty>) this.getClass();
    }



    public DataProperty() {
        this(new gw.xsd.config.solr_search_config.anonymous.types.complex.DataProperty());
    }

    public DataProperty(gw.xsd.config.solr_search_config.anonymous.types.complex.DataProperty typeInstance) {
        super(1285941544, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
    }

    private DataProperty(XmlElementState state) {
        super(1285941544, state);
    }

    public final void setDataProperty( List<DataProperty> arg ) {
        TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_DataProperty", arg );
    }

    public final void setName( String arg ) {
        TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Name", arg );
    }

    public final void setProperty( String arg ) {
        TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Property", arg );
    }

    public final void setPath( String arg ) {
        TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Path", arg );
    }

    @Autocreate(Callable.class)
    @Autoinsert
    public final List<DataProperty> getDataProperty()  {
        return (List<DataProperty>) TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_DataProperty" );
    }

    @Autocreate(Callable.class)
    @Autoinsert
    public final String getName()  {
        return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Name" );
    }

    @Autocreate(Callable.class)
    @Autoinsert
    public final String getProperty()  {
        return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Property" );
    }

    @Autocreate(Callable.class)
    @Autoinsert
    public final String getPath()  {
        return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Path" );
    }
}
