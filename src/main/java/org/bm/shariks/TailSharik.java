/*
 * A light sharik that ties itself with a spring-like rope to a nearby sharik and takes that
 * sharik's look, or the look of field.NOBODY when it is free.
 */
package org.bm.shariks;

class TailSharik extends Sharik {
    static final float RADIUS = 7;
    static final float ROPE_MAX_LENGTH = 100;
    static final float ROPE_MIN_LENGTH = 10;
    static final float ROPE_STRENGTH = 0.05f;
    static final float LINKS_MAX = 5;

    Sharik link = null;
    boolean linked;

    TailSharik(Field field) {
        super(field);
        m = 1000;
        r = RADIUS;
        drag = 7;
        look = field.NOBODY.look;
    }

    /**
     * Only the current link is considered, or any sharik while unlinked, but never a tail already
     * linked back to this one. Within 100 units the force is ROPE_STRENGTH times the stretch
     * beyond a rest length of both radii plus 10; a tail (7) and a player (12) rest at 29. A
     * distance of 100 or more, or a roughly 1-in-10000 random draw, breaks the link.
     */
    Vector2D getAttractingForce(Sharik s) {
        Vector2D f = super.getAttractingForce(s);
        if ((s == link || link == null)
                && !(s instanceof TailSharik && ((TailSharik) s).link == this)) {
            float dx = x - s.x;
            float dy = y - s.y;
            if (dx * dx + dy * dy < ROPE_MAX_LENGTH * ROPE_MAX_LENGTH && Game.random.nextInt() % 10000 != 0) {
                float restLength = r + s.r + ROPE_MIN_LENGTH;
                Vector2D d = new Vector2D(dx, dy);
                d.normalize();
                d.x *= restLength;
                d.y *= restLength;
                dx -= d.x;
                dy -= d.y;
                f.add(dx * ROPE_STRENGTH, dy * ROPE_STRENGTH);
                link = s;
                look = s.look;
            } else {
                link = null;
                look = field.NOBODY.look;
            }
        }
        return f;
    }
}
