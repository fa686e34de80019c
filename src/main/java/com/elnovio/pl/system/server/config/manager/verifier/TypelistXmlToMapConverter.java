/*
 * Streams typelist XML through a SAX handler to collect the code value of every typecode element
 * and the typelist's final flag. Each parse call gets a new TypelistHandler, whose state becomes a
 * read-only ParsedTypelistData, while the one SAXParser built in the constructor is reused across
 * calls.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import gw.pl.util.GWSAXParserFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Simple class to convert typelist configuration (.tti, .ttx, .tix) and extract typecodes names
 */
class TypelistXmlToMapConverter
{
  private static final String TYPELIST_TAG = "typelist";
  private static final String FINAL_ATTR = "final";
  private static final String TYPECODE_TAG = "typecode";
  private static final String CODE_ATTR = "code";

  /**
   * Shared by every parse call on this instance, and SAXParser instances are not guaranteed
   * thread-safe, so calls on one converter should not overlap.
   */
  private final SAXParser parser;

  public TypelistXmlToMapConverter()
  {
    SAXParserFactory factory = GWSAXParserFactory.newInstance();
    try
    {
      parser = factory.newSAXParser();
    }
    catch( ParserConfigurationException | SAXException e )
    {
      throw new RuntimeException( e );
    }
  }

  public ParsedTypelistData parse( byte[] data )
  {
    TypelistHandler handler = new TypelistHandler();
    try
    {
      parser.parse( new ByteArrayInputStream( data ), handler );
    }
    catch( SAXException | IOException e )
    {
      // Read and XML errors are rethrown unchecked, so malformed typelist bytes propagate out of
      // the verifier.
      throw new RuntimeException( e );
    }
    return new ParsedTypelistData( handler.isFinal, handler.typecodes );
  }

  private static class TypelistHandler extends DefaultHandler
  {
    /**
     * Starts from the schema default, which is kept when the typelist tag has no final attribute.
     */
    private boolean isFinal = Boolean.parseBoolean( TypelistNode.FINAL.getDefault() );
    private Set<String> typecodes = new HashSet<>();

    @Override
    public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException
    {
      switch( qName )
      {
        case TYPELIST_TAG: {
          // Elements are matched by qualified name only; if several typelist tags carry final, the
          // last one seen wins.
          String finalValue = attributes.getValue( FINAL_ATTR );
          if( finalValue != null )
          {
            isFinal = Boolean.parseBoolean( finalValue );
          }
          break;
        }
        case TYPECODE_TAG: {
          // A typecode without a code attribute adds null to the set, and duplicate codes collapse
          // into one entry.
          typecodes.add( attributes.getValue( CODE_ATTR ) );
          break;
        }
      }
    }
  }

  /**
   * Everything you might need to know about typelist.
   */
  final static class ParsedTypelistData
  {
    private final boolean _isFinal;
    private final Set<String> _typecodes;

    ParsedTypelistData( boolean isFinal, Set<String> typecodes )
    {
      _isFinal = isFinal;
      // Wrapped read-only; the handler that filled the set is not kept after parse, so nothing
      // else changes it.
      _typecodes = Collections.unmodifiableSet( typecodes );
    }

    public boolean isFinal()
    {
      return _isFinal;
    }

    /**
     * @return unmodifiable set of typecode names as defined within this typelist.
     */
    public Set<String> getTypecodes()
    {
      return _typecodes;
    }


  }
}
