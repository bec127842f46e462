/*
 * Camera over the map, sized to the screen. init stores the screen size and its halves, and
 * computeCenter sets offsetX and offsetY to half the screen. moveTo takes a world point to centre
 * on and sets x and y, the top-left corner that GameCanvas.drawSprite subtracts. It also sets
 * clipRect, which Walker uses to decide whether a sprite is drawn.
 */
package elvario;

public class Viewport {
	int tileWidth = 24;
	int tileHeight = 24;
	int width;
	int height;
	int offsetX = 0;
	int offsetY = 0;
	int x;
	int y;
    Rect mapRect;
    Rect viewRect;
    Rect clipRect;
	int halfWidth;
	int halfHeight;

	int init(int width, int height) {
		this.mapRect = new Rect();
		this.viewRect = new Rect();
		this.clipRect = new Rect();
		this.halfWidth = width / 2;
		this.halfHeight = height / 2;
		this.mapRect.left = 0;
		this.mapRect.top = 0;
		this.width = width;
		this.height = height;
		this.mapRect.right = this.width;
		this.mapRect.bottom = this.height;
		this.x = 0;
		this.y = 0;
		computeCenter();
		return (0);
	}

	void computeCenter() {
		this.offsetX = this.mapRect.right / 2;
		this.offsetY = this.mapRect.bottom / 2;
	}

	/**
	 * With clamp 1 the centre is kept half a screen from the edges; on a 176-wide screen, X 50
	 * becomes 88, so x is 0.
	 */
	int moveTo(int X, int Y, int clamp) {
		if (clamp == 1) {
			if (X - this.halfWidth < 0)
				X = this.halfWidth;
			if (Y - this.halfHeight < 0)
				Y = this.halfHeight;
			if (X + this.halfWidth > this.viewRect.right)
				X = this.viewRect.right - this.halfWidth;
			if (Y + this.halfHeight > this.viewRect.bottom)
				Y = this.viewRect.bottom - this.halfHeight;
		}
		this.x = X - this.offsetX;
		this.y = Y - this.offsetY;
		// clipRect reaches one tile past the screen on every side.
		this.clipRect.left = this.x - this.tileWidth;
		this.clipRect.top = this.y - this.tileHeight;
		this.clipRect.right = this.x + this.mapRect.right + this.tileWidth;
		this.clipRect.bottom = this.y + this.mapRect.bottom + this.tileHeight;
		return (0);
	}
}
