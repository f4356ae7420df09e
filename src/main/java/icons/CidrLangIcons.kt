package icons

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

// Blank placeholders: the language support's icon art is not part of the sources (one object each, as the widget tells them apart)
object CidrLangIcons {
  @JvmField val ClangdIndexerReady: Icon = EmptyIcon.create(16)
  @JvmField val ClangdIndexerInProgress: Icon = EmptyIcon.create(16)
  @JvmField val ClangdIndexerOff: Icon = EmptyIcon.create(16)
}
