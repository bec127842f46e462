/*
 * Holds a plain x and y pair, both starting at zero.
 */
package elvario;

class Point {
	int posX;
	int posY;
	
	public Point() {
		posX = 0;
		posY = 0;
	}
}
