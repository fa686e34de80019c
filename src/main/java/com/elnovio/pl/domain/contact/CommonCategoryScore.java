/*
 * Public entity interface that pairs a review category with its score. The score is a boxed
 * Integer and so can hold null.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import typekey.ReviewCategory;

@EntityInterface(InterfaceVisibility.PUBLIC)
public interface CommonCategoryScore {
  public ReviewCategory getReviewCategory();
  public Integer getScore();
}
