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
public final class AndFilter  extends XmlElement
{

    public static final QName $QNAME = new QName("", "AndFilter", "");
    public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
    public static final QName $ELEMENT_QNAME_FilterTerm = new QName("", "FilterTerm", "");
    public static final QName $ELEMENT_QNAME_OrFilter = new QName("", "OrFilter", "");
    public static final QName $ELEMENT_QNAME_AndFilter = new QName("", "AndFilter", "");
    public static final QName $ELEMENT_QNAME_NotFilter = new QName("", "NotFilter", "");

    private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess , "gw.xsd.config.solr_search_config.AndFilter", "gw.xsd.config.solr_search_config", false);

    private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess , "gw.xsd.config.solr_search_config.anonymous.types.complex.AndFilter", "gw.xsd.config.solr_search_config", false);

    public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
    {
        return TYPEINSTANCETYPE.get();
    }

    public final gw.xsd.config.solr_search_config.anonymous.types.complex.AndFilter get$TypeInstance() {
        return (gw.xsd.config.solr_search_config.anonymous.types.complex.AndFilter) super.get$TypeInstance().cast(gw.xsd.config.solr_search_config.anonymous.types.complex.AndFilter.class);
    }

    public final void set$TypeInstance( gw.xsd.config.solr_search_config.anonymous.types.complex.AndFilter typeInstance ) {
        this._state.setTypeInstance( typeInstance );
    }

    public static AndFilter parse(byte[] xml) {
        return (AndFilter) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , null).cast(AndFilter.class);
    }

    public static AndFilter parse(byte[] xml, XmlParseOptions options) {
        return (AndFilter) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , options).cast(AndFilter.class);
    }

    public static AndFilter parse(File xml) {
        return (AndFilter) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , null).cast(AndFilter.class);
    }

    public static AndFilter parse(File xml, XmlParseOptions options) {
        return (AndFilter) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , options).cast(AndFilter.class);
    }

    public static AndFilter parse(InputStream xml) {
        return (AndFilter) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , null).cast(AndFilter.class);
    }

    public static AndFilter parse(InputStream xml, XmlParseOptions options) {
        return (AndFilter) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , options).cast(AndFilter.class);
    }

    public static AndFilter parse(Reader xml) {
        return (AndFilter) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , null).cast(AndFilter.class);
    }

    public static AndFilter parse(Reader xml, XmlParseOptions options) {
        return (AndFilter) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , options).cast(AndFilter.class);
    }

    public static AndFilter parse(String xml) {
        return (AndFilter) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , null).cast(AndFilter.class);
    }

    public static AndFilter parse(String xml, XmlParseOptions options) {
        return (AndFilter) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , options).cast(AndFilter.class);
    }

    public static AndFilter parse(URL xml) {
        return (AndFilter) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , null).cast(AndFilter.class);
    }

    public static AndFilter parse(URL xml, XmlParseOptions options) {
        return (AndFilter) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , options).cast(AndFilter.class);
    }

    public static AndFilter parse(Path xml) {
        return (AndFilter) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , null).cast(AndFilter.class);
    }

    public static AndFilter parse(Path xml, XmlParseOptions options) {
        return (AndFilter) XmlElementInternals.instance().cg_parse( TYPE.get(), xml , options).cast(AndFilter.class);
    }

    public static XmlElementTypeData asTypeData() {
        return TYPE.get();
    }

    public final Class<? extends AndFilter> get$Class() {
        return (Class<? extends AndFilter>) this.getClass();
    }



    public AndFilter() {
        this(new gw.xsd.config.solr_search_config.anonymous.types.complex.AndFilter());
    }

    public AndFilter(gw.xsd.config.solr_search_config.anonymous.types.complex.AndFilter typeInstance) {
        super(-426916026, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
    }

    private AndFilter(XmlElementState state) {
        super(-426916026, state);
    }

    public final void setFilterTerm( List<FilterTerm> arg ) {
        TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_FilterTerm", arg );
    }

    public final void setOrFilter( List<OrFilter> arg ) {
        TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_OrFilter", arg );
    }

    public final void setAndFilter( List<AndFilter> arg ) {
        TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_AndFilter", arg );
    }

    public final void setNotFilter( List<NotFilter> arg ) {
        TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_NotFilter", arg );
    }

    @Autocreate(Callable.class)
    @Autoinsert
    public final List<FilterTerm> getFilterTerm()  {
        return (List<FilterTerm>) TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_FilterTerm" );
    }

    @Autocreate(Callable.class)
    @Autoinsert
    public final List<OrFilter> getOrFilter()  {
        return (List<OrFilter>) TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_OrFilter" );
    }

    @Autocreate(Callable.class)
    @Autoinsert
    public final List<AndFilter> getAndFilter()  {
        return (List<AndFilter>) TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_AndFilter" );
    }

    @Autocreate(Callable.class)
    @Autoinsert
    public final List<NotFilter> getNotFilter()  {
        return (List<NotFilter>) TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_NotFilter" );
    }
}
