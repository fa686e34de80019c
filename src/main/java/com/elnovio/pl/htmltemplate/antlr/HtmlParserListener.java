package com.elnovio.pl.htmltemplate.antlr;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link HtmlParser}.
 */
public interface HtmlParserListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link HtmlParser#html}.
	 * @param ctx the parse tree
	 */
	void enterHtml(HtmlParser.HtmlContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#html}.
	 * @param ctx the parse tree
	 */
	void exitHtml(HtmlParser.HtmlContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#element}.
	 * @param ctx the parse tree
	 */
	void enterElement(HtmlParser.ElementContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#element}.
	 * @param ctx the parse tree
	 */
	void exitElement(HtmlParser.ElementContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#tagName}.
	 * @param ctx the parse tree
	 */
	void enterTagName(HtmlParser.TagNameContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#tagName}.
	 * @param ctx the parse tree
	 */
	void exitTagName(HtmlParser.TagNameContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#controlTagName}.
	 * @param ctx the parse tree
	 */
	void enterControlTagName(HtmlParser.ControlTagNameContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#controlTagName}.
	 * @param ctx the parse tree
	 */
	void exitControlTagName(HtmlParser.ControlTagNameContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#voidTagName}.
	 * @param ctx the parse tree
	 */
	void enterVoidTagName(HtmlParser.VoidTagNameContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#voidTagName}.
	 * @param ctx the parse tree
	 */
	void exitVoidTagName(HtmlParser.VoidTagNameContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#tagContents}.
	 * @param ctx the parse tree
	 */
	void enterTagContents(HtmlParser.TagContentsContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#tagContents}.
	 * @param ctx the parse tree
	 */
	void exitTagContents(HtmlParser.TagContentsContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#tagControls}.
	 * @param ctx the parse tree
	 */
	void enterTagControls(HtmlParser.TagControlsContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#tagControls}.
	 * @param ctx the parse tree
	 */
	void exitTagControls(HtmlParser.TagControlsContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#ifControl}.
	 * @param ctx the parse tree
	 */
	void enterIfControl(HtmlParser.IfControlContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#ifControl}.
	 * @param ctx the parse tree
	 */
	void exitIfControl(HtmlParser.IfControlContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#forControl}.
	 * @param ctx the parse tree
	 */
	void enterForControl(HtmlParser.ForControlContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#forControl}.
	 * @param ctx the parse tree
	 */
	void exitForControl(HtmlParser.ForControlContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#attributeWithValue}.
	 * @param ctx the parse tree
	 */
	void enterAttributeWithValue(HtmlParser.AttributeWithValueContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#attributeWithValue}.
	 * @param ctx the parse tree
	 */
	void exitAttributeWithValue(HtmlParser.AttributeWithValueContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#attributeNoValue}.
	 * @param ctx the parse tree
	 */
	void enterAttributeNoValue(HtmlParser.AttributeNoValueContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#attributeNoValue}.
	 * @param ctx the parse tree
	 */
	void exitAttributeNoValue(HtmlParser.AttributeNoValueContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#htmlExpression}.
	 * @param ctx the parse tree
	 */
	void enterHtmlExpression(HtmlParser.HtmlExpressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#htmlExpression}.
	 * @param ctx the parse tree
	 */
	void exitHtmlExpression(HtmlParser.HtmlExpressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#children}.
	 * @param ctx the parse tree
	 */
	void enterChildren(HtmlParser.ChildrenContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#children}.
	 * @param ctx the parse tree
	 */
	void exitChildren(HtmlParser.ChildrenContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#htmlText}.
	 * @param ctx the parse tree
	 */
	void enterHtmlText(HtmlParser.HtmlTextContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#htmlText}.
	 * @param ctx the parse tree
	 */
	void exitHtmlText(HtmlParser.HtmlTextContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#htmlComment}.
	 * @param ctx the parse tree
	 */
	void enterHtmlComment(HtmlParser.HtmlCommentContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#htmlComment}.
	 * @param ctx the parse tree
	 */
	void exitHtmlComment(HtmlParser.HtmlCommentContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#htmlCommentContent}.
	 * @param ctx the parse tree
	 */
	void enterHtmlCommentContent(HtmlParser.HtmlCommentContentContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#htmlCommentContent}.
	 * @param ctx the parse tree
	 */
	void exitHtmlCommentContent(HtmlParser.HtmlCommentContentContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#htmlCommentText}.
	 * @param ctx the parse tree
	 */
	void enterHtmlCommentText(HtmlParser.HtmlCommentTextContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#htmlCommentText}.
	 * @param ctx the parse tree
	 */
	void exitHtmlCommentText(HtmlParser.HtmlCommentTextContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#htmlCommentExpression}.
	 * @param ctx the parse tree
	 */
	void enterHtmlCommentExpression(HtmlParser.HtmlCommentExpressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#htmlCommentExpression}.
	 * @param ctx the parse tree
	 */
	void exitHtmlCommentExpression(HtmlParser.HtmlCommentExpressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#htmlDocType}.
	 * @param ctx the parse tree
	 */
	void enterHtmlDocType(HtmlParser.HtmlDocTypeContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#htmlDocType}.
	 * @param ctx the parse tree
	 */
	void exitHtmlDocType(HtmlParser.HtmlDocTypeContext ctx);
	/**
	 * Enter a parse tree produced by the {@code tagExpression}
	 * labeled alternative in {@link HtmlParser#expression}.
	 * @param ctx the parse tree
	 */
	void enterTagExpression(HtmlParser.TagExpressionContext ctx);
	/**
	 * Exit a parse tree produced by the {@code tagExpression}
	 * labeled alternative in {@link HtmlParser#expression}.
	 * @param ctx the parse tree
	 */
	void exitTagExpression(HtmlParser.TagExpressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#attributeValue}.
	 * @param ctx the parse tree
	 */
	void enterAttributeValue(HtmlParser.AttributeValueContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#attributeValue}.
	 * @param ctx the parse tree
	 */
	void exitAttributeValue(HtmlParser.AttributeValueContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#attributeConditional}.
	 * @param ctx the parse tree
	 */
	void enterAttributeConditional(HtmlParser.AttributeConditionalContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#attributeConditional}.
	 * @param ctx the parse tree
	 */
	void exitAttributeConditional(HtmlParser.AttributeConditionalContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#attributeValueText}.
	 * @param ctx the parse tree
	 */
	void enterAttributeValueText(HtmlParser.AttributeValueTextContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#attributeValueText}.
	 * @param ctx the parse tree
	 */
	void exitAttributeValueText(HtmlParser.AttributeValueTextContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#attributeValueExpression}.
	 * @param ctx the parse tree
	 */
	void enterAttributeValueExpression(HtmlParser.AttributeValueExpressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#attributeValueExpression}.
	 * @param ctx the parse tree
	 */
	void exitAttributeValueExpression(HtmlParser.AttributeValueExpressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#rawTextContent}.
	 * @param ctx the parse tree
	 */
	void enterRawTextContent(HtmlParser.RawTextContentContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#rawTextContent}.
	 * @param ctx the parse tree
	 */
	void exitRawTextContent(HtmlParser.RawTextContentContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#rawText}.
	 * @param ctx the parse tree
	 */
	void enterRawText(HtmlParser.RawTextContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#rawText}.
	 * @param ctx the parse tree
	 */
	void exitRawText(HtmlParser.RawTextContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#rawTextExpression}.
	 * @param ctx the parse tree
	 */
	void enterRawTextExpression(HtmlParser.RawTextExpressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#rawTextExpression}.
	 * @param ctx the parse tree
	 */
	void exitRawTextExpression(HtmlParser.RawTextExpressionContext ctx);
	/**
	 * Enter a parse tree produced by the {@code orExpression}
	 * labeled alternative in {@link HtmlParser#expression}.
	 * @param ctx the parse tree
	 */
	void enterOrExpression(HtmlParser.OrExpressionContext ctx);
	/**
	 * Exit a parse tree produced by the {@code orExpression}
	 * labeled alternative in {@link HtmlParser#expression}.
	 * @param ctx the parse tree
	 */
	void exitOrExpression(HtmlParser.OrExpressionContext ctx);
	/**
	 * Enter a parse tree produced by the {@code andExpression}
	 * labeled alternative in {@link HtmlParser#expression}.
	 * @param ctx the parse tree
	 */
	void enterAndExpression(HtmlParser.AndExpressionContext ctx);
	/**
	 * Exit a parse tree produced by the {@code andExpression}
	 * labeled alternative in {@link HtmlParser#expression}.
	 * @param ctx the parse tree
	 */
	void exitAndExpression(HtmlParser.AndExpressionContext ctx);
	/**
	 * Enter a parse tree produced by the {@code notExpression}
	 * labeled alternative in {@link HtmlParser#expression}.
	 * @param ctx the parse tree
	 */
	void enterNotExpression(HtmlParser.NotExpressionContext ctx);
	/**
	 * Exit a parse tree produced by the {@code notExpression}
	 * labeled alternative in {@link HtmlParser#expression}.
	 * @param ctx the parse tree
	 */
	void exitNotExpression(HtmlParser.NotExpressionContext ctx);
	/**
	 * Enter a parse tree produced by the {@code literalExpression}
	 * labeled alternative in {@link HtmlParser#expression}.
	 * @param ctx the parse tree
	 */
	void enterLiteralExpression(HtmlParser.LiteralExpressionContext ctx);
	/**
	 * Exit a parse tree produced by the {@code literalExpression}
	 * labeled alternative in {@link HtmlParser#expression}.
	 * @param ctx the parse tree
	 */
	void exitLiteralExpression(HtmlParser.LiteralExpressionContext ctx);
	/**
	 * Enter a parse tree produced by the {@code ternaryExpression}
	 * labeled alternative in {@link HtmlParser#expression}.
	 * @param ctx the parse tree
	 */
	void enterTernaryExpression(HtmlParser.TernaryExpressionContext ctx);
	/**
	 * Exit a parse tree produced by the {@code ternaryExpression}
	 * labeled alternative in {@link HtmlParser#expression}.
	 * @param ctx the parse tree
	 */
	void exitTernaryExpression(HtmlParser.TernaryExpressionContext ctx);
	/**
	 * Enter a parse tree produced by the {@code subExpression}
	 * labeled alternative in {@link HtmlParser#expression}.
	 * @param ctx the parse tree
	 */
	void enterSubExpression(HtmlParser.SubExpressionContext ctx);
	/**
	 * Exit a parse tree produced by the {@code subExpression}
	 * labeled alternative in {@link HtmlParser#expression}.
	 * @param ctx the parse tree
	 */
	void exitSubExpression(HtmlParser.SubExpressionContext ctx);
	/**
	 * Enter a parse tree produced by the {@code pathExpression}
	 * labeled alternative in {@link HtmlParser#expression}.
	 * @param ctx the parse tree
	 */
	void enterPathExpression(HtmlParser.PathExpressionContext ctx);
	/**
	 * Exit a parse tree produced by the {@code pathExpression}
	 * labeled alternative in {@link HtmlParser#expression}.
	 * @param ctx the parse tree
	 */
	void exitPathExpression(HtmlParser.PathExpressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#namePath}.
	 * @param ctx the parse tree
	 */
	void enterNamePath(HtmlParser.NamePathContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#namePath}.
	 * @param ctx the parse tree
	 */
	void exitNamePath(HtmlParser.NamePathContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#variableName}.
	 * @param ctx the parse tree
	 */
	void enterVariableName(HtmlParser.VariableNameContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#variableName}.
	 * @param ctx the parse tree
	 */
	void exitVariableName(HtmlParser.VariableNameContext ctx);
	/**
	 * Enter a parse tree produced by {@link HtmlParser#fieldAccess}.
	 * @param ctx the parse tree
	 */
	void enterFieldAccess(HtmlParser.FieldAccessContext ctx);
	/**
	 * Exit a parse tree produced by {@link HtmlParser#fieldAccess}.
	 * @param ctx the parse tree
	 */
	void exitFieldAccess(HtmlParser.FieldAccessContext ctx);
}
