// Stand-in for the IDE's YAML plug-in PSI of a YAML file: snakeyaml reads the text; the file's children are the key-values of
// the top-level mappings of its documents (none when the text is not YAML).
package org.jetbrains.yaml.psi

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.error.YAMLException
import java.io.StringReader

class YAMLFile(private val project: Project, private val virtualFile: VirtualFile) : UserDataHolderBase(), PsiFile {
  private val content: String = String(virtualFile.contentsToByteArray())
  private val keyValues: List<YAMLKeyValue> by lazy {
    try {
      Yaml().composeAll(StringReader(content)).flatMap { YAMLKeyValue.of(it, this, this, content) }
    }
    catch (e: YAMLException) {
      emptyList()
    }
  }

  override fun getProject(): Project = project
  override fun getParent(): PsiElement? = null
  /**
   * Skips the YAMLDocument level that the YAML plug-in's PSI has.
   */
  override fun getChildren(): Array<PsiElement> = keyValues.toTypedArray()
  override fun getContainingFile(): PsiFile = this
  override fun getTextRange(): TextRange = TextRange(0, content.length)
  override fun getText(): String = content
  override fun getNode(): ASTNode = object : ASTNode {
    override fun getElementType(): IElementType = FILE
  }
  override fun getName(): String = virtualFile.name
  override fun getVirtualFile(): VirtualFile = virtualFile

  companion object {
    private val FILE = IElementType("YAML_FILE")
  }
}
