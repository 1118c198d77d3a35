/*
 * Draws each ball with a skin image chosen by its kind: one of eight head images by orientation
 * for a Player, the tail image for a TailSharik, and the crazy image for anything else. Each image
 * is sized to the ball's diameter at the field's current scale and passed through a colour filter
 * built from this look's colour. The last scaled results sit in transient fields and are handed
 * back to the renderer's scale call; after deserialisation readObject recreates the head array,
 * because transient fields come back null.
 */
package org.bm.shariks;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;

class DefaultSharikLook implements SharikLook {

	private transient Image[] scaledHeadImage = new Image[8];
	private transient Image scaledTailImage = null;
	private transient Image scaledCrazyImage = null;
	private PlayerColorFilter colorFilter;
		
	DefaultSharikLook() {
		this(Color.GRAY);
	}

	DefaultSharikLook(Color color) {
		colorFilter = new PlayerColorFilter(color);
	}

	/**
	 * The target size is the diameter 2r in world units times the field scale, truncated; e.g. r
	 * 17 at scale 0.8 gives 27 pixels square.
	 */
	private Image  scale(Image image, Image cached, float r, Field field) {
		return field.game.renderer.scale(image,
				cached,
				(int) (2 * r * field.getScale()),
				(int) (2 * r * field.getScale()),
				colorFilter);		
	}
	
	private Image getScaledPlayerImage(int orientation, Field field) {
		scaledHeadImage[orientation] =
			scale(field.game.skin.getHeadImage(orientation),
					scaledHeadImage[orientation],
					Player.RADIUS,
					field);
		return scaledHeadImage[orientation];
	}
	
	private Image getScaledTailImage(Field field) {
		scaledTailImage =
			scale(field.game.skin.getTailImage(),
					scaledTailImage,
					TailSharik.RADIUS,
					field);
		return scaledTailImage;
	}

	private Image getScaledCrazyImage(Field field) {
		scaledCrazyImage =
			scale(field.game.skin.getCrazyImage(),
					scaledCrazyImage,
					CrazySharik.RADIUS,
					field);
		return scaledCrazyImage;
	}

	public void render(Sharik s, Graphics2D g, int layer) {
		Image image;
		if (s instanceof Player) 
			image = getScaledPlayerImage(((Player) s).getOrientation(), s.field);
		else if (s instanceof TailSharik)
			image = getScaledTailImage(s.field);
		else
			image = getScaledCrazyImage(s.field);
		// Centres the image on the origin, which Field.render has already translated to the ball's
		// position.
		g.drawImage(image, -image.getWidth(null) / 2, -image.getHeight(null) / 2, null);
	}

	private void readObject(ObjectInputStream in)
						throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		scaledHeadImage = new Image[8];
	}
}
