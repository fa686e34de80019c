/*
 * Sets up the XML and web service type system once per JVM, under a class-wide lock. The first
 * call installs the portable type system, the WS-I additions and a traceability-logging wrapper
 * around the current WSDL invoker. It then registers schema-to-Java value factories and custom
 * type mappings for every typelist that resolves to a type. It does the same for currency amounts,
 * spatial points and polygons, and for blobs, which use base64Binary. Later calls return without
 * doing anything.
 */
package com.elnovio.pl.xml;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.typelist.GosuTypekeySimpleValueFactory;
import com.elnovio.commons.typelist.TypekeyMarshalInfo;
import com.elnovio.pl.domain.currency.CurrencyAmountTypeWrapper;
import com.elnovio.pl.system.database.spatial.SpatialPointTypeWrapper;
import com.elnovio.pl.system.database.spatial.SpatialPolygonTypeWrapper;
import com.elnovio.pl.system.typelist.TypeListTypeWrapper;

import gw.api.financials.CurrencyAmount;
import gw.entity.ITypeList;
import gw.internal.xml.XmlSchemaTypeToJavaTypeMappings;
import gw.internal.xml.portabletype.GosuBasedPortableTypeSystem;
import gw.internal.xml.portabletype.PortableTypeSystem;
import gw.internal.xml.simplevaluefactory.SimpleSimpleValueFactory;
import gw.internal.xml.ws.PLWsiAdditions;
import gw.internal.xml.ws.WsdlInvoker;
import gw.internal.xml.ws.WsiAdditions;
import gw.internal.xml.ws.server.marshal.XmlMarshaller;
import gw.internal.xml.xsd.typeprovider.simplevaluefactory.BlobSimpleValueFactory;
import gw.internal.xml.xsd.typeprovider.simplevaluefactory.SpatialPointSimpleValueFactory;
import gw.internal.xml.xsd.typeprovider.simplevaluefactory.SpatialPolygonSimpleValueFactory;
import gw.pl.currency.MonetaryAmount;
import gw.xml.xsd.typeloader.CustomTypeMapping;
import gw.xml.xsd.typeloader.XSDBuiltInTypeFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

public class PLXSDTypeProvider
{
  public static final String GW_XSD_NAMESPACE = "http://elnovio.com/xsd";
  /**
   * Guarded by the synchronized init, which is its only reader and writer.
   */
  private static boolean _initialized = false;

  public static final BlobSimpleValueFactory BLOB_INSTANCE = new BlobSimpleValueFactory();
  public static final SimpleSimpleValueFactory CURRENCY_AMOUNT_INSTANCE = new SimpleSimpleValueFactory( CurrencyAmount.class );
  public static final SimpleSimpleValueFactory MONETARY_AMOUNT_INSTANCE = new SimpleSimpleValueFactory( MonetaryAmount.class );
  public static final SpatialPointSimpleValueFactory SPATIAL_POINT_INSTANCE = new SpatialPointSimpleValueFactory();
  public static final SpatialPolygonSimpleValueFactory SPATIAL_POLYGON_INSTANCE = new SpatialPolygonSimpleValueFactory();

  public synchronized static void init()
  {
    if( !_initialized )
    {
      // Set before the work begins, so a re-entrant call from the same thread during setup returns
      // at once, because the lock is re-entrant.
      _initialized = true;

      PortableTypeSystem.set( new GosuBasedPortableTypeSystem());
      WsiAdditions.setInstance(new PLWsiAdditions());
      // Wraps whatever invoker is registered at this moment; the flag stops a second call from
      // wrapping the wrapper again.
      WsdlInvoker.set(new PlWsdlInvoker(WsdlInvoker.get()));

      Set<String> listNames = MetadataLoader.getInstance().getTypelistNames();
      List<CustomTypeMapping> mappings = new ArrayList<>();

      for( String typeListName: listNames )
      {
        ITypeList type = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType( typeListName );
        // Typelist names with no intrinsic type are skipped, so they get no mapping, marshaller or
        // value factory.
        if( type != null )
        {
         // Only typelists get a qualified name in the Elnovio XSD namespace, built from the
         // type's name. The currency and spatial mappings below have none.
         mappings.add( new CustomTypeMapping( "string", false, null, new TypeListTypeWrapper( type ), new QName( GW_XSD_NAMESPACE, type.getName() ), true ) );
          // Lets typekeys of this typelist be marshalled by web service code, next to the "string"
          // schema mapping registered on the next line.
          XmlMarshaller.addCustomMarshallerFactory( type, TypekeyMarshalInfo.getFactoryInstance() );
          XmlSchemaTypeToJavaTypeMappings.map( "string", new GosuTypekeySimpleValueFactory( type ), false, true );
        }
      }

      // Currency and spatial wrappers are added after all typelist mappings, so they come last in
      // the list that is installed below.
      mappings.add( new CustomTypeMapping( "string", false, null, new CurrencyAmountTypeWrapper(), true ) );
      mappings.add( new CustomTypeMapping( "string", false, null, new SpatialPointTypeWrapper(), true ) );
      mappings.add( new CustomTypeMapping( "string", false, null, new SpatialPolygonTypeWrapper(), true ) );

      XmlSchemaTypeToJavaTypeMappings.map( "string", CURRENCY_AMOUNT_INSTANCE, false, true );
      XmlSchemaTypeToJavaTypeMappings.map( "string", MONETARY_AMOUNT_INSTANCE, false, true );
      // Blobs are the only values mapped to base64Binary here; all other mappings use "string".
      XmlSchemaTypeToJavaTypeMappings.map( "base64Binary", BLOB_INSTANCE, false, true );
      XmlSchemaTypeToJavaTypeMappings.map( "string", SPATIAL_POINT_INSTANCE, false, true );
      XmlSchemaTypeToJavaTypeMappings.map( "string", SPATIAL_POLYGON_INSTANCE, false, true );
      
      // Runs last, so the installed list already holds every typelist mapping and all three
      // wrapper mappings.
      XSDBuiltInTypeFactory.setCustomMappings( mappings );
    }
  }
}
