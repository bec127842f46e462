/*
 * Plays timed effects on tileMap cells with sprite sheet 3, one slot per effect. startTask claims
 * a free slot for a cell, and each update call then plays frameSequence at that cell, one entry
 * per call. After that it runs rounds of four frames through drawPath, which spreads the effect
 * outward in four directions. Cells it reaches have their actors released, and the first cell that
 * checkTile rejects gets applyCellEffect. init must run first to create the slots; isActive and
 * stopTask find a slot by its cell.
 */
package elvario;

public class Scheduler {
    GameCanvas       canvas;
    Game             game;
    Task[]           tasks;
    int   			 activeCount = 0;
    int   			 taskCount = 2;
    /**
     * The 29 entries that update plays on sheet 3 before the spreading rounds start.
     */
    int[] frameSequence;
    
    /**
     * One effect slot: active 1 marks it in use, cell is a tileMap index, frame steps through the
     * current sequence and repeats counts spreading rounds (0 while frameSequence plays).
     */
    class Task {
      int cell;
      int frame;
      int phase;
      int active;
      int repeats;
      int maxRepeats;

      int reset() {
        this.cell = -1;
        this.frame = 0;
        this.active = 0;
        this.repeats = 0;
        return(0);
      }
    }
    
    public Scheduler()
    {
    	this.frameSequence = new int[29];
    	int index = 0;
        this.frameSequence[(index++)] = 8;
        this.frameSequence[(index++)] = 9;
        this.frameSequence[(index++)] = 10;
        this.frameSequence[(index++)] = 9;
        this.frameSequence[(index++)] = 8;
        this.frameSequence[(index++)] = 9;
        this.frameSequence[(index++)] = 10;
        this.frameSequence[(index++)] = 9;
        this.frameSequence[(index++)] = 8;
        this.frameSequence[(index++)] = 9;
        this.frameSequence[(index++)] = 10;
        this.frameSequence[(index++)] = 9;
        this.frameSequence[(index++)] = 8;
        this.frameSequence[(index++)] = 9;
        this.frameSequence[(index++)] = 10;
        this.frameSequence[(index++)] = 9;
        this.frameSequence[(index++)] = 8;
        this.frameSequence[(index++)] = 9;
        this.frameSequence[(index++)] = 10;
        this.frameSequence[(index++)] = 9;
        this.frameSequence[(index++)] = 8;
        this.frameSequence[(index++)] = 9;
        this.frameSequence[(index++)] = 10;
        this.frameSequence[(index++)] = 9;
        this.frameSequence[(index++)] = 8;
        this.frameSequence[(index++)] = 4;
        this.frameSequence[(index++)] = 5;
        this.frameSequence[(index++)] = 6;
        this.frameSequence[(index++)] = 7;
    }

	int init(GameCanvas canvas, Game game) {
        int i = 0;

		this.canvas = canvas;
		this.game = game;
        this.tasks = new Task[this.taskCount];
        this.activeCount = 0;

        for (i = 0; i < this.taskCount; i++)
          this.tasks[i] = new Task();

		return (0);
	}

	int update() {
        int k = 0;
        int cellIndex = 0;

        for (k = 0; k < this.taskCount; k++) {
          if (this.tasks[k].active != 1) {
            continue;
          }
          cellIndex = this.tasks[k].cell;
          // While repeats is 0, each call draws the next frameSequence entry at the cell; after
          // entry 28 the check at the end of the loop moves the task to repeats 1.
          if (this.tasks[k].repeats == 0)
            this.canvas.drawSprite(this.game.tileMap.cells[cellIndex].posX, this.game.tileMap.cells[cellIndex].posY, 3, this.frameSequence[this.tasks[k].frame]);
          this.tasks[k].frame += 1;
          // Each round draws spread frames 0 to 3 through drawPath and then increments repeats;
          // the slot frees itself after maxRepeats rounds, so lifeLevel 2 gives 8 calls after the
          // first 29.
          if (this.tasks[k].repeats > 0) {
            drawPath(cellIndex, this.tasks[k].frame - 1);
            if (this.tasks[k].frame > 3) {
              this.tasks[k].frame = 0;
              this.tasks[k].repeats += 1;
            }
            if (this.tasks[k].repeats > this.tasks[k].maxRepeats) {
              this.tasks[k].active = 0;
              this.activeCount -= 1;
            }

          }

          if ((this.tasks[k].frame <= 28) || (this.tasks[k].repeats != 0))
            continue;
          this.tasks[k].frame = 0;
          this.tasks[k].repeats = 1;
        }
		
		return (0);
	}

    /**
     * Draws the frame at the centre cell and releases any actor there, then walks up to lifeLevel
     * cells in each direction, with each step measured from the centre.
     */
    int drawPath(int cell, int frame)
    {
      int dir = 0;
      int step = 0;
      int next = 0;
      int i = cell;

      this.canvas.drawSprite(this.game.tileMap.cells[i].posX, this.game.tileMap.cells[i].posY, 3, 0 + frame);
      releaseTile(i);
      // every neighbour is computed from the starting cell
      for (dir = 0; dir < 4; dir++)
        for (step = 0; step < this.game.lifeLevel; step++) {
          next = nextCell(i, dir, step);
          if (next == -1) {
            break;
          }
          // A cell that fails checkTile gets applyCellEffect and ends that direction; passable
          // cells are drawn and their actors released.
          if (this.game.tileMap.checkTile(next, 1) != 1)
          {
            this.game.tileMap.applyCellEffect(next);
            break;
          }
          this.canvas.drawSprite(this.game.tileMap.cells[next].posX, this.game.tileMap.cells[next].posY, 3, 0 + frame);
          releaseTile(next);
        }
      return (0);
    }
    
	int releaseTile(int cell)
    {
      int i = 0;

      // Cells without an actor are skipped; actor 0 also sets game.state to 1.
      i = this.game.mover.findActorAt(cell);
      if (i != -1)
      {
          if (this.game.actors.actors[i].state.hasKey == 1)
          {
            this.game.actors.actors[i].state.hasKey = 0;
            this.game.tileMap.cellTypes[cell] = 23;
          }
          this.game.actors.actors[i].stop();
          this.game.turnLimit -= 1;
          if (i == 0)
        	  this.game.state = 1;
      }
      return (0);
    }

	/**
	 * taskCount is read again from game.hitCounts on every call; when all slots are busy the
	 * request is dropped, otherwise the first free slot starts at frame 0 with maxRepeats taken
	 * from game.lifeLevel.
	 */
	int startTask(int cell) {   
        this.taskCount = this.game.hitCounts;

        if (this.activeCount == this.taskCount) {
          return (0);
        }
        for (int i = 0; i < this.taskCount; i++){
          if (this.tasks[i].active != 0) {
        	  continue;
          }
          this.tasks[i].active = 1;
          this.tasks[i].cell = cell;
          this.tasks[i].frame = 0;
          this.tasks[i].maxRepeats = this.game.lifeLevel;
          this.tasks[i].repeats = 0;
          this.activeCount += 1;
          break;
        }
		return (0);
	}

	/**
	 * Returns the cell count + 1 steps from i, where direction 0 moves up a row, 1 right, 2 down
	 * and 3 left, or -1 when the result leaves the map.
	 */
	int nextCell(int i, int direction, int count)
    {
      int k = 0;
      int result = -1;

      switch (direction) {
      default:
        break;

      case 0:
        i -= this.game.tileMap.mapWidth * (1 + count);
        break;

      case 1:
        // Refused past the last column: width 10, cell 18 and count 1 give 20, a multiple of the width.
        k = modulo(i + 1 + count, this.game.tileMap.mapWidth);
        if (k == 0) {
          return (-1);
        }
        break;
      case 2:
        i += this.game.tileMap.mapWidth * (1 + count);
        break;

      case 3:
        // Refused past the first column.
        k = modulo(i - count, this.game.tileMap.mapWidth);
        if (k == 0) {
          return (-1);
        }
        break;
      }
      // Only vertical moves change i, so for directions 1 and 3 this range check sees the start
      // cell and the column edges rely on the modulo tests.
      if ((i < this.game.tileMap.cellCount) && (i >= 0)) {
        if (direction == 0) {
          result = i;
        }
        if (direction == 1) {
          result = i + count + 1;
        }
        if (direction == 2) {
          result = i;
        }
        if (direction == 3) {
          result = i - count - 1;
        }
        return result;
      }
      return (-1);
    }

	int isActive(int cell) {
        for (int i = 0; i < taskCount; i++){
          if (this.tasks[i].active == 1){
            if (this.tasks[i].cell == cell){  
              return (1);
            }
          }
        }
		return (0);
	}

	/**
	 * Frees the first active slot on this cell and returns 1, or -1 if no slot holds it.
	 */
	int stopTask(int cell) {
        for (int i = 0; i < taskCount; i++){
          if (this.tasks[i].active == 1){
            if (this.tasks[i].cell == cell){
              this.tasks[i].active = 0;
              this.activeCount -= 1;
              return (1);
            }
          }
        }
		return (-1);
	}

    /**
     * For positive i it returns 0 only when i is a multiple of j, otherwise a negative value (13
     * and 10 give -7); i of 0 or less comes back unchanged. Callers only test for 0.
     */
    int modulo(int i, int j)
    {
      while (i > 0)
        i -= j;
      return (i);
    }
}
