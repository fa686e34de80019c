/*
 * Exposes its config's title and information-input flag to the uploader renderer, and returns null
 * as its default alignment instead of choosing one.
 */
package com.elnovio.pl.web.media;

import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.value.ValueWrapperWidget;

public class MediaUploaderWidget<T extends MediaUploaderWidgetConfig> extends ValueWrapperWidget<T> {

  public MediaUploaderWidget(T config) {
    super(config);
  }

  @Override
  protected WidgetAlignment getDefaultAlignment() {
    return null;
  }
  public String getTitle() {
    return getConfig().getTitle();
  }

  public boolean hasInformationInput() {
    return getConfig().hasInformationInput();
  }

}
