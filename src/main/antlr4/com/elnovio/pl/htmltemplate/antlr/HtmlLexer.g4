/*
 * Lexer for HTML templates (see com.elnovio.pl.htmltemplate.HtmlTemplate).
 *
 * Template syntax on top of HTML:
 *   {expression}                  in text, in attribute values, in comments, and in a tag (writes attributes)
 *   {{expression}}                in the raw text of <script> and <style>
 *   {:children}                   where the children go
 *   :if="expression"              also :unless, :wrapIf and :wrapUnless, on any element
 *   :for="name in expression"     repeats the element for each value
 *   <:control ...>...</:control>  an element whose own tags are not written
 *   name="{:if expression} ..."   writes the attribute only when the expression is true
 * Expressions: names and paths (a.b.c), 'literals' (\' for a quote), !path, a && b, a || b,
 * a ? b, a ? b : c and ( ... ).
 */
lexer grammar HtmlLexer;

@members {
  // Set by RAW_TEXT_TAG_START, so that the end of that start tag switches to raw text.
  private boolean _rawTextTag = false;
}

HTML_COMMENT_START
  : '<!--' -> pushMode(COMMENT)
  ;

HTML_DOCTYPE
  : '<!' ~[->] ~'>'* '>'
  ;

TAG_START_CLOSE
  : '</' -> pushMode(TAG_NAME_MODE)
  ;

RAW_TEXT_TAG_START
  : '<' ('script' | 'style') { _rawTextTag = true; pushMode(TAG); }
  ;

TAG_START
  : '<' -> pushMode(TAG_NAME_MODE)
  ;

HTML_EXPRESSION_START
  : '{' -> pushMode(EXPRESSION)
  ;

HTML_TEXT
  : ~[<{]+
  ;

mode TAG_NAME_MODE;

TAG_VOID_NAME
  : ('area' | 'base' | 'br' | 'col' | 'embed' | 'hr' | 'img' | 'input' | 'link' | 'meta' | 'param' | 'source' | 'track' | 'wbr') -> mode(TAG)
  ;

TAG_CONTROL_NAME
  : ':control' -> mode(TAG)
  ;

TAG_NAME
  : [a-zA-Z] [a-zA-Z0-9-]* -> mode(TAG)
  ;

mode TAG;

TAG_WHITESPACE
  : [ \t\r\n]+ -> skip
  ;

TAG_END
  : '>' { if (_rawTextTag) { _rawTextTag = false; mode(RAW_TEXT_MODE); } else { popMode(); } }
  ;

TAG_END_AND_CLOSE
  : '/>' { _rawTextTag = false; popMode(); }
  ;

TAG_IF_ATTRIBUTE_NAME_WITH_VALUE
  : (':if' | ':unless' | ':wrapIf' | ':wrapUnless') ATTRIBUTE_EQUALS -> pushMode(EXPRESSION)
  ;

TAG_FOR_ATTRIBUTE_NAME_WITH_VALUE
  : ':for' ATTRIBUTE_EQUALS -> pushMode(EXPRESSION)
  ;

TAG_ATTRIBUTE_WITH_VALUE
  : ATTRIBUTE_NAME ATTRIBUTE_EQUALS -> pushMode(ATTRIBUTE_VALUE)
  ;

TAG_ATTRIBUTE_NO_VALUE
  : ATTRIBUTE_NAME
  ;

TAG_EXPRESSION_START
  : '{' -> pushMode(EXPRESSION)
  ;

fragment ATTRIBUTE_NAME
  : [a-zA-Z_@] [a-zA-Z0-9_:.@-]*
  ;

fragment ATTRIBUTE_EQUALS
  : [ \t\r\n]* '=' [ \t\r\n]* '"'
  ;

mode ATTRIBUTE_VALUE;

ATTRIBUTE_VALUE_END
  : '"' -> popMode
  ;

ATTRIBUTE_CONDITIONAL_START
  : '{:if' -> pushMode(EXPRESSION)
  ;

ATTRIBUTE_VALUE_EXPRESSION_START
  : '{' -> pushMode(EXPRESSION)
  ;

ATTRIBUTE_VALUE_TEXT
  : ~["{]+
  ;

mode COMMENT;

HTML_COMMENT_END
  : '-->' -> popMode
  ;

COMMENT_EXPRESSION_START
  : '{' -> pushMode(EXPRESSION)
  ;

COMMENT_TEXT
  : ~[-{]+
  | '-'
  ;

mode RAW_TEXT_MODE;

RAW_TEXT_CLOSE
  : '</' ('script' | 'style') '>' -> popMode
  ;

RAW_TEXT_EXPRESSION_START
  : '{{' { pushMode(RAW_TEXT_EXPRESSION_END_MODE); pushMode(EXPRESSION); }
  ;

RAW_TEXT
  : ~[<{]+
  | '<'
  | '{'
  ;

mode RAW_TEXT_EXPRESSION_END_MODE;

RAW_TEXT_EXPRESSION_END
  : '}' -> popMode
  ;

mode EXPRESSION;

EXPRESSION_WHITESPACE
  : [ \t\r\n]+ -> skip
  ;

EXPRESSION_END
  : '}' -> popMode
  ;

CONTROL_VALUE_END
  : '"' -> popMode
  ;

CHILDREN
  : ':children'
  ;

EXPRESSION_IN
  : 'in'
  ;

EXPRESSION_OR
  : '||'
  ;

EXPRESSION_AND
  : '&&'
  ;

EXPRESSION_NOT
  : '!'
  ;

EXPRESSION_IF
  : '?'
  ;

EXPRESSION_ELSE
  : ':'
  ;

EXPRESSION_OPEN
  : '('
  ;

EXPRESSION_CLOSE
  : ')'
  ;

EXPRESSION_DOT
  : '.'
  ;

EXPRESSION_LITERAL
  : '\'' ('\\\'' | ~['\\])* '\''
  ;

EXPRESSION_NAME
  : [a-zA-Z_] [a-zA-Z0-9_]*
  ;
