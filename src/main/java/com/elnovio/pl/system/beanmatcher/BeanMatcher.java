/*
 * Contract for the content equality of two keyable beans, called recursively by match handlers.
 */
package com.elnovio.pl.system.beanmatcher;

import entity.KeyableBean;

public interface BeanMatcher {

  boolean areBeansEqual (KeyableBean bean1, KeyableBean bean2);

}
