/*
 * Renders a sequence of template parts in order and builds such sequences from the parse walk. The
 * Builder normalizes text whitespace and holds each run of text as pending. It then trims that
 * text at a side that touches a block element, or the start or end of block content. build runs
 * ConstantFolding over the collected parts and collapses the list: no parts gives the shared EMPTY
 * instance, and one part is returned unwrapped. trim delegates to Trimming and rebuilds the result
 * with the same collapsing.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Template part for (a sequence of) Html content like raw text, element, and
 * expressions.
 */
class HtmlTemplatePart implements TemplatePart {

  private static final HtmlTemplatePart EMPTY = new HtmlTemplatePart(Collections.emptyList(), false);
  private final List<TemplatePart> _parts;
  private final boolean _containsChildren;

  /**
   * The children flag is true if any part contains the children marker.
   */
  static TemplatePart createPartFromParts(List<TemplatePart> parts) {
    return createPart(parts, parts.stream().anyMatch(TemplatePart::containsChildren));
  }

  private static TemplatePart createPart(List<TemplatePart> parts, boolean containsChildren) {
    switch (parts.size()) {
      case 0:
        return EMPTY;
      case 1:
        return parts.get(0);
      default:
        return new HtmlTemplatePart(parts, containsChildren);
    }
  }

  private HtmlTemplatePart(List<TemplatePart> parts, boolean containsChildren) {
    // The list is copied, so later changes to the caller's list do not reach this part.
    _parts = new ArrayList<>(parts);
    _containsChildren = containsChildren;
  }

  @Override
  public void render(HtmlTemplateRenderContext context) throws IOException {
    for (TemplatePart part : _parts) {
      part.render(context);
    }
  }

  @Override
  public boolean isConstant() {
    return _parts.stream().allMatch(TemplatePart::isConstant);
  }

  @Override
  public boolean containsChildren() {
    return _containsChildren;
  }

  @Override
  public Optional<TrimResult> trim(TrimSite site) {
    StringBuilder start = null;
    StringBuilder end = null;
    // Receives the text trimmed at the requested site
    final StringBuilder result;
    // Only the builder for the requested site is created; the other one is passed to Trimming as
    // null.
    if (site == TrimSite.START) {
      start = new StringBuilder();
      result = start;
    } else {
      end = new StringBuilder();
      result = end;
    }
    final List<TemplatePart> trimmedParts = Trimming.trimParts(start, end, _parts);
    // If nothing was trimmed, the result is empty and the caller keeps this part unchanged.
    if (result.length()> 0) {
      return Optional.of(new TrimResult() {
        @Override
        public String trimmed() {
          return result.toString();
        }

        @Override
        public Optional<TemplatePart> modifiedPart() {
          // The trimmed parts collapse in the same way as build, so the modified part may be a
          // single part or EMPTY.
          return Optional.of(createPart(trimmedParts, _containsChildren));
        }
      });
    }
    return Optional.empty();
  }

  @Override
  public void estimateOutputSize(OutputSizeEstimate estimate) {
    for (TemplatePart part : _parts) {
      part.estimateOutputSize(estimate);
    }
  }

  public static Builder builder(boolean isWithinBlock, boolean preserveWhitespace) {
    return new Builder(isWithinBlock, preserveWhitespace);
  }

  static class Builder {

    private final boolean _isWithinBlock;
    private final boolean _preserveWhitespace;
    private final List<TemplatePart> _parts = new ArrayList<>();
    private boolean _containsChildren = false;
    private String _pendingText = null;
    /**
     * Holds the parts count right after the last block element was added. It is -1 when there was
     * none, and 0 inside block content, so the start of that content counts as following a block.
     */
    private int _indexAfterLastBlock;

    void addChildren() {
      _containsChildren = true;
      addPart(ChildrenTemplatePart.get(), false);
    }

    void addElement(ElementTemplatePart part) {
      // The compound assignment keeps the flag true once any element has set it.
      _containsChildren |= part.containsChildren();
      addPart(part, part.isBlock());
    }

    void addText(String text) {
      // Text that is not preserved is normalized and held as pending. Its end can only be trimmed
      // once the next part is known to be a block or not.
      if (_preserveWhitespace) {
        addExactText(text);
      } else if (!text.isEmpty()) {
        savePendingText(normalizeWhitespace(text));
      }
    }

    void addExactText(String text) {
      if (!text.isEmpty()) {
        addPart(new LiteralTemplatePart(text), false);
      }
    }

    void addExpression(HtmlAppender.Context context, TemplateExpression expression) {
      addPart(new ExpressionTemplatePart(context, expression), false);
    }

    TemplatePart build(HtmlTemplateRenderMetrics metrics) {
      // Remaining pending text is flushed as if followed by a block only when this content sits
      // within a block element, which trims its trailing whitespace.
      processPendingText(_isWithinBlock);
      final List<TemplatePart> foldedParts = ConstantFolding.fold(_parts, metrics);
      return createPart(foldedParts, _containsChildren);
    }

    private Builder(boolean isWithinBlock, boolean preserveWhitespace) {
      _isWithinBlock = isWithinBlock;
      _preserveWhitespace = preserveWhitespace;
      _indexAfterLastBlock = isWithinBlock ? 0 : -1;
    }

    private void addPart(TemplatePart part, boolean isBlock) {
      // Pending text is flushed before the part is added, so its end is trimmed exactly when the
      // new part is a block.
      processPendingText(isBlock);
      _parts.add(part);
      if (isBlock) {
        _indexAfterLastBlock = _parts.size();
      }
    }

    private void savePendingText(String text) {
      // When text follows text, the earlier run is flushed with no end trimming, and the new run
      // becomes pending.
      processPendingText(false);
      _pendingText = text;
    }

    private void processPendingText(boolean nextIsBlock) {
      if (_pendingText == null) {
        return;
      }
      String trimmedText = trim(_pendingText, previousWasBlock(), nextIsBlock);
      if (!trimmedText.isEmpty()) {
        _parts.add(new LiteralTemplatePart(trimmedText));
      }
      _pendingText = null;
    }

    private boolean previousWasBlock() {
      // For example, after a block part takes the parts count to 3, this index is 3. Pending text
      // flushed before any other part is added therefore has its start trimmed.
      return _parts.size() == _indexAfterLastBlock;
    }

    private String trim(String text, boolean trimStart, boolean trimEnd) {
      if (trimStart && trimEnd) {
        return text.trim();
      }
      if (trimStart) {
        return text.replaceFirst("^\\s+", "");
      }
      if (trimEnd) {
        return text.replaceFirst("\\s+$", "");
      }
      return text;
    }

    /**
     * Each run of whitespace collapses to one space: "a \n\t b" becomes "a b". A leading or
     * trailing run also survives as one space until trimming.
     */
    private String normalizeWhitespace(String text) {
      int length = text.length();
      StringBuilder builder = new StringBuilder(length);
      boolean lastWasWhitespace = false;
      for (int i = 0; i < length; ++i) {
        char ch = text.charAt(i);
        boolean isWhitespace = Character.isWhitespace(ch);
        if (isWhitespace) {
          if (!lastWasWhitespace) {
            builder.append(' ');
          }
        } else {
          builder.append(ch);
        }
        lastWasWhitespace = isWhitespace;
      }
      return builder.toString();
    }
  }
}
