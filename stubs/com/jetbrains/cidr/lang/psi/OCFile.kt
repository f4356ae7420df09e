// Stand-in for the C++ front end's OCFile: a C/C++ file whose elements are text ranges. Each text range asked for is one element of it
// (OCElementImpl), whose parent is the file, or the reference (OCReferenceElementImpl) or declarator (OCSymbolDeclaratorImpl) clang's
// syntax tree has at its range; each offset is in a token (LeafPsiElement).
package com.jetbrains.cidr.lang.psi

import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.jetbrains.cidr.lang.OCLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.psi.impl.OCClangAst
import com.jetbrains.cidr.lang.psi.impl.OCElementImpl
import com.jetbrains.cidr.lang.psi.impl.OCReferenceElementImpl
import com.jetbrains.cidr.lang.psi.impl.OCSymbolDeclaratorImpl
import com.jetbrains.cidr.lang.types.OCType
import java.util.concurrent.ConcurrentHashMap

class OCFile(private val project: Project, private val virtualFile: VirtualFile) : UserDataHolderBase(), PsiFile, OCElement {
  private val content: String by lazy { String(virtualFile.contentsToByteArray()) }
  private val elements = ConcurrentHashMap<TextRange, OCElementImpl>()

  fun getKind(): OCLanguageKind = OCLanguageKind.fromFileName(virtualFile.name)

  /** The element of [range]: the same one each time. */
  fun findElement(range: TextRange): PsiElement = elements.computeIfAbsent(range) { OCElementImpl(this, it, content.substring(it.startOffset, it.endOffset)) }

  private val ast: OCClangAst by lazy { OCClangAst(project, virtualFile) }
  private val references = ConcurrentHashMap<TextRange, PsiElement>()
  private val declarators = ConcurrentHashMap<TextRange, PsiElement>()

  /** The reference whose name is at [range], if clang's syntax tree of the file has one there. */
  fun findReference(range: TextRange): PsiElement? = ast.references[range]?.let { (name, type) ->
    references.computeIfAbsent(range) { OCReferenceElementImpl(this, it, content.substring(it.startOffset, it.endOffset), name, type) }
  }

  /** The reference at [offset]: the name (word) there, resolving to the variable clang's syntax tree has it name, else known by its
   *  text; null where no name is. */
  fun findReferenceAt(offset: Int): PsiReference? {
    // Every word, a keyword too, gets a reference here; in a parsed file a keyword has none.
    val name = findElementAt(offset)?.takeIf { it.getText()[0].isJavaIdentifierStart() } ?: return null
    return findReference(name.getTextRange()) as PsiReference?
           ?: OCReferenceElementImpl(this, name.getTextRange(), name.getText(), name.getText(), OCType())
  }

  /** The declarator whose name is at [range], if clang's syntax tree of the file declares something there. */
  fun findDeclarator(range: TextRange): PsiElement? = ast.declarations[range]?.let { symbol ->
    declarators.computeIfAbsent(range) { OCSymbolDeclaratorImpl(this, it, content.substring(it.startOffset, it.endOffset), symbol) }
  }

  /** The token at [offset]: the word (letters, digits, '_') around it, else its one character; null past the end. The name of a
   *  symbol declared (in clang's syntax tree) is in its declarator. */
  override fun findElementAt(offset: Int): PsiElement? {
    if (offset < 0 || offset >= content.length) return null
    fun isWord(c: Char) = c.isLetterOrDigit() || c == '_'
    // Other characters are single tokens here, so "++" comes back one "+" at a time, unlike a
    // lexed file.
    if (!isWord(content[offset])) return LeafPsiElement(this, TextRange(offset, offset + 1), content.substring(offset, offset + 1))
    var start = offset
    var end = offset
    while (start > 0 && isWord(content[start - 1])) start--
    while (end < content.length && isWord(content[end])) end++
    val range = TextRange(start, end)
    return LeafPsiElement(this, range, content.substring(start, end), findDeclarator(range) ?: this)
  }

  override fun getProject(): Project = project
  /**
   * Always null here; on the platform a physical file's parent is its directory.
   */
  override fun getParent(): PsiElement? = null
  override fun getContainingFile(): PsiFile = this
  override fun getTextRange(): TextRange = TextRange(0, content.length)
  override fun getText(): String = content
  override fun getNode(): ASTNode = object : ASTNode {
    override fun getElementType(): IElementType = FILE
  }
  override fun getName(): String = virtualFile.name
  override fun getLanguage(): Language = OCLanguage.getInstance()
  override fun getVirtualFile(): VirtualFile = virtualFile

  companion object {
    private val FILE = IElementType("OC_FILE")
  }
}
