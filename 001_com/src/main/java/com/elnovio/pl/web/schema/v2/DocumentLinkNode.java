/*
 * Defines the schema for a DocumentLink element, a link that runs a required document action
 * against a required document expression. It can also take an optional icon and style class.
 * Validation extends the inherited checks with one rule that rejects the generic action attribute,
 * so documentAction alone decides what a click does.
 */
package com.elnovio.pl.web.schema.v2;

import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.xml.parser2.SchemaValidationError;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;

public class DocumentLinkNode extends ActionBaseNode implements AbstractLinkNode
  {
  // The builder is instantiated once before the declarations below are built
  static
  {
    // The new instance is not kept anywhere.
    new PCFXMLNodeMetadataBuilder();
  }

  public static final XMLAttributeDeclaration<String> ICON = PCFXMLNodeMetadataBuilder.attribute( "icon", String.class )
    .asSubType( "expression" )
    .withDescription(
      "Optional icon to show in the link instead of a label; should be a reference to an image file" )
    .build();

  public static final XMLAttributeDeclaration<WidgetStyleClass> STYLE_CLASS = PCFXMLNodeMetadataBuilder.attribute( "styleClass", WidgetStyleClass.class )
    .withDescription( "css style class for the link; for instance, \"miniButton\" makes the link appear as a small button" )
    .build();

  /**
   * Typed void, so the expression is run for its effect and its value is not used.
   */
  public static final XMLAttributeDeclaration<String> DOCUMENT_ACTION = PCFXMLNodeMetadataBuilder.attribute( "documentAction", String.class )
    .basic()
    .asSubType( "expression" )
    .required()
    .withGosuExpressionType( "void" )
    .withDescription( "Required attribute which determines what sort of action is taken when the user clicks the link. Available values are "
                      + "\"viewRepositoryVersion\", \"editRepositoryVersion\", \"editLocalVersion\", \"uploadLocalVersion\", and \"discardLocalVersion\"" )
    .build();

  /**
   * Must evaluate to a Document and is required, so a link is never declared without a target.
   */
  public static final XMLAttributeDeclaration<String> DOCUMENT = PCFXMLNodeMetadataBuilder.attribute( "document", String.class )
    .basic()
    .asSubType( "expression" )
    .withGosuExpressionType( "entity.Document" )
    .required()
    .withDescription( "The document to be linked to, specified as a gosu expression." )
    .build();

  /**
   * Returns null, so this element supplies no class description.
   */
  public static String getClassDescription()
  {
    return null;
  }

  @Override
  public String getDefaultElementName()
  {
    return "DocumentLink";
  }

  @Override
  protected void onValidateSchema( SchemaValidationResults results )
  {
    super.onValidateSchema( results );
    // The check is on the raw attribute name, so the attribute's presence alone triggers the
    // error, whatever its value.
    if( getAttributes().containsKey( "action" ) )
    {
      // The error is added after the inherited checks, so any base-class errors are reported
      // alongside it.
      results.addError( new SchemaValidationError( this, "The 'action' attribute may not be used with a <DocumentLink> widget; only the 'documentAction' attribute may be specified" ) );
    }
  }

  }
