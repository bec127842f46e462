/*
 * Holds the movement and status fields for one walker. initActor must run before reset, because
 * reset writes into pathCounts and only initActor allocates that array.
 */
package elvario;

public class Actor {
	int tileX;
	int tileY;
	int textureId;
	int stepsLeft;
	int active;
	int frame;
	int lives;
	int direction;
	int nextDirection;
	int animStep;
	int tileIndex;
	int speed;
	int ownerType;
	int ownerId;
	int moveCount;
	int nextTile;
	int prevTile;
	int[] pathCounts;
	int hasKey;
	
	public Actor() {
		
		
	}
	
	int initActor(int newId, int newOwner) {
		pathCounts = new int[4];
		ownerType = newOwner;
		ownerId = newId;
		active = 1;
		animStep = 0;
		return 0;
	}
	void reset() {
		moveCount = 0;
		frame = 0;
		lives = 0;
		direction = -1;
		tileIndex = -1;
		// Setting animStep to ownerType leaves the walker idle, which is the state the mover tests
		// for before acting.
		animStep = ownerType;
		textureId = 0;
		stepsLeft = 0;
		pathCounts[0] = 0;
		pathCounts[1] = 0;
		pathCounts[2] = 0;
		pathCounts[3] = 0;
		hasKey = 0;
	}
}
