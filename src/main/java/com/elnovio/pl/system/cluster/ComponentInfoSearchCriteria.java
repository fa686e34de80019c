/*
 * Holds a mutable, fluent filter for component lists, starting from all() with any server, stopped
 * components included, no stop-date limit and every component type. Setters narrow it, and apply
 * keeps only components that pass every set condition.
 */
package com.elnovio.pl.system.cluster;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentType;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Search criteria for components of the cluster.
 */
public class ComponentInfoSearchCriteria {
  private String _serverId;
  private boolean _includeStopped = true;
  private Date _earliestStopDate = null;
  /**
   * Starts with every enum constant, so all types match unless types() narrows it.
   */
  private Set<ComponentType> _componentTypes = EnumSet.allOf(ComponentType.class);

  /**
   * Private, so all() is the only way to create criteria.
   */
  private ComponentInfoSearchCriteria() {
  }

  public String getServerId() {
    return _serverId;
  }

  public ComponentInfoSearchCriteria serverId(String serverId) {
    _serverId = serverId;
    return this;
  }

  public boolean isIncludeStopped() {
    return _includeStopped;
  }

  public Date getEarliestStopDate() {
    return _earliestStopDate;
  }

  public Set<ComponentType> getComponentTypes() {
    return _componentTypes;
  }

  public ComponentInfoSearchCriteria includeStopped(boolean includeStopped) {
    _includeStopped = includeStopped;
    return this;
  }

  public ComponentInfoSearchCriteria earliestStopDate(Date earliestStopDate) {
    _earliestStopDate = earliestStopDate;
    return this;
  }

  public ComponentInfoSearchCriteria types(Set<ComponentType> componentTypes) {
    // Copies the set, so later changes to the caller's set have no effect; an empty set that is
    // not an EnumSet makes copyOf throw IllegalArgumentException.
    _componentTypes = EnumSet.copyOf(componentTypes);
    return this;
  }

  public static ComponentInfoSearchCriteria all() {
    return new ComponentInfoSearchCriteria();
  }

  public List<ComponentInfo> apply(Iterable<ComponentInfo> components) {
    return FluentIterable.from(components)
        .filter(new Predicate<ComponentInfo>() {
          @Override
          public boolean apply(ComponentInfo info) {
            // Stop conditions apply only to stopped components; running ones skip straight to the
            // server and type checks.
            if (info.getStopped() != null) {
              // stopped components
              if (!_includeStopped) {
                return false;
              }
              // The before() test is strict, so a component stopped exactly at the earliest date
              // is kept.
              if (_earliestStopDate != null && info.getStopped().before(_earliestStopDate)) {
                return false;
              }
            }
            // A null server ID matches any owner, including components with no owner.
            return (_serverId == null || _serverId.equals(info.getServerId())) && _componentTypes.contains(info.getType());
          }
        })
        .toList();
  }
}
