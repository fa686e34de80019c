/*
 * Configuration for DocumentLinkWidget: the chosen DocumentLinkAction and a no-argument expression
 * that yields the document. It checks during verification that the action is one of the enum's
 * options.
 */
package com.elnovio.pl.web.document;

import com.elnovio.pl.web.action.LinkWidgetConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;

import java.util.EnumSet;
import java.util.Set;

public class DocumentLinkWidgetConfig extends LinkWidgetConfig
{
  private DocumentLinkAction _documentAction;
  /**
   * Expression named "document" with expected type DocumentBase; setDocument stores its text and
   * getDocument returns the compiled call.
   */
  private NoArgExpression _document = new NoArgExpression(this, "document", "DocumentBase");

  private final static Set ALL_ACTION_OPTIONS = EnumSet.allOf( DocumentLinkAction.class );

  public void setDocumentAction( DocumentLinkAction documentAction )
  {
    _documentAction = documentAction;
  }

  public void setDocument( String documentExpression )
  {
    _document.set( documentExpression );
  }

  public DocumentLinkAction getDocumentAction()
  {
    return _documentAction;
  }

  public BaseMethodCall getDocument()
  {
    return _document.get();
  }

  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );

    // An unset action is null, and EnumSet.contains(null) returns false, so a missing
    // documentAction is reported as an error too.
    if ( !ALL_ACTION_OPTIONS.contains( getDocumentAction() ) )
    {
      context.addError( this, "documentAction must be a valid option", null );
    }
  }

}
