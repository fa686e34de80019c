package gw.api.path;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import gw.lang.reflect.features.PropertyReference;

import javax.annotation.Nonnull;

/**
 * A path of one property reference. Appending gives a path of the elements so far plus the new one.
 */
final class SingleElementPath<A, B> implements Path<A, B> {

  private final PropertyReference<A, B> _element;

  SingleElementPath(@Nonnull PropertyReference<A, B> element) {
    _element = Preconditions.checkNotNull(element);
  }

  @Override
  public <C> Path<A, C> append(@Nonnull PropertyReference<? extends B, C> next) {
    return new AppendedPath<>(this, next);
  }

  @Override
  public B getLeafValue(@Nonnull A root) {
    return _element.get(Preconditions.checkNotNull(root));
  }

  @Override
  public ImmutableList<PropertyReference> asList() {
    return ImmutableList.of(_element);
  }

  /**
   * A path followed by one more property reference, read on the value the path leads to.
   */
  private static final class AppendedPath<A, B, C> implements Path<A, C> {
    private final Path<A, B> _head;
    private final PropertyReference<? extends B, C> _last;

    AppendedPath(Path<A, B> head, @Nonnull PropertyReference<? extends B, C> last) {
      _head = head;
      _last = Preconditions.checkNotNull(last);
    }

    @Override
    public <D> Path<A, D> append(@Nonnull PropertyReference<? extends C, D> next) {
      return new AppendedPath<>(this, next);
    }

    @Override
    @SuppressWarnings("unchecked")
    public C getLeafValue(@Nonnull A root) {
      B value = _head.getLeafValue(root);
      return value == null ? null : ((PropertyReference<B, C>) _last).get(value);
    }

    @Override
    public ImmutableList<PropertyReference> asList() {
      return ImmutableList.<PropertyReference>builder().addAll(_head.asList()).add(_last).build();
    }
  }
}
