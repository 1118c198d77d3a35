/*
 * Serializable drawing strategy that paints a sharik onto the given graphics for one layer.
 */
package org.bm.shariks;

import java.awt.Graphics2D;
import java.io.Serializable;

interface SharikLook extends Serializable {
    void render(Sharik sharik, Graphics2D g, int layer);
}
