/*
 * Describes the TabBarUnsavedWork schema element: a mandatory id, an optional Boolean visible
 * expression, a class description and a default QName.
 */
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;
import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.xml.parser2.XMLAttributeDeclaration;

import javax.xml.namespace.QName;

public class TabBarUnsavedWorkNode extends AbstractPCFXMLNode {
    /**
     * The character mask admits only ASCII letters, digits and underscores, so "tab_1" fits and
     * "tab-1" does not; required() makes the attribute mandatory.
     */
    public static final XMLAttributeDeclaration<String> ID = PCFXMLNodeMetadataBuilder
            .attribute("id", String.class)
            .withCharacterMask("[A-Za-z0-9_]*")
            .required()
            .withDescription("id of the widget. Must be unique among the siblings")
            .build();

    public static final XMLAttributeDeclaration<String> VISIBLE = PCFXMLNodeMetadataBuilder
            .attribute("visible", String.class)
            .asSubType("expression")
            .withGosuExpressionType(Boolean.class.getName())
            .withDescription("Boolean expression which, if false, completely hides the widget and all its children")
            .build();

    public static String getClassDescription() {
        return "Tab bar link leads to unsaved work";
    }

    /**
     * Builds a new QName with only a local part on every call.
     */
    public QName getDefaultQName(){
        return new QName("TabBarUnsavedWork");
    }
}
