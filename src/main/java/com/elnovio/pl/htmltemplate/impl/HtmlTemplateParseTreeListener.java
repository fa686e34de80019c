/*
 * Walks the ANTLR parse tree and builds template parts using two stacks: one of builders for html
 * content and one of builders for open elements. On each exit, the innermost builder is popped and
 * built. The result goes to the enclosing element or, when no element is open, becomes the root.
 * One ExpressionBuilder collects every expression; those expressions, the loop variable names and
 * the deepest loop nesting form the render metrics. Those metrics feed constant folding and the
 * final template. Only call createHtmlTemplate after the walk has finished.
 */
package com.elnovio.pl.htmltemplate.impl;

import com.elnovio.pl.htmltemplate.antlr.HtmlParser;
import com.elnovio.pl.htmltemplate.antlr.HtmlParserBaseListener;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Listener for the ANTLR parse tree.  While walking the tree it builds up the
 * {@link TemplatePart}s parsed from the template.  After the walk is complete,
 * the {@link #createHtmlTemplate()} method should be called to assemble the
 * parts into an {@link HtmlTemplateImpl}.
 * <p>
 * Some errors in use of language elements are detected during the walk and
 * are recorded in {@link HtmlTemplateParseErrors}.
 * <p>
 * Text has its whitespace normalized and is trimmed next to block elements,
 * unless an enclosing element preserves whitespace.  The built parts are
 * constant folded, see {@link ConstantFolding}.
 */
class HtmlTemplateParseTreeListener extends HtmlParserBaseListener {

  /**
   * Captures the attribute name from token text that ends at the opening quote, with optional
   * whitespace around the equals sign: `class = "` yields `class`.
   */
  private static final Pattern ATTRIBUTE_NAME_PATTERN = Pattern.compile("(\\S+)\\s*=\\s*\"");

  private final HtmlTemplateParseErrors _errors;
  private final ExpressionBuilder _expressionBuilder = new ExpressionBuilder();
  // Part built for the outermost html context
  private TemplatePart _root = null;
  // Builders for the html content being parsed, innermost on top
  private Deque<HtmlTemplatePart.Builder> _htmlBuilders = new ArrayDeque<>();
  // Builders for the elements currently open, innermost on top
  private Deque<ElementTemplatePart.Builder> _elementBuilders = new ArrayDeque<>();
  // Builder for the attribute currently being parsed
  private AttributeTemplatePart.Builder _attributeBuilder = null;
  // Whether :children was encountered while parsing.
  // Only one is allowed per template; further ones are recorded as errors.
  private boolean _childrenFound = false;
  /**
   * Built with the same error collector, so any errors it records go into the same list as the
   * listener's own.
   */
  private final TemplateVariableUsageTracker _variableTracker;
  /**
   * _maxNestedLoops is the deepest loop nesting seen anywhere; _currentLoopDepth is the nesting at
   * the current point of the walk.
   */
  private int _maxNestedLoops = 0;
  private int _currentLoopDepth = 0;


  HtmlTemplateParseTreeListener(HtmlTemplateParseErrors errors) {
    _errors = errors;
    _variableTracker = new TemplateVariableUsageTracker(errors);
  }

  /**
   * Creates an {@link HtmlTemplateImpl} from the parse tree.
   *
   * @return The template
   */
  HtmlTemplateImpl createHtmlTemplate() {
    // _root stays null until the outermost html context exits, so calling this before the walk
    // passes a null root.
    return new HtmlTemplateImpl(_root, createTemplateMetrics(_root));
  }

  @Override
  public void enterHtml(HtmlParser.HtmlContext ctx) {
    pushHtmlTemplatePart();
  }

  @Override
  public void exitHtml(HtmlParser.HtmlContext ctx) {
    popHtmlTemplatePart();
  }

  @Override
  public void enterElement(HtmlParser.ElementContext ctx) {
    String tagName = getElementTagName(ctx);
    boolean isControl = !ctx.controlTagName().isEmpty();
    // The start tag is marked as closed when the element ends with the self-closing token.
    boolean closeStartTag = ctx.TAG_END_AND_CLOSE() != null;
    pushElement(tagName, isControl, closeStartTag);
  }

  @Override
  public void exitElement(HtmlParser.ElementContext ctx) {
    // Raw-text elements end with RAW_TEXT_CLOSE instead of TAG_START_CLOSE. For a void element
    // both are null, but its close name is also null, so the node is never used.
    TerminalNode closeTag = ctx.TAG_START_CLOSE() != null ?  ctx.TAG_START_CLOSE() : ctx.RAW_TEXT_CLOSE();
    String closingElementTagName = getElementCloseTagName(ctx);
    popElement(closeTag, closingElementTagName);
  }

  @Override
  public void enterIfControl(HtmlParser.IfControlContext ctx) {
    TerminalNode actionNode = ctx.TAG_IF_ATTRIBUTE_NAME_WITH_VALUE();
    String actionKeyword = extractAttributeName(actionNode.getText());
    TemplateExpression expression = _expressionBuilder.buildExpression(ctx.expression());
    ElementTemplatePart.Builder currentElement = currentElement();
    currentElement.setIfControl(actionKeyword, expression);
    // This check runs after setIfControl because getIfAction comes from the keyword that was just
    // set.
    if (currentElement.isControlElement() && !currentElement.getIfAction().canBeUsedInControlElement()) {
      _errors.add(actionNode, "Cannot use " + actionKeyword + " in a :control element");
    }
  }

  @Override
  public void enterForControl(HtmlParser.ForControlContext ctx) {
    String variableName = ctx.variableName().getText();
    TemplateExpression expression = _expressionBuilder.buildExpression(ctx.expression());
    currentElement().setForControl(variableName, expression);
  }

  @Override
  public void exitForControl(HtmlParser.ForControlContext ctx) {
    // The loop variable comes into scope only after the loop expression has been walked
    _variableTracker.startForLoop(ctx.variableName());
    // Depth rises here and falls in endForLoop when the element pops. With two nested loops, the
    // maximum reaches 2.
    _currentLoopDepth++;
    _maxNestedLoops = Math.max(_maxNestedLoops, _currentLoopDepth);
  }
  
  @Override
  public void enterAttributeWithValue(HtmlParser.AttributeWithValueContext ctx) {
    String name = extractAttributeName(ctx.TAG_ATTRIBUTE_WITH_VALUE().getText());
    _attributeBuilder = AttributeTemplatePart.builder(name, currentElement().isInput());
  }

  @Override
  public void exitAttributeWithValue(HtmlParser.AttributeWithValueContext ctx) {
    // Attribute parts are built before the tree is complete, so the metrics have no root and only
    // the expressions collected so far.
    currentElement().addAttribute(_attributeBuilder.build(createTemplateMetrics(null)));
    _attributeBuilder = null;
  }

  @Override
  public void enterAttributeNoValue(HtmlParser.AttributeNoValueContext ctx) {
    // A valueless attribute becomes fixed text with a leading space separator: `disabled` becomes
    // " disabled".
    currentElement().addAttribute(new LiteralTemplatePart(" " + ctx.getText()));
  }

  @Override
  public void enterHtmlExpression(HtmlParser.HtmlExpressionContext ctx) {
    // A :children marker goes through addChildren. Any other expression is escaped for plain HTML,
    // or for HTML that keeps whitespace when an enclosing element preserves it.
    if (ctx.children() != null) {
      addChildren(ctx.children().CHILDREN());
    } else {
      HtmlAppender.Context context = shouldPreserveWhitespace() ? HtmlAppender.Context.HTML_PRESERVE_WHITESPACE : HtmlAppender.Context.HTML;
      TemplateExpression expression = _expressionBuilder.buildExpression(ctx.expression());
      currentHtml().addExpression(context, expression);
    }
  }

  @Override
  public void enterHtmlText(HtmlParser.HtmlTextContext ctx) {
    currentHtml().addText(ctx.getText());
  }

  @Override
  public void enterHtmlDocType(HtmlParser.HtmlDocTypeContext ctx) {
    currentHtml().addExactText(ctx.getText());
  }

  @Override
  public void enterHtmlComment(HtmlParser.HtmlCommentContext ctx) {
    // The comment's opening token is written here and its closing token in exitHtmlComment, so the
    // text and expressions in between are enclosed.
    currentHtml().addExactText(ctx.getStart().getText());
  }

  @Override
  public void enterHtmlCommentText(HtmlParser.HtmlCommentTextContext ctx) {
    currentHtml().addExactText(ctx.getText());
  }

  @Override
  public void enterHtmlCommentExpression(HtmlParser.HtmlCommentExpressionContext ctx) {
    // Expressions inside comments always use the HTML context, whatever the enclosing whitespace
    // setting.
    HtmlAppender.Context context = HtmlAppender.Context.HTML;
    TemplateExpression expression = _expressionBuilder.buildExpression(ctx.expression());
    currentHtml().addExpression(context, expression);
  }

  @Override
  public void exitHtmlComment(HtmlParser.HtmlCommentContext ctx) {
    currentHtml().addExactText(ctx.getStop().getText());
  }

  @Override
  public void enterTagExpression(HtmlParser.TagExpressionContext ctx) {
    HtmlAppender.Context context = HtmlAppender.Context.TAG;
    TemplateExpression expression = _expressionBuilder.buildExpression(ctx.expression());
    // Expressions that stand inside a tag are stored with the element's attributes and rendered in
    // the TAG context.
    currentElement().addAttribute(new ExpressionTemplatePart(context, expression));
  }

  @Override
  public void enterAttributeConditional(HtmlParser.AttributeConditionalContext ctx) {
    // These attribute callbacks rely on _attributeBuilder, which enterAttributeWithValue sets and
    // exitAttributeWithValue clears.
    _attributeBuilder.setCondition(_expressionBuilder.buildExpression(ctx.expression()));
  }

  @Override
  public void enterAttributeValueText(HtmlParser.AttributeValueTextContext ctx) {
    _attributeBuilder.addValueText(ctx.getText());
  }

  @Override
  public void enterAttributeValueExpression(HtmlParser.AttributeValueExpressionContext ctx) {
    _attributeBuilder.addValueExpression(_expressionBuilder.buildExpression(ctx.expression()));
  }

  @Override
  public void enterRawTextContent(HtmlParser.RawTextContentContext ctx) {
    // Raw text content has a parallel structure to an Html node.  To keep things
    // consistent, it gets its own HtmlTemplatePart builder on the stack.
    pushHtmlTemplatePart();
  }

  @Override
  public void exitRawTextContent(HtmlParser.RawTextContentContext ctx) {
    popHtmlTemplatePart();
  }

  @Override
  public void enterRawText(HtmlParser.RawTextContext ctx) {
    currentHtml().addExactText(ctx.getText());
  }

  @Override
  public void enterRawTextExpression(HtmlParser.RawTextExpressionContext ctx) {
    // Inside raw-text content, a script element gets the JAVA_SCRIPT context. Any other raw-text
    // element gets CSS.
    HtmlAppender.Context context = currentElement().getName().equals("script") ? HtmlAppender.Context.JAVA_SCRIPT : HtmlAppender.Context.CSS;
    TemplateExpression expression = _expressionBuilder.buildExpression(ctx.expression());
    currentHtml().addExpression(context, expression);
  }

  @Override
  public void enterNamePath(HtmlParser.NamePathContext ctx) {
    // Each name path registers its variable with the tracker, which checks the use against the
    // loop variables in scope.
    _variableTracker.registerUse(ctx.variableName());
  }

  private HtmlTemplateRenderMetrics createTemplateMetrics(TemplatePart root) {
    return new HtmlTemplateRenderMetrics(
      root,
      _expressionBuilder.getExpressions(),
      _variableTracker.loopVariableNames(),
      _maxNestedLoops);
  }

  private void pushHtmlTemplatePart() {
    // Trimming and whitespace flags are fixed at push time from the elements open at that moment.
    _htmlBuilders.push(HtmlTemplatePart.builder(insideBlockElement(), shouldPreserveWhitespace()));
  }

  private void popHtmlTemplatePart() {
    TemplatePart htmlTemplatePart = _htmlBuilders.pop().build(createTemplateMetrics(null));
    // Content built inside an open element becomes that element's contents. Only the outermost
    // html content sets _root.
    if (!_elementBuilders.isEmpty()) {
      currentElement().setContents(htmlTemplatePart);
    } else {
      _root = htmlTemplatePart;
    }
  }

  private void pushElement(String tagName, boolean isControl, boolean closeStartTag) {
    _elementBuilders.push(ElementTemplatePart.builder(tagName, isControl, closeStartTag));
  }

  private void popElement(TerminalNode closeTag, String closingElementTagName) {
    // The element is built before the tag names are compared. A mismatch is recorded as an error,
    // and the element is still added.
    ElementTemplatePart elementTemplatePart = _elementBuilders.pop().build(createTemplateMetrics(null));
    if (closingElementTagName != null &&
        !closingElementTagName.equals(elementTemplatePart.getName())) {
      String message = String.format(
          "Element has mismatched open tag <%s> and close tag </%s>",
          elementTemplatePart.getName(), closingElementTagName);
      _errors.add(closeTag, message);
    }
    // Closing a for element ends its loop variable's scope and lowers the current loop depth.
    elementTemplatePart.getForVariableName().ifPresent(this::endForLoop);
    currentHtml().addElement(elementTemplatePart);
  }

  /**
   * For paired tags, index 0 is the start tag. A raw-text start token has its leading character
   * dropped, as in "<script" becoming "script". Void elements fall through to the last case.
   */
  private String getElementTagName(HtmlParser.ElementContext ctx) {
    if (!ctx.tagName().isEmpty()) {
      return ctx.tagName(0).getText();
    }
    if (!ctx.controlTagName().isEmpty()) {
      return ctx.controlTagName(0).getText();
    }
    if (ctx.RAW_TEXT_TAG_START() != null) {
      return ctx.RAW_TEXT_TAG_START().getText().substring(1);
    }
    return ctx.voidTagName().getText();
  }

  /**
   * Index 1 is the closing tag. A raw-text close such as "</style>" loses its first two characters
   * and its last one, giving "style". Void elements return null, which skips the mismatch check.
   */
  private String getElementCloseTagName(HtmlParser.ElementContext ctx) {
    if (!ctx.tagName().isEmpty()) {
      return ctx.tagName(1).TAG_NAME().getText();
    }
    if (!ctx.controlTagName().isEmpty()) {
      return ctx.controlTagName(1).TAG_CONTROL_NAME().getText();
    }
    if (ctx.RAW_TEXT_CLOSE() != null) {
      String closeTag = ctx.RAW_TEXT_CLOSE().getText();
      return closeTag.substring(2, closeTag.length() - 1);
    }
    return null;
  }

  private void endForLoop(String loopVariableName) {
    // Must mirror the increment in exitForControl, or the depth drifts for the rest of the walk.
    _currentLoopDepth--;
    _variableTracker.endForLoop(loopVariableName);
  }

  /**
   * Control elements are skipped, and the nearest real element decides. At top level, or inside
   * only control elements, the result is false.
   */
  private boolean insideBlockElement() {
    for (ElementTemplatePart.Builder elementBuilder : _elementBuilders) {
      if (!elementBuilder.isControlElement()) {
        return elementBuilder.isBlock();
      }
    }
    return false;
  }

  private boolean shouldPreserveWhitespace() {
    // Any open element that preserves whitespace makes all content nested inside it preserve
    // whitespace.
    return _elementBuilders.stream().anyMatch(ElementTemplatePart.Builder::preserveWhitespace);
  }

  private void addChildren(TerminalNode children) {
    // A second :children is recorded as an error but is still added. The loop check reports at
    // most once, because of the break.
    if (_childrenFound) {
      _errors.add(children, "Template cannot contain multiple :children");
    } else {
      _childrenFound = true;
    }
    for (ElementTemplatePart.Builder elementBuilder : _elementBuilders) {
      if (elementBuilder.isLoop()) {
        _errors.add(children, ":children cannot appear inside loop");
        break;
      }
    }
    currentHtml().addChildren();
  }

  /**
   * peek returns null on an empty deque, so callers expect at least one builder open.
   */
  private HtmlTemplatePart.Builder currentHtml() {
    return _htmlBuilders.peek();
  }

  private ElementTemplatePart.Builder currentElement() {
    return _elementBuilders.peek();
  }

  private String extractAttributeName(String text) {
    return extractFirstPatternGroup(text, ATTRIBUTE_NAME_PATTERN);
  }

  private String extractFirstPatternGroup(String text, Pattern pattern) {
    Matcher matcher = pattern.matcher(text);
    // matches requires the whole text to fit the pattern. A mismatch means a token has an
    // unexpected shape, and it fails hard rather than being recorded as a parse error.
    if (!matcher.matches()) {
      throw new IllegalStateException(String.format("Parser returned unexpected string (%s), did not match pattern %s", text, pattern));
    }
    return matcher.group(1);
  }
}
