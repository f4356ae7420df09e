/*
 * Adds gutter run markers for C/C++ tests by asking the clangd-based language service for test
 * markers and matching them to leaf elements by document offset. getInfo returns early unless
 * clangd is on and the registry flag is set, then looks up the element's start offset in a map
 * from cachedGetAllTestLineMarkers. That map is stored on the PsiFile under a user-data key and
 * rebuilt when the file's modification stamp changes. getAllTestLineMarkers sends the
 * registry-enabled framework names to the service and collects the result through a Ref. The
 * marker's framework name and test path form the URL that picks the test-state icon.
 */
package com.jetbrains.cidr.lang.testRunLineMarkers

import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.jetbrains.cidr.CidrLogService
import com.jetbrains.cidr.lang.OCTestFrameworks
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangResult
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangResultConsumer
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionTestRunLineMarker
import org.eclipse.lsp4j.Position
import java.util.concurrent.ExecutionException

class ClangTestRunLineMarkerProvider : RunLineMarkerContributor() {
  override fun getInfo(element: PsiElement): Info? {
    // Only leaves are matched, so a marker appears on the token at its offset and not also on
    // enclosing elements that start at the same offset.
    if (element !is LeafPsiElement) return null
    val file = element.containingFile
    if (!ClangUtils.isClangdOn(file.project) || !Registry.`is`("cidr.enable.testRunLineMarkers.useClangContributor", false)) return null
    val document = PsiDocumentManager.getInstance(file.project).getDocument(file) ?: return null

    val testMarkers: Map<Int, ClionTestRunLineMarker> = cachedGetAllTestLineMarkers(file, document)

    val marker = testMarkers[element.textOffset] ?: return null

    // A framework returns null when it cannot build a path, and the first non-null path is used.
    val destination = OCTestFrameworks.getFrameworks()
      .mapNotNull { it.generateTestPath(marker.suiteName, marker.testName, marker.testFrameworkName) }

    val testPath = destination.firstOrNull() ?: ""
    // Both no matching framework and an empty path end in ClangBadTLMSource rather than a null
    // result.
    if (testPath.isEmpty()) throw ClangBadTLMSource()

    val testUrl = "${marker.testFrameworkName}://$testPath"
    // A marker with no test name stands for a whole suite.
    var isSuite = marker.testName.isNullOrEmpty()

    // For doctest, a name ending in "<*" (case-sensitive) is also treated as a suite.
    if (marker.testFrameworkName == "doctest" && marker.testName?.endsWith("<*", false) == true) {
      isSuite = true
    }

    return withExecutorActions(getTestStateIcon(testUrl, element.getProject(), isSuite))
  }

  companion object {
    private val CACHE_KEY: Key<CachedMarkers> = Key.create<CachedMarkers>("CLANG_TEST_GUTTERS_CACHE")

    private fun getOffset(doc: Document, p: Position): Int = doc.getLineStartOffset(p.line) + p.character

    fun getAllTestLineMarkers(file: PsiFile): List<ClionTestRunLineMarker> {
      // If the language service has not started, there are no markers.
      val service = ClangLanguageServiceProvider.getIfStarted(file.project) ?: return emptyList()

      // For example, "Google" reads the key
      // cidr.enable.testRunLineMarkers.clangGoogleTestFrameworkSupport and is sent as "google".
      val registrySwitches = listOf("Google", "Boost", "Doctest", "Catch")
      val enabledFrameworks = ArrayList<String>()

      for (pr in registrySwitches) {
        val registryKeyStr = "cidr.enable.testRunLineMarkers.clang" + pr + "TestFrameworkSupport"
        val enabled = Registry.`is`(registryKeyStr)
        if (enabled) enabledFrameworks.add(pr.lowercase())
      }

      val markers = Ref.create<List<ClionTestRunLineMarker>>()
      service.getTestLineMarkers(file.virtualFile, enabledFrameworks, object : ClangResultConsumer<List<ClionTestRunLineMarker>, RuntimeException> {
        override fun consume(result: ClangResult<List<ClionTestRunLineMarker>>) {
          try {
            // A null result is stored as an empty list. An ExecutionException is logged and leaves
            // the Ref unset.
            markers.set(result.waitForResult() ?: emptyList())
          }
          catch (e: ExecutionException) {
            CidrLogService.LOG.warn(e)
          }
        }
      })
      return markers.get()
    }

    fun cachedGetAllTestLineMarkers(file: PsiFile, doc: Document): Map<Int, ClionTestRunLineMarker> {
      val cache = file.getUserData<CachedMarkers?>(CACHE_KEY)
      val version = file.getModificationStamp()
      // The cached map is reused only while the file's modification stamp is unchanged.
      if (cache != null && version == cache.fileVersion) return cache.markers

      // If two markers map to the same offset, associateBy keeps the later one.
      val result = getAllTestLineMarkers(file).associateBy { getOffset(doc, Position(it.lineNumber, it.columnNumber)) }
      file.putUserData(CACHE_KEY, CachedMarkers(version, result))
      return result
    }

    private data class CachedMarkers(
      val fileVersion: Long,
      val markers: Map<Int, ClionTestRunLineMarker>,
    )
  }
}
