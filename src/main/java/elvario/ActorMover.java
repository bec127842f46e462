/*
 * Moves walkers one tile at a time on the attached Game's map, whose tiles are numbered row by row
 * with mapWidth tiles per row. Up and down shift the index by mapWidth, while left and right shift
 * it by one after an edge check through modulo. attach must run first, since every method reads
 * the game field it sets. updateActor moves computer walkers through chooseDirection, while Game
 * sends walker 0's keys through tryMove, whose result also reports special tiles.
 */
package elvario;

public class ActorMover {
	Game game;
	int lastDirection = -1;
	
	public ActorMover() {
		
	}
	
	int attach(Game newGame) {
		if(newGame == null) { return -1; }
		// This field is set before placeActors runs, because placeActors reads it rather than its
		// argument for everything but applyStartCell.
		game = newGame;
		placeActors(newGame);
		return 0;
	}
	/**
	 * Acts only while the walker is idle, meaning animStep equals ownerType. With no
	 * current direction it retries nextDirection. A failed try flags that direction in pathCounts;
	 * once all four are flagged, moveCount goes up and the flags clear.
	 */
	int updateActor(int index) {
		int newDirection = 0;
		int pdir = 0;
		
		int dir = game.actors.actors[index].state.direction;
		
		if(game.actors.actors[index].state.animStep == game.actors.actors[index].state.ownerType) {
			// A walker with no direction retries the one stored after its last failed try; a
			// direction outside -1 to 3 falls back to 0.
			if(dir == -1) { newDirection = game.actors.actors[index].state.nextDirection; }
			if(dir == 0) { newDirection = 0; }
			if(dir == 1) { newDirection = 1; }
			if(dir == 2) { newDirection = 2; }
			if(dir == 3) { newDirection = 3; }
			
			int result = chooseDirection(index,newDirection);
		
			// Values 100 to 103 mean chooseDirection has already stored the target tile, so 102,
			// for example, is a step down.
			if(result > 99) {
				int tileIndex = game.actors.actors[index].state.tileIndex;
				
				game.actors.actors[index].setTargetPosition(game.tileMap.cellX(tileIndex), 
						game.tileMap.cellY(tileIndex));
				// An animStep of 0 no longer equals ownerType, so this walker is skipped until
				// animStep comes back to ownerType.
				game.actors.actors[index].state.animStep = 0;
				result -= 100;
				if(result == 0) { newDirection = 0; }
				if(result == 1) { newDirection = 1; }
				if(result == 2) { newDirection = 2; }
				if(result == 3) { newDirection = 3; }
				game.actors.actors[index].state.direction = newDirection;
				
				for(int k=0; k<4; k++) { game.actors.actors[index].state.pathCounts[k] = 0; }
				game.actors.actors[index].state.moveCount = 0;
			}
			else {
				// On a failed try a moving walker stops and is made non-idle, so the retry waits
				// until animStep returns to ownerType.
				if(game.actors.actors[index].state.direction != -1) {
					game.actors.actors[index].state.direction = -1;
					game.actors.actors[index].state.animStep = 0;
				}
				// Here result is the direction to try next, from 0 to 3, and that is the direction
				// flagged.
				game.actors.actors[index].state.nextDirection = result;
				game.actors.actors[index].state.pathCounts[result] = 1;
				
				// pdir is 1 while any flag is still clear, so flags 1,1,0,1 count nothing and only
				// 1,1,1,1 counts a cycle.
				for(int k=0; k<4; k++) { if(game.actors.actors[index].state.pathCounts[k] != 1) { pdir = 1; } }
								
				if(pdir == 0) { 
					game.actors.actors[index].state.moveCount++;
					for(int k=0; k<4; k++) { game.actors.actors[index].state.pathCounts[k] = 0; }
				}
			}
		}
		
		return 0;
	}
	/**
	 * Returns 100 plus the direction when the neighbouring tile is walkable, free and not held by
	 * a bomb, and stores that tile in the walker. Otherwise it returns the next direction
	 * clockwise, with 3 wrapping to 0, or a random one once levelStarted is 1.
	 */
	int chooseDirection(int index, int direction) {
		int newX = 0;
		int[] newY = new int[] { 0,1,2,3 };
		int debug = 0;
		
		int validMove = -1;
		int validAction = 0;
		
		int tileIndex = game.actors.actors[index].state.tileIndex;
		switch(direction) {
			case 0: // up
				tileIndex -= game.tileMap.mapWidth;
				validAction = 0;
				break;
			case 1: // right
				// The last tile of a row has tileIndex + 1 divisible by mapWidth. With width 10,
				// tile 19 gives modulo(20,10) = 0, so the walker turns instead of wrapping onto
				// tile 20.
				if((modulo(tileIndex + 1, game.tileMap.mapWidth)) == 0) { 
					int newDir = newY[direction] + 1;
					if(game.levelStarted == 1) { newDir = game.canvas.randomInt(0,3); }
					if(newDir == 4) { newDir = 0; }
					return newDir;
				} else {
					tileIndex += 1;
				}
				validAction = 1;
				break;
			case 2: // down
				tileIndex += game.tileMap.mapWidth;
				validAction = 2;
				break;
			case 3: // left
				if((modulo(tileIndex, game.tileMap.mapWidth)) == 0) { 
					int newDir = newY[direction] + 1;
					if(game.levelStarted == 1) { newDir = game.canvas.randomInt(0,3); }
					if(newDir == 4) { newDir = 0; }
					return newDir;
				} else {
					tileIndex -= 1;
				}
				validAction = 3;
				break;
		}		
		validMove = 1;
		if(tileIndex < game.tileMap.cellCount && tileIndex >= 0) {
			int walkable = game.tileMap.checkTile(tileIndex,1);
			int actorIndex = findActorAt(tileIndex);
			// A bomb blocks the tile, and from level 4 upward the bomb task on it is also stopped.
			if(game.bombs.isActive(tileIndex) == 1) { 
				if(game.level > 3) { game.bombs.stopTask(tileIndex); }
				walkable = -1; 
			}
			// Running into walker 0 on a walkable tile costs 10 from healthMax and also blocks the
			// move. Starting from 100, the eleventh hit reaches -10 and sets state 1, which is the
			// game-over screen.
			if(actorIndex == 0 && walkable == 1) { 
				game.healthMax -= 10;
				if(game.healthMax < 0) { game.state = 1; }
			}
			if(walkable == 1 && actorIndex == -1) { 
				game.actors.actors[index].state.tileIndex = tileIndex;
				validAction += 100;
				return validAction; 
			}
		}
		
		int newDir = newY[direction] + 1;
		if(game.levelStarted == 1) { newDir = game.canvas.randomInt(0,3); }
		if(newDir == 4) { newDir = 0; }
		
		return newDir;
	}
	/**
	 * Steps walker index one tile, but only while it is idle. It returns 4 on a type 4 or 5 cell
	 * and 10 on a type 10 cell, and passes on any checkTile mode 2 value other than -1. It returns
	 * -1 when the walker is blocked, busy or past the map; otherwise it commits the step and
	 * returns the direction.
	 */
	int tryMove(int index, int direction) {
		int newX = 0;
		int newY = 0;
		int facing = -1;
		int validMove = 0;
		int validAction = -1;
		int success = 0;
		
		if(game.actors.actors[index].state.animStep == game.actors.actors[index].state.ownerType) {
			int tileIndex = game.actors.actors[index].state.tileIndex;
			if(game.tileMap.cellTypes[tileIndex] == 4 || game.tileMap.cellTypes[tileIndex] == 5) { return 4; }
			if(game.tileMap.cellTypes[tileIndex] == 10) { return 10; }
			if(direction == 0) { tileIndex -= game.tileMap.mapWidth; }		// up
			if(direction == 1) {
				if((modulo(tileIndex + 1, game.tileMap.mapWidth)) == 0) { validMove = -1; }
				tileIndex += 1;
			}		// right
			if(direction == 2) { tileIndex += game.tileMap.mapWidth; }	   // down
			if(direction == 3) { 
				if((modulo(tileIndex, game.tileMap.mapWidth)) == 0) { validMove = -1; }
				tileIndex -= 1;
			}	   // left
			
			
			if(validMove == 0 && tileIndex < game.tileMap.cellCount && tileIndex >= 0) { 
				// Mode 2 is tested before walkability and occupancy, so such a tile's value
				// reaches the caller even while a walker stands on it.
				if(game.tileMap.checkTile(tileIndex,2) != -1) { 
					return game.tileMap.checkTile(tileIndex,2); 
				}
				
				int walkable = game.tileMap.checkTile(tileIndex,1);
				if(game.bombs.isActive(tileIndex) == 1) { walkable = -1; }
				if(walkable == -1) { validMove = -1; }
				success = findActorAt(tileIndex);
				if(success != -1) { validMove = -1; }
				
			} else { validMove = -1; }
			
			if(validMove == -1) { return -1; }
		
			facing = direction;
			
			game.actors.actors[index].state.tileIndex = tileIndex;
			game.actors.actors[index].state.animStep = 0;
			game.actors.actors[index].setTargetPosition(game.tileMap.cellX(tileIndex), 
					game.tileMap.cellY(tileIndex));
			
			if(facing >= 0 && facing <= 3) { game.actors.actors[index].state.direction = facing; }
		}
		
		
		
		return facing;
	}
	
	/**
	 * Loops until each active walker lands on a random tile that is walkable, free and not held by
	 * a bomb. With no such tile the loop never ends.
	 */
	int placeActors(Game newGame) {
		int validPosition = -1;
		
		for(int k=0; k<game.actors.actorCount; k++) {	
			if(game.actors.actors[k].state.active == 1) {
				while(validPosition < 0) {
					int tileIndex = game.canvas.randomInt(0,game.tileMap.cellCount-1);
					// findActorAt checks every active walker's current tile, including walkers
					// placed earlier in this loop, so no two placed walkers share a tile.
					int actorIndex = findActorAt(tileIndex);
					int walkable = game.tileMap.checkTile(tileIndex,1);
					if(game.bombs.isActive(tileIndex) == 1) { walkable = -1; }
					if(actorIndex == -1 && walkable == 1) { 
						game.actors.actors[k].state.tileIndex = tileIndex;
					
						game.actors.actors[k].setPosition(game.tileMap.cells[tileIndex].posX, 
								game.tileMap.cells[tileIndex].posY);
						game.actors.actors[k].setTargetPosition(game.tileMap.cells[tileIndex].posX, 
								game.tileMap.cells[tileIndex].posY);
						game.actors.actors[k].state.animStep = 0;
						game.actors.actors[k].state.direction = -1;
						validPosition = 99;
					}
					else { validPosition = -1; }
				}
				
				validPosition = -1;
			}
				
		}
		newGame.script.applyStartCell(newGame);
		
		return 0;
	}
	/**
	 * Returns the lowest index of an active walker on the tile, or -1; inactive walkers never
	 * block.
	 */
	int findActorAt(int tileIndex) {
		for(int k=0; k<game.actors.actorCount; k++) {
			if(game.actors.actors[k].state.active == 1) {
				if(game.actors.actors[k].state.tileIndex == tileIndex) { return k; }
			}	
		}
		return -1;
	}
	int reset() {
		return 0;
	}
	
	// Zero when a is a multiple of b; used to detect the left and right map edges.
	int modulo(int a, int b) {
		// For a above zero the loop stops at zero or below, so a multiple of b gives 0 and
		// anything else gives a negative value, for example modulo(23,10) = -7. b must be above
		// zero or the loop never ends.
		while(a > 0) { a -= b; }
		return a;
	}
}
