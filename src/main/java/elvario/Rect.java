/*
 * Rectangle held as edges; containsRect gives 1 when the argument lies inside or on the edges,
 * containsPoint gives 1 only for points strictly inside, otherwise -1.
 */
package elvario;

public class Rect {
	int left;
	int top;
	int right;
	int bottom;

	int containsRect(Rect rect) {
		if (rect.left < this.left)
			return (-1);
		if (rect.top < this.top)
			return (-1);
		if (rect.right > this.right)
			return (-1);
		if (rect.bottom > this.bottom)
			return (-1);
		return (1);
	}

	int containsPoint(int x, int y) {
		if (x > this.left)
			if (x < this.right)
				if (y > this.top)
					if (y < this.bottom)
						return (1);
		return (-1);
	}
}
