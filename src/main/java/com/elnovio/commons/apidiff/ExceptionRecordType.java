/*
 * Command keywords that can begin an exception line: remove or rename.
 */
package com.elnovio.commons.apidiff;

public enum ExceptionRecordType {
    remove,
    rename
}
