package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.tl.ReviewCategory;

/**
 * A common interface for working with entities that represent
 * a category score.
 */
public interface CommonCategoryScore {

  /** the ReviewCategory that was evaluated */
  public ReviewCategory getReviewCategory();

  /**
   * Boxed Integer, so the type permits a null score.
   */
  public Integer getScore();

}
