/*
 * Holds the data-flow analysis options that a reparse request carries. The values are set once
 * through the constructor and are only read back through the getters, with no checks on them.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * The options of the data-flow analysis input a parse computes.
 */
public class ClionClangDFAConfigParams {
  private boolean inspectHeaderFunctions;
  private int statementsLimit;
  private List<String> allocatingFunctions;
  private List<String> deallocatingFunctions;

  /**
   * Leaves the flag false, the limit 0 and both function lists null, so code reading a
   * default-built instance must handle null lists.
   */
  public ClionClangDFAConfigParams() {
  }

  public ClionClangDFAConfigParams(boolean inspectHeaderFunctions, int statementsLimit, List<String> allocatingFunctions, List<String> deallocatingFunctions) {
    this.inspectHeaderFunctions = inspectHeaderFunctions;
    this.statementsLimit = statementsLimit;
    this.allocatingFunctions = allocatingFunctions;
    this.deallocatingFunctions = deallocatingFunctions;
  }

  public boolean isInspectHeaderFunctions() {
    return inspectHeaderFunctions;
  }

  public int getStatementsLimit() {
    return statementsLimit;
  }

  public List<String> getAllocatingFunctions() {
    return allocatingFunctions;
  }

  public List<String> getDeallocatingFunctions() {
    return deallocatingFunctions;
  }
}
