/*
 * Three modes for which containers a required-match rule covers: none, only non-retired ones, or
 * all. Each mode carries a readable description.
 */
package com.elnovio.pl.persistence.metadata.impl;

public enum ArrayRequiredMatchType {

  none    ("Does not apply to any containers"           ),
  nonretired("Applies only to non-retired containers"   ),
  all     ("Applies to all containers"                  );

  ArrayRequiredMatchType(String description) {
    _description = description;
  }

  public String getDescription() {
    return _description;
  }

  private String _description;
}
