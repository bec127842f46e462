/*
 * Moves and draws one sprite-sheet actor, keeping its data in an Actor. init sets the sheet and
 * start position. Each step call advances one animation frame chosen by state.direction.
 * Directions 0 to 3 move 6 pixels per call and snap to the target set by setTargetPosition after
 * ownerType calls. Directions 9 and 10 draw their own frames at the target and return at once, and
 * direction 10 passes to -1 when it finishes. The other cases draw through frame2, and only when
 * their box lies inside the viewport's clipRect.
 */
package elvario;

public class Walker {
	Actor state;

	GameCanvas canvas;
	int			space;
	int			spriteType = 0;
	Rect		space2;

	// animStep ... 动画帧序号
	// direction ... 0: /top  1: /right 2: /bottom 3: /left 
	int init(GameCanvas scene, int spriteType, int X, int Y) {
		this.canvas = scene;
		this.spriteType = spriteType;
		this.state = new Actor();
		this.space2 = new Rect();
		this.state.direction = 0;
		this.state.animStep = 0;
		this.state.hasKey = 0;
		this.state.initActor(X, Y);
		return (0);
	}

	/**
	 * isRunning() returns 0 when active is 1, so this only acts on an active walker, clearing
	 * active and hasKey; otherwise it returns -1.
	 */
	int stop() {
		if (isRunning() != 0)
			return (-1);
		this.state.active = 0;
		this.state.hasKey = 0;
		return (0);
	}

	int step() {
		// Maps state.speed to a sheet frame, so speed must stay within 0 to 15.
		int[] frame2 = new int[16];
		int i = 0;
		frame2[i++] = 0;
		frame2[i++] = 1;
		frame2[i++] = 2;
		frame2[i++] = 1;
		frame2[i++] = 3;
		frame2[i++] = 4;
		frame2[i++] = 5;
		frame2[i++] = 4;
		frame2[i++] = 6;
		frame2[i++] = 7;
		frame2[i++] = 8;
		frame2[i++] = 7;
		frame2[i++] = 9;
		frame2[i++] = 10;
		frame2[i++] = 11;
		frame2[i++] = 10;

		int split_dir = 0;
		int fight_dir = 0;
		int frame;

		switch (state.direction) {
			// Loops animStep from 0 to ownerType - 1, drawing sheet frame 8 + animStep directly, 6
			// pixels above the target.
			case 9:
				state.tileX = state.prevTile;
				state.tileY = state.nextTile;
				state.speed = 8 + state.animStep;
				canvas.drawSprite(state.tileX, state.tileY - 6, spriteType,
						state.speed);
				state.animStep++;
				if (state.animStep >= state.ownerType) {
					state.animStep = 0;
				}
				return (1);

			case 10:
				if (state.nextDirection >= 0 && state.nextDirection <= 3)
					fight_dir = state.nextDirection;

				// When animStep reaches ownerType - 2 the animation switches to direction -1, so
				// the next call runs that case.
				if (state.animStep == state.ownerType - 2) {
					state.animStep = 0;
					state.direction = -1;
				}

				// Example: fight_dir 1 and animStep 1 give frame 27.
				frame = (fight_dir * 2) + 24 + state.animStep;
				state.animStep++;

				state.speed = frame;

				state.tileX = state.prevTile;
				state.tileY = state.nextTile;
				canvas.drawSprite(state.tileX, state.tileY - 6, spriteType,
						state.speed);

				return (1);
			case -1:
				if (state.nextDirection >= 0 && state.nextDirection <= 3)
					split_dir = state.nextDirection;

				// With ownerType 4 and split_dir 2, speed is 9, drawn as table entry 7.
				state.speed = split_dir * state.ownerType + 1;
				// Setting animStep to ownerType makes the next default step snap to
				// prevTile/nextTile and restart at 0.
				state.animStep = state.ownerType;

				state.tileX = state.prevTile;
				state.tileY = state.nextTile;
				break;

			default:
				if (state.animStep == state.ownerType) {
					state.animStep = 0;
					state.tileX = state.prevTile;
					state.tileY = state.nextTile;
				}

				// Example: ownerType 4, direction 2, animStep 3 give 11, drawn as table
				// entry 7.
				frame = state.direction * state.ownerType + state.animStep;

				switch (state.direction) {
					case 0:
						state.tileY = state.tileY - 6;
						break;
					case 1:
						state.tileX = state.tileX + 6;
						break;
					case 2:
						state.tileY = state.tileY + 6;
						break;
					case 3:
						state.tileX = state.tileX - 6;
						break;
				}

				state.animStep++;
				state.speed = frame;
				break;
		}

		// Box 20 wide and 16 high, starting 4 pixels above tileY; the sprite is drawn only when
		// the whole box lies inside clipRect.
		space2.left = state.tileX;
		space2.top = state.tileY - 4;
		space2.right = state.tileX + 20;
		space2.bottom = state.tileY - 4 + 16;

		if (canvas.viewport.clipRect.containsRect(space2) == 1) {
			canvas.drawSprite(state.tileX, state.tileY, spriteType,
					frame2[state.speed]);
		}

		return (1);
	}

	int isRunning() {
		if (this.state.active == 1)
			return (0);
		return (-1);
	}

	/**
	 * Sets the current pixel position that walking moves from.
	 */
	int setPosition(int X, int Y) {
		this.state.tileX = X;
		this.state.tileY = Y;
		return (0);
	}

	/**
	 * Sets the position that the walk snaps to and that directions 9, 10 and -1 draw at.
	 */
	int setTargetPosition(int X, int Y) {
		this.state.prevTile = X;
		this.state.nextTile = Y;
		return (0);
	}
}
