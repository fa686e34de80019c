package gw.api.tools;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.elnovio.pl.system.cluster.ClusterComponentsPagePrinter;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.config.find.PCFElementByIdCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import gw.api.locale.DisplayKey;
import gw.api.system.PLLoggerCategory;
import gw.api.system.cluster.ClusterStateProvider;
import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentType;
import gw.api.util.LocationUtil;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.sf.cotta.TDirectory;

import pcf.api.Location;

/** State of the cluster components UI: loaded components, type selection and hidden-component filter. */
public class ClusterComponentsData {

  /**
   * Defines which types are loaded and reported. getComponentTypes returns this same array, not a
   * copy.
   */
  private static final ComponentType[] _componentTypes = {
    ComponentType.BATCH_PROCESS,
    ComponentType.STARTABLE_PLUGIN,
    ComponentType.MESSAGE_DESTINATION,
    ComponentType.MESSAGE_PREPROCESSOR
  };

  private final long _maxHoursInHistory;

  /** Set of all loaded components, not just the visible ones. */
  private List<ComponentInfo> _loadedComponents;

  /** Null if should show all types of components. */
  private ComponentType _selectedType;

  /** @see #updateFilter(Set) */
  private SetMultimap<ComponentType, String> _hiddenComponents = HashMultimap.create();

  public ClusterComponentsData(long maxHoursInHistory) {
    _maxHoursInHistory = maxHoursInHistory;
    // Loading here means the component list is never null after construction.
    reload();
  }

  public void reload() {
    Date earliestStopDate = calcEarliestStopDate(_maxHoursInHistory);
    _loadedComponents = ClusterStateProvider.instance().getComponents(
            ImmutableSet.copyOf(_componentTypes), earliestStopDate);
  }

  public ComponentType[] getComponentTypes() {
    return _componentTypes;
  }

  /** Null if should show all types of components. */
  public ComponentType getSelectedType() {
    return _selectedType;
  }

  /** Null if should show all types of components. */
  public void setSelectedType(ComponentType selectedType) {
    _selectedType = selectedType;
  }

  /**
   * Updates internal table of hidden components.
   *
   * @param checkedItems filtered out list of filter items, must match ones returned from {@link #buildFilterData()}
   */
  public void updateFilter(Set<FilterItem> checkedItems) {
    // With no type selected the whole filter is rebuilt. Otherwise only the selected type's hidden
    // codes are replaced, and other types keep theirs.
    if (_selectedType == null) {
      _hiddenComponents.clear();
    } else {
      // remove all components from the same group
      _hiddenComponents.asMap().remove(_selectedType);
    }
    // Hidden entries are all currently listed items minus the checked ones. Items match by type
    // and code only, so items from an earlier build still match.
    Set<FilterItem> uncheckedComponents = Sets.difference(buildFilterData(), checkedItems);
    for (FilterItem info : uncheckedComponents) {
      _hiddenComponents.put(info.getType(), info.getCode());
    }
  }

  /** @return number of components that are present, but current filter setup prevents them from being displayed. */
  public int getHiddenComponentCount() {
    // Counts hidden codes rather than component records: several history entries with one code
    // count once.
    return _selectedType != null ? _hiddenComponents.get(_selectedType).size() : _hiddenComponents.size();
  }

  /** @return list data for checkbox iterator filter. */
  public Set<FilterItem> buildFilterData() {
    // The set merges history entries that share a type and code into one item. Those entries
    // always have the same visibility.
    return _loadedComponents.stream()
        .filter(info -> isComponentTypeVisible(info.getType()))
        .map(info -> new FilterItem(info, isComponentVisible(info)))
        .collect(Collectors.toSet());
  }

  /** @return list of components that should be displayed in the GUI, filter update must be applied before calling this. */
  public List<ComponentInfo> getVisibleComponents() {
    // Reflects only what the last updateFilter call hid.
    return _loadedComponents.stream().filter(this::isComponentVisible).collect(Collectors.toList());
  }

  /**
   * Returns history of the component aka list of all component infos with the same type+code,
   * in the order they were loaded.
   *
   * @see #buildFilterData()
   */
  public List<ComponentInfo> getComponentHistory(final ComponentType type, final String code) {
    // Loaded components must have non-null type and code here, or equals throws
    // NullPointerException.
    return _loadedComponents.stream()
        .filter((info) -> info.getType().equals(type) && info.getCode().equals(code))
        .collect(Collectors.toList());
  }

  private boolean isComponentTypeVisible(ComponentType type) {
    return _selectedType == null || _selectedType.equals(type);
  }

  private boolean isComponentVisible(ComponentInfo info) {
    return isComponentTypeVisible(info.getType()) && !_hiddenComponents.containsEntry(info.getType(), info.getCode());
  }

  public static void downloadReport(final long maxHoursInHistory) {
    ZipFileDownloadAction action = new ZipFileDownloadAction("Components");
    action.perform((TDirectory directory) -> {
      Date earliestStopDate = calcEarliestStopDate(maxHoursInHistory);
      ClusterComponentsPagePrinter printer = new ClusterComponentsPagePrinter(
              directory, ImmutableSet.copyOf(_componentTypes), earliestStopDate);
      printer.print();
    });
  }

  public void completeFailedFailover(ComponentInfo component) {
    try {
      // Reloads after completing the failover so the list shows the new state. Any failure is
      // logged and rethrown with its own message.
      ClusterStateProvider.instance().completeFailedFailover(component.getType(), component.getUniqueId());
      reload();
      LocationUtil.addRequestScopedInfoMessage(DisplayKey.get("Web.InternalTools.ClusterComponents.LV.Actions.CompleteFailedFailover.Done"));
    } catch (Exception e) {
      PLLoggerCategory.SERVER_CLUSTER.error("Failed to complete failover {}", component, e);
      throw new UserDisplayableException(e.getMessage(), e);
    }
  }

  /**
   * Component model for filter iterator checkboxes.
   *
   * @see #updateFilter(Set)
   */
  public static class FilterItem {

    private final ComponentType _type;
    private final String _code;
    private final String _name;
    private boolean _checked;

    private FilterItem(ComponentInfo info, boolean checked) {
      _type = info.getType();
      _code = info.getCode();
      _name = info.getName();
      _checked = checked;
    }

    public ComponentType getType() {
      return _type;
    }

    /** May be null for top-level components (aka component type). */
    public String getCode() {
      return _code;
    }

    public String getName() {
      return _name;
    }

    public boolean isComponent() {
      return _code != null;
    }

    public boolean isChecked() {
      return _checked;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      FilterItem that = (FilterItem) o;
      return Objects.equals(_type, that._type) &&
             Objects.equals(_code, that._code);
    }

    @Override
    public int hashCode() {
      return Objects.hash(_type, _code);
    }

    /**
     * Sets the checked state of all given items and forces the iterator with the given id
     * on the location to reload its data.
     */
    public static void bulkSetChecked(Location location, String iteratorId, FilterItem[] items, boolean checked) {
      for (FilterItem item : items) {
        // Flags are changed before the lookup, so they stay changed even when the single-iterator
        // check throws.
        item._checked = checked;
      }
      List<?> iterators = PCFElementFindUtil.findDescendentsByCriteria(PCFTypeUtil.getLocationWidget(location),
          new PCFElementByIdCriteria(iteratorId));
      if (iterators.size() != 1) {
        throw new IllegalArgumentException("Expected single '" + iteratorId  + "' iterator");
      }
      IteratorWidget iterator = (IteratorWidget) iterators.get(0);
      iterator.invalidateIteratorData();
    }
  }

  private static @Nullable Date calcEarliestStopDate(long maxHoursInHistory) {
    // Zero or negative hours yields null instead of a cutoff date.
    if (maxHoursInHistory > 0L) {
      // For example, 24 hours gives the current time minus 86,400,000 ms.
      return new Date(PLDependencies.getSystemClock().currentTimeMillis() - TimeUnit.HOURS.toMillis(maxHoursInHistory));
    }
    return null;
  }
}
