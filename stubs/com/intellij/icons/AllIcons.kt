// Stand-in for the IDE platform's icon set: blank placeholder icons that print as their names.
package com.intellij.icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object AllIcons {
    object Nodes {
        val DoneMark: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "DoneMark")
        val ErrorMark: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "ErrorMark")
    }
}
