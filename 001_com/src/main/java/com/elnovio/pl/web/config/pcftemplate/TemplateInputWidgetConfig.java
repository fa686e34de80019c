/*
 * Builds an input widget whose value part is compiled from a PCF template looked up by the
 * element's tag name. Each attribute it receives is passed to the superclass and also recorded
 * here by case-insensitive name. `postInit` hands the element name, this config and those
 * attributes to the `TemplateValueWidgetConfig` made by `constructValueWidgetConfig`, which adds
 * the template's widgets as children. During precompile, each attribute whose schema declaration
 * has the "expression" subtype is bound to a generated method named after the attribute plus
 * "_templ". Void-returning declarations become statements and others become expressions returning
 * Object.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgStatement;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;
import com.elnovio.pl.web.config.codegen.method.OneArgStatement;
import com.elnovio.pl.web.detailview.inputs.InputWidgetConfig;
import com.elnovio.pl.web.value.ValueWidgetConfig;

import gw.lang.parser.ISymbol;
import gw.lang.reflect.IErrorType;
import gw.lang.reflect.java.IJavaType;
import gw.util.CaseInsensitiveHashMap;
import gw.xml.parser2.InferredSymbolProvider;
import gw.xml.parser2.StaticReturnTypeProvider;
import gw.xml.parser2.XMLAttributeDeclaration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

public class TemplateInputWidgetConfig extends InputWidgetConfig {
    /**
     * Keys ignore case, so `getAttribute("VALUE")` finds a value stored as "value". Setting the
     * same name in another case replaces the earlier entry.
     */
    Map<String, String> _attributes = new CaseInsensitiveHashMap<String, String>();

    protected void determineValueWidgetClass(Attributes attrValue) {
        setValueWidgetClass(TemplateValueWidget.class);
    }

    public String getAttribute(String attrName) {
        return _attributes.get(attrName);
    }

    protected void processAttribute(String attrName, String attrValue) {
        // The value is kept in both places: the superclass sees it as usual, and the local copy
        // feeds template compilation and `onPrecompile`.
        super.setAttribute(attrName, attrValue);
        _attributes.put(attrName, attrValue);
    }

    protected ValueWidgetConfig constructValueWidgetConfig() {
        return new TemplateValueWidgetConfig();
    }

    protected void postInit(Map<String, String> atts) {
        // The cast holds only because `constructValueWidgetConfig` returns a
        // `TemplateValueWidgetConfig`, so the two methods must change together.
        TemplateValueWidgetConfig valueConfig = (TemplateValueWidgetConfig) getValueWidgetConfig();
        valueConfig.compileTemplateForTag(getElementName(), this, _attributes);
    }

    protected void onPrecompile() {
        super.onPrecompile();
        // Without an XML node there are no attribute declarations to look up, so no template
        // methods are generated.
        if (getXMLNode() != null) {
            Set<Map.Entry<String, String>> attributes = _attributes.entrySet();
            for (Map.Entry<String, String> attribute : attributes) {
                XMLAttributeDeclaration attributeDecl = (XMLAttributeDeclaration) getXMLNode().getTypeInfo().getAttributeMap().get(attribute.getKey());
                List<ISymbol> extraSymbols = new ArrayList<ISymbol>();
                // Attributes with no declaration, or a declaration of another subtype, are
                // skipped.
                if (attributeDecl != null && "expression".equals(attributeDecl.getSubType())) {
                    try {
                        for (Object symbolProvider : attributeDecl.getSpecialSymbols()) {
                            for (Object symbol : ((InferredSymbolProvider) symbolProvider).getSymbols(getXMLNode(), null)) {
                                extraSymbols.add((ISymbol) symbol);
                                // An error-typed symbol aborts work on this attribute only; the
                                // exception is caught below and the loop moves to the next
                                // attribute.
                                if (((ISymbol) symbol).getType() instanceof IErrorType) {
                                    throw new RuntimeException("Damn I hate this");
                                }
                            }
                        }
                        // The void check decides the binding kind; for example, an "onChange"
                        // attribute with a void return becomes an "onChange_templ" statement.
                        if (attributeDecl.getGosuExpressionType() instanceof StaticReturnTypeProvider &&
                                IJavaType.pVOID.equals(attributeDecl.getGosuExpressionType().getReturnType(null, null, null))) {
                            // Only zero or one provided symbol gets a binding, and a single symbol
                            // becomes the method's one named, typed parameter; two or more symbols
                            // generate nothing.
                            if (extraSymbols.isEmpty()) {
                                new NoArgStatement(this, attribute.getKey() + "_templ", attribute.getKey())
                                        .set(attribute.getValue());
                            } else if (extraSymbols.size() == 1) {
                                new OneArgStatement(this, attribute.getKey() + "_templ", extraSymbols.get(0).getName(), extraSymbols.get(0).getType().getName(), attribute.getKey())
                                        .set(attribute.getValue());
                            }
                        } else {
                            if (extraSymbols.isEmpty()) {
                                new NoArgExpression(this, attribute.getKey() + "_templ", "Object", attribute.getKey())
                                        .set(attribute.getValue());
                            } else if (extraSymbols.size() == 1) {
                                new OneArgExpression(this, attribute.getKey() + "_templ", "Object", extraSymbols.get(0).getName(), extraSymbols.get(0).getType().getName(), attribute.getKey())
                                        .set(attribute.getValue());
                            }
                        }
                    } catch (Exception e) {
                        // Failures here are swallowed silently
                    }
                }
            }
        }
    }
}
