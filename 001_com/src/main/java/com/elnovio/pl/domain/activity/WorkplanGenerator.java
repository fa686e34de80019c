/*
 * Declares one hook that builds a workplan for a keyable bean.
 */
package com.elnovio.pl.domain.activity;

import com.elnovio.commons.entity.KeyableBean;

public interface WorkplanGenerator {

  void createWorkplan(KeyableBean bean);

}
