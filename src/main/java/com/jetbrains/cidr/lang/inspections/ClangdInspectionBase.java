package com.jetbrains.cidr.lang.inspections;

/**
 * An inspection whose problems clangd finds; in a batch run (Inspect Code) the stateless indexer finds them, file by file,
 * for all such inspections of the run at once ({@link ClangdIndexerBatchInspectionsCoordinator}).
 */
public abstract class ClangdInspectionBase extends OCInspectionBase {
}
