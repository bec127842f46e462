/*
 * Ties the tile map, walkers, mover, level script and bomb scheduler into one game and holds the
 * level, health and screen state. init builds the parts and loads the current level, while
 * nextLevel, previousLevel and resetGame reload through reloadStage. Each frame, render draws the
 * map, updates bombs, steps active walkers and runs a screen state machine held in state. In it 0
 * is play, 1 is game over, 2 is the level title, and 3 to 9 go through drawScreen. handleKey moves
 * walker 0 or triggers actions, and updateWalkers moves every other active walker.
 */
package elvario;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Game {
	TileMap tileMap;
	ActorSet actors;
	GameCanvas canvas;
	ActorMover mover;
	LevelScript script;
	Scheduler bombs;
	String messageTop;
	String messageBottom;
	int startMode;
	int speedOne;
	int speedTwo;
	int facing;
	int defaultTile;
	int blinkCounter;
	int lives;
	int level;
	int dirty;
	int paused;
	int levelStarted;
	int lifeLevel;
	int hitCounts;
	int healthMax;
	int healthValue;
	int messageIndex;
	int messageLine;
	int turnLimit;
	int scrollOffset;
	int pendingKey;
	int[] sideTiles;
	int[] bottomTiles;
	int state;
	int stateTimer;
	int randomChoice;
	
	public Game() {
		startMode = 0;
		speedOne = 1;
		speedTwo = 2;
		defaultTile = 39;
		facing = 0;
		blinkCounter = 0;
		level = 0;
		levelStarted = 0;
		dirty = 0;
		paused = 0;
		lifeLevel = 1;
		hitCounts = 2;
		healthMax = 100;
		healthValue = 0;
		messageIndex = 0;
		messageLine = 0;
		scrollOffset = 0;
		pendingKey = -1;
		state = 0;
		stateTimer = 0;
		// These are cell indices whose coordinates render uses on level 0 to draw sprite frames 14
		// and 15, or 30 and 31 once dirty is 1.
		sideTiles = new int[] { 90,92,99,101,103 };
		bottomTiles = new int[] { 91,93,100,102,104 };
		randomChoice = 0;
	}
	
	public int init(GameCanvas newCanvas) {
		tileMap = new TileMap();
		actors = new ActorSet();
		mover = new ActorMover();
		script = new LevelScript();
		bombs = new Scheduler();

		messageTop = new String();
		messageBottom = new String();

		scrollOffset = 0;
		messageLine = 0;
		
		canvas = newCanvas;
		tileMap.init(canvas,this);
		actors.init(canvas,this);
		bombs.init(canvas,this);
		
		// The script fills the map before buildGrid and before attach, which places the walkers by
		// tile tests and calls applyStartCell.
		script.loadLevel(tileMap, level, this);
		
		tileMap.buildGrid();
		
		turnLimit = script.guardCounts[level];
		
		mover.attach(this);
		canvas.viewport.moveTo(actors.actors[0].state.tileX,actors.actors[0].state.tileY,1);
		return 0;
	}
	int nextLevel() {
		int tileIndex = 0;
		int increase = 0;
		
		// After level 10 the game wraps to level 0 and sets levelStarted, which makes
		// chooseDirection pick random turns from then on.
		if(level == 10) { 
			level = 0; 
			messageIndex = 0;
			levelStarted = 1;
			reloadStage();
		} else { 
			level++; 
			reloadStage();
		}
		
		script.applyStartCell(this);
		
		// On levels 0 and 10 walker 0 keeps its random placement. Elsewhere it goes to the cell
		// before the last type 10 cell, such as 56 for a type 10 at 57, or to cell 0 if there is
		// none.
		if(level == 0 || level == 10) { tileIndex = 0; }
		else {
			while(tileIndex < tileMap.cellCount) {
				if(tileMap.cellTypes[tileIndex] == 10) { increase = tileIndex - 1; }
				tileIndex++;
			}
			
			tileIndex = increase;
			actors.actors[0].state.tileIndex = tileIndex;
			actors.actors[0].setPosition(tileMap.cells[tileIndex].posX, 
					tileMap.cells[tileIndex].posY);
			actors.actors[0].setTargetPosition(tileMap.cells[tileIndex].posX, 
					tileMap.cells[tileIndex].posY);
		}
		
		canvas.viewport.moveTo(actors.actors[0].state.tileX,actors.actors[0].state.tileY,1);
		
		return 0;
	}
	
	int previousLevel() {
		int tileIndex = 0;
		int position = 0;
		int increase = 0;
		
		dirty = 0;
		if(level != 0) { level--; }
		reloadStage();
		
		while(tileIndex < tileMap.cellCount) {
			// position becomes the cell before the last type 4 or 5 cell, for example 29 for a
			// type 4 at 30, or 0 when there is none; level 0 then replaces it with 25.
			if(tileMap.cellTypes[tileIndex] == 4 || tileMap.cellTypes[tileIndex] == 5) { position = tileIndex - 1; }
			tileIndex++;
		}
		
		if(level == 0) { 
			position = 25; 

			int roll = canvas.randomInt(0,50);
			
			tileIndex = 0;
		
			// On a roll above 25, cell types change in a single pass. Types 24 and 25 become 16
			// and then, through the next test, 32, while types 12 to 22 gain 16. dirty then
			// switches render's level-0 sprites to the later frames.
			if(roll > 25) { 
				while(tileIndex < tileMap.cellCount) {
					if(tileMap.cellTypes[tileIndex] == 24 || tileMap.cellTypes[tileIndex] == 25) { 
						tileMap.cellTypes[tileIndex] = 16;
					}
					if(tileMap.cellTypes[tileIndex] > 11 && tileMap.cellTypes[tileIndex] < 23) { 
						tileMap.cellTypes[tileIndex] = tileMap.cellTypes[tileIndex] + 16;
					}

					tileIndex++;
					dirty = 1;
				}
			}
		}
		
		actors.actors[0].state.tileIndex = position;
		actors.actors[0].setPosition(tileMap.cells[position].posX, 
				tileMap.cells[position].posY);
		actors.actors[0].setTargetPosition(tileMap.cells[position].posX, 
				tileMap.cells[position].posY);
		
		canvas.viewport.moveTo(actors.actors[0].state.tileX,actors.actors[0].state.tileY,1);
		
		return 0;
	}
	
	/**
	 * Reloads the current level and shows its title through state 2. It marks one walker from
	 * index 1 upward with hasKey, so walkers must hold at least turnLimit + 1 entries.
	 */
	int reloadStage() {
		script.loadLevel(tileMap, level, this);
		tileMap.buildGrid();
		turnLimit = script.guardCounts[level];
		mover.placeActors(this);
		
		// render holds paused at 1 for 60 frames of state 2, then returns to state 0.
		state = 2;
		messageIndex = 0;
		if(turnLimit > 0 && level != 10) {
			int index = canvas.randomInt(0,turnLimit - 1);
			index++;
			actors.actors[index].state.hasKey = 1;
		}
		
		return 0;
	}
	
	public int render() {
		int pos = 0;
		int offX = 0;
		tileMap.drawCells();
		bombs.update();
		
		for(int k=0; k<actors.actorCount; k++) {
			if(actors.actors[k].state.active == 1) { actors.actors[k].step(); }
		}
		
		if(level == 0) {
			if(dirty == 1) {
				offX = 16;
			}
			
			for(int index=0; index<5; index++) {
				canvas.drawSprite(tileMap.cells[sideTiles[index]].posX,
						tileMap.cells[sideTiles[index]].posY,0,14 + offX);
				canvas.drawSprite(tileMap.cells[bottomTiles[index]].posX,
						tileMap.cells[bottomTiles[index]].posY,0,15 + offX);
			}
		}
		
		drawHealthBars();
		
		canvas.viewport.moveTo(actors.actors[0].state.tileX,actors.actors[0].state.tileY,1);
		
		switch(state) {
			case 0:
				break;
			case 1:
				// After 20 frames resetGame restarts the game, and its reloadStage switches to
				// state 2, so game over leads straight to the first level's title.
				if(stateTimer == 20) { 
					resetGame();
					script.applyStartCell(this);
				}
				else { stateTimer++; }
				drawScreen(1);
				break;
			case 2:
				if(stateTimer == 60) {
					stateTimer = 0;
					state = 0;
					paused = 0;
				}
				else { stateTimer++; paused = 1; }
				drawScreen(2);
				break;
			// States 4 to 8 leave through drawText once their message has scrolled away.
			case 3:
				drawScreen(state);
				break;
			case 4:
				drawScreen(state);
				break;
			case 5:
				drawScreen(state);
				break;
			case 6:
				drawScreen(state);
				break;
			case 7:
				drawScreen(state);
				break;
			case 8:
				drawScreen(state);
				break;
			case 9:
				drawScreen(state);
				break;
		}
		
		return 0;
	}
	
	/**
	 * Each bar is three lines half as long as its value. healthMax 100 draws red from x 5 to 55,
	 * and healthValue draws the green rows below it.
	 */
	int drawHealthBars() {
		canvas.graphics.setColor(255,0,0);
		canvas.graphics.drawLine(5,5,5+healthMax/2,5);

		canvas.graphics.setColor(205,0,0);
		canvas.graphics.drawLine(5,6,5+healthMax/2,6);

		canvas.graphics.setColor(105,0,0);
		canvas.graphics.drawLine(5,7,5+healthMax/2,7);
	
		canvas.graphics.setColor(138,255,0);
		canvas.graphics.drawLine(5,10,5+healthValue/2,10);
		
		canvas.graphics.setColor(138,219,46);
		canvas.graphics.drawLine(5,11,5+healthValue/2,11);

		canvas.graphics.setColor(62,115,0);
		canvas.graphics.drawLine(5,12,5+healthValue/2,12);
	
		return 0;
	}
	
	public int handleKey(int action) {
		int newX = 0;
		int newY = 0;
		int direction = -1;
		
		// Codes -1, -2, -3 and -4 map to up, down, left and right, and every other code skips the
		// move and goes to the second switch.
		switch(action) {
			case -3:
				direction = 3;
				break;
			case -4:
				direction = 1;
				break;
			case -2:
				direction = 2;
				break;
			case -1:
				direction = 0;
				break;
		}
		
		if(direction != -1) {
			int result = mover.tryMove(0,direction);
			// -1 means blocked or busy, so the direction is queued in nextDirection. 4 and 10
			// change the level, 11 and 27 hand pendingKey to the map and clear it, and 23 to 25
			// pause into a message state and reset the walkers. Anything else, including the moved
			// direction, is stored as walker 0's direction.
			switch(result) {
				case -1:
					actors.actors[0].state.nextDirection = direction;
					break;
				case 4:
					nextLevel();
					break;
				case 10:
					previousLevel();
					break;
				case 11:
					// keyResult is declared here but shares the switch body's scope, so cases 23
					// and 27 reuse it after assigning it.
					int keyResult = pendingKey;
					tileMap.addIce(keyResult);
					pendingKey = -1;
					break;
				case 23:
					paused = 1;
					state = 8;
					keyResult = pendingKey;
					tileMap.takeKey(keyResult);
					actors.resetAll();
					break;
				case 24:
					paused = 1;
					state = 4;
					actors.resetAll();
					break;
				case 25:
					paused = 1;
					state = 5;
					actors.resetAll();
					break;
				case 27:
					keyResult = pendingKey;
					tileMap.addHealth(keyResult);
					pendingKey = -1;
					break;
				default:
					actors.actors[0].state.direction = direction;
					break;
			}
			
			
			return 0;
		}
		
		switch(action) {
			case Canvas.KEY_NUM0: 
				return -1; 
			case -6:
				bombs.startTask(actors.actors[0].state.tileIndex);
				break;
			case -7:
				return -1;
			case -10:
				state = 3;
				break;
			case Canvas.KEY_POUND:
				nextLevel();
				break;
			case Canvas.KEY_STAR:
				int tileIndex = 0;
					// This is the same cell-type change as previousLevel's level-0 roll, but dirty
					// is left unchanged.
					while(tileIndex < tileMap.cellCount) {
						if(tileMap.cellTypes[tileIndex] == 24 || tileMap.cellTypes[tileIndex] == 25) { 
							tileMap.cellTypes[tileIndex] = 16;
						}
						if(tileMap.cellTypes[tileIndex] > 11 && tileMap.cellTypes[tileIndex] < 23) { 
							tileMap.cellTypes[tileIndex] = tileMap.cellTypes[tileIndex] + 16;
						}
						tileIndex++;
					}
				
				break;
		}
		return 0;
	}
	
	int updateWalkers() {
		// Index 0 is skipped, so walker 0 is never moved through updateActor.
		for(int k=1; k<actors.actorCount; k++) {
			if(actors.actors[k].state.active == 1) { mover.updateActor(k); }
		}
		
		return 0;
	}
	
	void applyQueuedDirection() {
		int newDir = 0;
		int tileIndex = actors.actors[0].state.tileIndex;
		
		if(actors.actors[0].state.animStep == actors.actors[0].state.ownerType) {
			int dir = actors.actors[0].state.direction;
			if(dir == 0) { newDir = 0; }
			if(dir == 1) { newDir = 1; }
			if(dir == 2) { newDir = 2; }
			if(dir == 3) { newDir = 3; }
			
			// An idle walker 0 with a direction turns it into nextDirection, clears direction, and
			// sets both position and target to its current tile's coordinates.
			if(dir == 0 || dir == 1 || dir == 2 || dir == 3) {
				actors.actors[0].state.direction = -1;
				actors.actors[0].state.nextDirection = newDir;
		
				actors.actors[0].setTargetPosition(tileMap.cellX(tileIndex), 
						tileMap.cellY(tileIndex));
				actors.actors[0].setPosition(tileMap.cellX(tileIndex),tileMap.cellY(tileIndex));
				
			}
		}
		
	}
	
	int nextPosition(int index) {
		int dir = actors.actors[index].state.nextDirection;
		int tileIndex = actors.actors[index].state.tileIndex;
		// Returns the neighbouring tile in nextDirection, or -1 past an edge or the map. With
		// width 10, tile 5 going up gives -5 and so -1, and a nextDirection of -1 returns the
		// walker's own tile.
		switch(dir) {
			case 0:
				tileIndex -= tileMap.mapWidth;
				break;
			case 1:
				if((mover.modulo(tileIndex + 1, tileMap.mapWidth)) == 0) { return -1; }
				tileIndex += 1;
				break;
			case 2:
				tileIndex += tileMap.mapWidth;
				break;
			case 3:
				if((mover.modulo(tileIndex, tileMap.mapWidth)) == 0) { return -1; }
				tileIndex -= 1;
				break;
		}
		if(tileIndex < tileMap.cellCount && tileIndex >= 0) { return tileIndex; }
		
		return -1;
	}
	
	int drawScreen(int mode) {
		
		// spriteLeft is the number of 24-pixel frames across minus one, which is 6 for width 176.
		// posX serves as the y of two frame rows at height/2 - 24 and height/2.
		int spriteLeft = (canvas.viewport.width / 24) - 1;
		int posX = canvas.viewport.height / 2 - 24;
		int posY = 12;
		for(int ky=0; ky<2; ky++) {

			for(int k=0; k<spriteLeft; k++) {
				canvas.drawSpriteFrame(posY + (k*24),posX + (ky * 24),0,39);
			}

			canvas.drawSpriteFrame(posY,posX + (ky * 24),0,39);
			canvas.drawSpriteFrame(canvas.viewport.width - 24 - posY,posX + (ky * 24),0,39);
		}
		
		canvas.graphics.setColor(255,255,255);
		
		if(mode == 2) { canvas.graphics.drawString(script.levelNames[level], 
				(canvas.viewport.width/ 2),
				(canvas.viewport.height / 2) - 15,
				Graphics.HCENTER | Graphics.TOP); 
		}
		if(mode == 1) { canvas.graphics.drawString("GAME OVER", 
				(canvas.viewport.width/ 2),
				(canvas.viewport.height / 2) - 15,
				Graphics.HCENTER | Graphics.TOP); }
		if(mode == 3) { drawScreen(script.screenId); }
		if(mode == 4) {
			// scrollOffset is 0 only on the first frame of a scroll, so the chosen message
			// stays fixed while it scrolls.
			if(scrollOffset == 0) { 
				randomChoice = canvas.randomInt(0,2); 
				// Later tests override earlier ones. healthValue from 6 to 99 picks hint 4, and
				// level 10 picks 5 and sets blinkCounter to -1 so the end of the scroll leads to
				// state 1. healthValue of 100 or more picks 3, zeroes it and raises lifeLevel up
				// to 4.
				if(healthValue > 5 && healthValue != 100) { randomChoice = 4; }
				if(level == 10) { randomChoice = 5;  blinkCounter = -1; }
				if(healthValue >= 100) { 
					randomChoice = 3;
					healthValue = 0;
					lifeLevel++;
					if(lifeLevel > 4) { lifeLevel = 4; }
				}
			}
			drawText(script.hintMessages[randomChoice]); 
		}
		if(mode == 5) {
			if(scrollOffset == 0) {
				randomChoice = canvas.randomInt(0,script.lastCruiseMessage);
			}
			drawText(script.cruiseMessages[randomChoice]); 
		}
		if(mode == 6) { 
			if(scrollOffset == 0) { randomChoice = canvas.randomInt(0,4); }
			if(randomChoice == 0) { drawText("Why, is there justice, actu-ally bombing " + 
					" me?               "); }
			if(randomChoice >= 1) { drawText("Crimson-Orb g-rants me undy-ing magic," + 
					"you can't bomb me     "); }
		}
		if(mode == 7) { drawText("No humanism, " + " you are bombi-ng graveyard? Ghosts going  out!"); }
		if(mode == 8) { drawText("Finding key, -the door to n-ext level Had-es opening.         "); }
		
		
		return 0;
	}
	
	void drawText(String message) {
		int k = 0;
		int centerX = 12;
		int charWidth = 6;
		int offset = 0;
		
		canvas.graphics.setColor(255,255,255);
		
		int messageLength = message.length();
		// lineCount counts 6-character steps, which is more than the number of 14-character
		// slices. A 60-character message gives lineCount 10 but only four whole slices, so the
		// length test inside the band stops at the fifth.
		int lineCount =  messageLength / charWidth;
		
		int centerY = (canvas.viewport.height / 2) - 15;
		int sizeX = 14;
		if(canvas.viewport.width == 176) { sizeX = 14; }
		messageLine = 0;
		scrollOffset -= 2;
		
		while(messageLine < lineCount) {
			offset = centerY + (messageLine * 16) + scrollOffset;
			// Lines are drawn only inside a band around the middle; for height 208 that band is y
			// from 65 to 124.
			if(offset > (canvas.viewport.height / 2) - 40 
				&& offset < (canvas.viewport.height / 2) - 24 + 45) { 
				
				if((sizeX + (messageLine * sizeX)) > messageLength) { break; }
				canvas.graphics.drawString(message.substring(sizeX * messageLine,
						sizeX + (messageLine * sizeX)), centerX + 5,
						offset,
						Graphics.TOP | Graphics.LEFT);
			}
			messageLine++;
		}
		
		// offset holds the y of the last line computed. Once it rises above height/2 - 36 the
		// message ends and play resumes, or state 1 starts if level 10 set blinkCounter to -1.
		if(offset < (canvas.viewport.height / 2) - 36) { 
			stateTimer = 0;
			state = 0; 
			paused = 0;
			messageLine = 0;
			scrollOffset = 0;
			if(blinkCounter == -1) { 
				blinkCounter = 0;
				state = 1;
			}
		}
		
		// Frame rows are drawn 48 pixels above and 24 below the middle, each with a frame at the
		// right edge.
		int spriteLeft = (canvas.viewport.width / 24) - 1;
		int posX = canvas.viewport.height / 2 - 24;
		int posY = 12;
		for(k=0; k<spriteLeft; k++) {
			canvas.drawSpriteFrame(posY + (k*24),posX - 24,0,39);
		}
		canvas.drawSpriteFrame(canvas.viewport.width - 24 - posY,posX - 24,0,39);
		posX = canvas.viewport.height / 2 - 24 + 48;
		for(k=0; k<spriteLeft; k++) {
			canvas.drawSpriteFrame(posY + (k*24),posX,0,39);
		}
		canvas.drawSpriteFrame(canvas.viewport.width - 24 - posY,posX,0,39);
	}
	
	/**
	 * level -1 lets the increment in nextLevel land on level 0.
	 */
	int resetGame() {
		canvas.state = 0;
		stateTimer = 0;
		level = -1;
		lifeLevel = 1;
		hitCounts = 2;
		healthMax = 100;
		healthValue = 0;
		messageIndex = 0;
		nextLevel();
		return 0;
	}
}
