/*
 * Holds blank 16-pixel icons for the clangd indexer states, the code assistant symbol kinds and
 * one file type. @JvmField makes each a static field, so Java reads
 * CidrLangIcons.ClangdIndexerReady directly instead of through INSTANCE getters.
 */
package icons

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

// Blank placeholders: the language support's icon art is not part of the sources (one object each, as the widget tells them apart)
object CidrLangIcons {
  @JvmField val ClangdIndexerReady: Icon = EmptyIcon.create(16)
  @JvmField val ClangdIndexerInProgress: Icon = EmptyIcon.create(16)
  @JvmField val ClangdIndexerOff: Icon = EmptyIcon.create(16)
  @JvmField val CodeAssistantEnum: Icon = EmptyIcon.create(16)
  @JvmField val CodeAssistantClass: Icon = EmptyIcon.create(16)
  @JvmField val CodeAssistantUnion: Icon = EmptyIcon.create(16)
  @JvmField val CodeAssistantStruct: Icon = EmptyIcon.create(16)
  @JvmField val CodeAssistantField: Icon = EmptyIcon.create(16)
  @JvmField val CodeAssistantLocal: Icon = EmptyIcon.create(16)
  @JvmField val CodeAssistantGlobal: Icon = EmptyIcon.create(16)
  @JvmField val CodeAssistantNamespace: Icon = EmptyIcon.create(16)
  @JvmField val CodeAssistantType: Icon = EmptyIcon.create(16)
  @JvmField val CodeAssistantMacro: Icon = EmptyIcon.create(16)
  @JvmField val CodeAssistantEnumConst: Icon = EmptyIcon.create(16)
  @JvmField val CodeAssistantParameter: Icon = EmptyIcon.create(16)

  /**
   * The nested object keeps file type icons under their own name, read from Java as
   * CidrLangIcons.FileTypes.H.
   */
  object FileTypes {
    @JvmField val H: Icon = EmptyIcon.create(16)
  }
}
