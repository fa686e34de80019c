/*
 * Registers custom XSD type mappings once per process. Each typelist except the one named
 * ErrorTypelist gets a string mapping to a TypeListTypeWrapper, qualified by a QName in a fixed
 * namespace with the typelist's name. A string mapping for currency amounts and a base64Binary
 * mapping for blobs follow. The whole list goes to XSDBuiltInTypeFactory in one setCustomMappings
 * call.
 */
package com.elnovio.pl.system.typelist;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.pl.domain.currency.CurrencyAmountTypeWrapper;

import gw.api.importing.BlobTypeWrapper;
import gw.entity.ITypeList;
import gw.util.concurrent.LazyVar;
import gw.xml.xsd.typeloader.CustomTypeMapping;
import gw.xml.xsd.typeloader.XSDBuiltInTypeFactory;
import gw.xml.xsd.typewrapper.XSDTypeWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * This class maps data model objects to XSD equivalents.  Used with XSD support.
 *
 */
 public class PLXSDTypeProvider {

  /**
   * Read and written only inside the synchronized init. It is set before the mappings are built,
   * so a call made after a failed attempt does nothing.
   */
  private static boolean _initialized = false;

  /**
   * The wrapper is created on the first get and then shared, including by the mapping that init
   * registers.
   */
  public static final LazyVar<CurrencyAmountTypeWrapper> CURRENCY_TYPE_WRAPPER = new LazyVar<CurrencyAmountTypeWrapper>() {

    @Override
	protected CurrencyAmountTypeWrapper init() {
      return new CurrencyAmountTypeWrapper();
    }
  };

  public static synchronized void init() {
    if (!_initialized) {
      _initialized = true;

      Set<String> listNames = MetadataLoader.getInstance().getTypelistNames();
      List<CustomTypeMapping> mappings = new ArrayList<CustomTypeMapping>();
      for (String typeListName : listNames) {
          ITypeList type = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(typeListName);

          if (!type.getRelativeName().equals("ErrorTypelist")) {
              XSDTypeWrapper typeWrapper = new TypeListTypeWrapper(type);
              mappings.add(new CustomTypeMapping("string", false, null, typeWrapper,
                      new QName("http://elnovio.com/xsd", type.getName()), true));
          }
      }

      mappings.add(new CustomTypeMapping("string", false, null, CURRENCY_TYPE_WRAPPER.get(), true));
      mappings.add(new CustomTypeMapping("base64Binary", false, null, new BlobTypeWrapper(), true));

      XSDBuiltInTypeFactory.setCustomMappings(mappings);
    }
  }
}
