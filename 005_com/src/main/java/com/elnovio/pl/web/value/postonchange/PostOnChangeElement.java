/*
 * An element bound to a PostOnChangeElementConfig whose creation and enter hooks add nothing of
 * their own and only pass control to the PCFElement base.
 */
package com.elnovio.pl.web.value.postonchange;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;

public class PostOnChangeElement extends PCFElement<PostOnChangeElementConfig> {

  public PostOnChangeElement(PostOnChangeElementConfig elementConfig) {
    super(elementConfig);
  }
  
  @Override
  protected void onPostCreate(PCFVerificationContext context) {
    super.onPostCreate(context);
  }

  @Override
  protected void onEnter() {
    super.onEnter();
  }
}
