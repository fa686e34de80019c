/*
 * Widget for a file input that resolves its settings from FileValueWidgetConfig by evaluating
 * expressions against itself. It supplies a default download disposition for read-only widgets
 * that hold a value. It also turns the comma-separated dropzone ids from the config into widgets,
 * resolves them once and caches them, and exposes their render ids for the renderer.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Predicate;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFPostOnChangeUtil;
import com.elnovio.pl.web.value.reflect.ReflectionDetails;
import com.elnovio.pl.web.widget.Widget;

import gw.document.ContentDisposition;
import gw.pl.exception.GWConfigurationException;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * A widget representing a file input
 */
public class FileValueWidget<T extends FileValueWidgetConfig> extends AbstractFileUploadWidget<T> {
  /**
   * Accepts any element, so whichever widget the lookup finds for an id is taken as a dropzone.
   */
  private static final Predicate<PCFElementConfig> IS_VALID_DROPZONE = e -> true;

  private List<Widget> _dropzoneTargets;

  public FileValueWidget(T config) {
    super(config);
  }

  @Override
  public ContentDisposition getDownload() {
    ContentDisposition contentDisposition = super.getDownload();
    if (contentDisposition != null) {
      return contentDisposition;
    }

    // Default content disposition check
    return getModelValue() != null && !isEditable(null)
            ? ContentDisposition.getDefaultContentDisposition()
            : null;
  }

  @Override
  public boolean isMultiple() {
    return getConfig().isMultiple();
  }

  public String getButtonText() {
    return ExpressionUtil.asStringOrEmpty(getConfig().getButtonText(), this);
  }

  public boolean isValueDisplayed() {
    IMethodHandle readableExpression = getConfig().getValueDisplayed();
    if (readableExpression != null) {
      Object obj = readableExpression.invoke(this);
      // Non-Boolean or null results, like a missing expression, leave the value displayed.
      if (obj instanceof Boolean) {
        return (Boolean) obj;
      }
    }
    return true;
  }

  private Widget findDropzoneTarget(String targetId) {
    Widget dropzoneWidget = PCFPostOnChangeUtil.findTargetWidget(this, targetId, IS_VALID_DROPZONE);
    if (dropzoneWidget == null) {
      // An unknown dropzone id fails the whole lookup with a configuration error that names both
      // ids.
      throw new GWConfigurationException("Could not find dropzone widget with id " + targetId + " for " + getId());
    }
    return PCFPostOnChangeUtil.getWrapperIfValueWidget(dropzoneWidget);
  }

  public List<Widget> findDropzoneTargets() {
    return getConfig().getDropzoneWidgets().stream()
            .map(this::findDropzoneTarget)
            .collect(Collectors.toList());
  }

  public List<Widget> getDropzoneTargets() {
    // Resolved on the first call and cached for the widget's lifetime, so later changes to the
    // config are not seen.
    if (_dropzoneTargets == null) {
      _dropzoneTargets = findDropzoneTargets();
    }
    return _dropzoneTargets;
  }

  public List<String> getDropzoneTargetsRenderIds() {
    return getDropzoneTargets().stream()
            .map(Widget::getRenderId)
            .collect(Collectors.toList());
  }

  @Override
  public Optional<ReflectionDetails> calcReflectionDetails() {
    return Optional.empty();
  }
}
