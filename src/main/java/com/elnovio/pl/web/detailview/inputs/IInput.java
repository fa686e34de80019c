/*
 * Accessors shared by input types for their PCF element, label text and styling, boldness and
 * value-section widths.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.detailview.InputColumnWidget;

import java.util.Optional;

/**
 * Common behaviours for all input types.
 */
public interface IInput {
  PCFElement<?> getPcfElement();

  boolean isLabelAbove();

  String getLabel();

  boolean isBoldLabel();

  boolean isBoldValue();

  Optional<String> getValueSectionWidth();

  Optional<String> getValueSectionMinWidth();

  Optional<String> getValueSectionMaxWidth();

  boolean isSuppressEmptyLabel();

  String getLabelStyleClass();

  /**
   * Delegates to the containing <code>InputColumnWidget</code> to get the label width.
   */
  default Optional<String> getLabelWidth() {
    // The input does not hold its label width. The nearest InputColumnWidget ancestor of its PCF
    // element supplies it, and an input outside any column gets an empty Optional.
    InputColumnWidget containingColumn =
        PCFElementFindUtil.findAncestorByClass(getPcfElement(), InputColumnWidget.class);
    if (containingColumn != null) {
      return containingColumn.getLabelWidth();
    } else {
      return Optional.empty();
    }
  }
}
