/*
 * Holds per-project clangd options in volatile fields that any thread can read and write without
 * locking. Only the indexer switch goes through State, so it is the one value the platform saves
 * and restores; every other option starts from its initializer whenever the service is created.
 * setIndexerUseModules is the only setter that announces a change, through
 * ClangdSettingsListener.TOPIC; the other setters just store the value. Callers reach the single
 * project instance through getInstance.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.settings;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The project's clangd settings: clangd on, its errors shown, navigation, parameter info and clang-tidy through it (the crash
 * handler's disablers switch clang-tidy off for a while and back on); extra clang flags (comma-separated) empty; the indexer as
 * the project keeps it (.idea/clangd.xml), off by default.
 */
@State(name = "ClangdSettings", storages = @Storage("clangd.xml"))
public class ClangdSettings implements PersistentStateComponent<ClangdSettings.State> {
  /** Where completion comes from: the IDE's own resolver, or clangd. */
  public enum CompletionType {
    /**
     * Completion defaults to Clangd, as set in myCompletionType.
     */
    Builtin, Clangd
  }

  /** What the project keeps of the settings. */
  public static class State {
    /**
     * Public so the state serializer can read and write it; getState and loadState copy it to and
     * from myIndexerOn.
     */
    public boolean indexerOn;
  }

  /**
   * Each field is volatile on its own, so a read sees the latest write, but no group of fields
   * changes together.
   */
  private volatile boolean myClangdOn = true;
  private volatile boolean myClangdShowErrors = true;
  private volatile boolean myIndexerOn = false;
  private volatile boolean myClangTidyViaClangd = true;
  private volatile boolean myNavigationViaClangd = true;
  private volatile boolean myParameterInfoViaClangd = true;
  private volatile @NotNull String myClangFlags = "";
  private volatile boolean myIndexerUseModules = true;
  private volatile @NotNull CompletionType myCompletionType = CompletionType.Clangd;
  /**
   * Used only to reach the project message bus when the modules flag changes.
   */
  private final @NotNull Project myProject;
  private volatile boolean myIndexerStaticOnly;
  private volatile boolean myIndexerOptimizeIncludeGraph;
  private volatile boolean myIndexerShowProgress = true;
  /**
   * Starts at 0, like myIndexingThreadsNum, until a caller sets it.
   */
  private volatile int myIndexerModulesCacheMb;
  private volatile boolean myIndexerSkipBodies;
  private volatile boolean myIndexerSkipImplicitInstantiations;
  private volatile boolean myIndexerRestrictUpdatingThreads;
  private volatile boolean myIndexerShowDebugMessages;
  private volatile int myIndexingThreadsNum;

  public ClangdSettings(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull ClangdSettings getInstance(@NotNull Project project) {
    return project.getService(ClangdSettings.class);
  }

  /**
   * Builds a fresh State on each call, so the caller gets a snapshot that later changes do not
   * touch.
   */
  @Override
  public @NotNull State getState() {
    State state = new State();
    state.indexerOn = myIndexerOn;
    return state;
  }

  /**
   * Overwrites only myIndexerOn; the other options keep their current values.
   */
  @Override
  public void loadState(@NotNull State state) {
    myIndexerOn = state.indexerOn;
  }

  public boolean isClangdOn() {
    return myClangdOn;
  }

  public void setClangdOn(boolean value) {
    myClangdOn = value;
  }

  public boolean isClangdShowErrors() {
    return myClangdShowErrors;
  }

  public boolean isIndexerOn() {
    return myIndexerOn;
  }

  public boolean isClangTidyViaClangd() {
    return myClangTidyViaClangd;
  }

  public void setClangTidyViaClangd(boolean value) {
    myClangTidyViaClangd = value;
  }

  public boolean isNavigationViaClangd() {
    return myNavigationViaClangd;
  }

  public boolean isParameterInfoViaClangd() {
    return myParameterInfoViaClangd;
  }

  public boolean getIndexerUseModules() {
    return myIndexerUseModules;
  }

  public void setIndexerUseModules(boolean value) {
    // The flag is compared before the write so listeners hear only real changes: true to false
    // publishes onIndexerUseModulesChanged(false), while false to false publishes nothing.
    boolean changed = myIndexerUseModules != value;
    myIndexerUseModules = value;
    // syncPublisher delivers to subscribers on this thread before the setter returns, so they read
    // the new value from the settings.
    if (changed) myProject.getMessageBus().syncPublisher(ClangdSettingsListener.TOPIC).onIndexerUseModulesChanged(value);
  }

  public @NotNull String getClangFlags() {
    return myClangFlags;
  }

  /**
   * Stored as given, with no splitting or checking of the comma-separated list.
   */
  public void setClangFlags(@NotNull String flags) {
    myClangFlags = flags;
  }

  public @NotNull CompletionType getCompletionType() {
    return myCompletionType;
  }

  public void setCompletionType(@NotNull CompletionType type) {
    myCompletionType = type;
  }

  public boolean getIndexerStaticOnly() {
    return myIndexerStaticOnly;
  }

  public void setIndexerStaticOnly(boolean value) {
    myIndexerStaticOnly = value;
  }

  public boolean getIndexerOptimizeIncludeGraph() {
    return myIndexerOptimizeIncludeGraph;
  }

  public void setIndexerOptimizeIncludeGraph(boolean value) {
    myIndexerOptimizeIncludeGraph = value;
  }

  public boolean getIndexerShowProgress() {
    return myIndexerShowProgress;
  }

  public void setIndexerShowProgress(boolean value) {
    myIndexerShowProgress = value;
  }

  public int getIndexerModulesCacheMb() {
    return myIndexerModulesCacheMb;
  }

  public void setIndexerModulesCacheMb(int value) {
    myIndexerModulesCacheMb = value;
  }

  public boolean getIndexerSkipBodies() {
    return myIndexerSkipBodies;
  }

  public void setIndexerSkipBodies(boolean value) {
    myIndexerSkipBodies = value;
  }

  public boolean getIndexerSkipImplicitInstantiations() {
    return myIndexerSkipImplicitInstantiations;
  }

  public void setIndexerSkipImplicitInstantiations(boolean value) {
    myIndexerSkipImplicitInstantiations = value;
  }

  public boolean getIndexerRestrictUpdatingThreads() {
    return myIndexerRestrictUpdatingThreads;
  }

  public void setIndexerRestrictUpdatingThreads(boolean value) {
    myIndexerRestrictUpdatingThreads = value;
  }

  public boolean getIndexerShowDebugMessages() {
    return myIndexerShowDebugMessages;
  }

  public void setIndexerShowDebugMessages(boolean value) {
    myIndexerShowDebugMessages = value;
  }

  /**
   * Stays 0 until a caller stores a count, for example the indexer panel's thread combo box.
   */
  public int getIndexingThreadsNum() {
    return myIndexingThreadsNum;
  }

  public void setIndexingThreadsNum(int value) {
    myIndexingThreadsNum = value;
  }
}
