package org.bm.shariks;

/**
 * Mutable 2D vector; every operation changes this vector in place.
 */
class Vector2D {
    float x, y;

    Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    void add(float x, float y) {
        this.x += x;
        this.y += y;
    }

    void add(Vector2D v) {
        add(v.x, v.y);
    }

    void sub(Vector2D v) {
        add(-v.x, -v.y);
    }

    /**
     * Scales to length 1, keeping the direction.
     */
    void normalize() {
        float length = (float) Math.sqrt(x * x + y * y);
        x /= length;
        y /= length;
    }
}
