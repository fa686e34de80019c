/*
 * Configures a template tag by keeping the raw element body as template source and compiling it
 * into a template in initTemplate. Compilation runs at precompile and again after deserialization,
 * because the compiled template is transient. A blank body leaves the template null, which
 * verification reports as an error. The symbol gatherer expression supplies the method whose
 * declaration symbol table TemplateRenderer uses for the template's symbols.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.GosuMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;

import gw.lang.GosuShop;
import gw.lang.parser.template.ITemplateGenerator;
import gw.xml.FileNameAndLineNumber;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TemplateWidgetConfig extends WidgetConfig
{
  private transient ITemplateGenerator _template;
  private NoArgExpression _symbolGatherer;
  protected String _bodyText;

  public TemplateWidgetConfig(){
    _template = null;
    // The gatherer is declared with type "String". Its body is set in initTemplate.
    _symbolGatherer = new NoArgExpression( this, "symbolGatherer", "String" );
  }

  public ITemplateGenerator getTemplate()
  {
    return _template;
  }

  public String getBodyText()
  {
    return _bodyText;
  }

  public void initNode( String elementName,
                                  FileNameAndLineNumber location,
                                  Map<String, String> attributes,
                                  String nodeValue )
  {
    // The superclass receives an empty node value, while the body text is kept here for the
    // template.
    super.initNode( elementName, location, attributes, "" );
    _bodyText = nodeValue;
  }

  protected void onPrecompile(){
    super.onPrecompile();
    initTemplate();
  }

  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );

    // Verify that the body text isn't just whitespace characters (which likely indicate an unintended tag)
    if ( getTemplate() == null )
    {
      context.addError( this, "Is an empty template tag, will render to nothing", null );
    }
  }

  void initTemplate()
  {
    String body = getBodyText();

    // A null, empty or whitespace-only body leaves _template null.
    if ( !StringUtils.isBlank( body ) )
    {
      _template = GosuShop.createTemplateHost().getTemplate( new StringReader( body ) );
    }

    // The body is a fixed string literal. getSymbolGathererMethod reads this expression as a
    // GosuMethodCall to reach its AnonymousMethod.
    _symbolGatherer.set( "\"should never get called\"" );
  }

  public AnonymousMethod getSymbolGathererMethod()
  {
    return (AnonymousMethod)( (GosuMethodCall)_symbolGatherer.get() ).getMethodPtr();
  }

  private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
  {
    // Rebuilds the template after default field restore, since the transient _template field is
    // not serialized.
    in.defaultReadObject();
    initTemplate();
  }
}
