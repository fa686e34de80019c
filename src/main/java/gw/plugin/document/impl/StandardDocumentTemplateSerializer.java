/*
 * Reads, writes and localizes template descriptors by delegating to the XML-backed descriptor
 * class. That class is registered with the XML object serializer registry when this class is first
 * initialized.
 */
package gw.plugin.document.impl;

import com.elnovio.util.xml.XMLObjectSerializerRegistry;

import gw.i18n.ILocale;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSerializer;

import java.io.InputStream;
import java.io.OutputStream;

public class StandardDocumentTemplateSerializer implements IDocumentTemplateSerializer
{
  static {
  	XMLObjectSerializerRegistry.register(  XMLDocumentTemplateDescriptor.class );
  }

  public IDocumentTemplateDescriptor read( InputStream inputStream )
  {
    try
    {
      XMLDocumentTemplateDescriptor descriptor = new XMLDocumentTemplateDescriptor();
      descriptor.read( inputStream );
      
      return descriptor;
    }
    catch( Throwable t )
    {
      // Any failure, including errors, is rethrown wrapped in a RuntimeException.
      throw new RuntimeException( t );
    }
  }

  public void write( OutputStream outputStream, IDocumentTemplateDescriptor descriptor )
  {
    try
    {
      // Assumes the XML-backed implementation; any other descriptor fails the cast and is rethrown
      // wrapped.
      XMLDocumentTemplateDescriptor xmldesc = (XMLDocumentTemplateDescriptor)descriptor;
    
      xmldesc.write( outputStream );
    }
    catch( Throwable t )
    {
      throw new RuntimeException( t );
    }
  }
  
  public IDocumentTemplateDescriptor localize(ILocale locale, IDocumentTemplateDescriptor descriptor)
  {
    // This cast is not wrapped, so another descriptor type surfaces as a ClassCastException.
    return ((XMLDocumentTemplateDescriptor)descriptor).localize(locale);
    
  }
}
