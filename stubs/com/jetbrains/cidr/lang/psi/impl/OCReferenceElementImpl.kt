// Stand-in for the C++ front end's PSI: a name used in the code (a reference expression), resolving to the variable it names; its
// resolves through clangd are counted in the clangd service's telemetry.
package com.jetbrains.cidr.lang.psi.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyKey
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReference
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangdClientsListener
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.openapi.util.Ref
import com.jetbrains.cidr.lang.psi.OCExpression
import com.jetbrains.cidr.lang.psi.OCReferenceElement
import com.jetbrains.cidr.lang.resolve.OCArgumentsList
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.psi.OCReferenceExpression
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.types.OCType

class OCReferenceElementImpl(file: PsiFile, range: TextRange, text: String, private val name: String,
                             private val type: OCType) : LeafPsiElement(file, range, text), OCReferenceElement, OCReferenceExpression {
  init {
    RESOLVE_COUNTS.getValue(file.getProject())
  }

  /**
   * Every resolve gives a LOCAL_VARIABLE with no owner, even for a parameter or a global variable
   * clang names; the front end's symbol keeps its declared kind.
   */
  override fun resolveToSymbol(): OCSymbol = OCDeclaratorSymbol(name, null, type = type, declaredKind = OCSymbolKind.LOCAL_VARIABLE)
  override fun getElementType(): IElementType = REFERENCE

  companion object {
    private val REFERENCE = IElementType("REFERENCE_EXPRESSION")

    /** The resolver counts each resolve of the project's references through clangd (told it with the registry's
     *  clion.clang.clangd.collect.resolve.stats) in the telemetry of the project's clangd. */
    private val RESOLVE_COUNTS = NotNullLazyKey.createLazyKey<Unit, Project>("ClangdResolveCounts") { project ->
      fun clients() = ClangLanguageServiceProvider.getLanguageService(project).telemetry?.clientsTelemetry
      project.messageBus.connect().subscribe(ClangdClientsListener.TOPIC, object : ClangdClientsListener {
        override fun onResolveViaClangd(ref: PsiReference) { clients()?.incResolvedViaClangd(ref) }
        override fun onResolveViaClangdFailed(ref: PsiReference) { clients()?.incResolveViaClangdFailed(ref) }
      })
    }

    /** The arguments of the call [reference] names, into [args] and [arguments]; false if it names no call. The stand-in reads no
     *  calls' arguments, so it is false. */
    @JvmStatic
    fun findArgumentsFromContext(reference: OCReferenceElement, context: OCResolveContext, args: Ref<List<OCExpression>>,
                                 arguments: Ref<OCArgumentsList<OCExpression>>): Boolean = false

    /** The constructor of [type] that the arguments select among [symbols]' (the stand-in knows no constructors: none). */
    @JvmStatic
    fun resolveToConstructors(reference: OCReferenceElement, symbols: Collection<OCSymbol>, type: OCType,
                              arguments: OCArgumentsList<OCExpression>?, context: OCResolveContext): OCSymbol? = null
  }
}
