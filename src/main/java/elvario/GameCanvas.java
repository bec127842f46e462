/*
 * Runs the game screen by drawing every frame into an off-screen image and copying it to the
 * display. The first showNotify loads the sprite sheets, creates the viewport, game and back
 * buffer, and every showNotify then schedules a GameTimerTask every 25 ms; hideNotify cancels that
 * timer. render draws the intro fade, then the title menu over the board reveal, and once play
 * starts it advances the game one step and renders it. Each frame render sets needsRepaint and
 * calls repaint, and paint copies the buffer and clears the flag. Key events move the menu
 * selection or go to the game, and one held key is tracked so render can repeat it.
 */
package elvario;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Date;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas {

    Random random = new Random();
    
    /**
     * the off-screen image buffer
     */
    Image backBuffer = null;
    Image coverImage = null;
    Image logo = null;
    Image stripe = null;
    Graphics graphics = null;
    
    private GameAppBase app;
    
    Rect rectA;
    Rect rectB;

    /**
     * Set when render has filled the buffer; paint copies it only while set and then clears it,
     * and render draws nothing new while it stays set.
     */
    boolean needsRepaint = false;
    
    Timer timer;
    Game  game;
    Viewport viewport;
    int anchorX;
    int anchorY;

    /**
     * Intro fade counter: rises by 5 per render from 0 and becomes -1 once it passes 255, which
     * switches to the title menu.
     */
    int fadeLevel = 0;
    /**
     * One flag per pixel column for the board reveal; 1 means the column is uncovered.
     */
    int[] visibleColumns;
    
    int loadedSprites = 0;
    int spriteTypeCount = 4;
    int spareLimit = 10;
    
    /**
     * loaded images
     */
    TileSet sprites[];
    
    int lastKey = 0;		//上一个按下的键
    int state = 0;			//游戏当前状态
    int keyHeld = 0;		//当前有按键被按下
    int menuSelection = 0;	//用户选中的菜单项
    int spriteBounds[][] = {			//每个精灵中精灵列数及精灵尺寸
      {10, 40, 24, 24}, 
      {3, 12, 24, 24}, 
      {3, 12, 24, 24}, 
      {4, 12, 24, 24} };
    String spritePaths[][] = {
      {"/elvario/ditu.png"}, 
      {"/elvario/girl.png"}, 
      {"/elvario/tuzi.png"}, 
      {"/elvario/fire.png"} };
    
    int pendingAction = 0;
    int cellsRevealed = 0;
    
	public GameCanvas(GameAppBase app) {
		this.rectA = new Rect();
		this.rectB = new Rect();
		this.app = app;

		graphics = null;

		requestRepaint();
		
		Date d = new Date();
	    random.setSeed(d.getTime());
	}

	/**
	 * Returns null when the resource cannot be read, so callers may end up drawing with a null
	 * image.
	 */
	protected Image loadImage(String file)
	{
		Image img = null;
		
		try
		{
			img = Image.createImage(file);
		}
		catch (IOException e)
		{
		}
		
		return img;
	}

	/**
	 * Returns a value from min to max inclusive; randomInt(0, 176), for example, takes a
	 * non-negative value modulo 177.
	 */
	protected int randomInt(int min, int max)
	{
		int val = random.nextInt();
	    // Negating Integer.MIN_VALUE leaves it negative; masking with MAX_VALUE turns it into 0,
	    // so the modulo below never sees a negative value.
	    if (val < 0) val = -val & Integer.MAX_VALUE;
	    return ((val % (max + 1 - min)) + min);
	}
  
	/**
	 * Every showing starts a fresh timer; the one-time setup inside startGame runs only while
	 * graphics is still null.
	 */
	protected void showNotify()
	{
		startGame();
	}
	
	protected void hideNotify()
	{
		stopTimer();
	}
	
	protected void paint(Graphics g)
	{
	    if (!needsRepaint) {
	      return;
	    }

	    if (backBuffer != null) {
	      g.drawImage(backBuffer, 0, 0, Graphics.TOP|Graphics.LEFT);
	    }
	    
	    needsRepaint = false;
	}
  
	public void render()
	{
	      // Does nothing while graphics is null (setup unfinished) or while the last frame still
	      // waits for paint, so the buffer is never redrawn before it is shown.
	      if ((this.graphics != null) && (!this.needsRepaint))
	      {
	        if (this.state == 0) {
	          // A fadeLevel of -1 means the intro fade is over and the title menu is drawn.
	          if (this.fadeLevel == -1) {
	        	this.graphics.setClip(0, 0, this.viewport.width, this.viewport.height);  
	        	// Screens other than 176 wide get the animated board behind a centred cover image;
	        	// exactly 176 gets a fixed layout using logo and stripe, which startGame loads
	        	// only for widths of 176 or more.
	        	if( this.viewport.width != 176 )
	        	{
		        	drawBoard();
		        	
	        		this.graphics.drawImage(coverImage, this.viewport.width / 2 - 55, this.viewport.height / 2 - 35, Graphics.TOP | Graphics.LEFT);
	        	}
	        	else
	        	{
	        		this.graphics.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);

	        		// 88 copies at 2-pixel steps span exactly 176 pixels.
	        		for( int i = 0; i < 88; ++ i)
	        		{
	        			this.graphics.drawImage(stripe, i*2, 0, Graphics.TOP | Graphics.LEFT);
	        		}

	        		graphics.drawImage(logo, 77, 17, Graphics.TOP | Graphics.LEFT);
	        		graphics.drawImage(coverImage, 8, 40, Graphics.TOP | Graphics.LEFT);
	        		
	        		this.graphics.setColor(0xffffff);
	        		this.graphics.drawString("Copyright 2003 Bright Lantern", 8, this.viewport.height - 36, Graphics.TOP | Graphics.LEFT);
	        		this.graphics.drawString("Kestrel Works", 8, this.viewport.height - 24, Graphics.TOP | Graphics.LEFT);
	        		this.graphics.drawString("www.puzzlehouse.example", 8, this.viewport.height - 12, Graphics.TOP | Graphics.LEFT);
	        	}
	        	
	            this.graphics.setClip(0, 0, this.viewport.width, this.viewport.height);

				// Menu cursor: frame 10 of sheet 3, moved 12 pixels down for each selection step.
				drawSpriteFrame(this.viewport.width / 2 - 35, this.viewport.height / 2 + 22 + this.menuSelection * 12, 3, 10);
				drawSpriteFrame(this.viewport.width / 2 - 12, this.viewport.height / 2 + 30, 3, 11);
	          } else {
			    this.graphics.setColor(255, 255, 255);
			    this.graphics.fillRect(0, 0, this.viewport.width, this.viewport.height);
	          
			    // Both strings start white on the white fill and darken by 5 per frame; at 255 the
			    // second is black, and the next step to 260 ends the fade.
			    this.graphics.setColor(255, 255 - this.fadeLevel, 255 - this.fadeLevel);
			    this.graphics.drawString("Bright Lantern", this.viewport.width / 2, this.viewport.height / 2 - 16, Graphics.TOP | Graphics.HCENTER);
			    this.graphics.setColor(255 - this.fadeLevel, 255 - this.fadeLevel, 255 - this.fadeLevel);
			    this.graphics.drawString("puzzlehouse.example", this.viewport.width / 2, this.viewport.height / 2 - 16 + 20, Graphics.TOP | Graphics.HCENTER);
			    this.fadeLevel += 5;
			    if (this.fadeLevel > 255)
			    	this.fadeLevel = -1; 
	          }
	        }
	        else {
	          if (this.game.paused != 1) {
	            // While the recorded key is still held it is sent to the game again every frame; a
	            // -1 from handleKey returns to the title menu.
	            if ((this.lastKey != 0) && (this.keyHeld == 1) && 
	            (this.game.handleKey(this.lastKey) == -1)) {
	              this.state = 0;
	              this.pendingAction = 0;
	            }
	            this.game.updateWalkers();
	            
	            this.game.applyQueuedDirection();
	          }
	          
	          // Clears the frame in whatever colour the buffer's graphics last had set.
	          this.graphics.fillRect(0, 0, this.viewport.width, this.viewport.height);

	          this.game.render();
	        }
	        requestRepaint();
	        repaint();
	      }
	}
  
	protected void keyPressed(int keyCode)
	{
	    // On the title menu, -2 and -1 cycle the two entries with wraparound and -6 confirms:
	    // entry 1 stops the timer and exits, entry 0 starts play with game.state 2.
	    if (this.state == 0)
	    {
	      switch (keyCode)
	      {
	      case -2: 
	        this.menuSelection += 1;
	        if (this.menuSelection > 1) {
	          this.menuSelection = 0;
	        }
	        break;
	      case -1: 
	        this.menuSelection -= 1;
	        if (this.menuSelection < 0) {
	          this.menuSelection = 1;
	        }
	        break;
	      case -6: 
	        if (this.menuSelection == 1) {
	          stopTimer();
	          this.app.exitApp();
	        }
	        if (this.menuSelection == 0) {
	          this.state = 1;
	          this.game.state = 2;
	        }
	        break;
	      }
	    }
	    else {
	      // While paused, a key only unpauses and resets the game's state, stateTimer and
	      // scrollOffset; it is not handled as input.
	      if( this.game.paused != 1 )
	    	  this.game.handleKey(keyCode);
	      else
	      {
	    	  this.game.paused = 0;
	    	  this.game.stateTimer = 0;
	    	  this.game.state = 0;
	    	  this.game.scrollOffset = 0;
	      }
	      // The first press records the key for repetition; pressing a different key while one is
	      // held clears keyHeld, so nothing repeats until a fresh press.
	      if( this.keyHeld == 0 )
	      {
	    	  this.lastKey = keyCode;
	        this.keyHeld = 1;
	      }
	      else if (this.lastKey != keyCode) {
	        this.keyHeld = 0;
	      }
	    }
	}
  
	protected void keyReleased(int keyCode)
	{
		// Only releasing the recorded key ends its repetition.
		if( this.keyHeld == 1 && keyCode == this.lastKey )
		{
			this.keyHeld = 0;
		}
	}

	/**
	 * graphics is the setup-done flag: it is assigned last, after sprites, viewport, game and back
	 * buffer exist, so render stays idle until all of them are ready.
	 */
	void startGame()
	{
		if (this.graphics == null)
		{
			loadSprites();
			
			// One extra slot because randomInt(0, width) can return width itself.
			this.visibleColumns = new int[super.getWidth() + 1];
		    for (int i = 0; i < this.visibleColumns.length; ++ i)
		    	this.visibleColumns[i] = 0;
		    
		    this.viewport = new Viewport();
		    
		    this.game = new Game();
		    
		    this.viewport.init(super.getWidth(), super.getHeight());
		    this.game.init(this);
		    this.coverImage = loadImage("/elvario/cover.png");
		    
		    if( this.viewport.width >= 176 )
		    {
		    	this.logo = loadImage("/elvario/covera.png");
		    	this.stripe = loadImage("/elvario/coverb.png");
		    }		

		    this.needsRepaint = false;

		    this.backBuffer = Image.createImage(super.getWidth(), super.getHeight());

		    this.graphics = this.backBuffer.getGraphics();
		}
		GameTimerTask task = new GameTimerTask(this);
	    // A new Timer is made on every call because a cancelled java.util.Timer cannot schedule
	    // again.
	    timer = new Timer();
	    timer.schedule(task, 0L, 25L);
	}
  
	void stopTimer()
	{
		this.timer.cancel();
	}

	int requestRepaint()
	{
		this.needsRepaint = true;
		return 0;
	}

    /**
     * Returns -1 at the first TileSet.load failure, leaving the later entries null; loadedSprites
     * serves as the slot index and equals i only when this runs once.
     */
    int loadSprites()
    {
      int result = 0;

      this.sprites = new TileSet[this.spriteTypeCount];
      for (int i = 0; i < this.spriteTypeCount; i++) {
        this.sprites[this.loadedSprites] = new TileSet();
        result = this.sprites[this.loadedSprites].load(this.spritePaths[i][0], this.spriteBounds[i][0], this.spriteBounds[i][1], this.spriteBounds[i][2], this.spriteBounds[i][3]);
        if (result != 0) {
          return (-1);
        }
        this.sprites[this.loadedSprites].image = loadImage(this.spritePaths[i][0]);
        this.loadedSprites += 1;
      }
      return (0);
    }

    /**
     * Turns world coordinates into screen coordinates by subtracting the viewport's top-left
     * corner.
     */
    int drawSprite(int x, int y, int type, int frame)
    {
      drawSpriteFrame(x - this.viewport.x, y - this.viewport.y, type, frame);
      return (0);
    }
    
   /**
    * Shows a single cell of a sheet: it clips to one cell at (x, y) and draws the whole sheet
    * shifted back by the cell's posX/posY so that cell falls inside the clip, then resets the clip
    * to the full screen.
    */
   int drawSpriteFrame(int x, int y, int type, int frame)
   {
      int result = 0;

      this.anchorX = this.sprites[type].cells[frame].posX;
      this.anchorY = this.sprites[type].cells[frame].posY;
      this.graphics.setClip(x, y, this.sprites[type].cellWidth, this.sprites[type].cellHeight);
      this.graphics.drawImage(this.sprites[type].image, x - this.anchorX, y - this.anchorY, Graphics.TOP | Graphics.LEFT);
      this.graphics.setClip(0, 0, this.viewport.width, this.viewport.height);
      return (result);
   }

    /**
     * Draws a fixed 8-by-9 grid of 24-pixel cells (192 by 216 pixels) from sheet 0 at the screen
     * origin, then advances the column reveal.
     */
    int drawBoard()
    {
      int x = 0;
      int y = 0;
      int col = 0;
      int row = 0;
      
      
      int i = 0;
      
      // Frame indices into sheet 0, read row by row, eight per row.
      int[] tiles = {
        16, 16, 16, 16, 16, 16, 16, 16, 
        15, 14, 15, 16, 16, 16, 16, 16, 
        19, 18, 19, 17, 13, 13, 16, 16, 
        22, 20, 20, 17, 13, 13, 16, 16, 
        16, 16, 16, 16, 13, 13, 16, 16, 
        16, 16, 16, 16, 16, 16, 16, 16, 
        16, 16, 16, 16, 16, 16, 16, 16, 
        16, 16, 16, 16, 16, 16, 16, 16, 
        16, 16, 16, 16, 16, 16, 16, 16 };     

      for (row = 0; row < 9; row++) {
        for (col = 0; col < 8; col++) {
          // Frames 14 and 15 are drawn over frame 16, which goes down first as their background.
          if ((tiles[i] == 14) || (tiles[i] == 15)) {
            drawSpriteFrame(x + col * 24, y + row * 24, 0, 16);
            drawSpriteFrame(x + col * 24, y + row * 24, 0, tiles[i]);
          } else {
            drawSpriteFrame(x + col * 24, y + row * 24, 0, tiles[i]);
          }
          i++;
        }
      }
      
      // uncover a few random columns per frame until the whole width is shown
      if (this.cellsRevealed < super.getWidth()) {
        this.graphics.setColor(0,0,0);
        int count = Math.min(8, super.getWidth() - this.cellsRevealed);
        // cellsRevealed counts pixel columns at 8 per frame (fewer on the last), so a width of 176
        // is uncovered in 22 frames; columns not yet revealed are overdrawn as black vertical lines.
        for (i = 0; i < count; i++)
        {
          // The retry loop always ends: at most width of the width + 1 flags are ever set, so a
          // free one remains.
          col = randomInt(0, super.getWidth());
          while (this.visibleColumns[col] == 1) col = randomInt(0, super.getWidth());
          this.visibleColumns[col] = 1;
          this.cellsRevealed += 1;
        }

        // Every column not yet revealed gets a black line over the board; once all are counted
        // this block stops running and the board shows in full.
        for (i = 0; i < super.getWidth(); i++)
        {
          if (this.visibleColumns[i] == 0) {
            this.graphics.drawLine(i, 0, i, super.getHeight());
          }
        }      
      }

      return 0;
    }    
}
