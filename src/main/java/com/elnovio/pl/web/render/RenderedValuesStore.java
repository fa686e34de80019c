package com.elnovio.pl.web.render;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/*
 * This class tracks the rendered values of value widgets, keyed either by the
 * widget's render id or by the name of the group the widget belongs to.
 */
public class RenderedValuesStore {
  private Map<String, String> _groupNamesByRenderId = new HashMap<String, String>();

  /**
   * Holds lists keyed by group name and, for ungrouped widgets, by render id, so the two share one
   * namespace.
   */
  private Map<String, List<String>> _valuesByGroupName = new HashMap<String, List<String>>();

  public void rememberRenderedEditableValues(
    String valueWidgetRenderId, List<String> values) {
    Preconditions.checkNotNull(valueWidgetRenderId, "valueWidgetRenderId must not be null");
    // Replaces any earlier list for this id; the given list is stored as is.
    _valuesByGroupName.put(valueWidgetRenderId, values);
  }

  public void rememberGroupedRenderedEditableValues(
    String valueWidgetRenderId, String groupName, Optional<String> value) {
    Preconditions.checkNotNull(valueWidgetRenderId, "valueWidgetRenderId must not be null");
    Preconditions.checkNotNull(groupName, "groupName must not be null");
    // An empty value still records the group and creates its list, so the group reads back as
    // empty rather than unknown.
    _groupNamesByRenderId.put(valueWidgetRenderId, groupName);
    // Get if existed or else we create
    List<String> values = _valuesByGroupName.computeIfAbsent(groupName, s -> new ArrayList<String>());
    value.ifPresent(values::add);
  }

  /**
   * Falls back to the render id itself, which is also the key that ungrouped values are stored
   * under.
   */
  public String getGroupName(String valueWidgetRenderId) {
    return _groupNamesByRenderId.getOrDefault(valueWidgetRenderId, valueWidgetRenderId);
  }

  /*
   * @param groupName it can be a valueWidgetRenderId or the group name
   */
  public List<String> getRenderedEditableValues(String groupName) {
    return _valuesByGroupName.getOrDefault(groupName, ImmutableList.of());
  }

  /**
   * Entries from other overwrite the same keys here. The value lists are shared by reference, not
   * copied.
   */
  public void copyValuesFrom(RenderedValuesStore other) {
    _groupNamesByRenderId.putAll(other._groupNamesByRenderId);
    _valuesByGroupName.putAll(other._valuesByGroupName);
  }
}
