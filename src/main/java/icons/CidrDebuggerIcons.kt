package icons

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

// Blank placeholders: the debugger's icon art is not part of the sources
object CidrDebuggerIcons {
  /**
   * All four fields hold the one shared EmptyIcon.ICON_16 instance.
   */
  @JvmField val Freeze: Icon = EmptyIcon.ICON_16
  @JvmField val Unfreeze: Icon = EmptyIcon.ICON_16
  @JvmField val FreezeAll: Icon = EmptyIcon.ICON_16
  @JvmField val UnfreezeAll: Icon = EmptyIcon.ICON_16
}
