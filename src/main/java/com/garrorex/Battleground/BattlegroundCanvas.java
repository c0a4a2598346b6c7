/*
 * Runs the whole game screen on one animation thread: intro splash, title, options menu, the
 * turn-based battle, game over and a registration reminder, chosen by the static state value. The
 * run loop polls input and drives turns, while paint draws whatever the current state needs and
 * moves between the intro states on its own timer. Key events only record the pressed game key and
 * hold time; run and the player objects read them later. The menu, the battle and game over share
 * static fields (introImage, timer, currentPlayerI, the menu arrays), so the order of state
 * changes matters.
 */
package com.garrorex.Battleground;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class BattlegroundCanvas extends Canvas implements Runnable

{
	/**
	 * The run loop keeps going only while this field still refers to the thread running it, so
	 * assigning a new thread here ends the old loop.
	 */
	private static Thread animationThread = null;
	private static Display display;
	
	public static int width;
	private static int height;

	// Canvas States
	public static int state;
	
	// for the intro screens
	private static int timer;
	/**
	 * Number of frames each intro screen and the game-over screen wait before moving on; each
	 * frame waits at least WAIT_TIME milliseconds.
	 */
	private static final int TIMER_TIME = 40;

	/** World for all action */
	private static World world;

	
	// Intro images
	private static Image bi;
	/**
	 * Holds the splash image, then the title image, then the drawn menu background; setting it to
	 * null makes the options branch of run rebuild the menu.
	 */
	private static Image introImage;

	private Player[] players;
	/**
	 * Package-visible and static so getOtherTank can skip the current player's tank.
	 */
	static int currentPlayerI;
	
	/* for handling animated sprites  */
	private Image[] shotImages = new Image[3];

	/**
	 * Count of players with health above zero, computed after each shot; gameOverState shows
	 * "Nobody" when it is zero.
	 */
	private int activePlayers;

	StringBuffer angleBuffer;
	StringBuffer powerBuffer;
	StringBuffer healthBuffer;

	public BattlegroundCanvas(MIDlet parent)
	{
		display = Display.getDisplay(parent);
		width = this.getWidth();
		height = this.getHeight();
		timer = 0;
		// Starts at the splash screen; if an image fails to load, the intro screens are skipped.
		state = startState;

		try
		{
			shotImages[0] = Image.createImage("/images/Single.png");  
			shotImages[1] = Image.createImage("/images/MIRV.png");
			introImage = Image.createImage("/images/edo.png");  
		}
		catch (java.io.IOException ioe)
		{
			System.out.println("-----------------------\n\nCouldn't Load Images\n\n--------------------");
			state = GAME_STATE;
		}

		powerBuffer = new StringBuffer("Pow: ");
		angleBuffer = new StringBuffer("Ang: ");
		fontSpacing = font.getHeight() + 2;
	}

	static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	int fontSpacing;
	private static int[] menuTextHeights;
	private static Font menuBold;
	private static Font menuNormal;

	private static String[][] menuChoiceValues;
	private static String[] menuChoiceDescriptions;
	private static int[] menuChoiceSel;
	public static final int GAME_STATE = 0;
	public static final int EDO_STATE = 1;
	public static final int TITLE_STATE = 2;
	public static final int GAME_OVER = 4;

	// FPS Stuff
	public static final int WAIT_TIME = 50;
	private static long frameTime;
	private static long frameStarted;
	private static int fps;

	
	private static Player currentPlayer;

	public final void paint(Graphics g)
	{
		
		// Draw other stuff
		if (state == GAME_STATE) {

			// Advance world
			World.advanceOneFrame(g);

			// Player status is only on if there is a player
			if (!World.nonInteractive && currentPlayer != null) {
				
				g.setColor(255, 255, 255);
				g.fillRect(0, World.terrainImageHeight+World.minimapImageHeight, width, height - World.terrainImageHeight);

				// Deletes everything after the five-character "Ang: " prefix so the prefix is kept
				// and only the number is appended again.
				angleBuffer.delete(5, (angleBuffer.length()));
				angleBuffer.append(currentPlayer.tank.angle);
				g.setColor(0);
				g.drawString(angleBuffer.toString(), 0, height, Graphics.BOTTOM|Graphics.LEFT);
				powerBuffer.delete(5, (powerBuffer.length()));
				powerBuffer.append(currentPlayer.tank.power);
				g.drawString(powerBuffer.toString(), width, height, Graphics.BOTTOM|Graphics.RIGHT);
				
				// Draw item
				g.drawImage(shotImages[players[currentPlayerI].tank.shot], width/2, height, Graphics.BOTTOM|Graphics.HCENTER);

				g.setColor(0);
				g.setFont(menuBold);
				// Draw the player's name above the tank, or below it near the top
				if (players[currentPlayerI].tank.drawY > (World.height-30)) {
					g.drawString(players[currentPlayerI].name, 
							players[currentPlayerI].tank.x-World.centerX+width/2, 
							World.minimapImageHeight+players[currentPlayerI].tank.drawY + 15, 
							Graphics.BOTTOM|Graphics.HCENTER);
				} else {
					g.drawString(players[currentPlayerI].name, 
							players[currentPlayerI].tank.x-World.centerX+width/2, 
							World.minimapImageHeight+players[currentPlayerI].tank.drawY - 15, 
							Graphics.BOTTOM|Graphics.HCENTER);
				}
				
			
			} 
		} else if (state == REGISTRATION_STATE) {
			registrationState(g);
		} else if (state == EDO_STATE) {
			edoState(g);
		} else if (state == TITLE_STATE) {
			titleState(g);
		} else if (state == GAME_OVER) {
			gameOverState(g);
		} else if (state == OPTIONS_STATE) {
			// previousSel is kept negative, so this test holds for any row 0 to 5 and the menu is
			// redrawn on every paint in this state.
			if (currentSel != previousSel) {
				redrawMenu(g);
			}
		}
	}

	private void titleState(Graphics g) {
		g.setFont(font);

		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);

		g.setColor(0);
		g.drawRect(width/2-introImage.getWidth()/2-1, height/2-introImage.getHeight()/2-1, introImage.getWidth()+1, introImage.getHeight()+1);
		g.drawImage(introImage, width/2-introImage.getWidth()/2, height/2-introImage.getHeight()/2, Graphics.TOP|Graphics.LEFT);

		// Unlike the splash screen, the timer is not reset here; the menu does not use it.
		timer++;
		if (timer > TIMER_TIME)
		{
			// Dropping the title image makes run see a null introImage in OPTIONS_STATE and call
			// setupMenu, which reuses the field for the menu background.
			introImage = null;
			System.gc();

			g.setColor(255, 255, 255);

			state = OPTIONS_STATE;
		}
	}

	private void edoState(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);

		g.setColor(0);
		g.drawRect(width/2-introImage.getWidth()/2-1, height/2-introImage.getHeight()/2-1, introImage.getWidth()+1, introImage.getHeight()+1);
		g.drawImage(introImage, width/2-introImage.getWidth()/2, height/2-introImage.getHeight()/2, Graphics.TOP|Graphics.LEFT);

		timer++;
		g.drawString("games.example", width/2, height/2+introImage.getHeight()/2+9, Graphics.TOP|Graphics.HCENTER);

		if (timer > TIMER_TIME)
		{
			introImage = null;
			System.gc();

			// The title screen draws introImage next, so the new image is loaded here, before the
			// state change takes effect on the next paint.
			state = TITLE_STATE;

			try {
				timer = 0;
				introImage = Image.createImage("/images/title.png");
			} catch (java.io.IOException ioe) {
				state = GAME_STATE;
			}
	
		}
	}


	public static final int REGISTRATION_STATE = 6;
	public static final int OPTIONS_STATE = 5;
	public static final int startState = EDO_STATE;

	private void registrationState(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);

		g.setColor(0);

		g.setFont(menuBold);
		g.drawString("Please Register!", width/2, 19, Graphics.TOP|Graphics.HCENTER);
		g.setFont(menuNormal);
		g.drawString("http://", width/2, 34, Graphics.TOP|Graphics.HCENTER);
		g.drawString("games.example", width/2, 49, Graphics.TOP|Graphics.HCENTER);
		g.drawString("/register", width/2, 64, Graphics.TOP|Graphics.HCENTER);

		timer++;
		// The registration reminder stays for 60 frames, longer than the intro screens, then
		// returns to the menu.
		if (timer > 60)
		{
			timer = 0;
			System.gc();

			state = OPTIONS_STATE;
		}
	}

	/**
	 * Draws the menu background once into an off-screen image so redrawMenu only has to blit it
	 * and add text.
	 */
	public static final void setupMenu() {
		introImage =
				Image.createImage(width, height);
		Graphics ig = introImage.getGraphics();
		// Build a width by height background image: hills of earth under the sky.
		// Text will be drawn on it.

		// Now draw the world
		int earthColor = 0xb59074;
		int skyColor = 0x87cefa;
		
		// Each column x gets a ground height y measured up from the bottom; earth fills from
		// height-y down and sky fills up to row 0. With width 120 and height 160 this first slope
		// rises from y 80 toward about 142 across x 0 to 39.
		for (int x=0; x < (width/3); x++) {
			// rising from half height by 4/10 of the height
			int y = height/2 + (x*(4*height)/10/(width/3));
			ig.setColor(earthColor);
			ig.drawLine(x, height-y, x, height);
			ig.setColor(skyColor);
			ig.drawLine(x, height-y, x, 0);
		}
		// Second slope falls from 9/10 of the height by 6/10 of it; with width 120 and height 160,
		// y goes from 144 at x 40 to about 51 at x 71.
		for (int x=width/3; x < (3*width/5); x++) {
			// 6/10 height is down

			int y = (9*height/10) - ((x-(width/3))*(6*height)/10/(((3*width)/5) -(width/3)) );

			ig.setColor(earthColor);
			ig.drawLine(x, height-y, x, height);
			ig.setColor(skyColor);
			ig.drawLine(x, height-y, x, 0);
		}
		// Third slope rises again from 3/10 of the height; with width 120 and height 160, y goes
		// from 48 at x 72 to about 112 at x 119.
		for (int x=(3*width/5); x < width; x++) {
			// 4/10 height again
			int y = (3*height/10) + ((x-((3*width)/5))*(4*height)/10/((width) -((3*width)/5)) );

			ig.setColor(earthColor);
			ig.drawLine(x, height-y, x, height);
			ig.setColor(skyColor);
			ig.drawLine(x, height-y, x, 0);
		}

		// Draw text on top.
		menuBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, 
				Font.SIZE_SMALL);
		menuNormal = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 
				Font.SIZE_SMALL);

		// Title Top/Bottom heights
		int leftover = (height-(titleFont.getHeight()+4*menuNormal.getHeight()+menuBold.getHeight()));

		// Slot 0 is the title's top and slots 1 to 6 are the tops of the six menu rows. With
		// height 160, title font 20 and both small fonts 12, leftover is 80, inc is 80/7+1 = 12,
		// giving 24 for the title, 56 for the first row and then 68, 80 and so on up to 116.
		menuTextHeights = new int[menuChoiceValues.length + 1];
		// increment separation (total:  2*inc + htit + 5*inc
		//	too many increments since no bottom)
		int inc = Math.max(leftover/(menuChoiceValues.length + 1), 1) + 1;
		menuTextHeights[0] = 2*inc;

		// Baseline
		menuTextHeights[1] = menuTextHeights[0] + titleFont.getHeight() + inc;
		for (int i = 2; i < menuTextHeights.length; i++) {
			menuTextHeights[i] = menuTextHeights[i-1] + inc;
		}

		ig.setFont(titleFont);
		// The title's color shows registration state: green when registered, red otherwise.
		if (BattlegroundMidlet.isRegistered()) {
			ig.setColor(0x00ff00);
		} else {
			ig.setColor(0xff0000);
		}
		ig.drawString("Battleground", width/2, menuTextHeights[0], Graphics.TOP|Graphics.HCENTER);
		// Setting previousSel to -1 makes it differ from currentSel, which paint requires before
		// it redraws the menu.
		currentSel = 0;
		previousSel = -1;
	}

	private static int currentSel;
	private static int previousSel;

	public static void redrawMenu(Graphics g) {
		int useColor;
		Font useFont;
		String useText;

		if (introImage == null) {
			setupMenu();
		}

		// Quick optimization: draw out image
		g.drawImage(introImage,  0,  0,  Graphics.LEFT|Graphics.TOP);
		
		// Title label
		for (int i=0; i < menuChoiceValues.length; i++) {
			useColor = 0;

			// This compares references, so only the Start label held in menuChoiceDescriptions
			// takes this branch and is shown without a value; it is green when selected.
			if (menuChoiceDescriptions[i] == "Start") { 
				useText = menuChoiceDescriptions[i];
				if (currentSel == i) {
					useColor = 0x00ff00;
				} 
			} else {
				useText = menuChoiceDescriptions[i] + ": " + menuChoiceValues[i][menuChoiceSel[i]];
			}

			if (i == currentSel) {
				useFont = menuBold;
			} else {
				useFont = menuNormal;
			}
			g.setColor(useColor);
			g.setFont(useFont);
			g.drawString(useText, width/2, menuTextHeights[i+1], Graphics.TOP|Graphics.HCENTER);
			int textWidth = useFont.stringWidth(useText);
			int textHeight = useFont.getHeight();

			g.setColor(0);
			int startX = width/2 - textWidth/2 - 3;
			int startY = menuTextHeights[i+1] + textHeight/2;
			// A left-pointing arrow, four lines tapering to one pixel, is drawn left of the
			// selected row only when a lower non-null choice exists.
			if (i == currentSel && menuChoiceSel[i] > 0 && 
					menuChoiceValues[i][menuChoiceSel[i]-1] != null) {
				g.drawLine(startX, startY+2, startX, startY-2);
				g.drawLine(startX-1, startY+2, startX-1, startY-2);
				g.drawLine(startX-2, startY+1, startX-2, startY-1);
				g.drawLine(startX-3, startY, startX-3, startY);
			}
			// Likewise a right-pointing arrow is drawn only when the next choice exists and is not
			// null, so the Start row, whose values are all null, never shows arrows.
			if (i == currentSel && 
					menuChoiceSel[currentSel] < 
					menuChoiceValues[currentSel].length-1 &&
					menuChoiceValues[currentSel][menuChoiceSel[currentSel]+1] !=
						null) {
				startX = width/2 + textWidth/2 + 3;
				startY = menuTextHeights[i+1] + textHeight/2;
				g.drawLine(startX, startY+2, startX, startY-2);
				g.drawLine(startX+1, startY+2, startX+1, startY-2);
				g.drawLine(startX+2, startY+1, startX+2, startY-1);
				g.drawLine(startX+3, startY, startX+3, startY);
			}
		}
	}


	public final void start()
	{
		animationThread = new Thread(this);
		animationThread.start();
	}

	boolean requestedFire = false;
	private boolean repeated;
	private boolean released;
	private int gameKey;
	private int lastGameKey;
	private int keyPressed;
	private int keyHoldTime;
	private static boolean scrollMode;

	public final void run()
	{
		Thread currentThread = Thread.currentThread();
		try
		{
			// Main Animation Loop
			while (animationThread == currentThread) 
			{
				// One pass of the game branch covers a whole turn: input until fire, the shot's
				// animation, then picking the next player.
				if (state == GAME_STATE) {
					// Current Player
					currentPlayer = players[currentPlayerI];

					// Let Player Select Shot
					requestedFire = false;
					while (!requestedFire) {
						// keyHoldTime grows by one per frame while a key is held, so scrolling
						// speeds up: the nth held frame pans n units.
						if (repeated) keyHoldTime++;
						if (scrollMode) {
							if (gameKey == Canvas.LEFT) {
								World.setCenterDelta(-1 * keyHoldTime);
							} else if (gameKey == Canvas.RIGHT) {
								World.setCenterDelta(1 * keyHoldTime );
							}
						} else if (!World.scrollTo(currentPlayer.tank.x)) {
							requestedFire = currentPlayer.getMove(gameKey, keyHoldTime, keyPressed, repeated);
						}
						
						frameStarted = System.currentTimeMillis();
						repaint();
						synchronized (this) {
							this.wait(WAIT_TIME);
						}
					}
					scrollMode = false;
					
					World.fireTank(players[currentPlayerI].tank);
					
					// Wait until stuff is not happening anymore
					while (World.nonInteractive) {
						frameStarted = System.currentTimeMillis();
						repaint();
						synchronized (this) {
							this.wait(WAIT_TIME);
						}
						
						// Wait for next frame
						frameTime = System.currentTimeMillis() - frameStarted;
						// Guards against dividing by zero when a frame took under a millisecond.
						fps = (frameTime == 0) ? 0 : (1000) / ((int)frameTime);
					}
					
					// Next Player
					activePlayers = 0;
					int nextPlayer = -1;
					// Walks the players backwards from the current one, so nextPlayer ends as the
					// first living player after it in turn order. With four players and current 1,
					// the indices checked are 1, 0, 3, 2, so player 2 wins if alive, then 3, 0 and
					// 1. The current player is counted in activePlayers too.
					for (int i=players.length-1; i > -1; i--) {
						if (players[(currentPlayerI+i+1)%players.length].tank.health > 0) {
							activePlayers ++;
							nextPlayer = (currentPlayerI+i+1)%players.length;
						}
					}
					if (nextPlayer >= 0) currentPlayerI = nextPlayer;
					// With one survivor, currentPlayerI now points at it, so gameOverState shows
					// its name as the winner.
					if (activePlayers < 2) {
						state = GAME_OVER;
						timer = 0;
						explosions = new Explosion[6];
					}
				} else if (state == OPTIONS_STATE) {
					// Rebuilds the menu on first entry and after notifyRegistered, so the title
					// color follows registration.
					if (introImage == null || notifyRegistered) {
						notifyRegistered = false;
						BattlegroundMidlet.menuState();
						setupMenu();
						repaint();
					} 
					// Each key press is acted on once: after handling, lastGameKey is set to -10
					// and stays there until the next keyPressed sets it to -1.
					if (lastGameKey != -10) {
						switch (gameKey) { 
						case Canvas.UP:
							currentSel = (currentSel - 1 + menuChoiceValues.length) %
							menuChoiceValues.length;
							repaint();
							break;
						case Canvas.LEFT:
							if (menuChoiceSel[currentSel] > 0 && 
									menuChoiceValues[currentSel][menuChoiceSel[currentSel]-1] 
											!= null) {
								// Decrementing previousSel keeps it different from currentSel so
								// paint redraws the new value.
								menuChoiceSel[currentSel]--; previousSel--; repaint(); 
							}
							break;
						case Canvas.RIGHT:
							if (menuChoiceSel[currentSel] < 
									menuChoiceValues[currentSel].length-1 && 
									menuChoiceValues[currentSel][menuChoiceSel[currentSel]+1] 
										!= null) {
								menuChoiceSel[currentSel]++; previousSel--; repaint(); 
							}
							break;
						case Canvas.DOWN: 
							currentSel = (currentSel + 1) % menuChoiceValues.length;
							repaint();
							break;
						case Canvas.FIRE: 
							// Starting needs the Start row selected, at least one human and at
							// least two players. Humans can't drop below 1 because its slot 0 is
							// null.
							if (currentSel == menuChoiceValues.length - 1 &&
									menuChoiceSel[0] + menuChoiceSel[1] >= 2 &&
									menuChoiceSel[0] > 0
									) {
								startGame(menuChoiceSel[0] + menuChoiceSel[1], menuChoiceSel[3], menuChoiceSel[4]);
								introImage = null;
							}

							break;
						default:
							break;
						}
					
						
						lastGameKey = -10;
						gameKey = -1;
					}
					released = false;
					
					synchronized (this) {
						this.wait(WAIT_TIME);
					}
				} else {
					// Draw the title screen
					repaint();
					synchronized (this) {
						this.wait(WAIT_TIME);
					}
				}
			}
		} catch (InterruptedException ie) {

		}
	}
	
	/**
	 * numPlayers is humans plus AIs; worldWidth is the map size index and useMinimap is 0 for
	 * "On", passed to World as true.
	 */
	private void startGame(int numPlayers, int worldWidth, int useMinimap) {
		BattlegroundMidlet.gameState();
		// Create Players
		if (numPlayers > 4) numPlayers = 4;
		
		// Create Players array
		players = new Player[numPlayers];
		currentPlayerI = 0;
		
		world = new World(width, height, numPlayers, useMinimap == 0, worldWidth);

		// Fill up the array
		int i;
		// Humans take the first tanks and AIs the rest; each AI gets the difficulty index, which
		// matches AIPlayer's EASY, MEDIUM and HARD values 0 to 2.
		for (i=0; i < menuChoiceSel[0]; i++) {
			players[i] = new HumanPlayer();
			players[i].setTank(World.tanks[i]);
			players[i].name = "Human " + (i+1);
		}
		for (/* do nothing */; i < numPlayers; i++) {
			players[i] = new AIPlayer(menuChoiceSel[2]);
			players[i].setTank(World.tanks[i]);
			// AI names are numbered from 1, so with two humans the third player is "AI 1".
			players[i].name = "AI " + (i-menuChoiceSel[0]+1);
		}

		state = GAME_STATE;
	}

	public void keyReleased(int key) {
		// Saving the released key lets the menu branch of run still see that a key event happened.
		lastGameKey = gameKey;
		gameKey = -1;
		keyPressed = -1;
		keyHoldTime = 0;
		repeated = false;
		released = true;
	}

	public void keyPressed(int key)
	{
		repeated = true;
		// This handles the key, and sets a GameKey
		//
		// All the key processing comes from animation calling getMove
		gameKey = getGameAction(key);
		keyPressed = key;
		keyHoldTime = 0;
		
		released = false;
		lastGameKey = -1;
	}

	public boolean toggleScrollMode() {
		// Scroll mode can be toggled only on a human's turn while nothing is in motion; the
		// current mode is returned either way.
		if (!World.nonInteractive && players[currentPlayerI] instanceof HumanPlayer) scrollMode = !scrollMode;
		return scrollMode;
	}
	
	public void changeWeapon() {
		if (players[currentPlayerI] instanceof HumanPlayer) {
			// Cycles through shot types, wrapping back to 0 after the last entry of Shot.damages.
			players[currentPlayerI].tank.shot = ((players[currentPlayerI].tank.shot + 1) % Shot.damages.length);
		}
	}

	int numExplosions = 0;
	Explosion[] explosions;
	
	public void gameOverState(Graphics g) {
		timer++;
		World.advanceOneFrame(g);
		// Draw the winner on top
		g.setColor(255, 255, 255);
		g.fillRect(0, World.terrainImageHeight+World.minimapImageHeight, width, height - World.terrainImageHeight);

		// Random explosions all over the place.
		if (World.random.nextInt() % 10 > 3 && numExplosions < explosions.length) {
			// About 60 percent of frames add one explosion, until the array of six is full.
			int x = (Math.abs(World.random.nextInt()) % width) << 10;
			int y = Math.abs(World.random.nextInt()) % height;
			explosions[numExplosions] = new Explosion(x, y, 0);
			numExplosions++;
		}
		g.setFont(titleFont);
		g.setColor(0xffffff);
		String name = (activePlayers > 0) ? players[currentPlayerI].name : "Nobody"; 
		g.drawString(name, width/2, height/4, Graphics.TOP|Graphics.HCENTER);
		g.drawString("Wins!", width/2, 3*height/4, Graphics.TOP|Graphics.HCENTER);
		// Draw explosions (from world module)
		for (int i=0; i < numExplosions; i++) {
			Explosion e = explosions[i];
			// Clip out the space for explosion
			g.setClip(e.x-17, e.y-24, 35, 49);
			// using 5 explosions on a line
			g.drawImage(Explosion.explosionImage, e.x - 17 - (Explosion.EXPLOSION_LENGTH-e.timeleft)%5*35, e.y - 24 - (Explosion.EXPLOSION_LENGTH-e.timeleft)/5*49, Graphics.TOP|Graphics.LEFT);
			if (!explosions[i].advanceOneFrame()) {
				// Explosion finished: remove it
				for (int j=i+1; j < numExplosions; j++) explosions[j-1] = explosions[j];
				numExplosions--;
				i--;
			}
		}

		// Return to main menu
		if (timer > TIMER_TIME && gameKey == Canvas.FIRE) {
			numExplosions = 0;
			for (int i=0; i < explosions.length; i++) explosions[i] = null;
			currentSel = 0;
			previousSel = -1;
			if (BattlegroundMidlet.isRegistered()) {
				state = OPTIONS_STATE;
			} else {
				timer = 0;
				state = REGISTRATION_STATE;
				System.out.println("Please Register! http://games.example/register/");
			}
			return;
		}
	}
	
	public static Tank getOtherTank() {
		// Starts from a random offset of 0 to 9 after the current player and steps forward past
		// the current player and dead tanks until it finds a living tank.
		int i = (Math.abs(World.random.nextInt()) % 10);
		
		// Get the next living tank from currentPlayerI
		i = (i+currentPlayerI)%World.tanks.length;
		while (i == currentPlayerI || World.tanks[i].health <= 0) i = (i+1)%World.tanks.length;
		
		return World.tanks[i];
	}
	
	
	// Notify this when BattlegroundMidlet.isRegistered 
	// becomes true (lets BattlegroundCanvas show green text).
	private boolean notifyRegistered = false;

	static {
		// Each row's choices end at their first null entry, and the LEFT, RIGHT and arrow checks
		// stop there. Slot 0 of humans is null so at least one human is kept; the Start row is all
		// null.
		String[][] values = new String[6][];
		String[] humans = new String[4];
		humans[1] = "1";
		humans[2] = "2";
		humans[3] = "3";
		values[0] = humans;
		values[1] = new String[]{"0", "1", "2", "3"};
		String[] difficulties = new String[4];
		difficulties[0] = "Easy";
		difficulties[1] = "Med";
		difficulties[2] = "Hard";
		values[2] = difficulties;
		String[] mapSizes = new String[4];
		mapSizes[0] = "S";
		mapSizes[1] = "M";
		mapSizes[2] = "L";
		values[3] = mapSizes;
		String[] minimap = new String[4];
		minimap[0] = "On";
		minimap[1] = "Off";
		values[4] = minimap;
		values[5] = new String[4];
		menuChoiceValues = values;
		menuChoiceDescriptions = new String[]{"Humans", "AI", "Diff.", "MapSize", "Minimap", "Start"};
		int[] selections = new int[6];
		// Defaults are one human, one AI, medium difficulty, medium map and minimap on.
		selections[0] = 1;
		selections[1] = 1;
		selections[2] = 1;
		selections[3] = 1;
		menuChoiceSel = selections;
	}

	public void notifyRegistered() {
		// Only sets a flag; the run loop's menu branch reads and clears it on its own thread.
		notifyRegistered = true;
	}
	
}
