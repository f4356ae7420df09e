/*
 * Counts how resolving references through clangd went: resolved, avoided or failed, each in its
 * own atomic counter that callers bump with a PsiReference and read back through getters. Failures
 * also feed a table keyed by the reference's canonical text, guarded by locking on the map itself.
 * printResolveFailedStats turns that table into a text report, most frequent failure first.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.telemetry;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.LineColumn;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public class ClangClientsTelemetry {
  private final AtomicInteger myResolvedViaClangd = new AtomicInteger();
  private final AtomicInteger myResolveViaClangdAvoided = new AtomicInteger();
  private final AtomicInteger myResolveViaClangdFailed = new AtomicInteger();

  /**
   * One row of the failure table: the name, file path, offset, line and column of the first
   * failure seen for that name, plus how many times that name has failed.
   */
  public static class FailData {
    public FailData(@NotNull String name, @NotNull String path, int offset, int line, int column) {
      this.name = name;
      this.path = path;
      this.offset = offset;
      this.line = line;
      this.column = column;
    }

    public void incTimes() {
      myTimes++;
    }

    public int getTimes() {
      return myTimes;
    }

    @Override
    public String toString() {
      return name + " at '" + path + "':" + line + ":" + column + "(offs = " + offset + ")";
    }

    @NotNull
    public final String name;
    @NotNull
    public final String path;
    public final int offset;
    public final int line;
    public final int column;
    private int myTimes = 0;
  }

  private final Map<String, FailData> myResolveFailedStats = new HashMap<>();

  
  public void incResolvedViaClangd(@NotNull PsiReference ref) {
    myResolvedViaClangd.incrementAndGet();
  }

  
  public void incResolveViaClangdAvoided(@NotNull PsiReference ref) {
    myResolveViaClangdAvoided.incrementAndGet();
  }

  
  public void incResolveViaClangdFailed(@NotNull PsiReference ref) {
    // The counter rises before the location lookup, so a failure whose line and column can't be
    // found still counts in getResolveViaClangdFailed but never reaches the table; the report
    // header can thus exceed the sum of the per-name counts.
    myResolveViaClangdFailed.incrementAndGet();
    PsiElement refElement = ref.getElement();
    String refText = ref.getCanonicalText();
    int offset = refElement.getTextOffset();
    LineColumn lineColumn = ClangUtils.getLineColumn(refElement.getContainingFile(), offset);
    if (lineColumn == null) return;

    synchronized (myResolveFailedStats) {
      // Rows are keyed by canonical text only, so a later failure of the same name elsewhere
      // reuses the first row: its count goes up but its path and position stay those of the first
      // occurrence.
      FailData data = myResolveFailedStats.get(refText);
      if (data == null) {
        data = new FailData(
                refText,
                refElement.getContainingFile().getViewProvider().getVirtualFile().getPath(),
                offset, lineColumn.line, lineColumn.column);
        myResolveFailedStats.put(refText, data);
      }
      data.incTimes();
    }
  }

  public int getResolvedViaClangd() {
    return myResolvedViaClangd.get();
  }

  public int getResolveViaClangdAvoided() {
    return myResolveViaClangdAvoided.get();
  }

  public int getResolveViaClangdFailed() {
    return myResolveViaClangdFailed.get();
  }

  @NotNull
  public String printResolveFailedStats() {
    StringBuilder sb = new StringBuilder();

    sb.append("Failed ").append(getResolveViaClangdFailed()).append(" references:\n");

    // Rows are copied under the map's lock and sorted and formatted outside it, so
    // incResolveViaClangdFailed waits only for the copy.
    List<Pair<String, FailData>> failedRefs = new ArrayList<>();
    synchronized (myResolveFailedStats) {
      for (Map.Entry<String, FailData> entry : myResolveFailedStats.entrySet()) {
        failedRefs.add(Pair.create(entry.getKey(), entry.getValue()));
      }
    }

    // Negating the count sorts the most frequent first: counts 3 and 1 become keys -3 and -1, so
    // the name that failed three times comes first.
    failedRefs.sort(Comparator.comparingInt((Pair<String, FailData> lhs) -> (-lhs.second.getTimes())));

    for (Pair<String, FailData> ref : failedRefs) {
      FailData oneData = ref.second;
      sb.append(" - ")
              .append(ref.first)
              .append(" (").append(ref.second.getTimes()).append(") ")
              .append("at ")
              .append(oneData.path).append(":").append(oneData.line).append(":").append(oneData.column)
              .append("[").append(oneData.offset).append("]")
              .append("\n");
    }

    return sb.toString();
  }
}
