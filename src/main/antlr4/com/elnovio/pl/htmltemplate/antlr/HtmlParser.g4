/*
 * Parser for HTML templates; the tokens and the template syntax are described in HtmlLexer.g4.
 * Generated with -no-listener: HtmlParserListener and HtmlParserBaseListener are kept in the sources.
 */
parser grammar HtmlParser;

options {
  tokenVocab = HtmlLexer;
}

// Content of the template and of each element. Only the outermost one must reach the end of input.
html
  : (element | htmlExpression | htmlText | htmlComment | htmlDocType)*
    {_ctx.getParent() != null || _input.LA(1) == EOF}?<fail={"close tag without open tag"}>
  ;

element
  : TAG_START tagName tagContents TAG_END html TAG_START_CLOSE tagName TAG_END
  | TAG_START controlTagName tagContents TAG_END html TAG_START_CLOSE controlTagName TAG_END
  | TAG_START voidTagName tagContents (TAG_END | TAG_END_AND_CLOSE)
  | RAW_TEXT_TAG_START tagContents TAG_END rawTextContent RAW_TEXT_CLOSE
  ;

tagName
  : TAG_NAME
  ;

controlTagName
  : TAG_CONTROL_NAME
  ;

voidTagName
  : TAG_VOID_NAME
  ;

tagContents
  : (tagControls | attributeWithValue | attributeNoValue | expression)*
  ;

tagControls
  : ifControl
  | forControl
  ;

ifControl
  : TAG_IF_ATTRIBUTE_NAME_WITH_VALUE expression CONTROL_VALUE_END
  ;

forControl
  : TAG_FOR_ATTRIBUTE_NAME_WITH_VALUE variableName EXPRESSION_IN expression CONTROL_VALUE_END
  ;

attributeWithValue
  : TAG_ATTRIBUTE_WITH_VALUE attributeValue ATTRIBUTE_VALUE_END
  ;

attributeNoValue
  : TAG_ATTRIBUTE_NO_VALUE
  ;

htmlExpression
  : HTML_EXPRESSION_START (children | expression) EXPRESSION_END
  ;

children
  : CHILDREN
  ;

htmlText
  : HTML_TEXT
  ;

htmlComment
  : HTML_COMMENT_START htmlCommentContent* HTML_COMMENT_END
  ;

htmlCommentContent
  : htmlCommentText
  | htmlCommentExpression
  ;

htmlCommentText
  : COMMENT_TEXT
  ;

htmlCommentExpression
  : COMMENT_EXPRESSION_START expression EXPRESSION_END
  ;

htmlDocType
  : HTML_DOCTYPE
  ;

attributeValue
  : attributeConditional? (attributeValueText | attributeValueExpression)*
  ;

attributeConditional
  : ATTRIBUTE_CONDITIONAL_START expression EXPRESSION_END
  ;

attributeValueText
  : ATTRIBUTE_VALUE_TEXT
  ;

attributeValueExpression
  : ATTRIBUTE_VALUE_EXPRESSION_START expression EXPRESSION_END
  ;

rawTextContent
  : (rawText | rawTextExpression)*
  ;

rawText
  : RAW_TEXT
  ;

rawTextExpression
  : RAW_TEXT_EXPRESSION_START expression EXPRESSION_END RAW_TEXT_EXPRESSION_END
  ;

// Alternatives listed first bind tighter.
expression
  : TAG_EXPRESSION_START expression EXPRESSION_END                                  # tagExpression
  | EXPRESSION_NOT namePath                                                        # notExpression
  | EXPRESSION_OPEN expression EXPRESSION_CLOSE                                    # subExpression
  | EXPRESSION_LITERAL                                                             # literalExpression
  | namePath                                                                       # pathExpression
  | expression EXPRESSION_AND expression                                           # andExpression
  | expression EXPRESSION_OR expression                                            # orExpression
  | <assoc=right> expression EXPRESSION_IF expression (EXPRESSION_ELSE expression)? # ternaryExpression
  ;

namePath
  : variableName fieldAccess*
  ;

variableName
  : EXPRESSION_NAME
  ;

fieldAccess
  : EXPRESSION_DOT EXPRESSION_NAME
  ;
