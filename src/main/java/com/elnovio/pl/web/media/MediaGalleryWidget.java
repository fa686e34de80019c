/*
 * Gallery widget that, before each render, evaluates the configured list of media objects and keys
 * each one by a running index. onPreRender wraps every object so that its URL parameters carry
 * index=N and its render id is this widget's. It then collects the wrappers into an unmodifiable
 * map that keeps list order. getMediaObjects and getMediaObject read that map, so onPreRender must
 * run before either of them is called.
 */
package com.elnovio.pl.web.media;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.media.MediaImageExifObject;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Definition of a MediaGalleryWidget.
 */
public class MediaGalleryWidget<T extends MediaGalleryWidgetConfig> extends Widget<T> {
  /**
   * Counter handed out by generateNewIndex; each new wrapper takes the next value, starting at 0.
   */
  private int _objectIndex = 0;
  private Map<Integer, MediaImageExifObject> _mediaObjects;

  public MediaGalleryWidget(T config) {
    super(config);
  }

  public String getTitle() { return ExpressionUtil.asStringOrEmpty(getConfig().getTitle(), this); }

  public int getPageSize() { return getConfig().getPageSize(); }

  @Override
  protected boolean onPreRender(boolean visible) {
    // An empty or missing handle yields an empty map. For example, a list of three objects on the
    // first render gives keys 0, 1 and 2, in list order.
    _mediaObjects = ExpressionUtil.getValue(getConfig().getMediaObjects(), this).
        map(val -> (List<MediaImageExifObject>) val).
        orElse(Collections.emptyList()).stream()
        .map(MediaGalleryObjectWrapper::new)
        .collect(toUnmodifiableMap());

    return super.onPreRender(visible);
  }

  private Collector<? super MediaGalleryObjectWrapper, ?, Map<Integer, MediaImageExifObject>> toUnmodifiableMap() {
    // LinkedHashMap keeps insertion order, and the merge function keeps the first object if an
    // index ever repeats.
    return Collectors.collectingAndThen(
        Collectors.<MediaGalleryObjectWrapper, Integer, MediaImageExifObject, Map<Integer, MediaImageExifObject>>toMap(
            MediaGalleryObjectWrapper::getIndex, Function.identity(), (a, b) -> a, LinkedHashMap::new),
        Collections::unmodifiableMap);
  }

  private int generateNewIndex() {
    return _objectIndex++;
  }

  public Collection<MediaImageExifObject> getMediaObjects() { return _mediaObjects.values(); }

  public MediaImageExifObject getMediaObject(int key) { return _mediaObjects.get(key); }

  public boolean isHideData() {
    return getConfig().isHideData();
  }

  /**
   * A wrapper for MediaImageExifObject that adds its gallery index to the url parameters.
   */
  private class MediaGalleryObjectWrapper extends MediaImageExifObjectWrapper {

    private MediaGalleryObjectWrapper(MediaImageExifObject source) {
      super(source);
    }

    private final int _index = MediaGalleryWidget.this.generateNewIndex();

    @Override
    protected String getAdditionalParamString() {
      return "index=" + _index;
    }

    public int getIndex() {
      return _index;
    }

    @Override
    protected String getWidgetRenderId() {
      return MediaGalleryWidget.this.getRenderId();
    }
  }
}
