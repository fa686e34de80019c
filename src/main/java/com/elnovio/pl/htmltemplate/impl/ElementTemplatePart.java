/*
 * Represents one template element as up to three fixed text pieces plus the parts that must be
 * evaluated at render time. The Builder collects the name, controls, attributes and contents. Its
 * build method then folds constant parts and merges literal text into start, mid and end, keeping
 * only the parts that still need rendering. At render time an if control may skip the element and
 * a for control may repeat it; otherwise start, attribute parts, mid, contents and end are written
 * in that order. trim lets a neighbouring part take the leading or trailing literal text of a
 * static element.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * An HTML element.
 */
class ElementTemplatePart implements TemplatePart {
  /**
   * Names of elements whose whitespace is kept, read through Builder.preserveWhitespace.
   */
  private static final Set<String> PRESERVE_WHITESPACE_TAGS
      = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("pre", "textarea", "style", "script")));
  /**
   * Tag names treated as block elements by both isBlock methods; matching is exact, so case must
   * agree (for example "DIV" is not found).
   */
  private static final Set<String> BLOCK_TAGS
      = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
          "address",
          "article",
          "aside",
          "blockquote",
          "body",
          "br",
          "canvas",
          "dd",
          "div",
          "dl",
          "fieldset",
          "figcaption",
          "figure",
          "footer",
          "form",
          "h1",
          "h2",
          "h3",
          "h4",
          "h5",
          "h6",
          "header",
          "hgroup",
          "hr",
          "html",
          "li",
          "main",
          "nav",
          "noscript",
          "ol",
          "output",
          "p",
          "pre",
          "section",
          "table",
          "tbody",
          "td",
          "tfoot",
          "thead",
          "tr",
          "ul",
          "video")));

  private final String _name;
  /**
   * Literal text before the remaining attribute parts, such as "<div"; it also absorbs the rest of
   * the element when no attribute or content parts remain.
   */
  private final String _start;
  /**
   * Literal text between the remaining attribute parts and the contents, usually ending with ">";
   * empty when no attribute parts remain.
   */
  private final String _mid;
  /**
   * Literal text after the contents, usually the end tag; empty whenever _contents is null, which
   * is why renderElement can skip it in that case.
   */
  private final String _end;
  private final boolean _isControlElement;
  private final TemplateIfControl _ifControl;
  private final TemplateForControl _forControl;
  private final List<TemplatePart> _attributes;
  private final TemplatePart _contents;
  /**
   * Computed once at construction from the contents.
   */
  private final boolean _containsChildren;

  /**
   * Accepts information about an element and builds an ElementTemplatePart subject to whitespace trimming.
   */
  static class Builder {
    private final String _name;
    private final boolean _isControlElement;
    private final boolean _closeStartTag;
    private TemplateIfControl _ifControl = null;
    private TemplateForControl _forControl = null;
    private final List<TemplatePart> _attributes = new ArrayList<>();
    private TemplatePart _contents = null;

    String getName() {
      return _name;
    }

    void setIfControl(String actionKeyword, TemplateExpression expression) {
      _ifControl = TemplateIfControl.create(actionKeyword, expression);
    }

    /**
     * Throws when no if control has been set, so setIfControl must be called first.
     */
    TemplateIfControl.Action getIfAction() {
      if (_ifControl == null) {
        throw new IllegalStateException("Element does not have an if action");
      }
      return _ifControl.getAction();
    }

    void setForControl(String variableName, TemplateExpression expression) {
      _forControl = TemplateForControl.create(variableName, expression);
    }

    void addAttribute(TemplatePart part) {
      _attributes.add(part);
    }

    void setContents(TemplatePart contents) {
      _contents = contents;
    }

    /**
     * Text is appended to whichever buffer current points at. It moves from start to mid once
     * attribute parts remain, and to end once content parts remain, matching the render order
     * start, attributes, mid, contents, end. Example: if <p class="x">hi</p> folds entirely into
     * text, everything lands in start and the element keeps no attributes or contents.
     */
    ElementTemplatePart build(HtmlTemplateRenderMetrics metrics) {
      StringBuilder start = new StringBuilder();
      StringBuilder mid = new StringBuilder();
      StringBuilder end = new StringBuilder();
      StringBuilder current = start;

      if (!_isControlElement) {
        // Write the tag name.
        current.append('<').append(_name);
      }

      // Passes current as the start buffer and mid as the end buffer, so literal text ahead of or
      // behind the attribute parts can be merged into them.
      List<TemplatePart> attributes = inlineAttributesIfPossible(current, mid, metrics);
      // If attribute parts remain, the following text goes into "mid".
      if (!attributes.isEmpty()) {
        current = mid;
      }

      // Control elements write no tag characters.
      if (!_isControlElement) {
        // Write the slash if there is one.
        if (_closeStartTag) {
          current.append('/');
        }
        // Write the tag end.
        current.append('>');
      }

      List<TemplatePart> contents = inlineContentsIfPossible(current, end, metrics);
      // If content parts remain, the following text goes into "end".
      if (!contents.isEmpty()) {
        current = end;
      }

      // An element built without contents, such as a self-closed tag, gets no end tag.
      if (!_isControlElement && _contents != null) {
        // write the end tag.
        current.append("</").append(_name).append('>');
      }

      // contentsPart returns null when folding and trimming left no content parts, which later
      // also keeps renderElement from writing the end text.
      return new ElementTemplatePart(
          _name,
          start.toString(),
          mid.toString(),
          end.toString(),
          _isControlElement,
          _ifControl,
          _forControl,
          attributes,
          contentsPart(contents));
    }

    boolean preserveWhitespace() {
      return PRESERVE_WHITESPACE_TAGS.contains(_name);
    }

    boolean isBlock() {
      return BLOCK_TAGS.contains(_name);
    }

    boolean isInput() {
      return "input".equals(_name);
    }

    boolean isControlElement() {
      return _isControlElement;
    }

    boolean isLoop() {
      return _forControl != null;
    }

    private Builder(String name, boolean isControlElement, boolean closeStartTag) {
      _name = name;
      _isControlElement = isControlElement;
      _closeStartTag = closeStartTag;
    }

    /**
     * Folds constant attributes first, then lets Trimming.trimParts move literal text into the two
     * buffers; the returned list holds the parts that still need rendering.
     */
    private List<TemplatePart> inlineAttributesIfPossible(
        StringBuilder start,
        StringBuilder end,
        HtmlTemplateRenderMetrics metrics) {
      return Trimming.trimParts(start, end, ConstantFolding.fold(_attributes, metrics));
    }

    /**
     * start, mid and end are written only when the tag is rendered, so content text is merged into
     * them only when it would be shown with the tag. Control elements never render their tags, so
     * merged text would be lost. Contents under an if action whose isWrap holds are likewise kept
     * as separate parts.
     */
    private List<TemplatePart> inlineContentsIfPossible(
        StringBuilder start,
        StringBuilder end,
        HtmlTemplateRenderMetrics metrics) {
      if (_contents == null) {
        return Collections.emptyList();
      }
      List<TemplatePart> contents = ConstantFolding.fold(Collections.singletonList(_contents), metrics);
      if (!_isControlElement && (_ifControl == null || !_ifControl.getAction().isWrap())) {
        return Trimming.trimParts(start, end, contents);
      }
      return contents;
    }

    /**
     * Several remaining parts are wrapped in one combined part; a single part is used as is.
     */
    private TemplatePart contentsPart(List<TemplatePart> allContents) {
      if (allContents.isEmpty()) {
        return null;
      }
      if (allContents.size() == 1) {
        return allContents.get(0);
      }

      return HtmlTemplatePart.createPartFromParts(allContents);
    }
  }

  /**
   * Get an ElementTemplatePart.Builder for an element. isControlElement is true for elements
   * whose own tags are not written. closeStartTag should be true when the tag was written in the form
   * <code>&lt;tag/&gt;</code>.
   * @param name The name of the tag.
   * @param isControlElement See method docs.
   * @param closeStartTag See method docs.
   * @return An instance, never null.
   */
  static Builder builder(String name, boolean isControlElement, boolean closeStartTag) {
    return new Builder(name, isControlElement, closeStartTag);
  }

  String getName() {
    return _name;
  }

  /**
   * Empty when the element has no for control.
   */
  Optional<String> getForVariableName() {
    return _forControl != null
        ? Optional.of(_forControl.getVariableName())
        : Optional.empty();
  }

  boolean isBlock() {
    return BLOCK_TAGS.contains(_name);
  }

  @Override
  public void render(HtmlTemplateRenderContext context) throws IOException {
    // The if control is checked before the for control, so an omitted loop renders no iteration.
    if (_ifControl != null && _ifControl.omitElementAndChildren(context)) {
      omitElementAndChildren(context);
    } else if (_forControl != null) {
      _forControl.repeat(context, this::renderElement);
    } else {
      renderElement(context);
    }
  }

  @Override
  public boolean isConstant() {
    // Constant only if every control, attribute part and the contents are constant; a missing
    // control or missing contents counts as constant.
    return (_ifControl == null || _ifControl.isConstant())
        && (_forControl == null || _forControl.isConstant())
        && _attributes.stream().allMatch(TemplatePart::isConstant)
        && (_contents == null || _contents.isConstant());
  }

  @Override
  public boolean containsChildren() {
    return _containsChildren;
  }

  @Override
  public Optional<TrimResult> trim(TrimSite site) {
    // Only elements with no control role and no if or for control give up text, since the others
    // may have their tag text skipped or repeated at render time.
    if (isStatic()) {
      if (isLiteral()) {
        // If this element corresponds to nothing but a literal HTML string, then just
        // return the start literal and ignore the rest.
        return Optional.of(new TrimResult() {
          @Override
          public String trimmed() {
            return _start;
          }

          @Override
          public Optional<TemplatePart> modifiedPart() {
            return Optional.empty();
          }
        });
      } else if (site == TrimSite.START) {
        // A static element with empty text at the requested site offers nothing, so the caller
        // keeps the element unchanged.
        if (!_start.isEmpty()) {
          return Optional.of(trimResult(_start));
        }
      } else if (site == TrimSite.END) {
        if (!_end.isEmpty()) {
          return Optional.of(trimResult(_end));
        }
      }
    }

    // Non-static elements, and static ones without text at the site, can't be trimmed.
    return Optional.empty();
  }

  @Override
  public void estimateOutputSize(OutputSizeEstimate estimate) {
    // Counts one rendering of the element; repetitions from a for control and skipped tags are not
    // reflected.
    estimate.addChars(_start.length() + _mid.length());
    for (TemplatePart p : _attributes) {
      p.estimateOutputSize(estimate);
    }
    if (_contents != null) {
      _contents.estimateOutputSize(estimate);
    }
    estimate.addChars(_end.length());
  }

  TemplatePart contents() {
    return _contents;
  }

  private ElementTemplatePart(
      String name,
      String start,
      String mid,
      String end,
      boolean isControlElement,
      TemplateIfControl ifControl,
      TemplateForControl forControl,
      List<TemplatePart> attributes,
      TemplatePart contents) {
    _name = name;
    _start = start;
    _mid = mid;
    _end = end;
    _isControlElement = isControlElement;
    _ifControl = ifControl;
    _forControl = forControl;
    // Copies the list so later changes to the caller's list don't reach this element.
    _attributes = new ArrayList<>(attributes);
    _contents = contents;
    _containsChildren = contents != null && contents.containsChildren();
  }

  /**
   * Writes nothing itself; only when the contents contain children is the context told to switch
   * its output to the end.
   */
  private void omitElementAndChildren(HtmlTemplateRenderContext context) throws IOException {
    if (containsChildren()) {
      context.switchOutputToEnd();
    }
  }

  /**
   * With a for control this runs once per iteration. Tag text is written only if shouldRenderTag
   * holds, while contents render either way, so an if control can show the children without their
   * tag.
   */
  private void renderElement(HtmlTemplateRenderContext context) throws IOException {
    boolean renderTag = shouldRenderTag(context);
    if (renderTag) {
      renderStartTag(context);
    }
    if (_contents != null) {
      _contents.render(context);
      if (renderTag) {
        renderEndTag(context);
      }
    }
  }

  private boolean shouldRenderTag(HtmlTemplateRenderContext context) {
    return !_isControlElement && (_ifControl == null || !_ifControl.showOnlyChildren(context));
  }

  private void renderStartTag(HtmlTemplateRenderContext context) throws IOException {
    Appendable output = context.getOutput();
    output.append(_start);
    // Attribute parts go between _start and _mid, the same place build split the text.
    for (TemplatePart partialAttribute : _attributes) {
      partialAttribute.render(context);
    }
    output.append(_mid);
  }

  private void renderEndTag(HtmlTemplateRenderContext context) throws IOException {
    context.getOutput().append(_end);
  }

  private boolean isStatic() {
    return !_isControlElement
        && _ifControl == null
        && _forControl == null;
  }

  /**
   * A literal element has only text: with no attribute or content parts left, mid and end are
   * empty and _start holds the whole output.
   */
  private boolean isLiteral() {
    return isStatic()
        && _attributes.isEmpty()
        && _contents == null;
  }

  /**
   * Reference comparison tells which field was passed in, so only that one is emptied; for
   * example, trimming at START turns _start into "" and leaves _end intact.
   */
  @SuppressWarnings("StringEquality")
  private TrimResult trimResult(String trimmed) {
    String newStart = trimmed == _start
        ? ""
        : _start;
    String newEnd = trimmed == _end
        ? ""
        : _end;

    return new TrimResult() {
      @Override
      public String trimmed() {
        return trimmed;
      }

      @Override
      public Optional<TemplatePart> modifiedPart() {
        // When nothing of the tag is left, the element is replaced by its contents alone, or by
        // nothing if it had none; otherwise a copy without the trimmed text is returned.
        if (isStatic()
            && _attributes.isEmpty()
            && newStart.isEmpty()
            && _mid.isEmpty()
            && newEnd.isEmpty()) {
          return Optional.ofNullable(_contents);
        } else {
          return Optional.of(new ElementTemplatePart(
              _name,
              newStart,
              _mid,
              newEnd,
              _isControlElement,
              _ifControl,
              _forControl,
              _attributes,
              _contents));
        }
      }
    };
  }
}
