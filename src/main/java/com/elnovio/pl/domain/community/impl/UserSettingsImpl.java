/*
 * Bean proxy for UserSettings that takes insert and update callbacks; both callbacks are empty, so
 * saving settings runs no extra logic here.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;

import entity.UserSettings;

public class UserSettingsImpl extends AbstractEditableRetireableBeanProxy implements InsertCallback, UpdateCallback {

  public UserSettingsImpl( UserSettings owner ) {
    super( owner  );
  }

  protected UserSettings getOwner()
  {
    return (UserSettings) super.getOwner();
  }

  public void beforeInsert() {
  }

  public void beforeUpdate() {
  }
}
