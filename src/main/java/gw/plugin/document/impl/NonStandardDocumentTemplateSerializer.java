/*
 * Parses document template descriptors from XML streams with a new Xerces SAX parser factory on
 * each read, and reports its own type through a Gosu runtime lookup. The static block runs the
 * Manifold bootstrap once, when the class is initialized.
 */
package gw.plugin.document.impl;

import org.apache.xerces.jaxp.SAXParserFactoryImpl;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.io.InputStream;

import manifold.internal.runtime.Bootstrap;

public class NonStandardDocumentTemplateSerializer extends StandardDocumentTemplateSerializer implements IGosuClassObject {
  static {
    Bootstrap.init();
  }

  @Override
  public IDocumentTemplateDescriptor read(InputStream inputStream) {
    // Every failure, including Errors, is rethrown wrapped in an unchecked RuntimeException.
    try {
      XMLDocumentTemplateDescriptor descriptor = new XMLDocumentTemplateDescriptor();
      // The descriptor fills itself from the stream and is returned only if parsing completes.
      descriptor.read(inputStream, new SAXParserFactoryImpl());
      return descriptor;
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
