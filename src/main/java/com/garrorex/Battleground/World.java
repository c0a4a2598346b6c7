/*
 * Generates a side-view battlefield, paints it into an off-screen terrain image and an optional
 * minimap, and runs each animation frame of shots and explosions. All state is static: heights
 * holds one fixed-point surface height (value shifted left by 10) per terrain column, and the
 * drawing, damage and tank-placement code all read it. The constructor must run first, since it
 * builds the terrain, places the tanks and sizes the shot and explosion arrays. Each frame,
 * advanceOneFrame moves the shots, turns hits into explosions, applies crater damage once
 * everything settles, then draws the visible window around centerX.
 */
package com.garrorex.Battleground;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.jscience.util.MathFP;

public final class World
{
	/**
	 * Number of quiet frames that advanceOneFrame counts through after a volley before handing
	 * control back.
	 */
	public static final int HOLD_TIME = 10;
	/**
	 * Counts quiet frames once no shots or explosions remain; damage is applied when it reads 1.
	 */
	public static int holdTime = 0;

	public static int terrainWidth;
	public static int terrainImageWidth,terrainImageHeight;
	private static Image terrainImage;
	public static Graphics terrainImageGraphics;
	public static int minimapImageWidth,minimapImageHeight;
	private static Image minimapImage;
	private static Graphics minimapImageGraphics;
	private static Image terrainBackgroundTile;
	private static Image treeImage;
	private static final int TREE_PERCENTAGE = 90;
	public static final int earthColor = 0x8B4513;
	public static final int skyColor = 0x87CEFA;
	public static int width,height;
	private static int heightScalar;
	public static int centerX;
	public static Tank[] tanks;
	private static final int MAX_SHOTS = 6;
	public static Shot[] shots;
	public static int numShots;
	private static int numExplosions;
	private static int activeExplosions;
	private static final int MAX_EXPLOSIONS = 12;
	private static Explosion[] explosions;
	private static boolean firstHit;
	/**
	 * Half the screen width; setCenter keeps centerX at least this far from either terrain edge.
	 */
	public static int w2;
	/**
	 * True while a volley is in play; advanceOneFrame returns it.
	 */
	public static boolean nonInteractive = false;
	private static int maxHeight,minHeight;
	/**
	 * Filled by the constructor with 30 fixed-point heights of a radius-30 quarter circle;
	 * causeDamage samples them to shape craters.
	 */
	public static int[] circleHeights;
	private static short[][] trees;
	static boolean useMinimap;
	static int size;
	public World(int width, int height, int numTanks, boolean useMinimap, int size)
	{
		World.width = width;
		World.height = height;
		World.useMinimap = useMinimap;
		World.size = size;
		random = new Random();
		try {
			// Either tile is picked with about even odds.
			if (Math.abs(random.nextInt())%10000 > 5000)
				terrainBackgroundTile = Image.createImage("/images/pebble.png");
			else
				terrainBackgroundTile = Image.createImage("/images/DirtTile.png");
		} catch(IOException io) {System.out.println("COULDN'T LOAD background tile img");}
		try {
			treeImage = Image.createImage("/images/tree.png");
		} catch(IOException io) {System.out.println("COULDN'T LOAD tree");}
		Explosion tempE = new Explosion(1,2,3);
		tempE.advanceOneFrame();
		tempE = null;
		w2 = width/2;
		
		// Terrain heights are kept between 30% and 70% of the screen height, with roughness 5/12.
		createTerrain(3*height/10, height-3*height/10, 5, 12, numTanks);
		shots = new Shot[MAX_SHOTS];
		explosions = new Explosion[MAX_EXPLOSIONS];
		//Find the heights of various points of the circle we're creating
		circleHeights = new int[30];
		int thirtySquared = MathFP.toFP(900); //30*30
		for (int x=0; x<30; x++)
			circleHeights[x] = MathFP.toInt(MathFP.sqrt(MathFP.sub(thirtySquared, MathFP.toFP(x*x)))) << 10;
		jumps = new int[10];
		for (int i=0; i<5; i++)
		{
			// The ten steps are symmetric and sum to about terrainWidth. For terrainWidth 600 they
			// are 20,40,60,80,100,100,80,60,40,20, so scrollTo moves slowly, then fast, then
			// slowly again.
			jumps[i] = (i+1)*terrainWidth/30;
			jumps[10-(i+1)] = jumps[i];
		}
		centerX = terrainWidth/2;
	}
	private static int tmpX=0;
	/**
	 * Appends an explosion. Slots are reused only after causeDamage runs and numExplosions is
	 * reset.
	 */
	public static final void createExplosion(Shot s)
	{
		explosions[numExplosions] = new Explosion(s.x,s.y,s.power);
		numExplosions++;
		activeExplosions++;	
	}
	public static final boolean advanceOneFrame(Graphics g)
	{
		int result;
		for (int i=0; i<numShots; i++)
		{
			// -2 means the shot is still flying, -1 means it ended without an explosion, and any
			// other value means it hit.
			result = shots[i].advanceOneFrame();
			switch (result)
			{
				case -2:
					break;
				case -1:
					// Only the shot in slot 0 ends camera tracking, because the camera follows
					// that shot.
					if (i==0)
						firstHit = true;
					shots[i] = null;
					for (int j=i; j<numShots-1; j++)
						shots[j] = shots[j+1];
					numShots--;
					// The remaining shots have moved down one slot, so the same index is checked
					// again.
					i--;
					break;
				default:
					if (i==0)
						firstHit = true;
					createExplosion(shots[i]);
					shots[i]=null;
					for (int j=i; j<numShots-1; j++)
						shots[j] = shots[j+1];
					numShots--;
					i--;
					break;
			}
		}
		for (int i=0; i<numExplosions; i++)
			if (!explosions[i].advanceOneFrame())
				activeExplosions--;
		// Quiet-frame sequence: holdTime goes 0→1, then at 1 every explosion carves the terrain
		// and holdTime becomes 2, then it counts up to HOLD_TIME, and on the next frame play
		// becomes interactive again.
		if (numShots <= 0 && activeExplosions<=0)
		{
			if (nonInteractive && holdTime==1)
			{
				for (int i=0; i<numExplosions; i++)
				{
					causeDamage(explosions[i]);
				}
				numExplosions = 0;
				activeExplosions = 0;
				holdTime++;
			} else if (nonInteractive && holdTime<HOLD_TIME)
			{
				holdTime++;
			} else
			{
				nonInteractive = false;
				holdTime = 0;
			}
		}
		else
			nonInteractive = true;
		if (nonInteractive && !firstHit)
			setCenter(shots[0].x>>10);
		if (minimapImageHeight != 0)
		{
			g.drawImage(minimapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(0x000000);
			// The outline marks the visible window on the minimap, scaled by minimap width over
			// terrain width.
			g.drawRect(minimapImageWidth*(centerX-width/2)/terrainImageWidth, 0, width*minimapImageWidth/terrainImageWidth, minimapImageHeight);
		}
		// The terrain image is shifted so that column centerX lands at mid-screen, below the
		// minimap strip.
		g.drawImage(terrainImage, w2-centerX, minimapImageHeight, Graphics.TOP | Graphics.LEFT);
		for (int i=0; i<numShots; i++)
			shots[i].paint(g,centerX);
		for (int i=0; i<numExplosions; i++)
			explosions[i].paint(g,centerX);
		return nonInteractive;
	}
	private static boolean vibrate=true;
	private static void causeDamage(Explosion explosion)
	{
		// power must be from 1 to 30, or one of the two divisions by deltaX divides by zero.
		// Example: power 10 gives deltaX 3 and 10 columns on each side, with half-heights
		// circleHeights[0,3,…,27]/3.
		int deltaX = circleHeights.length/explosion.power;
		int centerY = explosion.y; 
		int x = explosion.x;
		tanks[BattlegroundCanvas.currentPlayerI].hitX = x;
		//OK, now carve the "circle" out of the terrain
		for (int i=0; i<circleHeights.length/deltaX; i++)
		{
			int he = circleHeights[i*deltaX]/deltaX;
			int exTop=centerY+he;
			int exBottom=centerY-he;
			int h;
			if (x+i < terrainWidth)
			{
				h = heights[x+i];
				// Ground above the crater top drops by the full crater height. Ground inside the
				// crater falls to its bottom. Ground below the crater is unchanged.
				if (h > exTop)
					h-=2*he;
				else if (h >= exBottom)
					h = exBottom;
				heights[x+i] = h;
				if (heights[x+i] < 0)
					heights[x+i] = 0;
			}
			// i==0 is skipped so the centre column is carved only once.
			if (x-i >= 0 && i!=0)
			{
				h = heights[x-i];
				if (h > exTop)
					h-=2*he;
				else if (h >= exBottom)
					h = exBottom;
				heights[x-i] = h;
				if (heights[x-i] < 0)
					heights[x-i] = 0;
			}
			
		}
		
		for (int i=0; i<tanks.length; i++)
			if (tanks[i].x < x+explosion.power
					&& tanks[i].x > x-explosion.power)
				tanks[i].health -= 400*explosion.power;
		redrawTerrain(x-explosion.power-3, x+explosion.power+3);
	}
	public static void setCenterDelta(int delta)
	{
		setCenter(centerX+delta);
	}
	public static final int setCenter(int x)
	{
		centerX=x;
		// The result lies in [w2, terrainWidth-w2-1], so the screen never shows past either
		// terrain end.
		if (centerX<w2)
			centerX=w2;
		else if (x > terrainWidth-w2-1)
			centerX=terrainWidth-w2-1;
		return centerX;
	}
	private static final void createTerrain(int _minHeight, int _maxHeight, int roughnessNumerator, int roughnessDenominator, int numTanks)
	{
		// Both limits become fixed point, the same units as heights.
		_minHeight <<= 10;
		_maxHeight <<= 10;
		maxHeight = _maxHeight;
		minHeight = _minHeight;
		int depth = 5;
		int SIZE_DENOMINATOR = 8;
		final int MINIMAP_SIZE = 2;
		final int TERRAIN_SIZE = (useMinimap ? 5 : 7) ;
		
		try	{
			// The terrain spans 3+size screen widths. The image takes 5/8 of the screen height
			// with the minimap, or 7/8 without it.
			terrainWidth = width*(3+size);
			terrainImageWidth = terrainWidth;
			terrainImageHeight = TERRAIN_SIZE*height/SIZE_DENOMINATOR;
			terrainImage = Image.createImage(terrainImageWidth, terrainImageHeight);
			terrainImageGraphics = terrainImage.getGraphics();
			heights = new int[terrainWidth]; //one entry for each rendered pixel column of the terrain

		} catch (OutOfMemoryError oome) {System.out.println("!!!!!!!!!!!!!!!!!!!!!\n\n\n\n\nOOME\n\n\n\n!!!"); size--; heights = null; terrainImage = null; terrainImageGraphics = null; System.gc();}
		minimapImageHeight = 0;
		if (useMinimap)
		{
			minimapImageWidth = width;
			minimapImageHeight = MINIMAP_SIZE*height/SIZE_DENOMINATOR;
			minimapImage = Image.createImage(minimapImageWidth, minimapImageHeight);
			minimapImageGraphics = minimapImage.getGraphics();
		}
		
		//midpoint displacement using two buffers; each pass reads "other" and writes "me"
		int[][] mpHeights = new int[2][132];
		int me=0,other=1; //Two arrays, which is me and which is other
		mpHeights[1][0] = (_maxHeight+_minHeight)/2;
		mpHeights[1][1] = (_maxHeight+_minHeight)/2;

		// This is 128<<10. Each pass scales it by 5/12, so the offsets shrink as the points get
		// closer together.
		int delta = 131072;
		int pow = 1;
		int d;
		for (d=0; d<depth&& delta!=0; d++)
		{
			me = d%2;
			other = (d+1)%2;

			int left = mpHeights[other][0];
			int right = mpHeights[other][1];
			mpHeights[me][0] = left;
			int mei = 1;
			int otheri = 1;
			while (right != 0)
			{
				// Java's % keeps the sign of the random value, so the offset lies strictly between
				// -delta and delta.
				int thisHeight = (left+right)/2 + (random.nextInt() % (delta));
				if (thisHeight < _minHeight)
				{
					// Points outside the range land just below the minimum or just above the
					// maximum, by a random amount under _minHeight/4.
					thisHeight = _minHeight - Math.abs( random.nextInt() % (_minHeight/4) );
				}
				else if (thisHeight > _maxHeight)
				{
					thisHeight = _maxHeight + Math.abs( random.nextInt() % (_minHeight/4) );
				}
				mpHeights[me][mei] = thisHeight; mei++;
				mpHeights[me][mei] = right; mei++;
				otheri++;
				left = right;
				right = mpHeights[other][otheri];
			}
			delta = roughnessNumerator*delta / roughnessDenominator;
			pow*=2;
		}
		int hi = 0;
		int here = mpHeights[me][0];
		try {
			while (here != 0)
				{
					// Point hi goes to column terrainWidth*hi/32. The last point maps to index
					// terrainWidth, and the exception it raises ends the copy.
					heights[terrainWidth*hi/pow] = here;
					hi++;
					here = mpHeights[me][hi];
				}
		} catch (ArrayIndexOutOfBoundsException oobe) { }
		// The right edge takes the left edge's height.
		heights[terrainWidth-1] = heights[0];

		//fill in the gaps between the generated points with straight lines
		int startX=0,startY=(_minHeight+_maxHeight)/2;
		for (int x=1; x < terrainWidth; x++)
			if (heights[x] > 0)
			{
				int finishY = x==terrainWidth ? (_minHeight+_maxHeight)/2 : heights[x];
				int slope = (finishY - startY)/(x-startX);
				int hereY = startY;
				for (int i=startX+1; i<x; i++)
				{
					hereY += slope;
					heights[i] = hereY;
				}
				startX = x;
				startY = finishY;
			}
		// Surface heights use 70% of the terrain image height.
		heightScalar = terrainImageHeight - 3*terrainImageHeight/10;
		//length better be odd
		int[] treeHeights = {7,8,10,11,13,11,10,8,7};
		// One tree per ten image columns. For example, 480 columns give 48 trees.
		trees = new short[terrainImageWidth*TREE_PERCENTAGE/(treeHeights.length*100)][2];
    	int[] treeDeltas = new int[terrainWidth];
		//randomly place the trees, keeping them sorted by x
    	for (int i=0; i<trees.length; i++)
    	{
    		// x lies in [4, terrainWidth-5], so all nine profile columns usually fall inside the
    		// terrain.
    		int treeX = Math.abs(random.nextInt()) % ((terrainWidth-treeHeights.length)) + treeHeights.length/2;
    		int j;
    		// Insertion sort keeps trees ordered by x.
    		for (j=i; j>0 && trees[j-1][0] > treeX; j--)
    			trees[j][0] = trees[j-1][0];
   			trees[j][0] = (short) treeX;
    	}
    	for (int i=0; i<trees.length; i++)
    	{
   			trees[i][1] = (short) scaleTerrainHeight(heights[trees[i][0]]);
    	}
    	placeTanks(numTanks);
    	for (int i=0; i<numTanks; i++)
    	{
    		int tankX = tanks[i].x;
    		for (int j=0; j<trees.length; j++)
    		{
    			int treeX = trees[j][0];
    			if (Math.abs(tankX-treeX)<Tank.width+3)
    				trees[j][0] = -100;
    		}
    	}
    	for (int i=0; i<trees.length; i++)
    	{
    		int treeX = trees[i][0];
    		try
    		{
	    		for (int j=-treeHeights.length/2; j<=treeHeights.length/2; j++)
	    		{
	    			if (treeX+j<0||treeX+j >=terrainWidth)
        		    	{
	    				continue; 
        		    	}
	    			// Overlapping trees keep the taller bump per column rather than adding.
	    			treeDeltas[treeX+j] = Math.max(treeDeltas[treeX+j], treeHeights[j+treeHeights.length/2]);
	    		}
    		} catch (Exception e) {}
    	}
    	for (int i=0; i<treeDeltas.length; i++)
    	{
    		// Tree bumps, in pixels, are folded into heights, so tanks and explosions treat the
    		// trees as ground. The round trip also rounds every height to whole pixels.
    		heights[i] = scalePixelsToHeight( treeDeltas[i]+scaleTerrainHeight(heights[i]) );
    	}
		// drawTerrain needs trees, treeImage and the tile, so it has to run before they are
		// released below.
		drawTerrain(0, terrainWidth-1);
    	treeDeltas = null;//clean vars up
    	trees = null;
		treeImage = null;
		terrainBackgroundTile = null;
		System.gc();
	}
	//these are colors
	public static final int[] tankColors = {0xff0000,0x990099,0xFFF000, 0xA2A2A2};
	private static int[] jumps;
	private static int scrollTargetX;
	public static final void placeTanks(int numTanks)
	{
		tanks = new Tank[numTanks];
		Tank.terrainImageHeight = terrainImageHeight;
		Tank.tankImageI = 0;
		// Thirteen slots map to column j*terrainWidth/12. Slots 0, 3, 6, 9 and 12 start blocked,
		// and taking a slot also blocks its neighbours, so j±1 always stays in range. Each of the
		// four free pairs (1–2, 4–5, 7–8, 10–11) holds at most one tank, which matches the four
		// tankColors.
		boolean[] places = new boolean[13];
		places[0] = true;
		places[12] = true;
		places[3] = true;
		places[6] = true;
		places[9] = true;
		for (int i=0; i<numTanks; i++)
		{
			int j;
			for (j = Math.abs(random.nextInt()) % places.length; places[j]; j = Math.abs(random.nextInt()) % places.length)
				;
			places[j-1] = true;
			places[j] = true;
			places[j+1] = true;
			// The last argument is a random value from 0 to 179.
			tanks[i] = new Tank(j*terrainWidth/(places.length-1), heights, tankColors[i], (Math.abs(random.nextInt()) % 180));
			tanks[i].redrawTerrainMap(terrainImageGraphics);
		}
	}

	public static final void redrawTerrain(int from, int to)
	{
		for (int i=0; i<tanks.length; i++)
		{
			// Widens the range so that a tank straddling either end is repainted whole.
			if (tanks[i].x-Tank.width/2<from && from<tanks[i].x+Tank.width/2)
				from = tanks[i].x-Tank.width/2;
			if (tanks[i].x-Tank.width/2<to && to<tanks[i].x+Tank.width/2)
				to = tanks[i].x+Tank.width/2;
		}
		if (from<0) from=0; if (to>=terrainWidth) to=terrainWidth-1;
		terrainImageGraphics.setClip(from, 0, to - from + 1, terrainImageHeight);
		for (int i=from; i<=to; i++)
		{
			int heightHere = scaleTerrainHeight(heights[i]);
			terrainImageGraphics.setColor(skyColor);
			// Only sky above the surface is painted. Pixels below keep the earth and tile already
			// there, so a lowered column shows new sky.
			terrainImageGraphics.drawLine(i, 0, i, terrainImageHeight - heightHere);
		}
		// minimapImageWidth is set only when the minimap is in use.
		if (minimapImageWidth>0)
			redrawMinimap(from,to);
		//Check that we need to re-draw any of our tanks
		for (int i=0; i<tanks.length; i++)
			if (from <= tanks[i].x+Tank.width/2 && to >= tanks[i].x)
				{
				tanks[i].change(heights);
					tanks[i].redrawTerrainMap(terrainImageGraphics);
				}
	}
	
	public static final void drawTerrain(int from, int to)
	{
		if (from<0) from=0; if (to>=terrainWidth) to=terrainWidth-1;
		terrainImageGraphics.setClip(from, 0, to - from, terrainImageHeight);
		
		if (terrainBackgroundTile != null)
		{
			// Tiles start at a multiple of the tile width so repeated draws line up.
			int start = from/terrainBackgroundTile.getWidth();
			start *= terrainBackgroundTile.getWidth();
			int y=0;
			for (int x = start; x<to; x+=terrainBackgroundTile.getWidth())
			{
				for (; y<terrainImageHeight; y+=terrainBackgroundTile.getHeight())
					terrainImageGraphics.drawImage(terrainBackgroundTile, x, y, Graphics.TOP | Graphics.LEFT);
				y=0;
			}
		} 
		for (int i=0; i<trees.length; i++)
		{
			if (trees[i][0]<to && trees[i][0]>=from)
				terrainImageGraphics.drawImage(treeImage, trees[i][0], terrainImageHeight-trees[i][1], Graphics.BOTTOM | Graphics.HCENTER);
		}
		for (int i=from; i<=to; i++)
		{
			int heightHere = (heights[i]>>10)*heightScalar / terrainImageHeight;
			terrainImageGraphics.setColor(skyColor);
			terrainImageGraphics.drawLine(i, 0, i, terrainImageHeight - heightHere);
			if (terrainBackgroundTile == null)
			{
				// Solid red stands in for the ground when no tile image loaded.
				terrainImageGraphics.setColor(0xff, 0, 0);
				terrainImageGraphics.drawLine(i,terrainImageHeight-heightHere,i,terrainImageHeight);
			}
		}
		if (minimapImageWidth>0)
			redrawMinimap(from,to);
		// Tanks within half a screen of the drawn range are refreshed.
		from -= width/2;
		to += width/2;
		for (int i=0; i<tanks.length; i++)
			if (from <= tanks[i].x && to >= tanks[i].x)
				{
				tanks[i].change(heights);
				tanks[i].redrawTerrainMap(terrainImageGraphics);
				}
	}
	
	public static final void redrawMinimap(int from, int to)
	{
		// Every (3+size)th terrain column becomes one minimap column.
		int mmScalar = terrainWidth/minimapImageWidth;
		for (int i=from; i<=to; i+=mmScalar)
		{
			int where = i/mmScalar;
			int heightHere = scaleMinimapHeight(heights[i]);
			minimapImageGraphics.setColor(skyColor);
			minimapImageGraphics.drawLine(where, 0, where, minimapImageHeight - heightHere);
			minimapImageGraphics.setColor(earthColor);
			minimapImageGraphics.drawLine(where,minimapImageHeight-heightHere,where,minimapImageHeight);					
		}
		for (int i=0; i<tanks.length; i++)
			tanks[i].redrawMinimap(minimapImageGraphics);
	}
	public static final int scaleTerrainHeight(int height)
	{
		// Example: a 200-pixel image gives heightScalar 140, so a height of 100<<10 becomes 70
		// pixels.
		return (height>>10)*heightScalar / terrainImageHeight;
	}
	public static final int scalePixelsToHeight(int pixels)	//since the result has to be a *terrain* height, it's in fpheight
	{
		// The inverse of scaleTerrainHeight, returning fixed point.
		return (pixels * terrainImageHeight / heightScalar)<<10;
	}
	public static final int scaleMinimapHeight(int height)
	{
		// Both values are in fixed point, so the shift cancels out. Example: min 60, max 140,
		// height 100 and a 50-pixel strip give (100-30)*50/140 = 25.
		return (height-minHeight/2) * minimapImageHeight / maxHeight;
	}
	public static final void fireTank(Tank t)
	{
		// Clearing firstHit makes advanceOneFrame follow the new shot.
		firstHit = false;
		addShot(t.fire());
	}
	public static final void addShot(Shot s)
	{
		nonInteractive = true;
		shots[numShots]=s;
		numShots++;
	}
	public static final void followTank(Tank t)
	{
		setCenter(t.x);
	}
	
	//scrollTimeRemaining counts down the scroll steps; -1 means no scroll is in progress
	private static int scrollTimeRemaining = -1;
	private static final int SCROLLTIME = 10;
	private static int scrollDistance;
	public static boolean scrollTo(int x)
	{
		int before = centerX;
		if (x==centerX)
			return false;
		else if (scrollTimeRemaining>0)
		{
			// Steps use jumps[9] down to jumps[0]. If clamping stops the camera moving, the scroll
			// snaps to x and ends.
			setCenter(centerX+scrollDistance*jumps[--scrollTimeRemaining]/terrainWidth);
			if (before==centerX)
			{
				setCenter(x); scrollTimeRemaining=-1; return false;
			}
			else
				return true;
		}
		else if (scrollTimeRemaining==0)
		{
			setCenter(x);
			scrollTimeRemaining=-1;
			return false;
		}
		else
		{
			// The first call only records the distance and returns true. Movement starts on the
			// next call.
			scrollDistance = x - centerX;
			scrollTimeRemaining = SCROLLTIME;	
			return true;
		}
	}
	
	public static int[] heights;
	public static Random random;
}
