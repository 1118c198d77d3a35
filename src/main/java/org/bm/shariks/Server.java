/*
 * Game subclass selected by -server; it adds nothing, so it behaves as a windowed Game.
 */
package org.bm.shariks;

public class Server extends Game {
}
