package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.exim.beaniterator.BeanIterator;

import java.util.List;

/**
 * A named set of beans that can be exported to XML.
 */
public interface ExportDataSet {
  /**
   * The iterators over the beans of the set, in the order they are exported.
   */
  List<BeanIterator> getBeanIterators();

  /**
   * True when the set may hold too many beans to be exported in one piece.
   */
  boolean couldBeRidiculouslyLarge();

  String getDisplayName();

  /**
   * The name the export file is given.
   */
  String getShortName();
}
