// Stand-in for the IDE platform's layered icon: a blank image that prints as its layers.
package com.intellij.ui

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object LayeredIcon {
    /**
     * Returns a blank 16x16 image described by the layers, unlike the platform's, which paints
     * them stacked.
     */
    fun layeredIcon(icons: Array<Icon>): Icon =
        ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), icons.joinToString("+"))
}
