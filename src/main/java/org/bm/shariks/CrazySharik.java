/*
 * A heavy, high-drag ball that follows the inherited driving force but now and then gets a random
 * kick.
 */
package org.bm.shariks;

public class CrazySharik extends Sharik {

	static final float RADIUS = 17.0f;
	
	public CrazySharik(Field field) {
		super(field);
		m = 42000.0f;
		r = RADIUS;
		drag = 15.0f;
		look = field.NOBODY.look; 
	}
	protected Vector2D getDrivingForce() {
		Vector2D f = super.getDrivingForce();
		// The remainder is zero about once in 1152 calls, adding up to ±3500 on each axis.
		if (Game.random.nextInt() % 1152 == 0)
			f.add((Game.random.nextFloat() - 0.5f) * 7000.0f, (Game.random.nextFloat() - 0.5f) * 7000.0f);
		return f;
	}
}
