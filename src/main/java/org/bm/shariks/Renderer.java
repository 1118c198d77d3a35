/*
 * Draws each frame in layers: background, then the field, then foreground, then a status message.
 * Skin images are scaled to the field size, and the scaled copies are cached until that size
 * changes. Messages are set from other threads and read by render() under the Renderer monitor.
 * Each set also calls game.update() so a lazy render loop shows the change promptly. Text is drawn
 * centred line by line, with a blurred drop shadow, into a translucent buffer.
 */
package org.bm.shariks;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.Kernel;
import java.util.StringTokenizer;

class Renderer {
    private final Game game;
    private final Skin skin;
    private final Component target;
    private String message = null;
    private boolean messageUpdated = false;
    /**
     * Wall-clock milliseconds after which render() drops the message; -1 means it stays until it
     * is replaced.
     */
    private long messageClearTime = -1;
    private Image background = null;
    private Image foreground = null;
    /**
     * Translucent layer holding the rendered message text; a new one is created when the frame
     * size changes.
     */
    private BufferedImage messageBuffer = null;

    Renderer(Game game) {
        this.game = game;
        skin = game.skin;
        target = game.component;
    }

    void setMessage(String text) {
        synchronized(this) {
            message = text;
            messageUpdated = true;
            messageClearTime = -1;
        }
        game.update();
    }

    /**
     * Example: a period of 3000 set at time T clears the message on the first frame after T+3000.
     */
    void setMessage(String text, long period) {
        synchronized(this) {
            message = text;
            messageUpdated = true;
            messageClearTime = System.currentTimeMillis() + period;
        }
        game.update();
    }

    /**
     * The size is the field's dimensions times its scale when a field exists, otherwise the
     * window's inner size. Without a background image, the area is cleared to gray.
     */
    public void render(Graphics2D g) {
        int width;
        int height;
        if(game.field != null) {
            width  = (int)(game.field.width  * game.field.getScale());
            height = (int)(game.field.height * game.field.getScale());
        } else {
            width  = game.getWidth();
            height = game.getHeight();
        }
        if(skin.getBackground() != null) {
            // scale() returns the cached copy unless its size differs, so rescaling happens only
            // after the field size or scale changes.
            background = scale(skin.getBackground(), background, width, height, null);
            g.drawImage(background, 0, 0, null);
        } else {
            g.setBackground(Color.GRAY);
            g.clearRect(0, 0, width, height);
        }
        if(game.field != null) {
            game.field.render(g);
        }
        if(skin.getForeground() != null) {
            foreground = scale(skin.getForeground(), foreground, width, height, null);
            g.drawImage(foreground, 0, 0, null);
        }
        synchronized(this) {
            // Expiry is checked here under the lock, so it cannot interleave with a concurrent
            // setMessage.
            if(messageClearTime > 0 && messageClearTime < System.currentTimeMillis()) {
            	message = null;
            	messageClearTime = -1;
            }
            if(message != null) {
                if(messageUpdated) {
                    if(    messageBuffer == null
                        || messageBuffer.getWidth() != width
                        || messageBuffer.getHeight() != height
                    ) {
                        messageBuffer = game.component.getGraphicsConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
                    }
                    Graphics2D mg = messageBuffer.createGraphics();
                    // The Clear composite wipes the reused buffer to full transparency before the
                    // new text is drawn over it.
                    mg.setComposite(AlphaComposite.Clear);
                    mg.fillRect(0, 0, width, height);
                    mg.setComposite(AlphaComposite.SrcOver);
                    mg.addRenderingHints(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
                    mg.setColor(Color.white);
                    mg.setFont(new Font("SansSerif", Font.BOLD, 24));
                    // Centre alignment (2), no side gap, and a shadow offset of 2 pixels.
                    drawStringInRect(message, 0, 0, width, height, 2, 0, 2, mg);
                    mg.dispose();
                }
                g.drawImage(messageBuffer, 0, 0, null);
            }
        }
    }

    /**
     * When the cached image does not match the size, the image is optionally filtered and smoothly
     * scaled while the skin is locked. The method then blocks on a MediaTracker until the scaled
     * image is ready. If the wait is interrupted, the image is returned as it stands.
     */
    Image scale(Image image, Image cached, int width, int height, ImageFilter filter) {
        if(cached != null && cached.getWidth(null) == width && cached.getHeight(null) == height) {
            return cached;
        }
        synchronized(skin) {
            MediaTracker tracker = new MediaTracker(target);
            if(filter != null) {
                image = target.createImage(new FilteredImageSource(image.getSource(), filter));
            }
            image = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
            tracker.addImage(image, 0);
            try {
                tracker.waitForID(0);
            } catch(InterruptedException e) {
                System.err.println(e);
            }
        }
        return image;
    }

    /**
     * Lines are split on newlines and the block is centred vertically. Alignment 1 is left, 3 is
     * right and any other value is centred within the rectangle narrowed by gap on each side.
     * Example: height 546, line height 30 and 3 lines give a first baseline at y + 228 + ascent.
     */
    void drawStringInRect(String s, int x, int y, int w, int h, int align, int gap, int shadow, Graphics2D g) {
        final int BLUR_WIDTH = 4;
        x += gap; w = w - gap - gap;
        FontMetrics fm = g.getFontMetrics();
        StringTokenizer st = new StringTokenizer(s, "\n");
        int sw, sh = fm.getHeight();
        int sx, sy = y + Math.round((h - sh * st.countTokens()) / 2f) + fm.getAscent();
        while(st.hasMoreTokens()) {
            String line = st.nextToken();
            sw = fm.stringWidth(line);
            switch(align) {
                case 1:     sx = x; break;
                case 3:     sx = x + w - sw; break;
                case 2:     // no break;
                default:    sx = x + (w - sw) / 2; break;
            }
            // The shadow is the line drawn in black into an image 4 pixels larger each way,
            // blurred with a 3x3 box filter, and drawn shifted by shadow pixels. Subtracting half
            // the border lines its text up with the real text before that shift.
            if(shadow != 0) {
                // Shadow
                BufferedImage si = target.getGraphicsConfiguration().createCompatibleImage(sw + BLUR_WIDTH, sh + BLUR_WIDTH, Transparency.TRANSLUCENT);
                Graphics2D sig = si.createGraphics();
                sig.setRenderingHints(g.getRenderingHints());
                sig.setFont(g.getFont());
                sig.setColor(Color.black);
                sig.drawString(line, BLUR_WIDTH / 2, fm.getAscent() + BLUR_WIDTH / 2);
                sig.dispose();
                Kernel kernel = new Kernel(3, 3, new float[] {1f/9f, 1f/9f, 1f/9f, 1f/9f, 1f/9f, 1f/9f, 1f/9f, 1f/9f, 1f/9f});
                BufferedImageOp op = new ConvolveOp(kernel);
                g.drawImage(si, op, sx + shadow - BLUR_WIDTH / 2, sy + shadow - BLUR_WIDTH / 2 - fm.getAscent());
            }
            g.drawString(line, sx, sy);
            sy += sh;
        }
    }
}
