/*
 * Concrete XmlExporter that streams the export to a temporary file through an XMLWriter. The
 * constructor creates the file and opens an envelope root element, declaring the domain, other and
 * importing namespaces and writing version attributes. The element and attribute hooks write
 * through the writer and, on IOException, add a message to the base class error list instead of
 * throwing. finishExport runs the base export and then closes the envelope and the writer.
 * getInputStream reads the file only after that has succeeded, and releaseResources deletes the
 * file.
 */
package gw.api.importing;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.FileUtil;

import gw.entity.IEntityType;
import gw.transaction.Bundle;
import gw.xml.XMLWriter;
import gw.xml.XMLWriterFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class XmlExporterXmlWriter
  extends XmlExporter
{
  private final File _file;
  private final XMLWriter _writer;
  private final String _namespacePrefix;
  /**
   * URI to prefix for createName: the envelope namespace, the domain namespace as d, the other
   * namespace as o, and the importing namespace as i.
   */
  private final Map<String,String> _namespaces = new HashMap<String,String>();

  public XmlExporterXmlWriter( QName envelopQName ) throws IOException
  {
    this( envelopQName, new ArrayList<KeyableBean>() );
  }

  public XmlExporterXmlWriter( QName envelopQName, Collection<KeyableBean> beans ) throws IOException
  {
    super( beans );
    _file = File.createTempFile( "xml-export", ".xml", FileUtil.getTmpDir() );
    OutputStream os = new BufferedOutputStream( new FileOutputStream( _file ) );

    XMLWriterFactory writerFactory = new XMLWriterFactory();
    _writer = writerFactory.newXMLWriter( os );
    // Each attribute is written on its own line with no indent.
    _writer.setAttributeNewLine( true );
    _writer.setAttributeIndent( 0 );
    // Keeps the generated base namespace; getNamespace appends domain or other to it.
    _namespacePrefix = initEnvelope( envelopQName );
  }

  /**
   * With base namespace N, Domain types go in N+domain, which is declared as prefix d, so
   * createName gives names such as d:Address.
   */
  public String getNamespace( IEntityType type )
  {
    switch( ImportingUtil.getWhichSchema( type ) )
    {
      case Domain:
        return _namespacePrefix + "domain";
      case Other:
        return _namespacePrefix + "other";
    }
    return null;
  }

  public void setAttributeValue( String name, String value )
  {
    try
    {
      _writer.addAttribute( name, value );
    }
    catch( IOException e )
    {
      // The message names the current type, the bean's public id and the attribute; the base
      // finishExport throws once errors exist.
      getErrors().add( "On " + getType().getRelativeName() + "[" + getBean().getPublicID() + "]." + name + ": " + e.getMessage() );
    }
  }

  void endElement()
  {
    try
    {
      _writer.endElement();
    }
    catch( IOException e )
    {
      getErrors().add( "On end " + getType().getRelativeName() + "[" + getBean().getPublicID() + "]: " + e.getMessage() );
    }
  }

  @Override
  protected void createElement( QName qName )
  {

    try
    {
      _writer.startElement( createName( qName.getNamespaceURI(), qName.getLocalPart() ) );
    }
    catch( IOException e )
    {
      getErrors().add( "On start " + getType().getRelativeName() + "[" + getBean().getPublicID() + "]: " + e.getMessage() );
    }
  }

  @Override
  public InputStream getInputStream() throws FileNotFoundException
  {
    // Allowed only after finishExport has completed without errors.
    if ( !isFinished() )
    {
      throw new RuntimeException( "Not finsished" );
    }
    return new BufferedInputStream( new FileInputStream( _file ) );
  }

  public void releaseResources()
  {
    if ( _file != null && _file.exists() )
    {
      PLLoggerCategory.ARCHIVING.debug( "Deleting " + _file );
      _file.delete();
    }
  }

  @Override
  public void finishExport( Bundle safeBundle )
  {
    try
    {
      // The base export writes every element before the envelope is closed; if it throws because
      // of errors, the envelope is not closed and the writer stays open.
      super.finishExport( safeBundle );

      _writer.endElement();

      _writer.finish();

      _writer.close();
    }
    catch( IOException e )
    {
      throw new RuntimeException( "On finish", e );
    }
  }


  private String initEnvelope( QName name ) throws IOException
  {
    // The envelope prefix is registered before createName builds the root element's name.
    _namespaces.put( name.getNamespaceURI(), name.getPrefix() );

    _writer.startElement( createName( name.getNamespaceURI(), name.getLocalPart() ) );

    
    String namespace = ImportingUtil.createImportNamespace();
    String domainNamespace = namespace + "domain";
    _writer.addAttribute( "xmlns:d", domainNamespace );
    _namespaces.put(domainNamespace, "d");
    _writer.addAttribute( "xmlns:o", namespace + "other" );
    _namespaces.put(namespace + "other", "o");
    _writer.addAttribute( "xmlns:" + name.getPrefix(), name.getNamespaceURI() );
    // When the envelope itself is in the importing namespace, the declaration just written already
    // covers it, and the map entry from the start of this method is kept.
    if ( !name.getNamespaceURI().equals( "http://elnovio.com/importing" ) )
    {
      _writer.addAttribute( "xmlns:i", "http://elnovio.com/importing" );
      _namespaces.put("http://elnovio.com/importing", "i");
    }
    // The platform, application, extension and importing-schema version numbers from ImportingUtil
    // are recorded on the root element.
    _writer.addAttribute( "platform-major", Integer.toString(ImportingUtil.getPlatformMajorVersion() ));
    _writer.addAttribute( "platform-minor", Integer.toString(ImportingUtil.getPlatformMinorVersion() ));
    _writer.addAttribute( "application-major", Integer.toString(ImportingUtil.getApplicationMajorVersion() ));
    _writer.addAttribute( "application-minor", Integer.toString(ImportingUtil.getApplicationMinorVersion() ));
    _writer.addAttribute( "extension", Integer.toString(ImportingUtil.getExtensionVersion() ));
    _writer.addAttribute( "importing-schema-version", ImportingUtil.getImportingSchemaVersion() );

    return namespace;
  }

  private String createName( String uri, String localPart )
  {
    String prefix = _namespaces.get( uri );
    return prefix + ":" + localPart;
  }
}
