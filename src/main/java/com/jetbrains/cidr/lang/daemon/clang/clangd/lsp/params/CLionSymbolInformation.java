/*
 * Describes one symbol from a workspace search: its name, its kind as a string, the name of its
 * container and its LSP location.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * A symbol found in the project: name, kind, container and location.
 */
public class CLionSymbolInformation {
  private String name;
  /**
   * A plain string rather than the LSP SymbolKind enum, so the kind is carried as clangd wrote it.
   */
  private String kind;
  private String containerName;
  private Location location;

  public CLionSymbolInformation() {
  }

  public CLionSymbolInformation(String name, String kind, String containerName, Location location) {
    this.name = name;
    this.kind = kind;
    this.containerName = containerName;
    this.location = location;
  }

  public String getName() {
    return name;
  }

  public String getKind() {
    return kind;
  }

  public String getContainerName() {
    return containerName;
  }

  public Location getLocation() {
    return location;
  }
}
