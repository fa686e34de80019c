package com.elnovio.commons.apidiff;

import java.util.Map;

public class CommentExceptionRecord extends ExceptionRecord {
  public CommentExceptionRecord() {
    // Special case, to avoid messing up all of the internal usage checking. Default is false.
    setUsed(true);
  }

  public void apply(Map<String, TypeRecord> typeRecords) {

  }

  public APIChange asAPIChange() {
    // Comment changes carry a null feature, and compareDumps skips them before reading it.
    APIChange change = new APIChange(APIChangeType.comment, (FeatureRecord)null, getComment());
    change.setHasException(true);
    return change;
  }
}
