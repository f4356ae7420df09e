// Stand-in for the IDE's YAML plug-in PSI of a key-value pair: its key, its value's text (a scalar's value, else the value's
// source text) and, as children, the key-values of a mapping value or of the mappings in a sequence value.
package org.jetbrains.yaml.psi

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import org.yaml.snakeyaml.nodes.MappingNode
import org.yaml.snakeyaml.nodes.Node
import org.yaml.snakeyaml.nodes.ScalarNode
import org.yaml.snakeyaml.nodes.SequenceNode

class YAMLKeyValue private constructor(private val parent: PsiElement, private val file: PsiFile, private val key: Node, private val value: Node,
                                       private val content: String) : PsiElement {
  /**
   * Key-values directly, skipping the mapping and sequence elements the YAML plug-in puts between.
   */
  private val children: List<YAMLKeyValue> by lazy { of(value, this, file, content) }

  fun getKeyText(): String = (key as? ScalarNode)?.value ?: content.substring(key.startMark.index, key.endMark.index)

  fun getValueText(): String = (value as? ScalarNode)?.value ?: content.substring(value.startMark.index, value.endMark.index).trim()

  override fun getProject(): Project = file.getProject()
  override fun getParent(): PsiElement = parent
  override fun getChildren(): Array<PsiElement> = children.toTypedArray()
  override fun getContainingFile(): PsiFile = file
  override fun getTextRange(): TextRange = TextRange(key.startMark.index, value.endMark.index)
  override fun getText(): String = getTextRange().substring(content)
  override fun getNode(): ASTNode = object : ASTNode {
    override fun getElementType(): IElementType = KEY_VALUE
  }

  override fun accept(visitor: PsiElementVisitor) =
    if (visitor is YamlRecursivePsiElementVisitor) visitor.visitKeyValue(this) else visitor.visitElement(this)

  companion object {
    private val KEY_VALUE = IElementType("YAML_KEY_VALUE")

    /** The key-values of [node]: its own pairs if it is a mapping, those of its mapping items if it is a sequence. */
    internal fun of(node: Node, parent: PsiElement, file: PsiFile, content: String): List<YAMLKeyValue> = when (node) {
      is MappingNode -> node.value.map { YAMLKeyValue(parent, file, it.keyNode, it.valueNode, content) }
      is SequenceNode -> node.value.flatMap { of(it, parent, file, content) }
      else -> emptyList()
    }
  }
}
