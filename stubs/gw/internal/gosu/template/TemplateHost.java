// Stand-in for the scripting-language runtime's template host (not in the repo, no registry serves it): templates embed script, and this stand-in carries no script parser; it writes the text of a template and the values of its expressions that are property paths (${a.B.C}, <%= a.B["key"] %>), nothing else.
package gw.internal.gosu.template;

import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.template.ITemplateGenerator;
import gw.lang.parser.template.StringEscaper;
import gw.lang.parser.template.TemplateParseException;
import gw.lang.parser.template.ITemplateHost;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateHost implements ITemplateHost
{
  /** An expression of the template: ${...} or <%= ... %>; any other <% ... %> is script, which this stand-in does not run. */
  private static final Pattern EXPRESSION = Pattern.compile( "\\$\\{(.*?)\\}|<%=(.*?)%>|<%(.*?)%>", Pattern.DOTALL );
  /** The start of a property path: a symbol's name. */
  private static final Pattern SYMBOL = Pattern.compile( "\\s*([A-Za-z_][A-Za-z0-9_]*)" );
  /** One more step of a property path: .Property, or ["key"] of a map. */
  private static final Pattern STEP = Pattern.compile( "\\s*(?:\\.\\s*([A-Za-z_][A-Za-z0-9_]*)|\\[\\s*\"([^\"]*)\"\\s*\\])" );

  private final ISymbolTable _symbolTable = new StandardSymbolTable( true );

  public ISymbolTable getSymbolTable()
  {
    return _symbolTable;
  }

  public ITemplateGenerator getTemplate( Reader reader )
  {
    StringBuilder text = new StringBuilder();
    try
    {
      char[] buffer = new char[4096];
      for( int n; (n = reader.read( buffer )) != -1; )
      {
        text.append( buffer, 0, n );
      }
    }
    catch( IOException e )
    {
      throw new UncheckedIOException( e );
    }
    return new Template( text.toString() );
  }

  public void executeTemplate( Reader reader, Writer writer, boolean bSimple ) throws TemplateParseException
  {
    ITemplateGenerator template = getTemplate( reader );
    template.compile( _symbolTable );
    template.execute( writer, null, _symbolTable );
  }

  private static class Template implements ITemplateGenerator
  {
    private final String _text;

    Template( String text )
    {
      _text = text;
    }

    public void compile( ISymbolTable symbolTable ) throws TemplateParseException
    {
      Matcher m = EXPRESSION.matcher( _text );
      while( m.find() )
      {
        if( m.group( 3 ) != null )
        {
          throw new TemplateParseException( "Script in a template is not run by this runtime stand-in: <%" + m.group( 3 ) + "%>" );
        }
      }
    }

    public void execute( Writer writer, StringEscaper escaper, ISymbolTable symbolTable )
    {
      try
      {
        compile( symbolTable );
        Matcher m = EXPRESSION.matcher( _text );
        int end = 0;
        while( m.find() )
        {
          writer.write( _text, end, m.start() - end );
          Object value = evaluate( m.group( 1 ) != null ? m.group( 1 ) : m.group( 2 ), symbolTable );
          String s = value == null ? "" : value.toString();
          writer.write( escaper == null ? s : escaper.escape( s ) );
          end = m.end();
        }
        writer.write( _text, end, _text.length() - end );
      }
      catch( TemplateParseException e )
      {
        throw new IllegalArgumentException( e.getMessage(), e );
      }
      catch( IOException e )
      {
        throw new UncheckedIOException( e );
      }
    }

    /** The value of a property path: a symbol, then properties of the value or a map's entry by key; null stays null. */
    private static Object evaluate( String expression, ISymbolTable symbolTable )
    {
      Matcher m = SYMBOL.matcher( expression );
      if( !m.lookingAt() )
      {
        throw new IllegalArgumentException( "Not a property path: " + expression.trim() );
      }
      ISymbol symbol = symbolTable.getSymbol( m.group( 1 ) );
      if( symbol == null )
      {
        throw new IllegalArgumentException( "No symbol " + m.group( 1 ) + " in the template's scope" );
      }
      Object value = symbol.getValue();
      int pos = m.end();
      m = STEP.matcher( expression );
      while( !expression.substring( pos ).trim().isEmpty() )
      {
        if( !m.region( pos, expression.length() ).lookingAt() )
        {
          throw new IllegalArgumentException( "Not a property path: " + expression.trim() );
        }
        pos = m.end();
        if( value == null )
        {
          continue;
        }
        if( m.group( 1 ) == null )
        {
          if( !(value instanceof Map) )
          {
            throw new IllegalArgumentException( "Not a map: " + expression.trim() );
          }
          value = ((Map<?, ?>)value).get( m.group( 2 ) );
        }
        else
        {
          IPropertyInfo property = TypeSystem.getFromObject( value ).getTypeInfo().getProperty( m.group( 1 ) );
          if( property == null )
          {
            throw new IllegalArgumentException( "No property " + m.group( 1 ) + " on " + TypeSystem.getFromObject( value ).getName() );
          }
          value = property.getAccessor().getValue( value );
        }
      }
      return value;
    }
  }
}
