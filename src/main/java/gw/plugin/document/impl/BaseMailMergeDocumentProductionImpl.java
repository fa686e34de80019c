package gw.plugin.document.impl;

import entity.Document;

import gw.document.DocumentContentsInfo;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class BaseMailMergeDocumentProductionImpl extends BaseDocumentProductionImpl
{

  /**
   * Mail-merge generation never runs in the background, so this returns false for every template;
   * the asynchronous methods below always throw.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public boolean asynchronousCreationSupported( IDocumentTemplateDescriptor templateDescriptor )
  {
    return false;
  }

  /**
   * Throws an UnsupportedOperationException; asynchronous creation is not supported by MailMerge-based generation.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public String createDocumentAsynchronously( IDocumentTemplateDescriptor templateDescriptor, Map parameters ) {
    throw new UnsupportedOperationException( "Asynchronous Document Creation is not supported by the MailMerge-based creation mechanism" );
  }

  /**
   * Throws an UnsupportedOperationException; asynchronous creation is not supported by MailMerge-based generation.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public String createDocumentAsynchronously( IDocumentTemplateDescriptor templateDescriptor, Map parameters, Map fieldValues ) {
    throw new UnsupportedOperationException( "Asynchronous Document Creation is not supported by the MailMerge-based creation mechanism" );
  }

  /**
   * Throws an UnsupportedOperationException; synchronous creation is not supported by MailMerge-based generation.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public DocumentContentsInfo createDocumentSynchronously( IDocumentTemplateDescriptor templateDescriptor, Map parameters ) {
    throw new UnsupportedOperationException( "Synchronous client-side MailMerge-based generation is not supported!" );
  }

  /**
   * Throws an UnsupportedOperationException; synchronous creation is not supported by MailMerge-based generation.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public DocumentContentsInfo createDocumentSynchronously( IDocumentTemplateDescriptor templateDescriptor, Map parameters, Document document ) {
    throw new UnsupportedOperationException( "Synchronous client-side MailMerge-based generation is not supported!" );
  }

  /**
   * Makes the value safe for CSV output: doubles embedded quotes, and wraps the value in quotes
   * when it contains a comma, a newline or a quote.
   */
  @Override
  protected String makeStringFrom( Object obj )
  {
    // Quotes are doubled before wrapping so the added outer quotes are the only single ones; for
    // example a"b,c becomes "a""b,c". A null from the base conversion is returned unchanged. A
    // comma, newline or quote causes wrapping.
    String str = super.makeStringFrom( obj );
    if( str != null ) {
      str = StringUtils.replace( str, "\"", "\"\"" );
      if( str.indexOf( ',' ) > -1 || str.indexOf( '\n' ) > -1 || str.indexOf( '"' ) > -1 ) {
        str = "\"" + str + "\"";
      }
    }

    return str;
  }
}
