/*
 * Declares a shared afterReturnFromPopup attribute that any node type can pick up by implementing
 * this interface. The statement runs with one primitive boolean symbol available.
 */
package com.elnovio.pl.web.schema.v2;

import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.lang.reflect.java.IJavaType;
import gw.xml.parser2.XMLAttributeDeclaration;

public interface LocationAttributes
{
    /**
     * Typed void, so the statement runs for its effect. The boolean symbol it exposes is named
     * popupCommitted.
     */
    public static final XMLAttributeDeclaration<String> AFTER_RETURN_FROM_POPUP
            = PCFXMLNodeMetadataBuilder.attribute("afterReturnFromPopup", String.class)
            .asSubType("statement")
            .withGosuExpressionType("void")
            .withSpecialSymbol( "popupCommitted", IJavaType.pBOOLEAN )
            .withDescription("Gosu expression to run after return to this page from a popup. Whether the popup " +
                    "was committed is exposed as a symbol with the name \"committed\".")
            .build();
}
