package gw.api.tools;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.filters.DisplayableQueryFilter;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentState;
import gw.api.system.cluster.ComponentType;
import gw.api.util.CoreFilters;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ClusterComponentFilters {

  private ClusterComponentFilters() {
    // Utility class
  }

  /**
   * List of filters that can be applied to the list of cluster components.
   * First filter in the list is 'No filter', followed by one filter per component type.
   */
  public static List<BeanBasedQueryFilter> getTypeFilters() {
    // Filter objects are created once per call when the list is built, one per ComponentType in
    // enum order. A component with a null type matches none of them.
    final Iterable<BeanBasedQueryFilter> filters = Iterables.transform(Arrays.asList(ComponentType.values()), new Function<ComponentType, BeanBasedQueryFilter>() {
      @Override
      public BeanBasedQueryFilter apply(final ComponentType type) {
        return new ComponentFilter(type.getDisplayName()) {
          @Override
          protected boolean applyFilter(ComponentInfo component) {
            return Objects.equals(component.getType(), type);
          }
        };
      }
    });
    // ALL comes first, so the first entry means no filtering.
    return ImmutableList.<BeanBasedQueryFilter>builder()
      .add(CoreFilters.ALL)
      .addAll(filters)
      .build();
  }

  /**
   * List of filters that can be applied to the list of cluster components.
   * First filter in the list should be 'current active components' - aka 'No filter'.
   * The rest of the filters are not mutually exclusive.
   *
   * @see ComponentInfo
   */
  public static List<BeanBasedQueryFilter> getStateFilters() {
    return ImmutableList.<BeanBasedQueryFilter>builder()
      .add(new ComponentFilter(new DisplayKey("Web.InternalTools.ClusterComponents.StateFilter.AllActive")) {
        @Override
        protected boolean applyFilter(ComponentInfo component) {
          // Active means no stop time has been recorded.
          return component.getStopped() == null;
        }
      })
      .add(new ComponentFilter(new DisplayKey("Web.InternalTools.ClusterComponents.StateFilter.AllActive.CurrentFailovers")) {
        @Override
        protected boolean applyFilter(ComponentInfo component) {
          // Active components that are in none of the settled states UNASSIGNED, ASSIGNED or
          // STOPPED.
          return component.getStopped() == null &&
                 component.getState() != ComponentState.UNASSIGNED &&
                 component.getState() != ComponentState.ASSIGNED &&
                 component.getState() != ComponentState.STOPPED;
        }
      })
      .add(new ComponentFilter(new DisplayKey("Web.InternalTools.ClusterComponents.StateFilter.AllHistory")) {
        @Override
        protected boolean applyFilter(ComponentInfo component) {
          return component.getStopped() != null;
        }
      })
      .add(new ComponentFilter(new DisplayKey("Web.InternalTools.ClusterComponents.StateFilter.AllHistory.Failed")) {
        @Override
        protected boolean applyFilter(ComponentInfo component) {
          // Stopped components whose final state is neither STOPPED nor TRANSFERRED.
          return component.getStopped() != null &&
                 component.getState() != ComponentState.STOPPED &&
                 component.getState() != ComponentState.TRANSFERRED;
        }
      })
      .build();
  }

  /**
   * Base filter implementation that doesn't handle queries.
   * Derived filters must implement {@link #applyFilter(ComponentInfo)} instead.
   */
  private static abstract class ComponentFilter extends DisplayableQueryFilter {

    public ComponentFilter(DisplayKey key) {
      super(key);
    }

    public ComponentFilter(String displayName) {
      super(displayName);
    }

    @Override
    public final Query filterQuery(Query query) {
      // These filters work only in memory; query-based filtering always throws.
      throw new UnsupportedOperationException();
    }

    @Override
    public final boolean applyFilter(Object obj) {
      // Any object that is not a ComponentInfo throws ClassCastException.
      return applyFilter((ComponentInfo)obj);
    }

    protected abstract boolean applyFilter(ComponentInfo component);
  }
}
