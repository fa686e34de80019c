/*
 * A page element configured by PostOnChangeElementConfig. Its lifecycle hooks do nothing beyond
 * calling the superclass, and its one method of its own passes through the config's defer-update
 * flag.
 */
package com.elnovio.pl.web.value.postonchange;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;

/**
 * Acts as a "parent" for PostOnChange and ScalarPostOnChange actions.
 */
public class PostOnChangeElement extends PCFElement<PostOnChangeElementConfig> {
  public PostOnChangeElement( PostOnChangeElementConfig config ) {
    super( config );
  }

  @Override
  protected void onPostCreate( PCFVerificationContext context ) {
    super.onPostCreate( context );
  }

  @Override
  protected void onEnter() {
    super.onEnter();
  }

  /**
   * Reads the flag from the config on every call and caches nothing on the element.
   */
  public boolean isDeferUpdate() {
    return getConfig().isDeferUpdate();
  }
}
