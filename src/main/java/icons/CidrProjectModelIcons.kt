package icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

// Blank placeholders: the project model's icon art is not part of the sources
object CidrProjectModelIcons {
  /**
   * A new TYPE_INT_ARGB image starts with every pixel zero, so the icon is fully transparent.
   */
  @JvmField val Framework: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}
