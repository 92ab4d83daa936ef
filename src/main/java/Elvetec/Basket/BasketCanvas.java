/*
 * Runs a two-mode ball-throwing game on a MIDP canvas. MainClass.instance.gameMode 0 selects
 * aiming with two sweeping bars; mode 1 selects stopping three lane bars. Screens are a byte state
 * machine: loading screens (5, then 0), a waiting screen (8), the team list (7), get-ready (1),
 * play (2), turn results (3) and match results (6). A java.util.Timer calls onTimerTick, which
 * advances counters and play, sets drawing and asks for a repaint; paintFrame draws only while
 * drawing is set and then clears it, so ticks and paints alternate. Key presses and end-of-turn
 * banners queue a transition in pendingAction, pendingCode and pendingTicks, which a later tick
 * hands to setState. Most state is static and shared; per-player arrays are indexed by slot, and
 * order maps each slot to a team index.
 */
package Elvetec.Basket;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Nearly all game state lives in static fields, so values left by an earlier canvas stay in place
 * until initGame, resetRound or the setup methods overwrite them.
 */
public class BasketCanvas extends Canvas implements CommandListener
  {
	// Screen dimensions
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Fixed at 176 by initGame. It is used to mirror x positions when facing is -1 and to centre
	 * the projection.
	 */
	public static int playAreaWidth;  // play area drawing size
	/**
	 * Fixed at 208 by initGame. Half of it is the vertical centre of the projected ball.
	 */
	public static int playAreaHeight; // play area drawing size
	// Background tiles and state flags
	public static Image background;
	public static Image[] tiles;
	/**
	 * levelUpFlag is set when the last ball of a level lands, and the next updateGame tick
	 * consumes it. failFlag is set when the clock runs out, and bonusFlag by setBonusBanner.
	 * paintPlay shows one banner for whichever is set.
	 */
	public static byte levelUpFlag, failFlag, bonusFlag;
	public static byte runningFlag;
	/**
	 * Horizontal scroll of the mode 1 court in pixels. It grows with each pose step while
	 * runningFlag is 1, and updateScroll caps it at five tile widths.
	 */
	public static short scrollX;
	public static byte scrollStep;
	/**
	 * Pixels still to scroll before the end of the court. The end pieces and the stage background
	 * in drawStageBgAlt are shifted right by this amount, so they slide into place.
	 */
	public static short scrollRemain;
	public static int scrollOffset;
	public static byte scrollSpeed;
	// Sprite sheets
	public static SpriteSheet titleSprites, getReadySprites;
	public static SpriteSheet ballSprites, lastBallSprites, overlaySprites;
	// 3D projection and ball position
	public static byte phase;
	/**
	 * Ball position in world units, advanced by frameDeltas and converted to screenX and screenY
	 * by projectPosition.
	 */
	public static int worldX, worldY, worldZ;
	public static int screenX, screenY;
	/**
	 * View-space depth of the ball after the >>10 scaling. It is compared with horizon to pick the
	 * draw order and shadowOffset.
	 */
	public static int depth;
	public static byte shadowOffset;
	/**
	 * stage counts throws in the current level or turn. It starts at -1 and is raised by startJump
	 * or startFall. In mode 0, stage 4 is the last, double-value ball; in mode 1, stage 2 ends the
	 * turn. flightStep indexes the triples of frameDeltas.
	 */
	public static byte stage, flightStep;
	/**
	 * Spin frame of the ball, cycling 0 to 3 on each projectPosition call.
	 */
	public static byte animFrame;
	public static byte tick2;
	// Game control flags and values
	public static SpriteSheet stageBackground;
	public static int camX, camY, camZ;
	/**
	 * View-space depth of the fixed camera point set in resetCamera, used as the reference for
	 * depth.
	 */
	public static int horizon;
	public static byte bonusHold;
	/**
	 * Flight step at which the current throw scores, taken from GameData.levelValues. A value of 0
	 * marks a throw that never scores.
	 */
	public static byte hitFrame;
	/**
	 * flashOn, flashStep and stepDelay run a four-step flash of the stage background after a
	 * score, one step every two ticks.
	 */
	public static byte flashStep;
	public static byte stepDelay;
	public static byte flashOn;
	public static SpriteSheet wallSprites;
	/**
	 * 0 is idle and 1 is requested by startJump. At 2, stepPress counts pressFrame through 0 to 3
	 * to squash the waiting balls.
	 */
	public static byte pressState;
	public static byte pressFrame;
	public static SpriteSheet playerSheet;
	public static SpriteSheet dunkSheet;
	/**
	 * Top-left of the mode 1 thrower. Each script step adds its deltas, and scrollX is subtracted
	 * when drawing.
	 */
	public static short drawX, drawY;
	/**
	 * animSet is the active script. animIndex is the current step, animLength the last index, and
	 * animDelay the ticks left on this step.
	 */
	public static byte animSet;
	public static byte animIndex;
	public static byte animLength;
	public static byte animDelay;
	public static byte playerCount;
	/**
	 * Averages are divided by this value. It is 3 for a single player, which matches the three
	 * single-player rounds, and playerCount - 1 otherwise.
	 */
	public static byte scoreDivisor;
	/**
	 * Slot index into the per-player arrays of the turn in progress.
	 */
	public static byte currentPlayer;
	/**
	 * Team index of the slot that just finished. drawResults blinks its row for the first 60
	 * ticks.
	 */
	public static byte highlightPlayer;
	/**
	 * Carries the outcome of a results screen: 14 and 15 choose the next step in setState. 0 is
	 * also used as a slot index, so state 6 reads slot 0 as the match winner.
	 */
	public static byte nextState;
	public static SpriteSheet fontSprites, digitSprites;
	// Per-player gameplay state
	public static byte[] score, shots, clockSeconds, clockHundredths, usedSeconds, usedHundredths, finishedFlags, order;
	/**
	 * dying postpones the fail banner until the ball in flight lands. flashCounter is the number
	 * of HUD flashes still to show.
	 */
	public static byte dying, flashCounter;
	/**
	 * Match totals indexed by team, not by slot, so sorting the slots never moves them.
	 */
	public static int[] totalScore, totalShots, totalSeconds, totalHundredths;
	/**
	 * Carries half-units between timer ticks so the clock steps alternate between 4 and 5.
	 */
	public static byte subTick;
	/**
	 * Three per-throw values for each slot in mode 1. lanePick holds the index of the lowest one,
	 * which is left out of the score.
	 */
	public static byte[][] laneScores;
	public static byte[] lanePick;
	public static byte lastRoll;
	public static SpriteSheet cursorSprite;
	public static int[] totalDunkScore;
	// Alternate gameplay state
	public static SpriteSheet pageSprites, pageSpritesAlt;
	/**
	 * menuTimer counts paints in mode 1 so updateLanes also runs on every second paint.
	 * jumpRequest asks tickCounters to set up a new aim early.
	 */
	public static byte menuTimer, jumpRequest;
	public static short leftEdge, rightEdge;
	public static byte jumpDir;
	/**
	 * 8192 when facing is -1, otherwise 0. Any nonzero value makes drawBoard use images 1 and 4
	 * instead of 0 and 3.
	 */
	public static int shiftFlag;
	/**
	 * Bounds and goal of the sweeping vertical bar at x ballX. Which of minX and maxX is larger
	 * depends on facing.
	 */
	public static short maxX, minX, targetX;
	public static short paddleX, paddleY;
	public static short gridBaseY, limitY;
	/**
	 * moving is 1 while the vertical bar sweeps. hitTimer is 0 when idle, counts 1 to 12 as a
	 * pause after that bar stops, and above 12 makes the horizontal bar at gridY rise.
	 */
	public static byte moving, speed, hitTimer;
	public static short ballX, ballY;
	public static short gridX, gridY;
	/**
	 * Per-lane ticks left before a lane bar starts moving. 0 means it is moving and 127 means it
	 * has stopped.
	 */
	public static byte[] lifeLeft;
	/**
	 * x of each lane's moving bar, which steps left by 4.
	 */
	public static short[] lanePos;
	public static byte[] laneOffsetB;
	public static short[] laneTarget;
	/**
	 * Flight tables indexed by moveIndex: step counts, start positions, and per-step x, y, z
	 * deltas stored as triples in frameDeltas.
	 */
	public static int[] frameCounts;
	public static short[] baseX, baseY2, baseZ;
	public static byte[][] frameDeltas;
	/**
	 * Multiplies worldX before projection. chooseMove sets it to -1 when the chosen table column
	 * lies right of centre.
	 */
	public static byte dirSign;
	// Misc variables
	public static String introTrack, loadTrack, gameTrack, bonusTrack, loseTrack, auxTrack;
	/**
	 * Cancelled by gotoState. Each startTimer call creates a fresh Timer, because a cancelled
	 * Timer cannot be scheduled again.
	 */
	public static Timer timer;
	/**
	 * -1 while paused, 0 while running. Ticks neither count nor update play while paused.
	 */
	public static byte paused;
	public static byte soundFlag;
	/**
	 * -1 while the canvas is hidden. It gates counters, updates, cues and key queueing the same
	 * way as paused.
	 */
	public static byte visibleFlag;
	public static byte charIndex;
	/**
	 * A permutation of the nine characters for mode 1. shuffleIndex is the next position, and
	 * sortCounter is the start of the current block of three.
	 */
	public static byte[] shuffleA;
	public static byte shuffleIndex;
	public static byte sortCounter;
	/**
	 * Number of single-player rounds completed. When it reaches 3, the final results screen
	 * follows.
	 */
	public static byte roundIndex;
	/**
	 * Whole and hundredths parts of the average written by computeScore.
	 */
	public static byte scoreWhole, scoreFrac;
	private static byte introTicks;
	private long startMillis;
	/**
	 * Pause and cancel swap places on the canvas, so only one of them shows at a time. Continue
	 * leaves the game.
	 */
	private static Command pauseCommand = new Command(GameData.pauseLabels[0], Command.SCREEN, 1);
	private static Command continueCommand = new Command(GameData.pauseLabels[1], Command.EXIT, 2);
	private static Command cancelCommand = new Command(GameData.pauseLabels[2], Command.SCREEN, 1);
	static Class gameClass;
	/**
	 * playMusic compares this field by reference, so only the same String object counts as the
	 * current track.
	 */
	static String currentTrackName = null;
	/**
	 * The single media player shared by all tracks. Loading a new track stops and closes the
	 * previous one first.
	 */
	static Player player = null;
	private Random random;
	// Counters and miscellaneous flags
	private byte moveIndex;
	/**
	 * 1 or -1. With -1, the layout, sprites and projected x are mirrored.
	 */
	private byte facing;
	private byte levelIndex;
	/**
	 * Camera offset and rotation in fixed point. initProjection fills them with values near 1024
	 * standing for 1.
	 */
	private int offsetX, offsetY, offsetZ;
	private int matrix00, matrix01, matrix02;
	private int matrix10, matrix11, matrix12;
	private int matrix20, matrix21, matrix22;
	private int focal;
	/**
	 * Ticks counted while unpaused and visible. It drives every blink effect.
	 */
	private int frameCount;
	/**
	 * Ticks spent in the current state. It is capped at 536870911 so it cannot overflow.
	 */
	private int stateTicks;
	private byte state;
	private Font mediumFont, smallFont;
	/**
	 * Set by a tick once it has updated, and cleared by paintFrame after drawing. A tick returns
	 * early while it is set, so updates and paints never overlap.
	 */
	private boolean drawing;
	/**
	 * A queued state change: pendingCode goes to setState once pendingTicks has counted down to 0
	 * or 1 and no paint is outstanding.
	 */
	private boolean pendingAction;
	private byte pendingCode;
	private byte pendingTicks;

	/**
	 * Reports a fixed 182-pixel height whatever the device reports. initGame copies this value
	 * into screenHeight for all layout.
	 */
	public int getHeight()
	  {
		return 182;
	  }

	/**
	 * The pause command sets paused to -1 and shows cancel in its place. Cancel resumes. Continue
	 * removes its commands and leaves through gotoState to screen 6 when a record was set,
	 * otherwise to screen 7.
	 */
	public void commandAction(Command command, Displayable displayable)
	  {
		if (command == pauseCommand)
		  {
			if (paused == 0)
			  {
				paused = -1;
				this.removeCommand(pauseCommand);
				this.addCommand(cancelCommand);
			  }
		  }
		else if (command == cancelCommand)
		  {
			paused = 0;
			this.removeCommand(cancelCommand);
			this.addCommand(pauseCommand);
		  }
		else if (command == continueCommand)
		  {
			this.removeCommand(continueCommand);
			this.removeCommand(pauseCommand);

			if (MainClass.instance.newRecords != 0)
			  {
				this.gotoState((byte) 6);
			  }
			else
			  {
				this.gotoState((byte) 7);
			  }
		  }

	  }

	public BasketCanvas()
	  {
		this.initGame();
	  }

	/**
	 * The timer is cancelled before the screen is handed back, so no further tick runs against
	 * this canvas.
	 */
	public void gotoState(byte screen)
	  {
		timer.cancel();
		MainClass.instance.setScreen(screen);
	  }

	static Class getGameClass()
	  {
		return gameClass;
	  }

	/**
	 * Only drops the reference; the player is not stopped or closed here.
	 */
	static void clearPlayer()
	  {
		try
		  {
			player = null;
		  }
		catch (Exception ex)
		  {
			System.out.println(ex);
		  }
	  }

	/**
	 * The player is walked down its states in order: started is stopped, prefetched deallocated,
	 * and realized closed. The checks are sequential so one call can take a
	 * playing track all the way to closed.
	 */
	static void stopMusic(String trackName)
	  {
		if (player != null)
		  {
			try
			  {
				if (player.getState() == Player.STARTED)
				  {
					player.stop();
				  }

				if (player.getState() == Player.PREFETCHED)
				  {
					player.deallocate();
				  }

				if (player.getState() == Player.REALIZED)
				  {
					player.close();
				  }
			  }
			catch (Exception ex)
			  {
				// Failures are printed, and the player reference is kept as it was.
				System.out.println(new StringBuffer().append("stop").append(ex).toString());
			  }
		  }
	  }

	/**
	 * Stops the current player, then builds a new one from the class resource as MIDI. realize and
	 * prefetch are called up front so a later start has less to do. currentTrackName is recorded
	 * before creation, so a failed load still marks the track as current.
	 */
	static void preloadMusic(String trackName)
	  {
		stopMusic(trackName);

		try
		  {
			currentTrackName = trackName;
			player = Manager.createPlayer(getGameClass().getResourceAsStream(trackName), "audio/midi");
			player.realize();
			player.prefetch();
		  }
		catch (Exception ex)
		  {
			System.out.println(new StringBuffer().append("prefetch").append(ex).toString());
		  }

	  }

	/**
	 * When the track differs, it is loaded and then started. When it is the same String object,
	 * the prefetched player is started again from its current position.
	 */
	static void playMusic(String trackName)
	  {
		try
		  {
			if (currentTrackName != trackName)
			  {
				preloadMusic(trackName);
				player.start();
			  }
			else
			  {
				System.out.println("restart");
				player.start();
			  }

		  }
		catch (Exception ex)
		  {
			System.out.println(new StringBuffer().append("start").append(ex).toString());
			System.out.println(player.getState());
		  }
	  }

	protected void paint(Graphics g)
	  {
		this.paintFrame(g);
	  }

	protected void showNotify()
	  {
		visibleFlag = 0;
	  }

	protected void hideNotify()
	  {
		visibleFlag = -1;
	  }

	/**
	 * Synchronized with the tick's locked block, so a key press never changes game fields halfway
	 * through an update.
	 */
	protected synchronized void keyPressed(int key)
	  {
		// During play, keys do nothing for the first 20 ticks, while the get-ready banner is
		// shown.
		if (state == 2 && stateTicks > 20)
		  {
			// The 3 and 1 keys request a new throw aim, refused while an aim
			// or grid is still active or on the last stage.
			if ((key == Canvas.KEY_NUM3 || key == Canvas.KEY_NUM1) && MainClass.instance.gameMode == 0)
			  {
				if (moving != 0 || hitTimer != 0 || stage == 4)
				  {
					return;
				  }

				jumpRequest = 1;
			  }
			else
			  {
				// Only FIRE or the 5 key stops the moving marks. Other keys are
				// ignored during play.
				if (this.getGameAction(key) != Canvas.FIRE && key != Canvas.KEY_NUM5)
				  {
					;
				  }
				else if (MainClass.instance.gameMode != 0)
				  {
					// Mode 1: the press stops the first lane, in lane order, that is moving and
					// has not passed pageSprites.gridSizes[0]. Lane 0 starts the run-up, lane 2
					// rates the throw, and lane 1 only stops.
					for (int lane = 0; lane < 3; ++lane)
					  {
						if (lifeLeft[lane] == 0 && lanePos[lane] < pageSprites.gridSizes[0])
						  {
							if (lane == 0)
							  {
								this.jumpLeft();
							  }
							else if (lane == 2)
							  {
								this.scoreHit();
							  }

							lifeLeft[lane] = 127;
							return;
						  }
					  }
				  }
				else if (moving > 0 && (facing == 1 && ballX >= maxX || facing == -1 && ballX <= maxX))
				  {
					moving = 0;
					hitTimer = 1;
				  }
				else if (hitTimer > 0 && gridY <= limitY)
				  {
					hitTimer = 0;
					this.setAnim((byte) 1);
					this.chooseMove();
				  }
			  }
		  }
		else if ((state != 3 || stateTicks > 60 || playerCount == 1) && paused == 0 && visibleFlag == 0)
		  {
			pendingAction = true;
			pendingCode = 127;
			pendingTicks = 2;
		  }

	  }

	/**
	 * Sprites are reloaded and the slot arrays rebuilt for lastTeamIndex + 1 players. A single
	 * player goes straight to get-ready (1); several players see the team list (7) first.
	 */
	private void advanceRound()
	  {
		MainClass.instance.loadSprites();

		if (MainClass.instance.gameMode == 0)
		  {
			this.setupPlayers((byte) (MainClass.instance.lastTeamIndex + 1));
		  }
		else
		  {
			this.setupPlayersAlt((byte) (MainClass.instance.lastTeamIndex + 1));
			shuffleIndex = 0;
			sortCounter = 0;
		  }

		MainClass.instance.speedLevel = 0;

		if (playerCount == 1)
		  {
			this.setState((byte) 1);
		  }
		else
		  {
			this.setState((byte) 7);
		  }

	  }

	/**
	 * showIntro 1 starts the full-screen loading screens. Otherwise the first entry shows the waiting
	 * screen (state 8), and later entries set up the round directly. Commands are added only
	 * outside the loading phase.
	 */
	private void initGame()
	  {
		System.gc();
		this.random = new Random();
		this.pendingAction = false;
		tick2 = 0;
		roundIndex = 0;
		MainClass.instance.newRecords = 0;
		paused = 0;
		visibleFlag = 0;
		// screenHeight comes from the getHeight override, so it is 182. The play area is fixed at
		// 176 by 208.
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		playAreaWidth = 176;
		playAreaHeight = 208;
		this.mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		if (MainClass.instance.showIntro == 1)
		  {
			this.startMillis = System.currentTimeMillis();
			this.setFullScreenMode(true);
			this.setState((byte) 5);
		  }
		else
		  {
			if (MainClass.instance.pendingAction == 0)
			  {
				MainClass.instance.pendingAction = 1;
				introTicks = 0;
				this.setState((byte) 8);
			  }
			else
			  {
				this.advanceRound();
			  }


		  }

		if (MainClass.instance.showIntro == 0)
		  {
			this.addCommand(pauseCommand);
			this.addCommand(continueCommand);
			this.setCommandListener(this);
		  }

		// The timer starts last, after the first state is chosen, so the first tick sees a
		// complete setup.
		this.startTimer();
	  }

	/**
	 * Runs when get-ready gives way to play. levelIndex starts at -1 so that advanceLevel moves to
	 * level 0. In mode 1, nextChar must run before setPose and loadCharacter, because both read
	 * the charIndex it sets.
	 */
	private void resetRound()
	  {
		this.drawing = false;
		System.gc();
		this.pendingAction = false;
		frameCount = 0;
		stateTicks = 0;
		this.initProjection();
		this.resetCamera();
		phase = 0;
		stage = -1;

		if (MainClass.instance.gameMode == 0)
		  {
			pressState = 0;
			pressFrame = 0;
			levelIndex = -1;
			facing = 1;
			this.setAnim((byte) 0);
			this.resetLaneA();
			this.advanceLevel();
			preloadMusic(gameTrack);
		  }
		else
		  {
			this.initStage();
			this.nextChar();
			this.setPose((byte) 0);
			this.resetLaneB();
			this.loadCharacter();

			if (!MainClass.instance.vibrationOn)
			  {
				preloadMusic(bonusTrack);
			  }

		  }

	  }

	/**
	 * Code 127 means advance from the current state, and any other code jumps straight to that
	 * state. The locked block afterwards loads what the new state shows. That block checks the
	 * state after the change, so it prepares the state being entered.
	 */
	private void setState(byte newState)
	  {
		System.gc();

		if (newState != 127)
		  {
			state = newState;
			stateTicks = 0;
		  }
		else if (state == 5)
		  {
			// Leaving the first loading screen frees its track and restarts the clock for the
			// 14-second intro screen.
			stopMusic(loadTrack);
			loadTrack = null;
			startMillis = System.currentTimeMillis();
			state = 0;
			stateTicks = 0;
		  }
		else if (state == 0)
		  {
			stopMusic(introTrack);
			introTrack = null;
			MainClass.instance.showIntro = 0;
			titleSprites = null;
			// The intro ends by leaving full-screen mode and handing control to screen 7 without
			// changing state here.
			this.setFullScreenMode(false);
			this.gotoState((byte) 7);
			return;
		  }
		else if (state == 7)
		  {
			state = 1;
			stateTicks = 0;
		  }
		else if (state == 1)
		  {
			getReadySprites.images[0] = null;
			state = 2;
			stateTicks = 0;
			menuTimer = 0;
			this.resetRound();
		  }
		else if (state == 6)
		  {
			if (MainClass.instance.newRecords != 0)
			  {
				this.gotoState((byte) 6);
			  }
			else
			  {
				this.gotoState((byte) 7);
			  }

			stateTicks = 0;
		  }
		else if (state == 3)
		  {
			// Single player: 14, set by drawSingleResult when the target was missed, ends the
			// game. It goes to records when bit 2 of newRecords is set. After three rounds the
			// match results follow; otherwise the next round starts.
			if (playerCount == 1)
			  {
				if (nextState == 14)
				  {
					if ((MainClass.instance.newRecords & 2) == 2)
					  {
						this.gotoState((byte) 6);
					  }
					else
					  {
						this.gotoState((byte) 7);
					  }

				  }
				else if (roundIndex == 3)
				  {
					state = 6;
				  }
				else
				  {
					state = 1;
				  }
			  }
			else if (nextState == 14)
			  {
				state = 1;
			  }
			else if (nextState == 15)
			  {
				byte[] survivors = new byte[playerCount];
				int count = 0;

				for (int slot = 0; slot < playerCount; ++slot)
				  {
					if (finishedFlags[playerCount - slot - 1] == 1)
					  {
						survivors[count] = order[playerCount - slot - 1];
						finishedFlags[playerCount - slot - 1] = 3;
						++count;
					  }
					else
					  {
						finishedFlags[playerCount - slot - 1] = 2;
					  }
				  }

				for (int slot = 0; slot < count; ++slot)
				  {
					order[slot] = survivors[slot];
				  }

				state = 1;
			  }
			else
			  {
				state = 6;
			  }

			stateTicks = 0;
		  }

		// Locked with the tick and key handlers, because these loads replace sprite images that a
		// paint may be reading.
		synchronized (this)
		  {
			if (this.state == 0)
			  {
				// The intro screen reuses titleSprites with a different resource before loading
				// its single image.
				titleSprites.resourcePath = "/sprites_pau_128.tar.png";
				titleSprites.anchorY = 31;
				titleSprites.loadOne((byte) 1);
			  }
			else if (this.state == 1)
			  {
				if (MainClass.instance.gameMode == 1)
				  {
					this.loadPlayerSprite();
				  }

				// The get-ready image is rebuilt in the colours of the team about to play.
				getReadySprites.paletteIndex = order[currentPlayer];
				getReadySprites.images[0] = getReadySprites.buildImage((byte) 0);
			  }
			else if (state == 3)
			  {
				// Entering the results screen stores the finished turn before any slot changes.
				this.recordResult((byte) 0);

				if (playerCount == 1)
				  {
					++roundIndex;
					// Moves to the next block of three shuffled characters for the next turn.
					sortCounter = (byte) (sortCounter + 3);
				  }
				else
				  {
					// The slot is marked finished. If the next slot has not played this pass, the
					// table is re-sorted and the next player goes (14). Otherwise pickNextPlayer
					// decides between a further pass and the final results.
					finishedFlags[currentPlayer] = 1;
					highlightPlayer = order[currentPlayer];
					++currentPlayer;

					if (currentPlayer != playerCount && finishedFlags[currentPlayer] == 3)
					  {
						this.sortRound();
						nextState = 14;
					  }
					else
					  {
						nextState = this.pickNextPlayer();
						currentPlayer = 0;
						sortCounter = (byte) (sortCounter + 3);
					  }
				  }

				// mode 1 restarts nextChar at the first character of the chosen block.
				shuffleIndex = sortCounter;
				failFlag = 0;
				bonusFlag = 0;
			  }
			else if (state == 6)
			  {
				// Entering match results stores the match record for the slot in nextState and
				// shows that team's colours.
				this.recordResult((byte) 1);
				getReadySprites.paletteIndex = order[nextState];
				getReadySprites.images[0] = getReadySprites.buildImage((byte) 0);
				failFlag = 0;
				bonusFlag = 0;
				shuffleIndex = 0;
				sortCounter = 0;
			  }
		  }
	  }

	/**
	 * Runs a tick every 50 ms in mode 0 and every 66 ms in mode 1. The first tick comes one period
	 * after the start.
	 */
	public void startTimer()
	  {
		timer = new Timer();
		TimerTask task = new TimerTask()
		  {
			public void run()
			  {
				onTimerTick();
			  }
		  };
		long period;

		if (MainClass.instance.gameMode == 0)
		  {
			period = 50L;
		  }
		else
		  {
			period = 66L;
		  }

		timer.schedule(task, period, period);
	  }

	private void onTimerTick()
	  {
		// A queued change is applied only after the last frame has been painted and the countdown
		// is down to 0 or 1. Applying it skips the rest of this tick.
		if (this.pendingAction && !this.drawing && (this.pendingTicks == 0 || this.pendingTicks == 1))
		  {
			this.setState(this.pendingCode);
			this.pendingAction = false;
			this.pendingTicks = 0;
			return;
		  }

		synchronized (this)
		  {
			if (this.drawing)
			  {
				return;
			  }

			if (paused == 0 && visibleFlag == 0)
			  {
				++frameCount;
			  }

			// The cap on stateTicks avoids overflow on screens that are left open for a long time.
			if (paused == 0 && visibleFlag == 0 && stateTicks < 536870911)
			  {
				++stateTicks;
			  }

			if (this.pendingAction)
			  {
				if (this.pendingTicks != 0)
				  {
					--this.pendingTicks;
				  }
			  }
			else if (state == 5)
			  {
				// The load track starts on the second tick. The clock restarts there, so the
				// 10-second wait counts from the cue.
				if (stateTicks == 2)
				  {
					this.playCue(loadTrack);
					this.startMillis = System.currentTimeMillis();
				  }

				if (System.currentTimeMillis() - this.startMillis > 10000L)
				  {
					this.setState((byte) 127);
				  }
			  }
			else if (state == 0)
			  {
				if (stateTicks == 2)
				  {
					this.playCue(introTrack);
					this.startMillis = System.currentTimeMillis();
				  }

				if (System.currentTimeMillis() - this.startMillis > 14000L)
				  {
					this.setState((byte) 127);
				  }
			  }
			else if (state == 8)
			  {
				// On the second tick of the waiting screen, the round is set up, so that screen
				// gets at least one paint first.
				++introTicks;
				if (introTicks == 2)
				  {
					this.advanceRound();
				  }
			  }
			else if (state == 2 && paused == 0 && visibleFlag == 0 && stateTicks >= 20)
			  {
				this.updateGame();
			  }

			// drawing is set inside the lock, but repaint is called outside it, so paintFrame can
			// run without waiting on the lock.
			this.drawing = true;
		  }

		this.repaint();
	  }

	/**
	 * Mode 0 handles a pending level change first, then runs clock, animation, flash, flight,
	 * press, bars and counters in that order. stepAnim can start a throw that stepWalk continues
	 * in the same tick. moveBall is also called from paintPlay, and updateLanes from mode 1
	 * paints.
	 */
	private void updateGame()
	  {
		if (MainClass.instance.gameMode == 0)
		  {
			if (levelUpFlag == 1)
			  {
				this.advanceLevel();
			  }

			this.updateTimer();
			this.stepAnim();
			this.stepFlash();
			this.stepWalk();
			this.stepPress();
			this.moveBall();
			this.tickCounters();
		  }
		else
		  {
			this.stepAnimFull();
			this.stepFlash();
			this.stepWalkAlt();
			this.updateScroll();
			this.updateLanes();
		  }

	  }

	/**
	 * Music plays only when soundOn is set and the game is unpaused and visible.
	 */
	private void playCue(String trackName)
	  {
		if (MainClass.instance.soundOn && paused == 0 && visibleFlag == 0)
		  {
			playMusic(trackName);
		  }

	  }

	/**
	 * Vibrates only when the vibrationOn setting is true. A display that cannot vibrate throws
	 * IllegalStateException, which is ignored.
	 */
	private void vibrate(int duration)
	  {
		if (MainClass.instance.vibrationOn)
		  {
			try
			  {
				Display display = Display.getDisplay(MainClass.instance);
				display.vibrate(duration);
			  }
			catch (IllegalStateException ex)
			  {

			  }

		  }

	  }

	private void drawPauseBar(Graphics g)
	  {
		int barY = 40;

		if (paused != 0)
		  {
			g.setColor(0);
			g.fillRect(30, barY - 24, screenWidth - 60, 25);
			g.setColor(-1);
			g.fillRect(31, barY + 1 - 24, screenWidth - 62, 23);
			g.setColor(-16711681);
			g.setFont(this.smallFont);
			g.setColor(0);
			g.drawString(GameData.messages[0], screenWidth / 2, barY + 3 - 24, Graphics.TOP | Graphics.HCENTER);
		  }

	  }

	private void resetLaneA()
	  {
		score[currentPlayer] = 0;
		shots[currentPlayer] = 0;
		clockSeconds[currentPlayer] = 99;
		clockHundredths[currentPlayer] = 0;
		usedSeconds[currentPlayer] = 0;
		usedHundredths[currentPlayer] = 0;
		dying = 0;
		flashCounter = 0;
	  }

	private void resetLaneB()
	  {
		score[currentPlayer] = 0;
		lanePick[currentPlayer] = 0;
		laneScores[currentPlayer][0] = 0;
		laneScores[currentPlayer][1] = 0;
		laneScores[currentPlayer][2] = 0;
		flashCounter = 0;
	  }

	/**
	 * Counts the clock down by 4.5 units per tick on average. subTick gains 5 each tick and
	 * carries 1 every second tick, so the steps alternate 4, 5, 4, 5. usedHundredths counts up by the
	 * same amount, mirroring the time used.
	 */
	private void updateTimer()
	  {
		int step = 4;
		int subStep = 5;
		int carry = 0;

		if (dying == 0)
		  {
			subTick += subStep;
			if (subTick >= 10)
			  {
				subTick -= 10;
				carry = 1;
			  }

			clockHundredths[currentPlayer] -= step + carry;
			usedHundredths[currentPlayer] += step + carry;

			// clockHundredths is the sub-unit of the clock in 0..98. Going negative borrows one from
			// clockSeconds and wraps by 99. The overshoot becomes the new usedHundredths and
			// usedSeconds records the wrap. For example, clockHundredths 3 minus 5 gives -2, which becomes usedHundredths 2,
			// clockHundredths 97 and clockSeconds one less.
			if (clockHundredths[currentPlayer] < 0)
			  {
				usedHundredths[currentPlayer] = (byte) (-clockHundredths[currentPlayer]);
				clockHundredths[currentPlayer] += 99;
				clockSeconds[currentPlayer]--;
				++usedSeconds[currentPlayer];

				// When the clock runs out with no aim in progress, or with a ball in flight, dying
				// lets the current flight land before the fail banner. Otherwise the banner is
				// queued now. The clock shows 0.00 and the time used is pinned at 99.99.
				if (clockSeconds[currentPlayer] < 0)
				  {
					if (moving == 0 && hitTimer == 0 || phase != 0)
					  {
						dying = 1;
					  }
					else
					  {
						this.setFailBanner();
					  }

					failFlag = 1;
					clockSeconds[currentPlayer] = 0;
					clockHundredths[currentPlayer] = 0;
					usedSeconds[currentPlayer] = 99;
					usedHundredths[currentPlayer] = 99;
				  }
			  }
		  }

	  }

	/**
	 * Queues a move to results (state 3) after a 20-tick countdown, which leaves the fail banner
	 * on screen. dying is cleared so the banner is queued only once.
	 */
	private void setFailBanner()
	  {
		pendingAction = true;
		pendingCode = 3;
		dying = 0;
		pendingTicks = 20;
	  }

	/**
	 * Like the fail banner, but it waits 20 ticks in mode 0 and 30 in mode 1.
	 */
	private void setBonusBanner()
	  {
		pendingAction = true;
		pendingCode = 3;
		bonusFlag = 1;
		pendingTicks = (byte) (20 + 10 * MainClass.instance.gameMode);
	  }

	/**
	 * kind 0 records the finished turn and kind 1 the whole match. Each mode keeps its own
	 * scoring.
	 */
	private void recordResult(byte kind)
	  {
		if (MainClass.instance.gameMode == 0)
		  {
			this.recordScore(kind);
		  }
		else
		  {
			this.recordTotal(kind);
		  }

	  }

	/**
	 * A new best needs, in order: a higher score, then more shots, then fewer usedSeconds, then
	 * fewer usedHundredths. Bit 2 of newRecords marks that a single-turn record was set.
	 */
	private void recordScore(byte kind)
	  {
		int isRecord = 0;
		if (kind == 0)
		  {
			if (score[currentPlayer] > MainClass.instance.playerScores[0])
			  {
				isRecord = 1;
			  }
			else if (score[currentPlayer] == MainClass.instance.playerScores[0])
			  {
				if (shots[currentPlayer] > MainClass.instance.playerScores[1])
				  {
					isRecord = 1;
				  }
				else if (shots[currentPlayer] == MainClass.instance.playerScores[1])
				  {
					if (usedSeconds[currentPlayer] < MainClass.instance.playerScores[2])
					  {
						isRecord = 1;
					  }
					else if (usedSeconds[currentPlayer] == MainClass.instance.playerScores[2] && usedHundredths[currentPlayer] < MainClass.instance.playerScores[3])
					  {
						isRecord = 1;
					  }
				  }
			  }

			if (isRecord == 1)
			  {
				MainClass.instance.newRecords |= 2;
				MainClass.instance.playerScores[0] = score[currentPlayer];
				MainClass.instance.playerScores[1] = shots[currentPlayer];
				MainClass.instance.playerScores[2] = usedSeconds[currentPlayer];
				MainClass.instance.playerScores[3] = usedHundredths[currentPlayer];
				MainClass.instance.playerNames[4] = MainClass.instance.teamNames[order[currentPlayer]];
			  }

			// Totals use the team index, so later sorting of the slots does not disturb them.
			totalScore[order[currentPlayer]] += score[currentPlayer];
			totalShots[order[currentPlayer]] += shots[currentPlayer];
			totalSeconds[order[currentPlayer]] += usedSeconds[currentPlayer];
			totalHundredths[order[currentPlayer]] += usedHundredths[currentPlayer];
		  }
		else
		  {
			// Match record: the total is stored as an average times 100. With scoreDivisor 2 and a
			// total of 15 this is 750, read back as 7.50. Records are kept per player count in
			// statsTable[playerCount - 1]. Bit 1 of newRecords marks it.
			isRecord = 0;
			this.computeScore(nextState);

			if (totalScore[order[nextState]] * 100 / scoreDivisor > MainClass.instance.statsTable[playerCount - 1][0])
			  {
				isRecord = 1;
			  }
			else if (totalScore[order[nextState]] * 100 / scoreDivisor == MainClass.instance.statsTable[playerCount - 1][0])
			  {
				if (totalShots[order[nextState]] > MainClass.instance.statsTable[playerCount - 1][1])
				  {
					isRecord = 1;
				  }
				else if (totalShots[order[nextState]] == MainClass.instance.statsTable[playerCount - 1][1])
				  {
					if (scoreWhole < MainClass.instance.statsTable[playerCount - 1][2])
					  {
						isRecord = 1;
					  }
					else if (scoreWhole == MainClass.instance.statsTable[playerCount - 1][2] && scoreFrac < MainClass.instance.statsTable[playerCount - 1][3])
					  {
						isRecord = 1;
					  }
				  }
			  }

			if (isRecord == 1)
			  {
				MainClass.instance.newRecords |= 1;
				MainClass.instance.statsTable[playerCount - 1][0] = totalScore[order[nextState]] * 100 / scoreDivisor;
				MainClass.instance.statsTable[playerCount - 1][1] = totalShots[order[nextState]];
				MainClass.instance.statsTable[playerCount - 1][2] = scoreWhole;
				MainClass.instance.statsTable[playerCount - 1][3] = scoreFrac;
				MainClass.instance.playerNames[playerCount - 1] = MainClass.instance.teamNames[order[nextState]];
			  }

		  }

	  }

	/**
	 * Turns a player's accumulated seconds and hundredths into an average with two decimals.
	 * seconds = 5, hundredths = 250 and scoreDivisor = 2 give whole = 7 and rest = 50. That yields
	 * scoreWhole = 3 and scoreFrac = (50 + 1*100)/2 = 75, shown as 3.75.
	 */
	private void computeScore(byte slot)
	  {
		int seconds = totalSeconds[order[slot]];
		int hundredths = totalHundredths[order[slot]];
		int whole = seconds + hundredths / 100;
		int rest = hundredths % 100;
		scoreWhole = (byte) (whole / scoreDivisor);
		scoreFrac = (byte) ((rest + whole % scoreDivisor * 100) / scoreDivisor);
	  }

	/**
	 * Alternate-mode records: only score counts for a single turn, and only the averaged
	 * totalDunkScore counts for a match.
	 */
	private void recordTotal(byte kind)
	  {
		if (kind == 0)
		  {
			if (score[currentPlayer] > MainClass.instance.playerScores[4])
			  {
				MainClass.instance.newRecords |= 2;
				MainClass.instance.playerScores[4] = score[currentPlayer];
				MainClass.instance.playerCodes[4] = MainClass.instance.teamNames[order[currentPlayer]];
			  }

			totalDunkScore[order[currentPlayer]] += score[currentPlayer];
		  }
		else if (totalDunkScore[order[nextState]] * 100 / scoreDivisor > MainClass.instance.statsTable[playerCount - 1][4])
		  {
			MainClass.instance.newRecords |= 1;
			MainClass.instance.statsTable[playerCount - 1][4] = totalDunkScore[order[nextState]] * 100 / scoreDivisor;
			MainClass.instance.playerCodes[playerCount - 1] = MainClass.instance.teamNames[order[nextState]];
		  }

	  }

	/**
	 * A scoring shot adds to score only if it has a hit frame, and always adds to shots. Stage 4
	 * counts double in both cases.
	 */
	private void addPoint()
	  {
		if (hitFrame != 0)
		  {
			++score[currentPlayer];
			if (stage == 4)
			  {
				++score[currentPlayer];
			  }
		  }

		++shots[currentPlayer];
		if (stage == 4)
		  {
			++shots[currentPlayer];
		  }

		flashCounter = 6;
	  }

	/**
	 * Stores the throw's rating as the lane value for this stage. After the third throw (stage 2),
	 * the lowest value is dropped and the other two make the score. Values 20, 35 and 28 drop lane
	 * 0 and give 63. On a tie, the earliest lowest lane is dropped.
	 */
	private void rollDice()
	  {
		laneScores[currentPlayer][stage] = lastRoll;
		int sum = 0;
		lanePick[currentPlayer] = 0;
		if (stage == 2)
		  {
			for (int lane = 0; lane < 3; ++lane)
			  {
				if (laneScores[currentPlayer][lane] < laneScores[currentPlayer][lanePick[currentPlayer]])
				  {
					lanePick[currentPlayer] = (byte) lane;
				  }
			  }

			for (int lane = 0; lane < 3; ++lane)
			  {
				if (lane != lanePick[currentPlayer])
				  {
					sum += laneScores[currentPlayer][lane];
				  }
			  }

			score[currentPlayer] = (byte) sum;
		  }

		flashCounter = 3;
	  }

	/**
	 * Resets the court scroll for a new character. The scroll speed restarts at 8.
	 */
	private void initStage()
	  {
		scrollX = 0;
		scrollStep = 0;
		runningFlag = 0;
		scrollSpeed = 8;
		this.updateScroll();
	  }

	/**
	 * Splits scrollX into whole tiles and a negative pixel offset. With tiles 40 wide and scrollX
	 * 130, scrollStep is 3, scrollOffset is -10 and scrollRemain is 70. At step 5 the scroll locks
	 * at exactly five tiles.
	 */
	private void updateScroll()
	  {
		int tileWidth = tiles[0].getWidth();
		scrollStep = (byte) (scrollX / tileWidth);
		scrollOffset = -(scrollX % tileWidth);
		if (scrollStep == 5)
		  {
			scrollOffset = 0;
			scrollX = (short) (5 * tileWidth);
		  }

		scrollRemain = (short) (5 * tiles[0].getWidth() - scrollX);
	  }

	/**
	 * Three columns of tiles are drawn from scrollOffset: a top image plus two rows chosen by
	 * GameData.stepTable for each step. The third column is skipped at the last step. Layout y
	 * values are drawn 24 pixels higher.
	 */
	private void drawBackground(Graphics g)
	  {
		// Calculate positions
		int tileWidth = tiles[0].getWidth();
		int firstRowY = tiles[0].getHeight() + 24;
		int secondRowY = tiles[1].getHeight() + firstRowY;

		// Draw background
		g.drawImage(tiles[0], scrollOffset, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(tiles[0], tileWidth + scrollOffset, 0, Graphics.TOP | Graphics.LEFT);

		// Draw tiles
		g.drawImage(tiles[GameData.stepTable[0][scrollStep]], scrollOffset, firstRowY - 24, Graphics.TOP | Graphics.LEFT);
		g.drawImage(tiles[GameData.stepTable[0][scrollStep + 1]], tileWidth + scrollOffset, firstRowY - 24, Graphics.TOP | Graphics.LEFT);

		g.drawImage(tiles[GameData.stepTable[1][scrollStep]], scrollOffset, secondRowY - 24, Graphics.TOP | Graphics.LEFT);
		g.drawImage(tiles[GameData.stepTable[1][scrollStep + 1]], tileWidth + scrollOffset, secondRowY - 24, Graphics.TOP | Graphics.LEFT);

		// Draw additional background if needed
		if (scrollStep != 5)
		  {
			g.drawImage(tiles[0], tileWidth * 2 + scrollOffset, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(tiles[GameData.stepTable[0][scrollStep + 2]], tileWidth * 2 + scrollOffset, firstRowY - 24, Graphics.TOP | Graphics.LEFT);
			g.drawImage(tiles[GameData.stepTable[1][scrollStep + 2]], tileWidth * 2 + scrollOffset, secondRowY - 24, Graphics.TOP | Graphics.LEFT);
		  }

		// Draw final tiles if scrolling is near the end
		if (scrollStep >= 4)
		  {
			g.drawImage(tiles[10], 88 + scrollRemain, 9, Graphics.TOP | Graphics.LEFT);
			g.drawImage(tiles[11], 152 + scrollRemain, 44, Graphics.TOP | Graphics.LEFT);
		  }
	  }

	/**
	 * Sets up a new aim in mode 0. Each level moves the goal and the right board inward by 6
	 * pixels; at level 2, facing 1, rightEdge is 83 and targetX is 93. The vertical bar starts at
	 * one edge sweeping at speed 3, and the horizontal bar waits near the bottom.
	 */
	private void placePaddle()
	  {
		int levelShift = levelIndex * 6;

		if (facing == -1)
		  {
			leftEdge = (short) (screenWidth - pageSprites.gridSizes[0]);
			rightEdge = (short) (screenWidth - (95 - levelShift) - pageSprites.gridSizes[2]);
			paddleX = (short) (screenWidth - 27 - pageSprites.gridSizes[1]);
			paddleY = (short) (screenWidth - 26 - pageSprites.gridSizes[3]);
			shiftFlag = 8192;
			ballX = (short) (leftEdge + pageSprites.gridSizes[0] - 5);
			minX = (short) (leftEdge + 1);
			targetX = (short) (leftEdge + 13 + levelShift);
			maxX = (short) (leftEdge + pageSprites.gridSizes[0] - 71);
		  }
		else
		  {
			leftEdge = 0;
			rightEdge = (short) (95 - levelShift);
			paddleX = 27;
			paddleY = 26;
			shiftFlag = 0;
			ballX = (short) (leftEdge + 3);
			minX = (short) (leftEdge + pageSprites.gridSizes[0] - 3);
			maxX = (short) (leftEdge + 71 + 1);
			targetX = (short) (leftEdge + 105 - levelShift);
		  }

		ballY = 108;
		jumpDir = facing;
		moving = 1;
		speed = 3;
		gridX = (short) (paddleX - 2);
		gridY = (short) (26 + pageSprites.gridSizes[0] - 5);
		limitY = (short) (26 + pageSprites.gridSizes[0] - 71);
		gridBaseY = 39;
		hitTimer = 0;
	  }

	/**
	 * Builds the three mode 1 lanes for the current character. Table columns 2 to 4 give each
	 * lane's target offset, and columns 5 to 7 plus 20 ticks give the wait before each bar starts.
	 * All bars start at the same right-hand x.
	 */
	private void loadCharacter()
	  {
		byte character = charIndex;
		laneOffsetB = new byte[3];
		laneOffsetB[0] = GameData.spriteTable[character][2];
		laneOffsetB[1] = GameData.spriteTable[character][3];
		laneOffsetB[2] = GameData.spriteTable[character][4];
		laneTarget = new short[3];
		laneTarget[0] = (short) (-3 + laneOffsetB[0] + 13);
		laneTarget[1] = (short) (-3 + laneOffsetB[1] + 13);
		laneTarget[2] = (short) (-3 + laneOffsetB[2] + 13);
		int delay = 20;
		lifeLeft = new byte[3];
		lifeLeft[0] = (byte) (GameData.spriteTable[character][5] + delay);
		lifeLeft[1] = (byte) (GameData.spriteTable[character][6] + delay);
		lifeLeft[2] = (byte) (GameData.spriteTable[character][7] + delay);
		lanePos = new short[3];
		lanePos[0] = (short) (pageSprites.gridSizes[0] + pageSprites.gridSizes[2] - 14);
		lanePos[1] = (short) (pageSprites.gridSizes[0] + pageSprites.gridSizes[2] - 14);
		lanePos[2] = (short) (pageSprites.gridSizes[0] + pageSprites.gridSizes[2] - 14);
	  }

	/**
	 * The vertical bar first sweeps at speed 3. It turns at minX, and on reaching maxX it drops to
	 * speed 1 and turns, so after that it shuttles between maxX and minX slowly. Its direction
	 * logic is mirrored by facing.
	 */
	private void moveBall()
	  {
		if (stateTicks >= 20 && paused == 0 && visibleFlag == 0)
		  {
			if (moving > 0)
			  {
				ballX = (short) (ballX + jumpDir * speed);
				if (facing == -1)
				  {
					if (jumpDir == -1 && ballX <= minX)
					  {
						ballX = minX;
						jumpDir = (byte) (-jumpDir);
					  }
					else if (jumpDir == 1 && ballX >= maxX)
					  {
						speed = 1;
						ballX = maxX;
						jumpDir = (byte) (-jumpDir);
					  }
				  }
				else if (jumpDir != 1 || ballX < minX)
				  {
					if (jumpDir == -1 && ballX <= maxX)
					  {
						speed = 1;
						ballX = maxX;
						jumpDir = (byte) (-jumpDir);
					  }
				  }
				else
				  {
					ballX = minX;
					jumpDir = (byte) (-jumpDir);
				  }
			  }

			// Once the 12-tick pause is over, the horizontal bar rises 3 pixels per call. If it
			// reaches y 26 without a press, the throw is taken as if pressed there.
			if (hitTimer > 12)
			  {
				gridY = (short) (gridY - 3);

				if (gridY <= 26)
				  {
					hitTimer = 0;
					this.setAnim((byte) 1);
					this.chooseMove();
				  }
			  }
		  }

	  }

	/**
	 * A lane with lifeLeft 0 moves its bar 4 pixels left. A bar that reaches x 4 or less stops by
	 * itself, with the same effects as a press. A waiting lane counts down, and 127 is final.
	 */
	private void updateLanes()
	  {
		if (stateTicks >= 20 && paused == 0 && visibleFlag == 0)
		  {
			for (int lane = 0; lane < 3; ++lane)
			  {
				if (lifeLeft[lane] == 0)
				  {
					lanePos[lane] = (short) (lanePos[lane] - 4);
					if (lanePos[lane] <= 4)
					  {
						if (lane == 0)
						  {
							this.jumpLeft();
						  }
						else if (lane == 2)
						  {
							this.scoreHit();
						  }

						lifeLeft[lane] = 127;
					  }
				  }
				else if (lifeLeft[lane] != 127)
				  {
					lifeLeft[lane]--;
				  }
			  }

		  }
	  }

	/**
	 * hitTimer counts up to 13, which gives the 12-tick pause between the two bars. A requested
	 * early aim is honoured only during 3D flight after step 8, and never on the last ball.
	 */
	private void tickCounters()
	  {
		if (stateTicks >= 20)
		  {
			if (hitTimer > 0 && hitTimer <= 12)
			  {
				++hitTimer;
			  }

			if (jumpRequest == 1 && phase == 2 && flightStep > 8 && stage != 4)
			  {
				jumpRequest = 0;
				this.placePaddle();
			  }

		  }

	  }

	/**
	 * Turns the bar errors into a cell of a 9 by 9 table. Total error within 2 steps of 3 pixels
	 * always uses ballShapes. An error of 3 uses it with nearChance, 4 with farChance, and larger
	 * errors use courtShapes. Example: x error 7, y error 5 and facing 1 give dx 2, dy 1, distance
	 * 4 and band 1, so there is a 30% chance of ballShapes, at cell [5][6].
	 */
	private void chooseMove()
	  {
		byte[][] shapes = GameData.courtShapes;
		int dx = (ballX - targetX) * facing / 3;
		int dy = (gridY - gridBaseY) / 3;
		int distX = Math.abs(ballX - targetX);
		int distY = Math.abs(gridY - gridBaseY);
		int distance = (distX + distY) / 3;
		int nearest = distX < distY ? distX : distY;
		int band = nearest / 3;
		int nearChance = 30;
		int farChance = 15;
		switch (band)
		  {
			case 0:
				nearChance = 70;
				farChance = 40;
				break;
			case 1:
				nearChance = 50;
				farChance = 30;
				break;
			case 2:
			default:
				nearChance = 30;
				farChance = 15;
		  }

		if (distance > 2)
		  {
			int chance = 0;
			if (distance <= 3)
			  {
				chance = nearChance;
			  }
			else if (distance <= 4)
			  {
				chance = farChance;
			  }

			if (this.randomInt(100) < chance)
			  {
				shapes = GameData.ballShapes;
			  }
		  }
		else
		  {
			shapes = GameData.ballShapes;
		  }

		if (dx > 4)
		  {
			dx = 4;
		  }

		if (dx < -4)
		  {
			dx = -4;
		  }

		if (dy > 4)
		  {
			dy = 4;
		  }

		if (dy < -4)
		  {
			dy = -4;
		  }

		// Shifting by 4 turns the clamped range -4 to 4 into table indices 0 to 8. Columns right
		// of centre flip the flight with dirSign -1.
		dx += 4;
		dy += 4;
		moveIndex = shapes[dy][dx];
		dirSign = 1;

		if (dx > 4)
		  {
			dirSign = -1;
		  }

		hitFrame = GameData.levelValues[moveIndex];
	  }

	/**
	 * Each lane's distance from its target, in steps of 4 pixels, indexes its row of speedTable;
	 * a distance past the end of a row counts as its last entry.
	 * The three values are summed into lastRoll. A sum more than 14 below 50 is replaced by the
	 * fixed 30 and move 13, and stepAnimFull checks that value to pick pose 4.
	 */
	private void scoreHit()
	  {
		byte first = GameData.speedTable[0][Math.min(Math.abs(lanePos[0] - laneTarget[0]) / 4, 12)];
		byte second = GameData.speedTable[1][Math.min(Math.abs(lanePos[1] - laneTarget[1]) / 4, 12)];
		byte third = GameData.speedTable[2][Math.min(Math.abs(lanePos[2] - laneTarget[2]) / 4, 12)];
		lastRoll = (byte) (first + second + third);

		if (50 - lastRoll > 14)
		  {
			lastRoll = 30;
			moveIndex = 13;
		  }
		else
		  {
			moveIndex = 12;
		  }

		dirSign = 1;
		facing = 1;
	  }

	/**
	 * Rebuilds all mode 0 slot arrays for count players. It gives each slot a random team through
	 * linear probing, so order becomes a permutation of 0 to count - 1.
	 */
	private void setupPlayers(byte count)
	  {
		playerCount = count;
		scoreDivisor = 3;
		byte player = 0;
		byte pick = 0;

		if (playerCount > 1)
		  {
			scoreDivisor = (byte) (playerCount - 1);
		  }

		score = new byte[playerCount];
		shots = new byte[playerCount];
		clockSeconds = new byte[playerCount];
		clockHundredths = new byte[playerCount];
		usedSeconds = new byte[playerCount];
		usedHundredths = new byte[playerCount];
		finishedFlags = new byte[playerCount];
		order = new byte[playerCount];
		totalScore = new int[playerCount];
		totalShots = new int[playerCount];
		totalSeconds = new int[playerCount];
		totalHundredths = new int[playerCount];

		for (player = 0; player < playerCount; ++player)
		  {
			totalScore[player] = 0;
			totalShots[player] = 0;
			totalSeconds[player] = 0;
			totalHundredths[player] = 0;
			finishedFlags[player] = 3;
			pick = (byte) (this.randomInt(playerCount - 1));

			// pick the next team not already taken
			for (int earlier = 0; earlier < player; ++earlier)
			  {
				if (order[earlier] == pick)
				  {
					++pick;

					if (pick == playerCount)
					  {
						pick = 0;
					  }

					// After bumping pick, the scan restarts, so the new value is checked again
					// against every earlier slot. It ends because fewer than playerCount values
					// are taken.
					earlier = -1;
				  }
			  }

			order[player] = pick;
		  }

		currentPlayer = 0;
	  }

	/**
	 * The mode 1 version of setupPlayers. It also shuffles the nine characters into shuffleA with
	 * the same probing.
	 */
	private void setupPlayersAlt(byte count)
	  {
		playerCount = count;
		scoreDivisor = 3;
		byte player = 0;

		if (playerCount > 1)
		  {
			scoreDivisor = (byte) (playerCount - 1);
		  }

		score = new byte[playerCount];
		lanePick = new byte[playerCount];
		laneScores = new byte[playerCount][3];
		finishedFlags = new byte[playerCount];
		order = new byte[playerCount];
		shuffleA = new byte[9];
		totalDunkScore = new int[playerCount];

		for (player = 0; player < playerCount; ++player)
		  {
			totalDunkScore[player] = 0;
			finishedFlags[player] = 3;
			int pick = this.randomInt(playerCount - 1);

			for (int earlier = 0; earlier < player; ++earlier)
			  {
				if (order[earlier] == pick)
				  {
					++pick;
					if (pick == playerCount)
					  {
						pick = 0;
					  }

					earlier = -1;
				  }
			  }

			order[player] = (byte) pick;
		  }

		byte charTotal = 9;

		for (int slot = 0; slot < charTotal; ++slot)
		  {
			int pick = this.randomInt(charTotal - 1);

			for (int earlier = 0; earlier < slot; ++earlier)
			  {
				if (shuffleA[earlier] == pick)
				  {
					++pick;
					if (pick == charTotal)
					  {
						pick = 0;
					  }

					earlier = -1;
				  }
			  }

			shuffleA[slot] = (byte) pick;
		  }

		currentPlayer = 0;
	  }

	private void loadPlayerSprite()
	  {
		System.gc();

		// Mode 0 loads the mirrored sheet when facing is -1. Both modes tint the sheet with the
		// current team's palette.
		if (MainClass.instance.gameMode == 0)
		  {
			playerSheet.paletteIndex = order[currentPlayer];

			if (facing == 1)
			  {
				playerSheet.resourcePath = "/sprites_player_red.tar.png";
			  }
			else
			  {
				playerSheet.resourcePath = "/sprites_player_red_flip.tar.png";
			  }

			playerSheet.loadOne((byte) 1);
		  }
		else
		  {
			playerSheet.paletteIndex = order[currentPlayer];
			playerSheet.loadOne((byte) 1);
		  }
	  }

	/**
	 * Takes the next character from the shuffled list and loads only the frames of its throw
	 * script marked (column 3 == 1) as coming from the dunk sheet. They are passed as a sorted,
	 * length-prefixed list.
	 */
	private void nextChar()
	  {
		System.gc();
		charIndex = shuffleA[shuffleIndex];
		++shuffleIndex;
		byte frameTotal = (byte) (GameData.stateFlags[charIndex + 5] + 1);
		byte[] frames = new byte[frameTotal + 1];
		frames[0] = frameTotal;
		byte used = 0;

		// collect the frames that come from the dunk sheet
		for (int frame = 0; frame < frames[0]; ++frame)
		  {
			if (GameData.moveScript[charIndex + 5][frame][3] == 1)
			  {
				frames[used + 1] = (byte) GameData.moveScript[charIndex + 5][frame][0];
				++used;
			  }
		  }

		frames[0] = used;
		this.sortBytes(frames);
		dunkSheet.paletteIndex = order[currentPlayer];
		dunkSheet.loadSelected(frames);
	  }

	/**
	 * Bubble-sorts values[1] through values[values[0]] in ascending order, leaving the count in
	 * values[0]. For example, 3, 7, 2, 5 becomes 3, 2, 5, 7.
	 */
	private void sortBytes(byte[] values)
	  {
		for (byte pass = 0; pass < (byte) (values[0] - 1); ++pass)
		  {
			for (byte pos = 0; pos < (byte) (values[0] - 1); ++pos)
			  {
				if (values[pos + 1] > values[pos + 2])
				  {
					byte swap = values[pos + 1];
					values[pos + 1] = values[pos + 2];
					values[pos + 2] = swap;
				  }
			  }
		  }

	  }

	/**
	 * Starts the run-up when lane 0 stops: running makes each pose step scroll the court.
	 * startFall counts the throw.
	 */
	private void jumpLeft()
	  {
		runningFlag = 1;
		this.setPose((byte) 1);
		this.startFall();
	  }

	/**
	 * Counts the leading slots flagged 1. After sorting, the last of them, which holds the
	 * lowest-ranked finished slot, is marked 0. Exactly two finished returns 0, so slot 0 goes to
	 * the match results; any other count returns 15 for another pass.
	 */
	private byte pickNextPlayer()
	  {
		int finished = 0;
		int firstOpen = playerCount;

		for (int slot = 0; slot < playerCount; ++slot)
		  {
			if (finishedFlags[slot] != 1)
			  {
				firstOpen = slot;
				break;
			  }

			++finished;
		  }

		this.sortRound();
		finishedFlags[firstOpen - 1] = 0;
		if (finished == 2)
		  {
			return 0;
		  }

		return 15;
	  }

	private void sortRound()
	  {
		if (MainClass.instance.gameMode == 0)
		  {
			this.sortByScore();

		  }
		else
		  {
			this.sortByLaneScore();
		  }

	  }

	/**
	 * Bubble-sorts the slots best first by score, then shots, then more clock left, with a coin
	 * flip for a full tie. A pair is compared only when its lower slot is flagged finished. Every
	 * slot array moves with order so each slot stays consistent; finishedFlags does not move.
	 */
	private void sortByScore()
	  {
		for (byte pass = 0; pass < (byte) (playerCount - 1); ++pass)
		  {
			for (byte pos = 0; pos < (byte) (playerCount - 1); ++pos)
			  {
				byte doSwap = 0;
				if (finishedFlags[pos + 1] == 1)
				  {
					if (score[pos] < score[pos + 1])
					  {
						doSwap = 1;
					  }
					else if (score[pos] == score[pos + 1])
					  {
						if (shots[pos] < shots[pos + 1])
						  {
							doSwap = 1;
						  }
						else if (shots[pos] == shots[pos + 1])
						  {
							if (clockSeconds[pos] < clockSeconds[pos + 1])
							  {
								doSwap = 1;
							  }
							else if (clockSeconds[pos] == clockSeconds[pos + 1])
							  {
								if (clockHundredths[pos] < clockHundredths[pos + 1])
								  {
									doSwap = 1;
								  }
								else if (clockHundredths[pos] == clockHundredths[pos + 1])
								  {
									if (this.randomInt(100) < 50)
									  {
										doSwap = 1;
									  }
								  }
							  }
						  }
					  }
				  }

				if (doSwap == 1)
				  {
					byte swap = clockSeconds[pos];
					clockSeconds[pos] = clockSeconds[pos + 1];
					clockSeconds[pos + 1] = swap;
					swap = clockHundredths[pos];
					clockHundredths[pos] = clockHundredths[pos + 1];
					clockHundredths[pos + 1] = swap;
					swap = usedSeconds[pos];
					usedSeconds[pos] = usedSeconds[pos + 1];
					usedSeconds[pos + 1] = swap;
					swap = usedHundredths[pos];
					usedHundredths[pos] = usedHundredths[pos + 1];
					usedHundredths[pos + 1] = swap;
					swap = score[pos];
					score[pos] = score[pos + 1];
					score[pos + 1] = swap;
					swap = shots[pos];
					shots[pos] = shots[pos + 1];
					shots[pos + 1] = swap;
					swap = order[pos];
					order[pos] = order[pos + 1];
					order[pos + 1] = swap;
				  }
			  }
		  }

	  }

	/**
	 * Mode 1 ranking: score first, then a higher dropped lane value, then a coin flip. laneScores
	 * rows move with their slot.
	 */
	private void sortByLaneScore()
	  {
		for (byte pass = 0; pass < (byte) (playerCount - 1); ++pass)
		  {
			for (byte pos = 0; pos < (byte) (playerCount - 1); ++pos)
			  {
				byte doSwap = 0;
				if (finishedFlags[pos + 1] == 1)
				  {
					if (score[pos] < score[pos + 1])
					  {
						doSwap = 1;
					  }
					else if (score[pos] == score[pos + 1])
					  {
						if (laneScores[pos][lanePick[pos]] < laneScores[pos + 1][lanePick[pos + 1]])
						  {
							doSwap = 1;
						  }
						else if (laneScores[pos][lanePick[pos]] == laneScores[pos + 1][lanePick[pos + 1]])
						  {
							if (this.randomInt(100) < 50)
							  {
								doSwap = 1;
							  }
						  }
					  }
				  }

				if (doSwap == 1)
				  {
					byte swap = score[pos];
					score[pos] = score[pos + 1];
					score[pos + 1] = swap;
					swap = lanePick[pos];
					lanePick[pos] = lanePick[pos + 1];
					lanePick[pos + 1] = swap;
					swap = order[pos];
					order[pos] = order[pos + 1];
					order[pos + 1] = swap;

					for (byte lane = 0; lane < 3; ++lane)
					  {
						swap = laneScores[pos][lane];
						laneScores[pos][lane] = laneScores[pos + 1][lane];
						laneScores[pos + 1][lane] = swap;
					  }
				  }
			  }
		  }

	  }

	/**
	 * Starts a path animation from its first step, taking the step's duration from pathPoints
	 * column 1.
	 */
	private void setAnim(byte set)
	  {
		animSet = set;
		animIndex = 0;
		animLength = GameData.rangeBounds[animSet];
		animDelay = (byte) GameData.pathPoints[animSet][animIndex][1];
	  }

	/**
	 * Starts a move script. Pose 0 also places the thrower at its start x from spriteTable. Each
	 * step adds script columns 1 and 2 to the position. While running, each step also scrolls by
	 * scrollSpeed, which doubles and is capped: 8, 16, then 25.
	 */
	private void setPose(byte set)
	  {
		if (set == 0)
		  {
			drawX = GameData.spriteTable[charIndex][0];
			drawY = 73;
			animLength = 0;
		  }

		animSet = set;
		animIndex = 0;
		animLength = GameData.stateFlags[animSet];
		animDelay = 2;
		drawX = (short) (drawX + GameData.moveScript[animSet][animIndex][1]);
		drawY = (short) (drawY + GameData.moveScript[animSet][animIndex][2]);

		if (runningFlag == 1)
		  {
			scrollX = (short) (scrollX + scrollSpeed);
			scrollSpeed = (byte) (scrollSpeed << 1);

			if (scrollSpeed > 25)
			  {
				scrollSpeed = 25;
			  }
		  }

	  }

	/**
	 * Steps the path animation when its delay runs out. Step 2 of set 1 is the moment of release,
	 * which starts the throw.
	 */
	private void stepAnim()
	  {
		--animDelay;
		if (animDelay == 0 && animIndex < animLength)
		  {
			++animIndex;
			animDelay = (byte) GameData.pathPoints[animSet][animIndex][1];
			if (animSet == 1 && animIndex == 2)
			  {
				this.startJump();
			  }
		  }

	  }

	/**
	 * Advances the thrower every two ticks. When the run (set 1) ends, the character's own throw
	 * script (charIndex + 5) follows. When a throw script ends, the finish pose is chosen from
	 * lastRoll, with 42 or more picking pose 3, and the roll is stored.
	 */
	private void stepAnimFull()
	  {
		--animDelay;
		if (animDelay == 0)
		  {
			if (animIndex < animLength)
			  {
				++animIndex;
				animDelay = 2;
				drawX = (short) (drawX + GameData.moveScript[animSet][animIndex][1]);
				drawY = (short) (drawY + GameData.moveScript[animSet][animIndex][2]);
				if (runningFlag == 1)
				  {
					scrollX = (short) (scrollX + scrollSpeed);
					scrollSpeed = (byte) (scrollSpeed << 1);
					if (scrollSpeed > 25)
					  {
						scrollSpeed = 25;
					  }
				  }
			  }
			else if (animSet == 1)
			  {
				this.setPose((byte) (charIndex + 5));
			  }
			else if (animSet > 4)
			  {
				byte pose = 2;
				if (lastRoll >= 42)
				  {
					pose = 3;
				  }
				else if (lastRoll == 30)
				  {
					pose = 4;
				  }

				this.setPose(pose);
				this.rollDice();
			  }
		  }

	  }

	private void drawPlayerSprite(Graphics g)
	  {
		int frame = GameData.pathPoints[animSet][animIndex][0];
		int x = GameData.pathPoints[animSet][animIndex][2];
		int y = GameData.pathPoints[animSet][animIndex][3] - 24;

		// Mirroring uses the frame width from gridSizes, two entries per frame.
		if (facing == -1)
		  {
			x = playAreaWidth - x - playerSheet.gridSizes[frame * 2];
		  }

		if (playerSheet.isPng == 1)
		  {
			g.drawImage(playerSheet.images[frame], x, y, Graphics.TOP | Graphics.LEFT);
		  }
	  }

	/**
	 * In throw scripts (set above 4), frames flagged in column 3 are drawn from the dunk sheet;
	 * others come from the player sheet. Both are shifted by the scroll.
	 */
	private void drawDunker(Graphics g)
	  {
		byte frame = (byte) GameData.moveScript[animSet][animIndex][0];
		byte useDunkSheet = 0;

		if (animSet > 4 && GameData.moveScript[animSet][animIndex][3] == 1)
		  {
			useDunkSheet = 1;
		  }

		if (useDunkSheet == 1)
		  {
			g.drawImage(dunkSheet.images[frame], drawX - scrollX, drawY, Graphics.TOP | Graphics.LEFT);
		  }
		else
		  {
			g.drawImage(playerSheet.images[frame], drawX - scrollX, drawY, Graphics.TOP | Graphics.LEFT);
		  }
	  }

	/**
	 * State 1 is turned into 2 one tick later, so the squash always starts from frame 0.
	 */
	private void stepPress()
	  {
		if (pressState == 1)
		  {
			pressFrame = 0;
			pressState = 2;
		  }
		else if (pressState == 2)
		  {
			++pressFrame;
			if (pressFrame == 4)
			  {
				pressFrame = 0;
				pressState = 0;
			  }
		  }

	  }

	private void startJump()
	  {
		flightStep = 0;
		animFrame = 0;
		phase = 1;
		pressState = 1;
		++stage;
	  }

	/**
	 * Like startJump but without the squash of the waiting balls.
	 */
	private void startFall()
	  {
		flightStep = 0;
		animFrame = 0;
		phase = 1;
		++stage;
	  }

	/**
	 * Phase 1 places the ball from path columns 4 and 5. A 65535 marker there starts 3D flight
	 * from the start position of moveIndex. Phase 2 adds one delta triple per tick until the step
	 * count is used up.
	 */
	private void stepWalk()
	  {
		if (phase != 0)
		  {
			if (phase > 1)
			  {
				if (flightStep < frameCounts[moveIndex] - 1)
				  {
					// Scoring triggers exactly when the flight reaches hitFrame. A miss (hitFrame
					// 0) still awards shots at step 25. Stage 4 is worth double in both cases.
					if (flightStep == hitFrame && hitFrame != 0)
					  {
						this.startScore();
						this.addPoint();
					  }
					else if (flightStep == 25 && hitFrame == 0)
					  {
						++shots[currentPlayer];
						if (stage == 4)
						  {
							++shots[currentPlayer];
						  }
					  }

					int offset = flightStep * 3;
					worldX += frameDeltas[moveIndex][offset];
					worldY += frameDeltas[moveIndex][offset + 1];
					worldZ += frameDeltas[moveIndex][offset + 2];
					++flightStep;
					this.projectPosition();

				  }
				else
				  {
					phase = 0;
					if (dying == 1)
					  {
						this.setFailBanner();
					  }

					if (stage == 4)
					  {
						if (levelIndex == 4)
						  {
							this.setBonusBanner();
						  }
						else
						  {
							levelUpFlag = 1;
							stage = -1;
						  }
					  }
					else if (moving == 0 && hitTimer == 0)
					  {
						this.placePaddle();
						jumpRequest = 0;
					  }
				  }
			  }
			else if (GameData.pathPoints[animSet][animIndex][4] == 65535)
			  {
				worldX = baseX[moveIndex];
				worldY = baseY2[moveIndex];
				worldZ = baseZ[moveIndex];
				this.projectPosition();
				phase = 2;
			  }
			else
			  {
				screenX = GameData.pathPoints[animSet][animIndex][4];
				screenY = GameData.pathPoints[animSet][animIndex][5];
				shadowOffset = 0;

				if (facing == -1)
				  {
					screenX = playAreaWidth - screenX - ballSprites.frameWidth;
				  }
			  }
		  }

	  }

	/**
	 * Mode 1 flight: the ball appears on the throw-script step named in spriteTable column 1 and
	 * starts the flash once. After the third throw the turn ends with the bonus banner; otherwise
	 * the next character is set up.
	 */
	private void stepWalkAlt()
	  {
		if (phase != 0)
		  {
			++tick2;

			if (tick2 == 2)   // advance every second tick
			  {
				tick2 = 0;
			  }

			if (phase > 1 && tick2 == 0)
			  {
				if (flightStep < frameCounts[moveIndex] - 1)
				  {
					int offset = flightStep * 3;
					worldX += frameDeltas[moveIndex][offset];
					worldY += frameDeltas[moveIndex][offset + 1];
					worldZ += frameDeltas[moveIndex][offset + 2];
					++flightStep;
					this.projectPosition();
				  }
				else
				  {
					phase = 0;
					if (stage == 2)
					  {
						this.setBonusBanner();
						stage = -1;
					  }
					else
					  {
						this.initStage();
						this.nextChar();
						this.setPose((byte) 0);
						this.loadCharacter();
					  }

				  }
			  }
			else if (animSet > 4 && animIndex == GameData.spriteTable[charIndex][1])
			  {
				worldX = baseX[moveIndex];
				worldY = baseY2[moveIndex];
				worldZ = baseZ[moveIndex];
				this.projectPosition();

				if (phase != 2)
				  {
					this.startScore();
				  }

				phase = 2;
			  }
		  }

	  }

	/**
	 * worldY is stretched by 1.4, and the position is moved by the camera offset and rotated. It
	 * is then divided by viewZ, centred on the play area and shifted by half a ball frame to a
	 * top-left corner. Balls within 40 depth units of the horizon use sprite frames 8 to 11, and
	 * within 150 frames 4 to 7.
	 */
	private void projectPosition()
	  {
		++animFrame;
		if (animFrame > 3)
		  {
			animFrame = 0;
		  }

		int relX = worldX * dirSign - offsetX;
		int relY = worldY * 14 / 10 - offsetY;
		int relZ = worldZ - offsetZ;
		int viewX = matrix00 * relX + matrix01 * relY + matrix02 * relZ;
		int viewY = matrix10 * relX + matrix11 * relY + matrix12 * relZ;
		int viewZ = matrix20 * relX + matrix21 * relY + matrix22 * relZ;
		depth = viewZ >> 10;
		viewX *= facing;
		screenX = viewX * focal / viewZ + playAreaWidth / 2 - ballSprites.frameWidth / 2;
		screenY = -(viewY * focal / viewZ) + playAreaHeight / 2 - ballSprites.frameWidth / 2;
		screenY += 25;
		shadowOffset = 0;

		if (horizon - depth < 40)
		  {
			shadowOffset = 8;
		  }
		else if (horizon - depth < 150)
		  {
			shadowOffset = 4;
		  }

	  }

	/**
	 * horizon is the depth of the fixed point (0, 120, 232), computed with the same transform as
	 * projectPosition. Call it only after initProjection.
	 */
	private void resetCamera()
	  {
		camX = 0;
		camY = 120;
		camZ = 232;
		int relX = camX - offsetX;
		int relY = camY - offsetY;
		int relZ = camZ - offsetZ;
		horizon = matrix20 * relX + matrix21 * relY + matrix22 * relZ >> 10;
		flashOn = 0;
		flashStep = 0;
	  }

	/**
	 * Mode 0 plays gameTrack on every score. In mode 1, only moveIndex 12, the good rating from
	 * scoreHit, vibrates, and it plays bonusTrack instead when vibration is off.
	 */
	private void startScore()
	  {
		flashStep = 0;
		stepDelay = 2;
		flashOn = 1;

		if (MainClass.instance.gameMode == 0)
		  {
			this.playCue(gameTrack);
		  }
		else if (moveIndex == 12)
		  {
			this.vibrate(200);
			if (!MainClass.instance.vibrationOn)
			  {
				this.playCue(bonusTrack);
			  }
		  }

	  }

	private void stepFlash()
	  {
		if (flashOn == 1)
		  {
			--stepDelay;
			if (stepDelay == 0)
			  {
				++flashStep;
				if (flashStep >= 4)
				  {
					flashOn = 0;
					flashStep = 0;
				  }

				stepDelay = 2;
			  }
		  }

	  }

	/**
	 * The 3 by 3 matrix is scaled so that about 1024 stands for 1. The >>10 in depth and horizon
	 * removes that scale, and the divide by viewZ cancels it for screen positions.
	 */
	private void initProjection()
	  {
		offsetX = -189;
		offsetY = 176;
		offsetZ = -1036;
		matrix00 = 1013;
		matrix01 = 0;
		matrix02 = -151;
		matrix10 = 12;
		matrix11 = 1021;
		matrix12 = 81;
		matrix20 = 151;
		matrix21 = -82;
		matrix22 = 1010;
		focal = 883;
	  }

	/**
	 * Returns a value from 0 to max. A number below 100 is divided into max + 1 buckets and the
	 * last is clamped. For max 8, the bucket width is 11, so 0 to 98 give 0 to 8 and 99 gives 9,
	 * clamped to 8. For max 1 the buckets are 50 wide.
	 */
	private int randomInt(int max)
	  {
		int value = Math.abs(this.random.nextInt()) % 100 / (101 / (max + 1));

		if (value > max)
		  {
			value = max;
		  }

		return value;
	  }

	private void paintFrame(Graphics g)
	  {
		if (this.drawing)
		  {
			// The loading and intro screens clip to the 176 by 208 play area, because full-screen
			// mode is on there.
			if (state == 5 || state == 0)
			  {
				g.setClip(0, 0, 176, 208);
			  }
			else
			  {
				g.setClip(0, 0, screenWidth, screenHeight);
			  }

			if (state != 5 && state != 0)
			  {
				if (state == 7)
				  {
					int row;

					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setFont(this.mediumFont);
					g.setColor(-1);
					g.drawString(GameData.messages[20], screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);

					for (row = 0; row < playerCount; ++row)
					  {
						int rowY = 46 + row * 20;
						g.setColor(GameData.colors[order[row]]);
						g.fillRect(10, rowY - 1, screenWidth - 20, 21);
						g.setColor(-1);
						g.drawString(MainClass.instance.teamNames[order[row]], screenWidth / 2, rowY, Graphics.TOP | Graphics.HCENTER);
					  }

					g.setFont(this.smallFont);
					// Once a key press is queued, the prompt switches from message 6 to message
					// 26.
					g.drawString(GameData.messages[pendingTicks == 0 ? 6 : 26], screenWidth / 2, 162, Graphics.TOP | Graphics.HCENTER);
					this.drawPauseBar(g);
				  }
				else if (state == 1)
				  {
					this.drawTitle(g);
					g.setColor(-1);
					g.setFont(this.smallFont);
					g.drawString(GameData.messages[1], 50, 50, Graphics.TOP | Graphics.HCENTER);
					g.drawString(GameData.messages[pendingTicks == 0 ? 6 : 26], screenWidth / 2, 162, Graphics.TOP | Graphics.HCENTER);
					StringBuffer heading;
					if (playerCount == 1)
					  {
						g.drawString(new StringBuffer().append(GameData.messages[21]).append(GameData.scoreLevels[MainClass.instance.gameMode][roundIndex]).toString(), 50, 100, Graphics.TOP | Graphics.HCENTER);
						heading = new StringBuffer().append(GameData.messages[23]).append(roundIndex + 1);
					  }
					else
					  {
						heading = new StringBuffer().append(MainClass.instance.teamNames[order[currentPlayer]]);
					  }

					g.setFont(this.mediumFont);
					g.drawString(heading.toString(), 50, 20, Graphics.TOP | Graphics.HCENTER);
					this.drawPauseBar(g);
				  }
				else if (state == 3)
				  {
					if (playerCount == 1)
					  {
						this.drawSingleResult(g);
					  }
					else
					  {
						this.drawResults(g);
					  }

					this.drawPauseBar(g);
				  }
				else if (state == 6)
				  {
					this.drawTitle(g);
					g.setFont(this.smallFont);
					g.setColor(-1);
					StringBuffer text;

					if (playerCount == 1)
					  {
						text = new StringBuffer(GameData.messages[7]);
					  }
					else
					  {
						text = new StringBuffer(GameData.messages[8]);
					  }

					g.drawString(text.toString(), 50, 15, Graphics.TOP | Graphics.HCENTER);
					text = new StringBuffer().append(MainClass.instance.teamNames[order[nextState]]);

					if (MainClass.instance.gameMode == 0)
					  {
						g.setFont(this.mediumFont);
						g.drawString(text.toString(), 50, 38, Graphics.TOP | Graphics.HCENTER);
						g.setFont(this.smallFont);
						g.drawString(GameData.messages[9], 50, 70, Graphics.TOP | Graphics.HCENTER);
						this.computeScore(nextState);
						g.drawString(new StringBuffer().append(scoreWhole).append(".").append(Integer.toString(100 + scoreFrac).substring(1)).toString(), 50, 90, Graphics.TOP | Graphics.HCENTER);
						g.drawString(GameData.messages[10], 50, 110, Graphics.TOP | Graphics.HCENTER);
						text = new StringBuffer().append(totalScore[order[nextState]] / scoreDivisor);
						text.append(".").append(Integer.toString(100 + totalScore[order[nextState]] * 100 / scoreDivisor % 100).substring(1));
						g.drawString(text.toString(), 50, 130, Graphics.TOP | Graphics.HCENTER);
					  }
					else
					  {
						g.setFont(this.mediumFont);
						g.drawString(text.toString(), 50, 44, Graphics.TOP | Graphics.HCENTER);
						g.setFont(this.smallFont);
						g.drawString(GameData.messages[10], 50, 85, Graphics.TOP | Graphics.HCENTER);
						text = new StringBuffer().append(totalDunkScore[order[nextState]] / scoreDivisor);
						text.append(".").append(Integer.toString(100 + totalDunkScore[order[nextState]] * 100 / scoreDivisor % 100).substring(1));
						g.drawString(text.toString(), 50, 105, Graphics.TOP | Graphics.HCENTER);
					  }

					g.drawString(GameData.messages[pendingTicks == 0 ? 6 : 26], screenWidth / 2, 162, Graphics.TOP | Graphics.HCENTER);
					this.drawPauseBar(g);
				  }
				else if (state == 8)
				  {
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setFont(this.mediumFont);
					g.setColor(-1);
					g.drawString(GameData.messages[26], screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
				  }
				else if (state == 2)
				  {
					this.paintPlay(g);
				  }
			  }
			else
			  {
				g.drawImage(titleSprites.images[0], (screenWidth - titleSprites.images[0].getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
			  }

			this.drawing = false;
		  }

	  }

	private void paintPlay(Graphics g)
	  {
		// The ball is drawn behind the stage background while it is more than 10 units nearer than
		// the horizon, and in front of it after that. Only one banner shows, in this order: pause,
		// level change, fail, bonus, then get-ready for the first 20 ticks.
		if (MainClass.instance.gameMode == 0)
		  {
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

			if (depth < horizon - 10)
			  {
				this.drawStageBg(g);
				this.drawFlyingBall(g);
			  }
			else
			  {
				this.drawFlyingBall(g);
				this.drawStageBg(g);
			  }

			this.drawBalls(g);
			this.drawPlayerSprite(g);
			this.moveBall();
			this.drawBall(g);
			this.drawHud(g);

			if (paused != 0)
			  {
				this.drawPauseBar(g);
			  }
			else if (levelUpFlag != 0)
			  {
				this.drawBanner(GameData.messages[2], g, 268435200);
			  }
			else if (failFlag == 1)
			  {
				this.drawBanner(GameData.messages[3], g, 268369920);
			  }
			else if (bonusFlag == 1)
			  {
				this.drawBanner(GameData.messages[4], g, 268435200);
			  }
			else if (stateTicks < 20)
			  {
				this.drawBanner(GameData.messages[1], g, 263127034);
			  }
		  }
		else
		  {
			this.drawBackground(g);

			// In mode 1, every second paint also advances the lanes, in addition to the tick
			// update.
			++menuTimer;
			if (menuTimer >= 2)
			  {
				this.updateLanes();
				menuTimer = 0;
			  }

			this.drawDunkBall(g);
			this.drawStageBgAlt(g);
			this.drawDunker(g);
			this.drawPaddles(g);
			this.drawLaneHud(g);

			if (paused != 0)
			  {
				this.drawPauseBar(g);
			  }
			else if (stateTicks < 20)
			  {
				this.drawBanner(GameData.messages[1], g, 263127034);
			  }
			else if (bonusFlag == 1)
			  {
				this.drawBanner(GameData.messages[4], g, 268435200);
			  }
			else if (lifeLeft[0] != 0 && lifeLeft[0] != 127)
			  {
				// While lane 0 counts down, the banner shows message 5 and the number of the
				// coming throw, stage + 2.
				this.drawBanner(new StringBuffer().append(GameData.messages[5]).append(Integer.toString(stage + 2)).toString(), g, 268435200);
			  }

		  }

	  }

	/**
	 * The banner is drawn 10 pixels lower in mode 1, with y values shifted up by the same 24
	 * pixels as the layout.
	 */
	private void drawBanner(String text, Graphics g, int color)
	  {
		int bannerY = 46;
		if (MainClass.instance.gameMode == 1)
		  {
			bannerY = 56;
		  }

		g.setColor(0);
		g.fillRoundRect(30, bannerY - 24, screenWidth - 60, 24, 16, 10);
		g.setColor(color);
		g.fillRoundRect(31, bannerY + 1 - 24, screenWidth - 62, 22, 16, 10);
		g.setFont(this.smallFont);
		g.setColor(0);
		g.drawString(text, screenWidth / 2, bannerY + 3 - 24, Graphics.TOP | Graphics.HCENTER);
	  }

	private void drawTitle(Graphics g)
	  {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(getReadySprites.images[0], 64, screenHeight + 12 - getReadySprites.images[0].getHeight(), Graphics.TOP | Graphics.LEFT);
	  }

	/**
	 * For the first 60 ticks, the row of the team that just finished blinks. After that, a slot
	 * marked 0 alternates between message 14 and its score every 8 frames, and slots marked 2 show
	 * message 14 only. Scores show for finished slots, and for a slot marked 0 within the first 60
	 * ticks.
	 */
	private void drawResults(Graphics g)
	  {
		int rowY = 30;
		this.drawHeader(g);

		for (int row = 0; row < playerCount; ++row)
		  {
			StringBuffer name = new StringBuffer().append(row + 1).append(" ").append(MainClass.instance.teamNames[order[row]]);
			StringBuffer status = new StringBuffer();

			if (highlightPlayer != order[row] || stateTicks >= 60)
			  {
				if (finishedFlags[row] == 0 && stateTicks > 60)
				  {
					this.drawRowBg(row, g, rowY);
					if (stateTicks > 60)
					  {
						if (frameCount % 16 > 8)
						  {
							status.append(GameData.messages[14]);
						  }
						else
						  {
							this.drawRowScore(g, rowY, row);
						  }
					  }
				  }
				else if (finishedFlags[row] == 2)
				  {
					status.append(GameData.messages[14]);
					g.setColor(GameData.colors[order[row]]);
				  }
				else
				  {
					this.drawRowBg(row, g, rowY);
				  }
			  }
			else if (stateTicks % 8 > 4)
			  {
				this.drawRowBg(row, g, rowY);
			  }

			g.drawString(name.toString(), 24, rowY + 1, 0);
			g.drawString(status.toString(), 93, rowY + 1, 0);
			if (finishedFlags[row] == 1 || stateTicks < 60 && finishedFlags[row] == 0)
			  {
				this.drawRowScore(g, rowY, row);
			  }

			rowY += 20;
		  }

		if (stateTicks > 60)
		  {
			g.setColor(-1);
			g.drawString(GameData.messages[pendingTicks == 0 ? 6 : 26], screenWidth / 2, 162, Graphics.TOP | Graphics.HCENTER);
		  }

	  }

	/**
	 * roundIndex was already raised on entry, so the target comes from the round just played.
	 * Falling short sets nextState 14, which ends the game; otherwise it is 0. The verdict blinks
	 * on a 32-frame cycle, and its track plays at frame 17 of each cycle.
	 */
	private void drawSingleResult(Graphics g)
	  {
		int rowY = 30;
		int target = GameData.scoreLevels[MainClass.instance.gameMode][roundIndex - 1];
		this.drawHeader(g);
		g.drawString(new StringBuffer().append(GameData.messages[23]).append(roundIndex).append("    ").append(GameData.messages[21]).append(target).toString(), screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
		this.drawRowBg(0, g, rowY);
		g.drawString(MainClass.instance.teamNames[order[0]], 24, rowY + 1, 0);
		StringBuffer verdict = new StringBuffer();
		String track;

		if (target > score[0])
		  {
			verdict.append(GameData.messages[24]);
			nextState = 14;
			track = BasketCanvas.auxTrack;
		  }
		else
		  {
			verdict.append(GameData.messages[22]);
			nextState = 0;
			track = BasketCanvas.loseTrack;
		  }

		if (frameCount % 32 > 16)
		  {
			g.drawString(verdict.toString(), screenWidth / 2, 110, Graphics.TOP | Graphics.HCENTER);
			if (frameCount % 32 == 17)
			  {
				this.playCue(track);
			  }
		  }

		this.drawRowScore(g, rowY, 0);
		g.setColor(-1);
		g.drawString(GameData.messages[pendingTicks == 0 ? 6 : 26], screenWidth / 2, 162, Graphics.TOP | Graphics.HCENTER);
	  }

	private void drawHeader(Graphics g)
	  {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(this.smallFont);
		g.setColor(-1);
		StringBuffer header;

		if (MainClass.instance.gameMode == 0)
		  {
			header = new StringBuffer().append("                   ").append(GameData.messages[11]).append("    ").append(GameData.messages[12]);
		  }
		else
		  {
			header = new StringBuffer().append("                   ").append(GameData.messages[11]);
		  }

		// The x is shifted by half the width difference from 128. At width 176 it becomes 6 + 24 =
		// 30.
		g.drawString(header.toString(), 6 - (128 - screenWidth) / 2, 7, 0);
	  }

	private void drawRowBg(int row, Graphics g, int rowY)
	  {
		g.setColor(GameData.colors[order[row]]);
		g.fillRect(11, rowY, 160, 20);
		g.setColor(-1);
	  }

	private void drawRowScore(Graphics g, int rowY, int row)
	  {
		int margin = (128 - screenWidth) / 2;

		++rowY;

		// Mode 0 shows score and shots, then the time used. Mode 1 shows the three lane values
		// with a cursor under the dropped one, 18 pixels apart, then the score.
		if (MainClass.instance.gameMode == 0)
		  {
			this.drawNumber3(g, 77, rowY, score[row], shots[row], (byte) 1);
			this.drawNumber2(g, 133, rowY + 6, usedSeconds[row], usedHundredths[row]);
		  }
		else
		  {
			this.drawNumber3(g, 81, rowY + 5, laneScores[row][0], (byte) 127, (byte) 127);
			this.drawNumber3(g, 99, rowY + 5, laneScores[row][1], (byte) 127, (byte) 127);
			this.drawNumber3(g, 117, rowY + 5, laneScores[row][2], (byte) 127, (byte) 127);
			g.drawImage(cursorSprite.images[0], 81 + lanePick[row] * 18, rowY + 5, Graphics.TOP | Graphics.LEFT);
			this.drawNumber3(g, 138, rowY, score[row], (byte) 0, (byte) 127);
		  }

	  }

	private void drawHud(Graphics g)
	  {
		// Each flash uses up one count, but only on every fourth frame, so a flash lasts as long
		// as flashCounter allows.
		if (flashCounter > 0 && frameCount % 4 == 0)
		  {
			g.setColor(-1);
			g.fillRect(129, 4, 22, 16);
			--flashCounter;
		  }

		this.drawNumber3(g, 120, 5, score[currentPlayer], shots[currentPlayer], (byte) 1);

		// Below 10 seconds, a box blinks behind the clock every fourth frame.
		if (clockSeconds[currentPlayer] < 10 && frameCount % 4 == 0)
		  {
			g.setColor(-65536);
			g.fillRect(9, 9, 32, 10);
		  }

		this.drawNumber2(g, 10, 10, clockSeconds[currentPlayer], clockHundredths[currentPlayer]);
	  }

	private void drawLaneHud(Graphics g)
	  {
		int spacing = 20;

		for (int lane = 0; lane < 3; ++lane)
		  {
			if (flashCounter > 0 && frameCount % 4 == 0 && lane == stage)
			  {
				g.setColor(-1);
				g.fillRect(10 + lane * spacing - 1, 10, 18, 10);
				--flashCounter;
			  }

			this.drawNumber3(g, 10 + lane * spacing, 11, laneScores[currentPlayer][lane], (byte) 127, (byte) 127);
		  }

		if (bonusFlag == 1)
		  {
			if (frameCount % 8 < 4)
			  {
				g.drawImage(cursorSprite.images[0], 10 + lanePick[currentPlayer] * spacing, 11, Graphics.TOP | Graphics.LEFT);
			  }

			this.drawNumber3(g, 10 + 6 * spacing, 5, score[currentPlayer], (byte) 0, (byte) 127);
		  }

	  }

	/**
	 * subValue 127 selects the small digits and no hundreds. Otherwise a large digit font is used,
	 * and a value of 100 or more draws its hundreds digit first and drops 100, so 123 shows 1 then
	 * 23. A separator other than 127 appends image 10 + separator and subValue as two small
	 * digits.
	 */
	private void drawNumber3(Graphics g, int x, int y, byte value, byte subValue, byte separator)
	  {
		if (subValue != 127)
		  {
			if (value / 100 != 0)
			  {
				g.drawImage(fontSprites.images[value / 100], x, y, Graphics.TOP | Graphics.LEFT);
				value -= 100;
			  }

			x += 10;
			g.drawImage(fontSprites.images[value / 10], x, y, Graphics.TOP | Graphics.LEFT);
			g.drawImage(fontSprites.images[value % 10], x + 10, y, Graphics.TOP | Graphics.LEFT);
		  }
		else
		  {
			g.drawImage(digitSprites.images[value / 10], x, y, Graphics.TOP | Graphics.LEFT);
			g.drawImage(digitSprites.images[value % 10], x + 8 - 1, y, Graphics.TOP | Graphics.LEFT);
		  }

		if (separator != 127)
		  {
			g.drawImage(digitSprites.images[10 + separator], x + 20 - 1, y + 6, Graphics.TOP | Graphics.LEFT);
			g.drawImage(digitSprites.images[subValue / 10], x + 20 - 1 + 8, y + 6, Graphics.TOP | Graphics.LEFT);
			g.drawImage(digitSprites.images[subValue % 10], x + 20 - 1 + 16, y + 6, Graphics.TOP | Graphics.LEFT);
		  }

	  }

	/**
	 * Shows the whole part as two digits, a separator image, and only the tens digit of the
	 * fraction. 37 and 58 appear as 37, separator, 5.
	 */
	private void drawNumber2(Graphics g, int x, int y, byte whole, byte fraction)
	  {
		g.drawImage(digitSprites.images[whole / 10], x, y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(digitSprites.images[whole % 10], x + 8, y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(digitSprites.images[10], x + 16, y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(digitSprites.images[fraction / 10], x + 16 + 6, y, Graphics.TOP | Graphics.LEFT);
	  }

	private void drawBall(Graphics g)
	  {
		if (stateTicks >= 20)
		  {
			// The image variant of each board part tells which bar is active. Both bars are drawn
			// as white strips on a one-pixel black outline.
			if (moving == 0)
			  {
				if (hitTimer > 0 && hitTimer <= 12)
				  {
					this.drawBoard(g, 0, 0);
					this.drawBoard(g, 1, 1);
				  }
				else
				  {
					this.drawBoard(g, 0, 1);
					this.drawBoard(g, 1, 0);
				  }
			  }
			else
			  {
				this.drawBoard(g, 1, 1);
				this.drawBoard(g, 0, 0);
			  }

			g.setColor(0);
			g.fillRect(ballX - 1, ballY - 1, 4, 15);
			g.fillRect(gridX + 4, gridY - 1, 15, 4);
			g.setColor(-1);
			g.fillRect(ballX, ballY, 2, 13);
			g.fillRect(gridX + 5, gridY, 13, 2);
		  }

	  }

	private void drawBoard(Graphics g, int part, int variant)
	  {
		if (part == 0)
		  {
			if (variant == 0)
			  {
				g.drawImage(pageSprites.images[shiftFlag == 0 ? 0 : 1], leftEdge, 101, Graphics.TOP | Graphics.LEFT);
				g.drawImage(pageSprites.images[shiftFlag == 0 ? 3 : 4], rightEdge, 109, Graphics.TOP | Graphics.LEFT);
			  }
			else
			  {
				g.drawImage(pageSpritesAlt.images[shiftFlag == 0 ? 0 : 1], leftEdge, 101, Graphics.TOP | Graphics.LEFT);
				g.drawImage(pageSpritesAlt.images[shiftFlag == 0 ? 3 : 4], rightEdge, 109, Graphics.TOP | Graphics.LEFT);
			  }
		  }
		else if (variant == 0)
		  {
			g.drawImage(pageSprites.images[2], paddleX - 4, 26, Graphics.TOP | Graphics.LEFT);
			g.drawImage(pageSprites.images[5], paddleY, 27, Graphics.TOP | Graphics.LEFT);
		  }
		else
		  {
			g.drawImage(pageSpritesAlt.images[2], paddleX - 4, 26, Graphics.TOP | Graphics.LEFT);
			g.drawImage(pageSpritesAlt.images[5], paddleY, 27, Graphics.TOP | Graphics.LEFT);
		  }

	  }

	/**
	 * Stopped lanes always use the alternate sheet. Among the others, only the first is drawn from
	 * pageSprites. With lifeLeft 127, 5, 20, the variants are 1, 0, 1.
	 */
	private void drawPaddles(Graphics g)
	  {
		byte variant = 0;

		for (int lane = 0; lane < 3; ++lane)
		  {
			if (lifeLeft[lane] == 127)
			  {
				this.drawPaddle(g, g, (byte) 1, lane);
			  }
			else
			  {
				this.drawPaddle(g, g, variant, lane);
			  }

			if (lifeLeft[lane] != 127)
			  {
				variant = 1;
			  }
		  }

	  }

	private void drawPaddle(Graphics g, Graphics barGraphics, byte variant, int lane)
	  {
		int rowY = 144 + 12 * lane;

		if (variant == 0)
		  {
			g.drawImage(pageSprites.images[0], -2, rowY, Graphics.TOP | Graphics.LEFT);
			if (lifeLeft[lane] != 127)
			  {
				g.drawImage(pageSprites.images[1], -2 + pageSprites.images[0].getWidth(), rowY, Graphics.TOP | Graphics.LEFT);
			  }

			g.drawImage(pageSprites.images[2], -3 + laneOffsetB[lane], rowY, Graphics.TOP | Graphics.LEFT);
		  }
		else
		  {
			g.drawImage(pageSpritesAlt.images[0], -2, rowY, Graphics.TOP | Graphics.LEFT);
			if (lifeLeft[lane] != 127)
			  {
				g.drawImage(pageSpritesAlt.images[1], -2 + pageSprites.images[0].getWidth(), rowY, Graphics.TOP | Graphics.LEFT);
			  }

			g.drawImage(pageSpritesAlt.images[2], -3 + laneOffsetB[lane], rowY, Graphics.TOP | Graphics.LEFT);
		  }

		barGraphics.setColor(0);
		barGraphics.fillRect(lanePos[lane] - 1, rowY, 5, 12);
		barGraphics.setColor(-1);
		barGraphics.fillRect(lanePos[lane], rowY + 1, 3, 10);
	  }

	/**
	 * One ball is drawn per remaining throw, 15 pixels apart. Before the first throw (stage -1),
	 * five show. The front ball uses lastBallSprites, and when it is the only one left an overlay
	 * blinks on two frames of every four. All balls are offset by the squash frame and mirrored
	 * with facing.
	 */
	private void drawBalls(Graphics g)
	  {
		if (stage != 4)
		  {
			int remaining = 4 - stage;

			for (int ball = 0; ball < remaining; ++ball)
			  {
				int x = 98 - 15 * ball;
				int y = 159 - ball;

				if (pressState != 0)
				  {
					int offset = pressFrame * 2;
					x -= GameData.startState[offset];
					y -= GameData.startState[offset + 1];
				  }

				if (facing == -1)
				  {
					x = screenWidth - x - ballSprites.frameWidth;
				  }

				if (ball == remaining - 1)
				  {
					if ((frameCount % 4 == 0 || frameCount % 4 == 1) && remaining == 1)
					  {
						g.drawImage(overlaySprites.images[0], x - 3, y - 15, Graphics.TOP | Graphics.LEFT);
					  }

					g.drawImage(lastBallSprites.images[pressFrame], x, y, Graphics.TOP | Graphics.LEFT);
				  }
				else
				  {
					g.drawImage(ballSprites.images[pressFrame], x, y, Graphics.TOP | Graphics.LEFT);
				  }
			  }
		  }

		int standX = 38;
		int flip = 0;
		if (facing == -1)
		  {
			standX = screenWidth - standX - wallSprites.frameWidth;
			flip = 8192;
		  }

		g.drawImage(wallSprites.images[flip == 0 ? 0 : 1], standX, 163, Graphics.TOP | Graphics.LEFT);
	  }

	private void drawFlyingBall(Graphics g)
	  {
		if (phase != 0)
		  {
			// The last ball of a level keeps its own sprite while in flight. Its frame combines
			// spin and shadowOffset.
			if (stage == 4)
			  {
				g.drawImage(lastBallSprites.images[animFrame + shadowOffset], screenX, screenY - 24, Graphics.TOP | Graphics.LEFT);
			  }
			else
			  {
				g.drawImage(ballSprites.images[animFrame + shadowOffset], screenX, screenY - 24, Graphics.TOP | Graphics.LEFT);
			  }
		  }

	  }

	private void drawDunkBall(Graphics g)
	  {
		if (phase == 2)
		  {
			g.drawImage(ballSprites.images[animFrame + shadowOffset], screenX, screenY - 24, Graphics.TOP | Graphics.LEFT);
		  }

	  }

	/**
	 * The image is picked through GameData.indexOrder by the flash step, so it shows the four-step
	 * score flash.
	 */
	private void drawStageBg(Graphics g)
	  {
		g.drawImage(stageBackground.images[GameData.indexOrder[flashStep]], 76, 37, Graphics.TOP | Graphics.LEFT);
	  }

	private void drawStageBgAlt(Graphics g)
	  {
		if (scrollStep >= 4)
		  {
			g.drawImage(stageBackground.images[GameData.indexOrder[flashStep]], 76 + scrollRemain, 37, Graphics.TOP | Graphics.LEFT);
		  }

	  }

	/**
	 * Each level sends its own placement table and row count to MainClass.drawLevelImages, and
	 * sets the facing used by placePaddle and loadPlayerSprite. A levelIndex past 4 keeps the
	 * previous facing.
	 */
	private void advanceLevel()
	  {
		++levelIndex;

		switch (levelIndex)
		  {
			case 0:
				int[][] levelData0 = new int[][]{{40,  38,  3, 0, 0, 2,  0,  24, 88, 24},
												{40,  7,   4, 0, 0, 1,  0,  128},
												{40,  7,  36, 0, 0, 1,  88, 128},
												{0,   12, 127},
												{40,  20, 12, 0, 0, 1,  0,  144},
												{40,  20, 12, 0, 0, 1,  88, 144},
												{0,   1,  127},
												{40,  17, 14, 1, 0, 1,  88, 33},
												{24,  45, 15, 1, 0, 1, 152,  68}};
				MainClass.instance.drawLevelImages(levelData0, 9);
				facing = 1;
				break;

			case 1:
				int[][] levelData1 = new int[][]{{40,  38,  3, 0, 0, 2,  0,  24, 88, 24},
												{40,  7,   4, 0, 0, 1,  0,  128},
												{40,  7,  36, 0, 0, 1,  88, 128},
												{0,   3,  127},
												{96,  20,  8, 0, 0, 1,  0,  144},
												{0,   1,  127},
												{32,  17, 10, 1, 0, 1, 77,  35},
												{32, 42,  11, 1, 0, 1, 128,  68}};
				MainClass.instance.drawLevelImages(levelData1, 8);
				facing = -1;
				break;

			case 2:
				int[][] levelData2 = new int[][]{{40,  38,  3, 0, 0, 2,  0, 24, 88, 24},
												{40,  7,   4, 0, 0, 1,  0, 128},
												{40,  7,  36, 0, 0, 1,  88,128},
												{96,  20,  5, 0, 0, 1,  0, 144},
												{32,  16,  6, 1, 0, 1, 53, 35},
												{24,  38,  7, 1, 0, 1, 55, 75}};
				MainClass.instance.drawLevelImages(levelData2, 6);
				facing = 1;
				break;

			case 3:
				int[][] levelData3 = new int[][]{{40,  38,  3, 0, 0, 2,  0,  24, 88, 24},
												{40,  7,   4, 0, 0, 1,  0,  128},
												{40,  7,  36, 0, 0, 1,  88,128},
												{0,   17, 127},
												{96,  20,  8, 0, 8192, 1,  0,  144},
												{32,  17, 10, 1, 8192, 1, 11,  35},
												{32,  42, 11, 1, 8192, 1,  0,  68}};
				MainClass.instance.drawLevelImages(levelData3, 7);
				facing = 1;
				break;

			case 4:
				int[][] levelData4 = new int[][]{{40,  38,  3, 0, 0, 2, 0,  24, 88, 24},
												{40,  7,   4, 0, 0, 1, 0,  128},
												{40,  7,  36, 0, 0, 1, 88, 128},
												{0,   20, 127},
												{40,  20, 12, 0, 8192, 1, 88, 144},
												{40,  20, 12, 0, 8192, 1, 0,  144},
												{40,  17, 14, 1, 8192, 1, 0,  33},
												{24,  45, 15, 1, 8192, 1, 0,  68}};
				MainClass.instance.drawLevelImages(levelData4, 8);
				facing = -1;
				break;

			default:
				break;
		  }

		// Runs after facing is set for the new level, so the aim, the bars and the player sheet
		// all follow the new direction.
		this.placePaddle();
		jumpRequest = 0;
		levelUpFlag = 0;
		flashCounter = 0;
		this.loadPlayerSprite();

	  }
  }
