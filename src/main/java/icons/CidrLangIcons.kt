package icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

// Blank placeholders: the language support's icon art is not part of the sources (one object each, as the widget tells them apart)
object CidrLangIcons {
  @JvmField val ClangdIndexerReady: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
  @JvmField val ClangdIndexerInProgress: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
  @JvmField val ClangdIndexerOff: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}
