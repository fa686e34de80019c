package com.elnovio.commons.file;

/**
 * The file callback under its older name; see {@link gw.pl.file.FileBlock}.
 */
public interface FileBlock extends gw.pl.file.FileBlock {
}
