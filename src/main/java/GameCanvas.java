/*
 * Runs a MIDP fighting game on one Canvas. Both the canvas and the nested GeneralThread draw into
 * an off-screen buffer, and paint only copies that buffer to the display. keyPressed drives the
 * state and playState machines and queues player motions. The thread's run loop loads stage
 * assets, animates rounds, resolves hits, regenerates HP and MP, and makes the computer's
 * decisions. Nearly all game data is held in static fields that both sides read and write, so a
 * key event takes effect on the thread's next tick. Sprite geometry, damage and scripted move
 * sequences are packed into int tables and decoded with shifts and masks.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements CommandListener {
	// keycode
	static final int KEY_UP = -1;
	static final int KEY_DOWN = -2;
	static final int KEY_LEFT = -3;
	static final int KEY_RIGHT = -4;
	static final int KEY_COMR = -5;
	/**
	 * KEY_FIRE is the space character code, and the KEY_NUM values are the character codes of '0'
	 * to '9', which keyPressed receives for those keys; the arrow and select codes above are
	 * negative device codes.
	 */
	static final int KEY_FIRE = 32;
	static final int KEY_NUM0 = 48;
	static final int KEY_NUM1 = 49;
	static final int KEY_NUM2 = 50;
	static final int KEY_NUM3 = 51;
	static final int KEY_NUM4 = 52;
	static final int KEY_NUM5 = 53;
	static final int KEY_NUM6 = 54;
	static final int KEY_NUM7 = 55;
	static final int KEY_NUM8 = 56;
	static final int KEY_NUM9 = 57;
	static final int KEY_POUND = 35; // #
	static final int KEY_STAR = 42; // *

	// 게임 시작 검토.. 메뉴 , 게임 초기화면 ...
	static final int INIT = 0;
	static final int MENU = 1;
	static final int HELP = 2;
	static final int PLAYING = 3;
	/**
	 * PLAYER and COMPUTER index the two-element per-fighter arrays, unlike the state values above.
	 */
	static final int PLAYER = 0;
	static final int COMPUTER = 1;
	// playState
	// playing 상태
	static final int NO_WORK = 0;
	/**
	 * PLAY_ACTION is the live round; NO_WORK, which Pause sets, leaves the thread loop only
	 * sleeping.
	 */
	static final int PLAY_ACTION = 1;
	static final int PLAY_READY = 2;
	static final int VIEW_PROLOG1 = 3;
	static final int VIEW_PROLOG2 = 4;
	static final int VIEW_WIN1 = 5;
	static final int VIEW_WIN2 = 6;
	static final int VIEW_LOSE1 = 7;
	static final int VIEW_LOSE2 = 8;
	static final int NEXT_ROUND = 9;
	/**
	 * VIEW_STATE is the stage-loading screen: the thread loads while loadingEnd is false, and
	 * keyPressed starts the prolog once it is true.
	 */
	static final int VIEW_STATE = 10;
	static final int ENDING = 10;
	// character motions
	static final int STAND1 = 0;
	static final int STAND2 = 1;
	static final int WALK1 = 2;
	static final int WALK2 = 3;
	static final int JEERING1 = 4;
	static final int JEERING2 = 5;
	static final int SPIN_KICK = 6;
	static final int S_PUNCH = 7;
	static final int UPPER_PUNCH = 8;
	static final int DEFENSE = 9;
	static final int ENERGY1 = 10;
	static final int ENERGY2 = 11;
	static final int SIDE_KICK = 12;
	static final int L_PUNCH = 13;
	static final int ELBOW = 14;
	static final int CROUCH = 15;
	static final int TO_KICK = 16;
	static final int FALL = 17;
	static final int SIT = 18;
	static final int L_SPIN_KICK = 19;
	static final int LIE_DOWN = 20;
	static final int SIT_DEFENSE = 21;
	static final int FLY = 22;
	static final int SKILL1_1 = 23;
	static final int SKILL1_2 = 24;
	static final int SKILL1_3 = 25;
	static final int SKILL2_1 = 26;
	static final int SKILL2_2 = 27;
	static final int SKILL2_3 = 28;
	/**
	 * Motions 0 to 29 index the 30 entries of CHARAC_INFO1 and of each BOSS*_INFO table, and fill
	 * the low six bits of every CON_ACTION step.
	 */
	static final int LOSE_SIT = 29;

	// player body position check
	static final int UNDER_ATTACK = 0;
	/**
	 * Attack heights as stored in bits 26-27 of an info entry; the hit code lets a standing guard
	 * stop upper and middle hits and a crouching guard stop upper and under hits.
	 */
	static final int MIDDLE_ATTACK = 1;
	static final int UPPER_ATTACK = 2;

	// For Screen Width
	static int SCREEN_WIDTH = 120;

	/**
	 * Paged by drawHelp in blocks of helpMaxItem lines.
	 */
	static final String[] HELP_ITEMS = { "2:Provoke", "4:Charge",
			"7:Move Left", "8:Move Right", "5:Stand up", "0:Sit dowm",
			"*:Guard", "3:Weak punch", "6:Strong Punch", "9:Weak kick",
			"#:Strong kick", "-Fully Charged-", "5+9:Skill 1", "5+#:Skill 2", };

	/**
	 * Indexed by curStage and drawn on black while the thread loads that stage's images.
	 */
	static final String[][] PROLOG_MESSAGE = {
			{ "Bryan Finally Found", "out Mark, Abductor of", "Mary..." },
			{ "Bryan meeted Ben,", "superior of Mark, to", "rescue Mary.." },
			{ "Bryan came a Port to", "find Tom, Broker of", "Abducting.." },
			{ "Finally Found Out", "Jack, The Boss. And", "Final Fight Started!" } };

	/**
	 * Shown by the ending sequence in playEnd as a window of up to four lines that scrolls one
	 * line per pass.
	 */
	static final String[] ENDING_MESSAGE = { "At last, Bryan saved", "Mary!.",
			"Fortunatly, Mary was", "safe. Bryan declared", "his love for her.",
			"And Touch by his", "fervor she accept", "it!", "",
			"   Thank you!", "", "" };

	/**
	 * Per stage, the two speeches shown in VIEW_PROLOG1 and VIEW_PROLOG2, each word-wrapped by
	 * stringParser before display.
	 */
	static final String[][] FIRST_MESSAGE = {
			{ "Brian : You carried away Mary? Own up Where She is!",
					"Mark : Haha. You dare to threaten me? I'll kill you!" },
			{
					"Brian : That'll be not that easy, You're dead!",
					"Ben : Young man, shut the mouse up!"  },
			{ "Brian : Red bear! I beat you to death!",
					"Tom : Haha! you really wanna die here.." }, 
			{ "Jack : I praise your courage. but your days are numbered now.", "Brayn : Are you the boss Mark? At last..." }, };

	/**
	 * Has only three entries; comparing curStage with this length decides whether a match win
	 * leads to the next stage or to the ending.
	 */
	static final String[][] WIN_MESSAGE = {
			{
					"Brian : You bitch.. tell me where she is!",
					"Mark : Kuh...I don't know. Ben took here somewhere." },
			{ "Brian : Ask you again, Where is Mary?",
					"Ben : Tom took her the other day. I don't know where she is." },
			{
					"Brian : Tom. tell me where Mary is!",
					"Tom : Haha..She was quite adorable.."
							+ " Anyway, my boss Jack took her away." }, };

	/**
	 * Shown after a lost match at the matching stage, followed by the game-over animation.
	 */
	static final String[][] LOSE_MESSAGE = {
			{ "Mark : You baby.. Go get some milk. " },
			{ "Ben : I like your punch. Haha!" },
			{ "Tom : Your girl? huhu.. I'm gonna teach her." },
			{ "Jack : I'll place you under my oreders." }, };

	/**
	 * Read from the canvas in the constructor; SCREEN_HEIGHT is set equal to HEIGHT there, and
	 * most vertical layout adds SCREEN_HEIGHT - 129.
	 */
	public static int WIDTH;
	public static int HEIGHT;
	public static int SCREEN_HEIGHT;
	/**
	 * Screen y of the stage strip copied into offImage2; a sprite's screen y minus this gives the
	 * strip row to restore from.
	 */
	public static int BG_OFFSET_Y;

	// == character name image info
	// bits 10-17 source x, bits 0-7 width
	public static int[] NAME_INFO = { 20507, 75796, 48155, 20500 };

	/**
	 * Points at one BOSS*_INFO table, chosen when the thread loads a stage, and is decoded exactly
	 * like CHARAC_INFO1.
	 */
	public static int[] ENEMY_INFO;
	// position check for character
	// bits 0-3 damage, 4-9 width, 10-13 sprite row, 14-21 sprite x,
	// 22-23 reach / 8, 24-25 priority, 26-27 attack height
	public static final int[] CHARAC_INFO1 = { 384, 393600,
			786816, 384, 1180048, 1589632, 144589443,
			155190785, 105383426, 1049952, 1410560, 2638336,
			77432450, 37751297, 88607218, 17811792, 42339969,
			2017840, 3456, 43321970, 1052288, 2609504,
			2395728, 56807744, 131731107, 132614756, 16781744,
			130470771, 131371924, 2590048, };
	/**
	 * Same packed layout as CHARAC_INFO1; the thread assigns BOSS1 to BOSS4 to ENEMY_INFO for
	 * stages 0 to 3.
	 */
	public static final int[] BOSS1_INFO = { 384, 393600, 786816,
			384, 1180048, 1589632, 143248019, 155190769,
			107089410, 1982832, 3584, 527872, 76531330,
			38258177, 90395106, 19171696, 41945713, 1052192,
			2327936, 43632243, 1690288, 2327920, 1609312,
			54530800, 130798419, 131666580, 18420368, 131896179,
			130962324, 1313136, };

	public static final int[] BOSS2_INFO = { 368, 377216, 770400,
			368, 1491312, 1130848, 142608996, 157450737,
			106219010, 1902928, 2247168, 2215424, 142610066,
			38094337, 88950242, 18648400, 42568305, 1330704,
			1868160, 43207282, 675456, 1360, 1902128,
			121639616, 130749283, 131633956, 19550640, 131896179,
			130962324, 2429264, };

	public static final int[] BOSS3_INFO = { 368, 377200, 754016,
			368, 1491328, 1114480, 144527987, 155190770,
			105433602, 1100096, 2164224, 2132480, 77254274,
			38258178, 89114083, 18565456, 41945650, 1216016,
			1884560, 43468403, 577136, 1427808, 3632,
			50336208, 130503076, 130929157, 18420368, 131453413,
			130962325, 2294080, };

	public static final int[] BOSS4_INFO = { 416, 426400, 852384,
			416, 1687968, 1278352, 142610068, 155190770,
			105891331, 2400, 1968608, 2476512, 144541332,
			38258178, 90620387, 17779024, 42618530, 1363520,
			2113952, 42306163, 1953408, 1557872, 1346144,
			124243312, 130028132, 130650757, 18059616, 127472084,
			132141717, 2606416, };

	/**
	 * Computer attack pool: adaptAttack picks one of the first five against a standing player or
	 * one of the last three (L_PUNCH, TO_KICK, L_SPIN_KICK) against a sitting one, and
	 * randomAttack uses all eight.
	 */
	public static final int[] ATTACK_CATALOG = { SPIN_KICK, S_PUNCH,
			SIDE_KICK, ELBOW, UPPER_PUNCH, L_PUNCH, TO_KICK, L_SPIN_KICK };

	// per step: bits 20-21 x direction + 1, bits 14-19 x distance,
	// bits 12-13 y direction + 1, bits 6-11 y distance, bits 0-5 motion no
	public static final int[][] CON_ACTION_PLAYER = {
			{ 2097815, 2163352, 2163351, 2163097, 0 },
			{ 18, 26, 27, 28, 0 },
			{ 0, 2129927, 2129934, 12, 6 },
			{ 18, 16, 19, 0 },
			// knock down
			{ 49430, 49686, 49430, 20 }, };

	/**
	 * Boss rows use the packed step format; each table's last row is the knock-down sequence
	 * started as CON_ACTION_COM.length - 1. Example: 2146582 has x direction 2 - 1 = +1, distance
	 * 3, y direction -1, distance 4, and motion 22 (FLY). The boss therefore flies 3 pixels right
	 * and 4 up.
	 */
	public static final int[][] CON_ACTION_BOSS1 = {
			{ 23, 24, 25, 0 },
			{ 2146582, 2146838, 2146582, 20 } };
	public static final int[][] CON_ACTION_BOSS2 = {
			{ 163863, 24, 65561, 2260992 },
			{ 2146582, 2146838, 2146582, 20 }, };
	public static final int[][] CON_ACTION_BOSS3 = {
			{ 23, 216, 217, 219, 0 },
			{ 2146582, 2146838, 2146582, 20 }, };
	public static final int[][] CON_ACTION_BOSS4 = {
			{ 23, 24, 409, 0 },
			{ 26, 27, 98332, 98332, 0 },
			{ 2146582, 2146838, 2146582, 20 }, };

	/**
	 * Set per stage to one CON_ACTION_BOSS* table; initialize reads its length, so a stage must be
	 * loaded before initialize runs.
	 */
	public static int[][] CON_ACTION_COM;

	/**
	 * Fill colour behind the stage image, indexed by curStage.
	 */
	public static final int[] BG_COLOR = { Drawer.rgbPixel(255, 255, 255),
			Drawer.rgbPixel(255, 255, 255), Drawer.rgbPixel(255, 255, 255),
			Drawer.rgbPixel(255, 240, 192), };
	/**
	 * Flipped by the sound commands; the command on screen names the current setting.
	 */
	public static boolean sound = true;
	public static boolean backLight = false;

	/**
	 * Cleared while the ending plays so that key presses cannot change state during it.
	 */
	public static boolean keyEnable = true;
	/** * 게임 상태 변수 */
	static int menuIndex;
	/**
	 * Stays -1 until the thread has shown its logo and set INIT; keys in that state fall through
	 * to the default case.
	 */
	public static int state = -1;
	/**
	 * Current help page; drawHelp shows items from helpIndex * helpMaxItem.
	 */
	public static int helpIndex;
	public static int helpMaxItem;
	public static int playState;

	/**
	 * False while the thread is loading a stage in VIEW_STATE; keyPressed waits for true before it
	 * initializes and starts the prolog.
	 */
	public static boolean loadingEnd = true;
	public static boolean needDrawTitle = false;
	public static boolean needAllClear = false;
	/**
	 * True while drawMessage still has lines in vector to show; key presses page through those
	 * lines before moving to the next speech or state.
	 */
	public static boolean isMoreScript = false;

	/**
	 * Index of the first vector line on screen; each key press advances it by 2.
	 */
	public static int curScriptLine = 0;
	/**
	 * Stage 0 to 3, indexing the message, colour, name and boss tables.
	 */
	public static int curStage = 0;
	/**
	 * Round within a match; PLAY_READY takes its digit from roundnumImg at source x 14 * curRound.
	 */
	public static int curRound;
	/**
	 * Rounds won and lost in the current match; two of either ends the match in playEnd.
	 */
	public static int win;
	public static int lose;
	/**
	 * Round timer starting at 99, lowered every sixth PLAY_ACTION tick; at 0 the fighter with more
	 * HP wins.
	 */
	public static int time;

	/**
	 * Fighter x positions; movePlayer and moveEnemy keep the player at or left of the computer at
	 * all times.
	 */
	public static int[] characPosX = new int[2];
	/**
	 * Ground line for both fighters, recomputed in the constructor from the screen height.
	 */
	public static int characPosY = 73;
	/**
	 * Current motion per fighter, used as an index into that fighter's info table.
	 */
	public static int[] curAction = new int[2];
	/**
	 * Motion queued by keyPressed and applied at the start of the next tick unless playerDisable
	 * is set; -1 means none is queued.
	 */
	public static int nextPlayerAction;
	/**
	 * Two-slot queue of computer motions. Any slot holding 0 or more is consumed before the AI
	 * decides again, slot 1 then shifts into slot 0, and -1 marks a slot empty.
	 */
	public static int[] nextComputerAction = new int[2];
	/**
	 * Whether the player drops back to SIT rather than standing when an attack ends; adaptAttack
	 * also reads it to choose low attacks.
	 */
	public static boolean[] curSit = new boolean[2];
	/**
	 * Row of the fighter's CON_ACTION table being played; a value equal to the table length means
	 * no sequence is running.
	 */
	public static int[] curEvent = new int[2];
	/**
	 * Step within the current row, advanced once per tick.
	 */
	public static int[] eventCount = new int[2];
	/**
	 * Ticks left lying down after a knock-down; at 2 the fighter plays FALL and regains control,
	 * and at 0 it stands.
	 */
	public static int[] characDown = new int[2];
	/**
	 * Key 5 sets this to 2 and each tick lowers it by one, so 3, 6, 9 or # count as a combo only
	 * within that short window.
	 */
	public static int eventInput;

	/**
	 * Where each fighter was last drawn; drawCharacter needs the old values to restore the
	 * background before it overwrites them.
	 */
	public static int playerImgX;
	public static int playerImgY;
	public static int playerImgW;
	public static int playerImgH;
	public static int computerImgX;
	public static int computerImgY;
	public static int computerImgW;
	public static int computerImgH;

	/**
	 * Set when a key is released while a walk is still queued, so that the thread ends the walk
	 * after its first step.
	 */
	public static boolean standReserve = false;

	/**
	 * Pixels per movement call; a walking tick moves twice, 6 pixels in all.
	 */
	public static final int WALK_VELO = 3;

	/** * 게임 내 설정 변수 */
	public static int MAX_HP = 30;
	/**
	 * HP and MP bars scale these maxima to 50 pixels; a third of MAX_MP is the cost of the key 5 +
	 * 6 sequence.
	 */
	public static int MAX_MP = 30;

	// 체력치
	public static int playerHP;
	/**
	 * HP can go below zero on the final hit; the knock-out check only tests for zero or less.
	 */
	public static int computerHP;
	// 에너지치
	public static int playerMP;
	public static int computerMP;

	/** * hp,mp count */
	// 에너지 회복까지 걸리는 시간...
	// 값이 클 수록 에너지 chging 시간이 커진다
	public static int playerHPCount;
	/**
	 * Regeneration periods in ticks: HP rises by 1 and MP by 2 whenever the tick count is a
	 * multiple of the period.
	 */
	public static int playerMPCount;
	public static int computerHPCount;
	public static int computerMPCount;

	// attack range
	public static int playerReach;
	/**
	 * Reach in pixels of the motion last drawn, 8 times bits 22-23 of its info entry; 0 means that
	 * motion cannot hit.
	 */
	public static int computerReach;

	/**
	 * An attack key sets this to 1. The idle branch decrements it to 0 on the first tick, so the
	 * attack is drawn and tested once. On the next tick it reaches -1, which resets it and returns
	 * the player to a rest motion.
	 */
	public static int endAniCount;
	/**
	 * Signed step per fighter; negative moves left, which for the computer always means toward the
	 * player.
	 */
	public static int[] walkVelo = new int[2];

	/** * Screen Image */
	public static Image title;
	public static Image logo;
	public static Image preLogoImg;
	public static Image effectImg;
	public static Image ballImg;
	public static Image menuImg;
	public static Image menuItemImg;
	public static Image messageImg;
	public static Image numberImg;
	public static Image bgImg;
	// == character name image
	public static Image nameImg;
	public static Image characImg;
	public static Image computerImg;
	public static Image statuswinImg;
	public static Image roundnumImg;

	/**
	 * Every draw goes to offImage; paint only copies it, so nothing reaches the display until
	 * repaint is called.
	 */
	Image offImage; // screen buffer
	/**
	 * Filled once per round by playStart and never drawn over by sprites.
	 */
	Image offImage2; // copy of the stage behind the fighters
	Graphics offScreen; // screen buffer graphics
	Graphics offScreen2; // stage copy graphics
	private Font font;
	public static Random ran;
	/** * Thread object */
	public static GeneralThread generalThread;

	// Vector for Drawing String
	public static Vector vector;

	// For Menu Command
	public static Command pauseCommand;
	public static Command resumeCommand;
	public static Command soundOnCommand;
	public static Command soundOffCommand;

	// For Sound
	public static byte[] hitSound;
	public static byte[] defenseSound;
	public static byte[] downSound;

	/**
	 * Starts the game thread when the canvas becomes visible; isAlive prevents a second start
	 * while it is running.
	 */
	public void showNotify() {
		if (!generalThread.isAlive()) {
			generalThread.start();
		}
	}

	/**
	 * Sizes the layout to the screen, creates both buffers and the commands, and builds the game
	 * thread without starting it; showNotify starts it.
	 */
	public GameCanvas() {
		SCREEN_WIDTH = getWidth();
		WIDTH = SCREEN_WIDTH;
		System.out.println("WIDTH = " + WIDTH);
		HEIGHT = getHeight();
		SCREEN_HEIGHT = HEIGHT;
		// Help lines are 15 pixels apart below a 30-pixel margin; example HEIGHT 160 gives 130 /
		// 15 = 8 lines per page.
		helpMaxItem = (HEIGHT - 30) / 15;
		// SCREEN_HEIGHT was just set to HEIGHT, so this reference offset evaluates to 0.
		Drawer.setRefY((HEIGHT - SCREEN_HEIGHT) / 2);
		// Centres the 129-pixel layout vertically; example SCREEN_HEIGHT 208 gives 73 + 79 / 2 =
		// 112 for the ground and 99 for BG_OFFSET_Y.
		characPosY = 73 + ((SCREEN_HEIGHT - 129) / 2);
		BG_OFFSET_Y = 60 + ((SCREEN_HEIGHT - 129) / 2);

		offImage = Image.createImage(WIDTH, HEIGHT);
		offScreen = offImage.getGraphics();

		// A 64-pixel strip of the clean stage, copied in playStart, from which drawCharacter
		// erases old sprites.
		offImage2 = Image.createImage(WIDTH, 64);
		offScreen2 = offImage2.getGraphics();

		ran = new Random();
		font = offScreen.getFont();
		vector = new Vector();

		pauseCommand = new Command("Pause", Command.SCREEN, 1);
		resumeCommand = new Command("Resume", Command.SCREEN, 1);

		soundOnCommand = new Command("Sound : On", Command.SCREEN, 2);
		soundOffCommand = new Command("Sound : Off", Command.SCREEN, 2);

		// Shows the command that names the current sound setting.
		if (sound) {
			addCommand(soundOnCommand);
		} else {
			addCommand(soundOffCommand);
		}

		setCommandListener(this);

		// -----------------------------
		// 개별적으로 타이머 주지 않고 뭉치겠다, 하나의 타이머로 관리 메인
		playerMPCount = 15;
		// Player regeneration periods: MP every 15 ticks and HP every 20; the computer's periods
		// are set when each stage loads.
		playerHPCount = 20;

		generalThread = new GeneralThread(this);
		generalThread.setPriority(Thread.MAX_PRIORITY);
	}

	/**
	 * Redraws the title, or the title with the menu, for INIT and MENU; other states draw their
	 * own screens.
	 */
	public void show() {
		Drawer.clearScreen(offScreen);

		switch (state) {
		case INIT:
			// Drops the stage images so the collector can reclaim them while the title is shown.
			computerImg = null;
			bgImg = null;
			System.gc();

			drawInitScreen();
			repaint();
			break;

		case MENU:
			drawInitScreen();
			// Every return to the menu starts with the first item selected.
			menuIndex = 0;
			drawMenu();
			repaint();
			break;
		}
	}

	/**
	 * Word-wraps target into vec, measured in the small size of fnt's face and style. Each line
	 * grows word by word while it stays narrower than width. An empty target yields one empty
	 * line.
	 */
	public void stringParser(Vector vec, Font fnt, String target, int width) {
		Font newFont = Font.getFont(fnt.getFace(), fnt.getStyle(), Font.SIZE_SMALL);
		int subStr1 = 0;
		int subStr2 = 0;
		int nextWord = 0;

		vec.removeAllElements();

		// Stops only once subStr1 passes the end, which happens after the last piece is added with
		// subStr2 set to length + 1.
		while (subStr1 <= target.length()) {
			String toPass;
			// Finds the next space after the current line end; with none left, nextWord becomes
			// length + 1 and the candidate runs to the end of the text.
			nextWord = target.indexOf(" ", subStr2 + 1);
			if (nextWord < 0) {
				nextWord = target.length() + 1;
				toPass = target.substring(subStr1);
			} else {
				toPass = target.substring(subStr1, nextWord);
			}

			// The candidate still fits and more words follow, so the line extends to this space
			// and the next word is tried.
			if (newFont.stringWidth(toPass) < width && nextWord <= target.length()) {
				subStr2 = nextWord;
				continue;
			} else {
				// Text ends here: the last piece is taken whole if it fits; otherwise the line
				// ends before the word that overflowed.
				if (newFont.stringWidth(toPass) < width) {
					subStr2 = nextWord;
				}
			}

			if (subStr2 > target.length()) {
				vec.addElement(target.substring(subStr1));
			} else {
				vec.addElement(target.substring(subStr1, subStr2));
			}
			// The next line starts at the separating space, so each line after the first begins
			// with a space. Example: "a bb ccc" with room for "a bb" gives "a bb" and " ccc".
			subStr1 = subStr2;
		}
	}

	/**
	 * Pause sets NO_WORK, where the thread only sleeps, and Resume sets PLAY_ACTION; each swaps
	 * its command for the other. Each sound command flips sound and swaps labels.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == pauseCommand) {
			removeCommand(pauseCommand);
			addCommand(resumeCommand);
			playState = NO_WORK;
		} else if (c == resumeCommand) {
			removeCommand(resumeCommand);
			addCommand(pauseCommand);
			playState = PLAY_ACTION;
		} else if (c == soundOnCommand) {
			sound = false;
			removeCommand(soundOnCommand);
			addCommand(soundOffCommand);
		} else if (c == soundOffCommand) {
			sound = true;
			removeCommand(soundOffCommand);
			addCommand(soundOnCommand);
		}
	}

	/**
	 * Clears the buffer and draws the title image at the origin.
	 */
	public void drawInitScreen() {
		Drawer.clearScreen(offScreen);

		// draw image
		Drawer.drawImage2(offScreen, 0, 0, title);
	}

	public void setState(int n) {
		state = n;
	}

	/**
	 * Draws both menu items from menuItemImg, taking each item from the source row that marks
	 * whether it is selected. The reference y is zeroed while drawing and restored afterwards.
	 */
	private void drawMenu() {
		Drawer.setRefY(0);
		if (menuIndex == 0) {
			Drawer.drawClipImage(offScreen, menuItemImg, 63, 88, 50, 20, 0, 0);
			Drawer.drawClipImage(offScreen, menuItemImg, 65, 110, 39, 21, 50, 21);
		} else {
			Drawer.drawClipImage(offScreen, menuItemImg, 63, 88, 50, 20, 0, 21);
			Drawer.drawClipImage(offScreen, menuItemImg, 65, 110, 39, 21, 50, 0);
		}
		Drawer.setRefY((HEIGHT - SCREEN_HEIGHT) / 2);
	}

	/**
	 * Draws help page index on a full-screen box, helpMaxItem lines per page, with a small arrow
	 * at the bottom right when more pages follow.
	 */
	private void drawHelp(int index) {
		Drawer.setRefY(0);
		// draw background
		drawStatusBox(0, 0, WIDTH, HEIGHT);

		Drawer.drawString(offScreen, (WIDTH - font.stringWidth("<HELP>")) / 2, 8, "<HELP>");

		// Example with 8 lines per page and 14 items: page 0 shows 8 and page 1 shows min(8, 14 -
		// 8) = 6.
		int loopNum = Math.min(helpMaxItem, HELP_ITEMS.length - index * helpMaxItem);
		for (int i = 0; i < loopNum; i++) {
			Drawer.drawString(offScreen, 15, 26 + i * 15, HELP_ITEMS[index * helpMaxItem + i]);
		}

		// Page 0: 8 is below 14, so the arrow appears; page 1: 16 is not, so it is the last page.
		if ((index + 1) * helpMaxItem < HELP_ITEMS.length) {
			// Four rows, each 2 pixels narrower and 1 lower, form a small downward triangle.
			for (int i = 0; i < 4; i++) {
				Drawer.drawLine(offScreen, WIDTH - 20 + i, HEIGHT - 20 + i, WIDTH - 14 - i, HEIGHT - 20 + i,
						Drawer.BLACK);
			}
		}

		Drawer.setRefY((HEIGHT - SCREEN_HEIGHT) / 2);
		repaint();
	}

	/**
	 * Draws a white box with a 2-pixel black border and stepped corners made of small squares. The
	 * translate makes the offsets box-relative and is undone at the end.
	 */
	private void drawStatusBox(int x, int y, int width, int height) {
		offScreen.translate(x, y);

		Drawer.drawFillRect(offScreen, 2, 2, width - 4, height - 4, Drawer.WHITE);
		Drawer.drawFillRect(offScreen, 0, 4, 2, height - 8, Drawer.BLACK);
		Drawer.drawFillRect(offScreen, 4, 0, width - 8, 2, Drawer.BLACK);
		Drawer.drawFillRect(offScreen, width - 2, 4, 2, height - 8, Drawer.BLACK);
		Drawer.drawFillRect(offScreen, 4, height - 2, width - 8, 2, Drawer.BLACK);
		Drawer.drawFillRect(offScreen, 2, 1, 2, 2, Drawer.BLACK);
		Drawer.drawFillRect(offScreen, 1, 2, 2, 2, Drawer.BLACK);
		Drawer.drawFillRect(offScreen, 2, height - 3, 2, 2, Drawer.BLACK);
		Drawer.drawFillRect(offScreen, 1, height - 4, 2, 2, Drawer.BLACK);
		Drawer.drawFillRect(offScreen, width - 4, 1, 2, 2, Drawer.BLACK);
		Drawer.drawFillRect(offScreen, width - 3, 2, 2, 2, Drawer.BLACK);
		Drawer.drawFillRect(offScreen, width - 4, height - 3, 2, 2, Drawer.BLACK);
		Drawer.drawFillRect(offScreen, width - 3, height - 4, 2, 2, Drawer.BLACK);

		offScreen.translate(-x, -y);
	}

	/**
	 * Same translate pattern: the 1-pixel border lines stop short of the four corner pixels,
	 * rounding the corners around the filled interior.
	 */
	private void drawRoundRect(int x, int y, int width, int height, int borderColor, int boxColor) {
		offScreen.translate(x, y);

		Drawer.drawLine(offScreen, 1, 0, width - 2, 0, borderColor);
		Drawer.drawLine(offScreen, 0, 1, 0, height - 2, borderColor);
		Drawer.drawLine(offScreen, width - 1, 1, width - 1, height - 2, borderColor);
		Drawer.drawLine(offScreen, 1, height - 1, width - 2, height - 1, borderColor);
		Drawer.drawFillRect(offScreen, 1, 1, width - 2, height - 2, boxColor);

		offScreen.translate(-x, -y);
	}

	/**
	 * Builds the fight screen, draws the fighters and pauses, then raises a message box in six 70
	 * ms steps. It then shows the first prolog speech, which keyPressed pages through in
	 * VIEW_PROLOG1.
	 */
	public void drawProlog() {
		drawPlayScreen();

		// Limits drawing to the arena band while the fighters are drawn, then restores the full
		// clip.
		offScreen.setClip(2, 67, WIDTH - 4, 50);
		generalThread.drawCharacter();
		offScreen.setClip(0, 0, WIDTH, HEIGHT);

		repaint();
		pause(1000);

		// Each step raises the top 10 pixels and adds 10 to the height, so the bottom stays at
		// SCREEN_HEIGHT; the last step starts at SCREEN_HEIGHT - 63.
		for (int i = 0; i < 6; i++) {
			drawStatusBox(0, 116 + SCREEN_HEIGHT - 129 - i * 10, WIDTH, 13 + i * 10);
			repaint();
			pause(70);
		}

		isMoreScript = true;
		curScriptLine = 0;
		// Wraps at SCREEN_WIDTH - 7 so that lines fit the message area, which starts at x 5.
		stringParser(vector, offScreen.getFont(), FIRST_MESSAGE[curStage][0], SCREEN_WIDTH - 7);

		drawMessage();

		repaint();
		playState = VIEW_PROLOG1;
	}

	/**
	 * Only copies the finished off-screen buffer; all drawing happens in the other methods.
	 */
	public void paint(Graphics g) {
		Drawer.drawImage2(g, 0, 0, offImage);
	}

	/**
	 * Starts a round: resets the fighters, redraws the arena, copies the clean stage strip into
	 * offImage2 and hands over to the thread's PLAY_READY countdown.
	 */
	public void playStart() {
		initialize();

		// CLEAR BACKGROUND
		drawPlayScreen();
		repaint();

		// Copies the buffer shifted up so the arena strip lands in offImage2. This has to run
		// after drawPlayScreen and before any sprite is drawn. Otherwise drawCharacter would
		// restore stale sprites as background.
		Drawer.drawImage(offScreen2, 0, -BG_OFFSET_Y - Drawer.REF_Y * 2, offImage);

		// With count at 0, PLAY_READY draws the round banner on its first tick.
		generalThread.count = 0;
		playState = PLAY_READY;
	}

	/**
	 * Resets position, timer, HP, knock-down and sequence state for a new round; MP, wins, losses
	 * and the stage carry over.
	 */
	public void initialize() {

		characPosX[PLAYER] = 41;
		// Each fighter starts 41 pixels in from its side.
		characPosX[COMPUTER] = WIDTH - 41;
		time = 99;
		characDown[PLAYER] = characDown[COMPUTER] = 0;
		curSit[PLAYER] = curSit[COMPUTER] = false;

		generalThread.playerDisable = generalThread.computerDisable = false;
		generalThread.playerTotalAttack = generalThread.computerTotalAttack = 0;

		playerHP = computerHP = MAX_HP;

		// Table length means no scripted sequence; CON_ACTION_COM must already have been set by
		// stage loading or this line fails.
		curEvent[PLAYER] = CON_ACTION_PLAYER.length;
		curEvent[COMPUTER] = CON_ACTION_COM.length;

		curAction[PLAYER] = curAction[COMPUTER] = STAND1;
		nextPlayerAction = -1;
	}

	/**
	 * Redraws the arena and status bar into the buffer: background fill, stage image slices, both
	 * HP and MP bars, timer digits and name plates.
	 */
	public void drawPlayScreen() {

		// BACKGROUND
		Drawer.drawFillRect(offScreen, 0, 26, WIDTH, 103 + SCREEN_HEIGHT - 129, BG_COLOR[curStage]);
		// The stage image holds a 70-pixel backdrop at source y 0 and a 10-pixel floor strip at
		// source y 70.
		Drawer.drawClipImage(offScreen, bgImg, 0, 24, WIDTH, 70, 0, 0);
		Drawer.drawClipImage(offScreen, bgImg, 0, 117 + SCREEN_HEIGHT - 129, WIDTH, 10, 0, 70);

		// STATUS
		// Status background

		Drawer.drawFillRect(offScreen, 0, 0, WIDTH, 31, Drawer.rgbPixel(0, 0, 85)); // 배경색
		Drawer.drawImage(offScreen, 0, 0, statuswinImg);
		Drawer.drawImage(offScreen, WIDTH - 70, 0, statuswinImg);

		// Player's and Computer's HP
		drawPlayerHP();
		drawEnemyHP();

		// Time
		Drawer.drawClipImage(offScreen, numberImg, 49, 9, 12, 14, time / 10 * 12, 0);
		// time / 10 and time % 10 pick 12-pixel digit cells; example 99 takes the cell at source x
		// 108 for both digits.
		Drawer.drawClipImage(offScreen, numberImg, 61, 9, 12, 14, time % 10 * 12, 0);

		// Player's and Computer's MP
		drawPlayerMP();
		drawEnemyMP();

		// Player's and Computer's Name

		Drawer.drawClipImage(offScreen, nameImg, 14, 4, 20, 10, 0, 0);
		// 00------|--SSSSSSSS|WWWWWWWW
		int _x = NAME_INFO[curStage] >> 10 & 0xff;
		int _w = NAME_INFO[curStage] & 0xff;
		// Only the computer's name plate varies by stage; the other two plates come from fixed
		// source offsets.
		Drawer.drawClipImage(offScreen, nameImg, 120, 4, _w, 10, _x, 0);
		Drawer.drawClipImage(offScreen, nameImg, 76, 3, 23, 10, 94, 0);
	}

	/**
	 * Full HP fills 50 pixels; example HP 12 of 30 gives 12 * 50 / 30 = 20. The dark 50-pixel fill
	 * first erases the previous length.
	 */
	public void drawEnemyHP() {

		int temp = computerHP * 50 / MAX_HP;
		Drawer.drawFillRect(offScreen, 116, 16, 50, 5, Drawer.rgbPixel(0, 73, 170));
		Drawer.drawFillRect(offScreen, 116, 16, temp, 5, Drawer.rgbPixel(0, 255, 255));

		// A bar 2 pixels wide or less gets no highlight, since the highlight is temp - 2 wide.
		if (temp <= 2)
			return;
		Drawer.drawFillRect(offScreen, 117, 17, temp - 2, 1, Drawer.rgbPixel(182, 255, 255));
		Drawer.drawFillRect(offScreen, 117, 18, temp - 2, 1, Drawer.rgbPixel(255, 255, 255));
	}

	/**
	 * Mirror of drawEnemyHP for the left bar at x 10.
	 */
	public void drawPlayerHP() {

		int temp = playerHP * 50 / MAX_HP;
		Drawer.drawFillRect(offScreen, 10, 16, 50, 5, Drawer.rgbPixel(0, 73, 170));
		Drawer.drawFillRect(offScreen, 10, 16, temp, 5, Drawer.rgbPixel(0, 255, 255));

		if (temp <= 2)
			return;
		Drawer.drawFillRect(offScreen, 11, 17, temp - 2, 1, Drawer.rgbPixel(182, 255, 255));
		Drawer.drawFillRect(offScreen, 11, 18, temp - 2, 1, Drawer.rgbPixel(255, 255, 255));
	}

	/**
	 * Thin 2-pixel MP bar, 50 pixels at full MP, redrawn over a dark 50-pixel fill so that a
	 * shorter value erases the old one.
	 */
	public void drawEnemyMP() {
		Drawer.drawFillRect(offScreen, 116, 24, 50, 2, Drawer.rgbPixel(0, 73, 170));
		Drawer.drawFillRect(offScreen, 116, 24, computerMP * 50 / MAX_MP, 2, Drawer.rgbPixel(255, 0, 0));
	}

	public void drawPlayerMP() {
		Drawer.drawFillRect(offScreen, 10, 24, 50, 2, Drawer.rgbPixel(0, 73, 170));
		Drawer.drawFillRect(offScreen, 10, 24, playerMP * 50 / MAX_MP, 2, Drawer.rgbPixel(255, 0, 0));
	}

	/**
	 * Moves the player, then clamps it no further left than 26 and never past the computer.
	 * Example: at 27 a move of -3 gives 24, and 24 - 24 < 2 snaps it to 26.
	 */
	public void movePlayer(int move) {
		characPosX[PLAYER] += move;
		if (characPosX[PLAYER] - 24 < 2) {
			characPosX[PLAYER] = 26;
		} else if (characPosX[PLAYER] > characPosX[COMPUTER]) {
			characPosX[PLAYER] = characPosX[COMPUTER];
		}
	}

	/**
	 * Mirror clamp: the right limit is WIDTH - 27 and the computer never goes left of the player.
	 * Example WIDTH 176: 150 + 3 = 153, 153 + 24 > 173, so it snaps to 149.
	 */
	public void moveEnemy(int move) {
		characPosX[COMPUTER] += move;
		if (characPosX[COMPUTER] + 24 > WIDTH - 3) {
			characPosX[COMPUTER] = WIDTH - 27;
		} else if (characPosX[COMPUTER] < characPosX[PLAYER]) {
			characPosX[COMPUTER] = characPosX[PLAYER];
		}
	}

	/**
	 * Any key leaves the title or turns a help page, and the menu toggles and selects. During
	 * play, keys either page through speech or queue player motions that the thread applies on its
	 * next tick.
	 */
	public void keyPressed(int keyCode) {
		// Cleared only while the ending sequence runs.
		if (!keyEnable)
			return;
		switch (state) {
		case INIT:
			// set MENU state
			setState(MENU);
			show();
			break;

		case MENU:
			switch (keyCode) {
			case KEY_FIRE:
			case KEY_COMR:
				needAllClear = true;

				if (menuIndex == 0) {
					System.gc();

					setState(PLAYING);
					// loadingEnd false together with VIEW_STATE makes the thread load stage
					// curStage before any further key is accepted.
					loadingEnd = false;
					playState = VIEW_STATE;

				} else {
					helpIndex = 0;
					setState(HELP);
					drawHelp(helpIndex);
				}
				break;

			case KEY_UP:
			case KEY_DOWN:
			case KEY_LEFT:
			case KEY_RIGHT:
				// The menu has only two items, so every arrow toggles between them.
				menuIndex = menuIndex == 0 ? 1 : 0;
				drawMenu();
				repaint();
				break;

			default:
				break;
			}
			break;

		case HELP:
			// Each key shows the next page; past the last page the menu returns.
			helpIndex++;
			if (helpIndex * helpMaxItem < HELP_ITEMS.length) {
				drawHelp(helpIndex);
			} else {
				needDrawTitle = true;
				setState(MENU);
				show();
			}
			break;

		case PLAYING:
			switch (playState) {
			// While wrapped lines remain, a key shows the next page. Once the first speech is
			// done, the second is parsed and shown and the state moves on.
			case VIEW_PROLOG1:
				if (isMoreScript) {
					curScriptLine += 2;
					drawMessage();
					repaint();
				} else {
					isMoreScript = true;
					curScriptLine = 0;
					stringParser(vector, offScreen.getFont(), FIRST_MESSAGE[curStage][1],
							SCREEN_WIDTH - 7);
					drawMessage();
					repaint();
					playState = VIEW_PROLOG2;
				}
				break;

			// NEXT_ROUND shares this case, so once no script is left a key starts the round
			// through playStart.
			case VIEW_PROLOG2:
			case NEXT_ROUND:
				if (isMoreScript) {
					curScriptLine += 2;
					drawMessage();
					repaint();
				} else {
					playStart();
				}
				break;

			case PLAY_ACTION:

				// Keys act only when the player is idle, walking or guarding (standing set) or
				// sitting; during attacks, knock-downs and sequences they are ignored.
				switch (curAction[PLAYER]) {
				case STAND1:
				case STAND2:
				case WALK1:
				case WALK2:
				case DEFENSE:

					switch (keyCode) {

					case KEY_NUM0: // stand -> sit
						curSit[PLAYER] = true;
						nextPlayerAction = SIT;
						endAniCount = 1;
						break;
					case KEY_NUM2: // provoke
						nextPlayerAction = JEERING1;
						endAniCount = 1;
						break;
					case KEY_NUM3: // weak punch, or upper cut after 5
						// After key 5, key 3 starts row 2 of CON_ACTION_PLAYER instead of a punch
						// and costs no MP.
						if (eventInput > 0) {
							curEvent[PLAYER] = 2;
							eventCount[PLAYER] = 0;
							break;
						}
						nextPlayerAction = S_PUNCH;
						endAniCount = 1;
						break;
					case KEY_NUM4: // charge
						nextPlayerAction = ENERGY1;
						endAniCount = 1;
						break;
					case KEY_NUM5: // combo input
						eventInput = 2;
						break;
					case KEY_NUM6: // strong punch, or skill after 5 with a third of MP
						// With MAX_MP 30 the cost is 10. MP is redrawn at once, and only the
						// 40-pixel status strip is repainted.
						if (eventInput > 0 && playerMP >= MAX_MP / 3) {
							playerMP -= MAX_MP / 3;
							curEvent[PLAYER] = 3;
							eventCount[PLAYER] = 0;
							drawPlayerMP();
							repaint(0, 0, WIDTH, 40);
							break;
						}
						nextPlayerAction = ELBOW;
						endAniCount = 1;
						break;
					case KEY_NUM7: // move left
						nextPlayerAction = WALK2;
						walkVelo[PLAYER] = -WALK_VELO;
						break;
					case KEY_NUM8: // move right
						nextPlayerAction = WALK2;
						walkVelo[PLAYER] = WALK_VELO;
						break;
					case KEY_NUM9: // weak kick, or skill 1 when fully charged
						// Needs MP exactly at the maximum and empties it; row 1 of
						// CON_ACTION_PLAYER starts on the next tick.
						if (eventInput > 0 && playerMP == MAX_MP) {
							playerMP = 0;
							curEvent[PLAYER] = 1;
							eventCount[PLAYER] = 0;
							drawPlayerMP();
							repaint(0, 0, WIDTH, 40);
							break;
						}
						nextPlayerAction = SIDE_KICK;
						endAniCount = 1;
						break;
					case KEY_STAR: // stand -> guard
						nextPlayerAction = DEFENSE;
						break;
					case KEY_POUND: // strong kick, or skill 2 when fully charged
						if (eventInput > 0 && playerMP == MAX_MP) {
							playerMP = 0;
							// Key # starts row 0 under the same full-MP rule.
							curEvent[PLAYER] = 0;
							eventCount[PLAYER] = 0;
							drawPlayerMP();
							repaint(0, 0, WIDTH, 40);
							break;
						}
						nextPlayerAction = SPIN_KICK;
						endAniCount = 1;
						break;
					}
					break;

				// Keys that leave the sitting posture clear curSit so the idle return goes to
				// standing; the low attacks keep it set.
				case SIT:
				case SIT_DEFENSE:

					switch (keyCode) {
					case KEY_NUM2: // provoke
						nextPlayerAction = JEERING1;
						endAniCount = 1;
						curSit[PLAYER] = false;
						break;
					case KEY_NUM3:
						nextPlayerAction = L_PUNCH;
						endAniCount = 1;
						break;
					case KEY_NUM4: // charge
						nextPlayerAction = ENERGY1;
						endAniCount = 1;
						curSit[PLAYER] = false;
						break;
					case KEY_NUM5: // stand up
						curSit[PLAYER] = false;
						nextPlayerAction = STAND1;
						break;
					case KEY_NUM6:
						nextPlayerAction = UPPER_PUNCH;
						endAniCount = 1;
						break;
					case KEY_NUM7: // move left
						nextPlayerAction = WALK2;
						walkVelo[PLAYER] = -WALK_VELO;
						curSit[PLAYER] = false;
						break;
					case KEY_NUM8: // move right
						nextPlayerAction = WALK2;
						walkVelo[PLAYER] = WALK_VELO;
						curSit[PLAYER] = false;
						break;
					case KEY_NUM9:
						nextPlayerAction = TO_KICK;
						endAniCount = 1;
						break;
					case KEY_STAR: // sit -> guard
						nextPlayerAction = SIT_DEFENSE;
						break;
					case KEY_POUND:
						nextPlayerAction = L_SPIN_KICK;
						endAniCount = 1;
						break;
					}
					break;

				default:
					break;
				}
				break;

			case VIEW_WIN1:
				if (isMoreScript) {
					curScriptLine += 2;
					drawMessage();
					repaint();
				} else {
					isMoreScript = true;
					curScriptLine = 0;
					stringParser(vector, offScreen.getFont(), WIN_MESSAGE[curStage][1], SCREEN_WIDTH - 7);
					drawMessage();
					repaint();
					playState = VIEW_WIN2;
				}
				break;

			case VIEW_WIN2:
				if (isMoreScript) {
					curScriptLine += 2;
					drawMessage();
					repaint();
				} else {
					// Stages 0 to 2 advance and load the next stage. When the last stage is
					// finished, the counters reset and the title returns.
					if (curStage < WIN_MESSAGE.length) {
						curStage++;
						loadingEnd = false;
						playState = VIEW_STATE;
					} else {
						curStage = win = lose = curRound = 0;
						setState(INIT);
						playState = NO_WORK;
						show();
					}
				}
				break;

			case VIEW_LOSE1:
				if (isMoreScript) {
					curScriptLine += 2;
					drawMessage();
					repaint();
				} else {
					// The thread's VIEW_LOSE2 case then plays the game-over animation and returns
					// to the title.
					playState = VIEW_LOSE2;
				}
				break;

			case VIEW_STATE: // 프롤로그 씬 킬때..
				// Key presses before loading finishes are ignored, since initialize needs the
				// stage tables set during loading.
				if (loadingEnd) {
					initialize();

					drawProlog();
					playState = VIEW_PROLOG1;
				}
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * On any key release, a walking or charging player stops and stands at once. Otherwise, if a
	 * walk is still queued, standReserve lets the thread stop it after one step.
	 */
	public void keyReleased(int keyCode) {
		if (!(curAction[PLAYER] == WALK1 || curAction[PLAYER] == WALK2
				|| curAction[PLAYER] == ENERGY1 || curAction[PLAYER] == ENERGY2)) {

			if (nextPlayerAction == WALK2) {
				standReserve = true;
			}
		} else {
			walkVelo[PLAYER] = 0;
			curAction[PLAYER] = STAND1;
		}
	}

	/**
	 * Called by the thread when a round ends, with idx as the winner. It shows the result and then
	 * queues the next round, or shows the match speech or the ending. It sets the playState that
	 * keyPressed continues from.
	 */
	public void playEnd(int idx) {

		// Reset so the next PLAY_READY draws its banner.
		generalThread.count = 0;

		if (idx == COMPUTER) {
			Drawer.drawClipImage(offScreen, messageImg, (WIDTH - 88) / 2, 45, 31, 20, 0, 37);
			Drawer.drawClipImage(offScreen, messageImg, (WIDTH - 88) / 2 + 31 + 6, 45, 51, 20, 0, 17);
			lose++;
		} else {
			Drawer.drawClipImage(offScreen, messageImg, (WIDTH - 81) / 2, 45, 31, 20, 0, 37);
			Drawer.drawClipImage(offScreen, messageImg, (WIDTH - 81) / 2 + 31 + 6, 45, 55, 20, 51, 17);
			win++;
		}

		repaint();

		// Best of three: two of either ends the match, and both fighters' MP is emptied for the
		// next one.
		if (lose >= 2 || win >= 2) {
			computerMP = playerMP = 0;

			// Only a match won at the last stage, where curStage is no longer below the
			// WIN_MESSAGE length, plays the ending.
			if (curStage >= WIN_MESSAGE.length && win == 2) {
				// last boss fight ending
				// Key Input일경우를 제외하고....
				keyEnable = false;

				// The stage images are released before ending.png is loaded into bgImg.
				computerImg = null;
				bgImg = null;
				System.gc();

				pause(1500);

				Drawer.drawFillRect(offScreen, 0, 0, WIDTH, SCREEN_HEIGHT, Drawer.BLACK);

				try {
					bgImg = Image.createImage("/ending.png");
				} catch (Exception e) {
				}
				Drawer.drawImage(offScreen, 0, 2, bgImg);

				int index = 0;
				int spacing = 0;

				// Taller screens get 16-pixel line spacing, others 15.
				if (SCREEN_HEIGHT > 123) {
					spacing = 16;
				} else {
					spacing = 15;
				}

				for (int i = 0; i < ENDING_MESSAGE.length; i++) {
					Drawer.drawFillRect(offScreen, 0, 55, WIDTH, SCREEN_HEIGHT - 55, Drawer.BLACK);
					for (int j = 0; j < 4; j++) {
						if (index - 3 + j >= 0) {
							if (j == 3) {
								// fade in the newest line
								for (int k = Drawer.BLACK; k <= Drawer.WHITE; k++) {
									Drawer.drawString(offScreen, ENDING_MESSAGE[index], 5, 55 + j
											* spacing, k, -5);
									repaint();
									pause(200);
								}
							} else {
								Drawer.drawString(offScreen, ENDING_MESSAGE[index - 3 + j], 5, 55 + j
										* spacing, Drawer.WHITE, -5);
							}
						}
					}
					index++;
					pause(400);
				}
				// Leaves VIEW_WIN2 set so the next key press takes the reset branch in keyPressed.
				playState = VIEW_WIN2;
				keyEnable = true;
			} else {
				pause(1000);

				// The same rising message box as in drawProlog.
				for (int i = 0; i < 6; i++) {
					drawStatusBox(0, 116 + SCREEN_HEIGHT - 129 - i * 10, WIDTH, 13 + i * 10);
					repaint();
					pause(70);
				}

				// lose == 2 means the computer took the match; otherwise the player did.
				if (lose == 2) {
					stringParser(vector, offScreen.getFont(), LOSE_MESSAGE[curStage][0],
							SCREEN_WIDTH - 7);
					isMoreScript = true;
					curScriptLine = 0;
					drawMessage();
					playState = VIEW_LOSE1;
				} else {
					stringParser(vector, offScreen.getFont(), WIN_MESSAGE[curStage][0], SCREEN_WIDTH - 7);
					isMoreScript = true;
					curScriptLine = 0;
					drawMessage();
					playState = VIEW_WIN1;
				}
				// Counters reset here so that the next match starts at round 0.
				win = 0;
				lose = 0;
				curRound = 0;

				repaint();
			}
		} else {
			// Round not decided yet: after a short pause, the next key in NEXT_ROUND restarts play
			// through playStart.
			pause(500);
			curRound++;
			playState = NEXT_ROUND;
		}
	}

	/**
	 * Draws up to three vector lines from curScriptLine and clears isMoreScript once the last line
	 * is shown. Key presses advance by 2, so the last line of a page repeats at the top of the
	 * next. With 5 lines the pages are 0-2 and 2-4.
	 */
	public void drawMessage() {
		Font tempFont = offScreen.getFont();

		// Uses the same small font that stringParser measured with, and restores the caller's font
		// at the end.
		offScreen.setFont(Font.getFont(tempFont.getFace(), tempFont.getStyle(), Font.SIZE_SMALL));
		Drawer.drawFillRect(offScreen, 5, 70 + SCREEN_HEIGHT - 129, WIDTH - 8, 55, Drawer.WHITE);
		int i;
		for (i = curScriptLine; i < curScriptLine + 3 && i < vector.size(); i++) {
			Drawer.drawString(offScreen, 5, 70 + SCREEN_HEIGHT - 129 + 14 * (i - curScriptLine),
					(String) vector.elementAt(i));
		}
		if (i >= vector.size()) {
			isMoreScript = false;
		}
		offScreen.setFont(tempFont);
	}

	/**
	 * Sleeps on the calling thread and ignores interruption; when reached from keyPressed, as
	 * through drawProlog, the key event is held until it returns.
	 */
	public void pause(int millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
		}
	}

	/**
	 * Game loop thread: shows the logo, then repeatedly dispatches on playState until setKill. It
	 * keeps the tick counter, hit sparks and AI, and works on the canvas's static state and
	 * off-screen buffer.
	 */
	public static class GeneralThread extends Thread {
		private final GameCanvas canvas;

		private boolean alive;

		/**
		 * Vertical offset of the current sequence step, added to characPosY when drawing; negative
		 * raises the sprite.
		 */
		private int playerMoveY;
		private int computerMoveY;

		// == using for time elapsed variable
		private int count;
		/**
		 * Where to draw a hit spark this tick; only values above 0 are drawn, and drawing sets x
		 * back to -1.
		 */
		private int playerEffectX, playerEffectY;
		private int computerEffectX, computerEffectY;
		/**
		 * Spin-kick count per defender: +10 for each landed spin kick, cleared by a block or a
		 * knock-down. A fourth kick without a reset makes 40 and knocks down.
		 */
		private int playerTotalAttack;
		private int computerTotalAttack;

		/**
		 * Set by being hit with a skill motion. While it is set, a disabled player's queued keys
		 * wait, and a disabled computer makes no AI decision. It clears at the FALL step, or when
		 * the victim's own running sequence is interrupted by a hit.
		 */
		private boolean playerDisable;
		private boolean computerDisable;

		/**
		 * Per stage, the percent chance that the stage AI is used instead of bossPreAction; at
		 * full MP the stage AI is always used.
		 */
		private final int[] ratioAI;

		public GeneralThread(GameCanvas parent) {
			canvas = parent;
			alive = true;
			playerMoveY = 0;
			computerMoveY = 0;
			count = 0;
			ratioAI = new int[] { 0, 30, 70, 80 };
		}

		/**
		 * Shows the logo frames, sets INIT, then loops; each pass handles one playState and
		 * sleeps, so this loop sets the game's pace.
		 */
		public void run() {
			Drawer.drawFillRect(canvas.offScreen, 0, 0, WIDTH, HEIGHT, Drawer.BLACK);
			canvas.repaint();
			canvas.pause(300);
			// Three logo frames stacked 13 pixels apart in preLogoImg, each shown for 300 ms.
			for (int i = 0; i < 3; i++) {
				Drawer.drawClipImage(canvas.offScreen, preLogoImg, (WIDTH - 91) / 2, (HEIGHT - 13) / 2,
						91, 13, 0, 13 * i);
				canvas.repaint();
				canvas.pause(300);
			}
			System.gc();
			canvas.pause(500);

			canvas.setState(INIT);
			canvas.show();
			while (alive) {
				switch (playState) {
				case VIEW_STATE:
					// Loads once per visit to VIEW_STATE; after loadingEnd turns true this case
					// only sleeps until keyPressed moves on.
					if (!loadingEnd) {
						Drawer.drawFillRect(canvas.offScreen, 0, 0, WIDTH, SCREEN_HEIGHT, Drawer.BLACK);
						for (int i = 0; i < PROLOG_MESSAGE[curStage].length; i++) {
							Drawer.drawString(canvas.offScreen, PROLOG_MESSAGE[curStage][i], 5, 63
									+ (SCREEN_HEIGHT - 129) + 15 * i, Drawer.WHITE, -5);
						}

						canvas.repaint();

						// The previous stage's images are released and a collection is requested
						// before the next images are created.
						bgImg = null;
						computerImg = null;
						System.gc();

						canvas.pause(500);

						try {
							bgImg = Image.createImage("/bg" + curStage + ".png");
						} catch (Exception e) {
						}

						// Sets how often the computer regenerates, where smaller periods are
						// faster, along with its sprite row height, info table and scripted
						// sequences. Example stage 3: HP every 15 ticks and MP every 10.
						switch (curStage) {
						case 0:
							computerHPCount = 30;
							computerMPCount = 20;
							computerImgH = 41;
							ENEMY_INFO = BOSS1_INFO;
							CON_ACTION_COM = CON_ACTION_BOSS1;
							break;
						case 1:
							computerHPCount = 30;
							computerMPCount = 15;
							computerImgH = 41;
							ENEMY_INFO = BOSS2_INFO;
							CON_ACTION_COM = CON_ACTION_BOSS2;
							break;
						case 2:
							computerHPCount = 20;
							computerMPCount = 15;
							computerImgH = 40;
							ENEMY_INFO = BOSS3_INFO;

							CON_ACTION_COM = CON_ACTION_BOSS3;
							break;
						case 3:
							computerHPCount = 15;
							computerMPCount = 10;
							computerImgH = 41;
							ENEMY_INFO = BOSS4_INFO;

							CON_ACTION_COM = CON_ACTION_BOSS4;
							break;
						default:
							break;
						}

						Drawer.drawClipImage(canvas.offScreen, bgImg, 0, 2, WIDTH, 57
								+ (SCREEN_HEIGHT - 129), 0, 0);
						canvas.repaint();

						try {
							computerImg = Image.createImage("/enemy" + curStage + ".png");
						} catch (Exception e) {
						}

						canvas.pause(500);

						loadingEnd = true;
					} else {
						canvas.pause(100);
					}
					break;
				// Draws the round banner on the first tick, then waits ten more 200 ms ticks,
				// counted in count. After that it enables Pause, starts play and paints over the
				// banner from bgImg.
				case PLAY_READY:
					if (count == 0) {
						// round screen draw
						drawCharacter();
						Drawer.drawClipImage(canvas.offScreen, messageImg, (WIDTH - 69) / 2, 45, 52,
								20, 31, 37);
						Drawer.drawClipImage(canvas.offScreen, roundnumImg, (WIDTH - 69) / 2 + 52 + 3,
								46, 14, 19, 14 * curRound, 0);
						canvas.repaint();
					}

					if (++count > 10) {
						canvas.addCommand(pauseCommand);
						playState = PLAY_ACTION;
						count = 0;
						Drawer.drawClipImage(canvas.offScreen, bgImg, (WIDTH - 69) / 2, 45, 69, 20, (WIDTH - 69) / 2,
								21);
						canvas.repaint();
					}

					canvas.pause(200);
					break;
				// One round tick: apply queued input, step a sequence or the idle animation, let
				// the computer decide, draw, resolve hits, apply charging and provoking,
				// regenerate, draw again, then check for time out or knock-out.
				case PLAY_ACTION:

					// The motion before this tick's updates, passed to bossPreAction so the
					// computer reacts to what the player was doing.
					int playerAction = curAction[PLAYER];

					// == player disable check
					if (!playerDisable) {
						// A queued key wins over standReserve; the reserve turns a walk into
						// STAND2 only after the walk has been applied for a tick.
						if (nextPlayerAction != -1) {
							curAction[PLAYER] = nextPlayerAction;
							nextPlayerAction = -1;

						} else if (standReserve) {
							if (curAction[PLAYER] == WALK2) {
								curAction[PLAYER] = STAND2;
								walkVelo[PLAYER] = 0;
								standReserve = false;
							}
						}
					}

					// Example: key 5 sets 2; the next tick leaves 1 and the one after 0, closing
					// the combo window.
					if (eventInput > 0) {
						--eventInput;
					}

					playerMoveY = 0;
					// 캐릭터 동작
					if (curEvent[PLAYER] < CON_ACTION_PLAYER.length) {
						// Decodes the current step. Example: the knock-down step 49430 gives x
						// direction 0 - 1 = -1 times 3, y -1 times 4, and motion 22 (FLY), pushing
						// the player 3 left and 4 up. A bare motion number such as 18 moves
						// nothing.
						canvas.movePlayer(((CON_ACTION_PLAYER[curEvent[PLAYER]][eventCount[PLAYER]] >> 20 & 0x3) - 1)
								* (CON_ACTION_PLAYER[curEvent[PLAYER]][eventCount[PLAYER]] >> 14 & 0x3f));
						playerMoveY = ((CON_ACTION_PLAYER[curEvent[PLAYER]][eventCount[PLAYER]] >> 12 & 0x3) - 1)
								* (CON_ACTION_PLAYER[curEvent[PLAYER]][eventCount[PLAYER]] >> 6 & 0x3f);
						curAction[PLAYER] = CON_ACTION_PLAYER[curEvent[PLAYER]][eventCount[PLAYER]] & 0x3f;
						// After the last step, curEvent goes back to the table length, ending the
						// sequence.
						eventCount[PLAYER]++;
						if (eventCount[PLAYER] == CON_ACTION_PLAYER[curEvent[PLAYER]].length) {
							curEvent[PLAYER] = CON_ACTION_PLAYER.length;
						}
					} else {
						// Knock-down countdown once the sequence ends: from 4 the ticks go 3, 2
						// (FALL, control back), 1, then 0 (STAND1).
						if (characDown[PLAYER] > 0) {
							characDown[PLAYER]--;
							if (characDown[PLAYER] == 0) {
								curAction[PLAYER] = STAND1;
								curSit[PLAYER] = false;
							} else {
								if (characDown[PLAYER] == 2) {
									playerDisable = false;
									curAction[PLAYER] = FALL;
								}
							}
						} else {
							// A walk tick turns WALK2 into WALK1 with one step here, and the later
							// block turns it back to WALK2 with a second step, for 2 * WALK_VELO
							// per tick.
							if (curAction[PLAYER] == WALK2) {
								curAction[PLAYER] = WALK1;
								canvas.movePlayer(walkVelo[PLAYER]);
							} else if (curAction[PLAYER] == ENERGY2) {
								curAction[PLAYER] = ENERGY1;
							} else if ((curAction[PLAYER] == SIT) || (curAction[PLAYER] == DEFENSE)
									|| (curAction[PLAYER] == SIT_DEFENSE)) {
							} else if (--endAniCount < 0) {
								// Rest: STAND1 and STAND2 alternate each tick, or SIT holds while
								// curSit is set.
								endAniCount = 0;
								if (curSit[PLAYER]) {
									curAction[PLAYER] = SIT;
								} else if (curAction[PLAYER] == STAND1) {
									curAction[PLAYER] = STAND2;
								} else {
									curAction[PLAYER] = STAND1;
								}
							}
						}
					}
					// 컴퓨터 동작
					if (curEvent[COMPUTER] < CON_ACTION_COM.length) {
						// Computer sequences step exactly like the player's, through
						// CON_ACTION_COM.
						canvas.moveEnemy(((CON_ACTION_COM[curEvent[COMPUTER]][eventCount[COMPUTER]] >> 20 & 0x3) - 1)
								* (CON_ACTION_COM[curEvent[COMPUTER]][eventCount[COMPUTER]] >> 14 & 0x3f));
						computerMoveY = ((CON_ACTION_COM[curEvent[COMPUTER]][eventCount[COMPUTER]] >> 12 & 0x3) - 1)
								* (CON_ACTION_COM[curEvent[COMPUTER]][eventCount[COMPUTER]] >> 6 & 0x3f);
						curAction[COMPUTER] = CON_ACTION_COM[curEvent[COMPUTER]][eventCount[COMPUTER]] & 0x3f;
						eventCount[COMPUTER]++;
						if (eventCount[COMPUTER] == CON_ACTION_COM[curEvent[COMPUTER]].length) {
							curEvent[COMPUTER] = CON_ACTION_COM.length;
						}
					} else {
						if (characDown[COMPUTER] > 0) {
							characDown[COMPUTER]--;
							if (characDown[COMPUTER] == 0) {
								// On getting up, the chance to guard is 30 percent per stage: 0 at
								// stage 0 and 90 at stage 3. The guard matches the player's
								// sitting or standing posture.
								if (Math.abs(ran.nextInt()) % 100 < (30 * curStage)) {
									if (curSit[PLAYER]) {
										curAction[COMPUTER] = SIT_DEFENSE;
									} else {
										curAction[COMPUTER] = DEFENSE;
									}
								} else {
									curAction[COMPUTER] = STAND1;
								}
							} else {
								if (characDown[COMPUTER] == 2) {
									curAction[COMPUTER] = FALL;
									computerDisable = false;
								}
							}
						} else {
							// The AI decides only when the last drawn computer motion had no reach
							// and the computer is not disabled. Otherwise it returns to standing,
							// so a computer attack lasts one tick.
							if (computerReach == 0 && (!computerDisable)) {
								// Queued motions go first. Otherwise, below full MP, bossPreAction
								// runs with chance 100 - ratioAI[curStage] percent, such as 70 at
								// stage 1, and the stage AI runs the rest of the time.
								if (nextComputerAction[0] >= 0) {
									curAction[COMPUTER] = nextComputerAction[0];
									nextComputerAction[0] = nextComputerAction[1];
									nextComputerAction[1] = -1;
								} else if (computerMP != MAX_MP
										&& (Math.abs(ran.nextInt()) % 100) >= ratioAI[curStage]) {
									bossPreAction(playerAction);
								} else {
									// stage specific AI
									switch (curStage) {
									// Stages 0 to 2 use boss2Action and the last stage uses
									// boss3Action.
									case 0:
									case 1:
									case 2:
										boss2Action();
										break;
									default:
										boss3Action();
										break;
									}
								}
							} else {
								actionStand();
							}
						}
					}

					// A walking computer moves once here and once more after the hit checks.
					if (curAction[COMPUTER] == WALK1) {
						canvas.moveEnemy(walkVelo[COMPUTER]);
					}
					// 캐릭터 그리기
					drawCharacter();
					// drawCharacter has just set playerReach and computerReach from this tick's
					// motions, which the hit test below relies on; only the arena band is
					// repainted.
					canvas.repaint(0, 50, WIDTH, 80);
					canvas.pause(50);

					// == status check
					if ((count++ % 6) == 0) {
						// count++ % 6 lowers time on the first tick after PLAY_READY and then
						// every sixth tick; the digits are redrawn over a dark patch.
						time--;
						Drawer.drawFillRect(canvas.offScreen, 79, 15, 19, 13, Drawer.rgbPixel(0, 0, 85));
						Drawer.drawClipImage(canvas.offScreen, numberImg, 79, 15, 10, 13, time / 10 * 10, 0);
						Drawer.drawClipImage(canvas.offScreen, numberImg, 88, 15, 10, 13, time % 10 * 10, 0);
					}

					// The computer's reach extends left from computerImgX and the player's extends
					// right from playerImgX; a flying, lying or falling target cannot be hit.
					// Example: a computer at 100 with reach 8 hits a player at 93 or more.
					boolean computerAttack = false;
					boolean playerAttack = false;
					// == !!! attack check
					// 컴퓨터 처리
					if (curAction[PLAYER] != FLY && curAction[PLAYER] != LIE_DOWN
							&& curAction[PLAYER] != FALL && computerReach != 0) {

						if ((computerImgX - computerReach) < characPosX[PLAYER]) {
							computerAttack = true;
						}
					}

					if (curAction[COMPUTER] != FLY && curAction[COMPUTER] != LIE_DOWN
							&& curAction[COMPUTER] != FALL && playerReach != 0) {
						if ((playerImgX + playerReach) > characPosX[COMPUTER]) {
							playerAttack = true;
						}
					}

					// When both connect, the higher priority in bits 24-25 cancels the other hit;
					// with equal priorities both land.
					if (computerAttack && playerAttack) {
						// both hit: the higher priority wins
						int playerPriority = CHARAC_INFO1[curAction[PLAYER]] >> 24 & 0x3;
						int computerPriority = ENEMY_INFO[curAction[COMPUTER]] >> 24 & 0x3;

						if (playerPriority > computerPriority) {
							computerAttack = false;
						} else if (playerPriority < computerPriority) {
							playerAttack = false;
						}
					}

					// 플레이어쪽 공격
					if (computerAttack) {
						// Damage comes from bits 0-3 and attack height from bits 26-27 of the
						// computer's current motion.
						int damage = ENEMY_INFO[curAction[COMPUTER]] & 0xf;
						int height = ENEMY_INFO[curAction[COMPUTER]] >> 26 & 0x3;

						// Standing guard covers upper and middle, sitting guard covers upper and
						// under; any other posture takes the hit.
						boolean stand = curAction[PLAYER] == DEFENSE
								&& (height == UPPER_ATTACK || height == MIDDLE_ATTACK);
						boolean sit = curAction[PLAYER] == SIT_DEFENSE
								&& (height == UPPER_ATTACK || height == UNDER_ATTACK);
						if (stand || sit) {

							// Blocked: the defender's spin-kick count resets and both fighters are
							// pushed 2 pixels apart.
							playerTotalAttack = 0;
							canvas.movePlayer(-2);
							canvas.moveEnemy(2);

						} else {
							// A landed hit cancels the player's running sequence and clears
							// computerDisable, which that sequence's hits may have set.
							if (curEvent[PLAYER] < CON_ACTION_PLAYER.length) {
								curEvent[PLAYER] = CON_ACTION_PLAYER.length;
								computerDisable = false;
							}

							// A skill motion hit disables the player's input until its knock-down
							// reaches FALL.
							if (curAction[COMPUTER] >= SKILL1_1 && curAction[COMPUTER] <= SKILL2_3) {
								playerDisable = true;
							}

							// L_SPIN_KICK and the final skill steps knock down at once: the
							// knock-down row plays, then characDown counts down from 4 or 8.
							switch (curAction[COMPUTER]) {
							case L_SPIN_KICK:
								characDown[PLAYER] = 4;
								curEvent[PLAYER] = CON_ACTION_PLAYER.length - 1;
								eventCount[PLAYER] = 0;
								break;
							case SKILL1_3:
							case SKILL2_3:
								characDown[PLAYER] = 8;
								curEvent[PLAYER] = CON_ACTION_PLAYER.length - 1;
								eventCount[PLAYER] = 0;
								break;
							default:

								// Example: a fourth spin kick landed without a block in between
								// makes 40, and 40 / 10 = 4 > 3 knocks down.
								if (curAction[COMPUTER] == SPIN_KICK) {
									playerTotalAttack += 10;
								}

								if ((playerTotalAttack / 10) > 3 || (playerTotalAttack % 10) > 2) {
									playerTotalAttack = 0;
									characDown[PLAYER] = 4;
									curEvent[PLAYER] = CON_ACTION_PLAYER.length - 1;
									eventCount[PLAYER] = 0;
								} else {
									// Ordinary hit: the player is knocked back 4 pixels and a
									// spark is set 9 pixels left of its x. The spark sits 10
									// pixels lower for each step below UPPER_ATTACK, from the
									// ground line for height 2 to 20 below it for height 0.
									canvas.movePlayer(-4);

									playerEffectX = characPosX[PLAYER] - 9;
									playerEffectY = characPosY + (2 - height) * 10;
									// a blow landing at once still reads the player's move below
									if (!playerAttack)
										curAction[PLAYER] = CROUCH;
								}
								break;
							}
							// Damage applies to knock-downs and ordinary hits alike; HP may go
							// below zero, which the knock-out check catches.
							playerHP -= damage;
							canvas.drawPlayerHP();
						}
					}

					// 컴퓨터쪽 공격
					if (playerAttack) {
						// 캐릭터
						int damage = CHARAC_INFO1[curAction[PLAYER]] & 0xf;
						// Mirror of the player's side with roles swapped, except that an ordinary
						// hit always switches the computer to CROUCH.
						int height = CHARAC_INFO1[curAction[PLAYER]] >> 26 & 0x3;

						boolean stand = curAction[COMPUTER] == DEFENSE
								&& (height == UPPER_ATTACK || height == MIDDLE_ATTACK);
						boolean sit = curAction[COMPUTER] == SIT_DEFENSE
								&& (height == UPPER_ATTACK || height == UNDER_ATTACK);
						if (stand || sit) {
							computerTotalAttack = 0;
							canvas.movePlayer(-2);
							canvas.moveEnemy(2);
						} else {
							if (curEvent[COMPUTER] < CON_ACTION_COM.length) {
								curEvent[COMPUTER] = CON_ACTION_COM.length;
								playerDisable = false;
							}

							if (curAction[PLAYER] >= SKILL1_1 && curAction[PLAYER] <= SKILL2_3) {
								computerDisable = true;
							}

							switch (curAction[PLAYER]) {
							case L_SPIN_KICK:
								characDown[COMPUTER] = 4;
								curEvent[COMPUTER] = CON_ACTION_COM.length - 1;
								eventCount[COMPUTER] = 0;
								break;
							case SKILL1_3:
							case SKILL2_3:
								characDown[COMPUTER] = 8;
								curEvent[COMPUTER] = CON_ACTION_COM.length - 1;
								eventCount[COMPUTER] = 0;
								break;
							default:

								if (curAction[PLAYER] == SPIN_KICK) {
									computerTotalAttack += 10;
								}

								if ((computerTotalAttack / 10) > 3 || (computerTotalAttack % 10) > 2) {
									computerTotalAttack = 0;
									characDown[COMPUTER] = 4;
									curEvent[COMPUTER] = CON_ACTION_COM.length - 1;
									eventCount[COMPUTER] = 0;
								} else {
									canvas.moveEnemy(-4);
									computerEffectX = characPosX[COMPUTER] - 9;
									computerEffectY = characPosY + (2 - height) * 10;
									curAction[COMPUTER] = CROUCH;
								}
								break;
							}

							computerHP -= damage;
							canvas.drawEnemyHP();
						}
					}

					// 컴퓨터 에너지 충전
					if (curAction[COMPUTER] == WALK1) {
						// WALK1 moves a second time and becomes WALK2. ENERGY1 adds 2 MP per tick
						// until full, then stands. JEERING1 drains 2 of the player's MP once and
						// becomes JEERING2 so the drain does not repeat.
						curAction[COMPUTER] = WALK2;
						canvas.moveEnemy(walkVelo[COMPUTER]);
					} else if (curAction[COMPUTER] == ENERGY1) {
						if (computerMP == MAX_MP) {
							curAction[COMPUTER] = STAND1;
						} else {
							curAction[COMPUTER] = ENERGY2;
							computerMP += 2;
							if (computerMP > MAX_MP)
								computerMP = MAX_MP;
							canvas.drawEnemyMP();
						}
					}
					// computer provoke drains player MP
					else if (curAction[COMPUTER] == JEERING1) {
						playerMP -= 2;

						if (playerMP < 0)
							playerMP = 0;

						canvas.drawPlayerMP();
						curAction[COMPUTER] = JEERING2;
					}
					// Player walking, charging and provoking follow the same rules; provoking
					// drains the computer's MP.
					if (curAction[PLAYER] == WALK1) {
						curAction[PLAYER] = WALK2;
						canvas.movePlayer(walkVelo[PLAYER]);
					} else if (curAction[PLAYER] == ENERGY1) {
						// 플레이어가 에너지 충전
						if (playerMP == MAX_MP) {
							curAction[PLAYER] = STAND1;
						} else {
							curAction[PLAYER] = ENERGY2;
							playerMP += 2;
							if (playerMP > MAX_MP)
								playerMP = MAX_MP;
							canvas.drawPlayerMP();
						}
					}

					// player provoke drains computer MP
					else if (curAction[PLAYER] == JEERING1) {
						computerMP -= 2;

						if (computerMP < 0)
							computerMP = 0;

						canvas.drawEnemyMP();
						curAction[PLAYER] = JEERING2;
					}

					// Regeneration keys off count: with playerHPCount 20, HP rises by 1 on ticks
					// 20, 40 and so on, capped at MAX_HP.
					if ((count % playerHPCount) == 0) // 플레이어 체력 회복
					{
						playerHP++;
						if (playerHP > MAX_HP)
							playerHP = MAX_HP;
						canvas.drawPlayerHP();
					}

					// 에너지 회복
					if ((count % playerMPCount) == 0) // 플레이어 에너지
														// 회복
					{
						playerMP += 2;
						if (playerMP > MAX_MP)
							playerMP = MAX_MP;
						canvas.drawPlayerMP();
					}

					if ((count % computerHPCount) == 0) // 컴퓨터 체력 회복
					{
						computerHP++;
						if (computerHP > MAX_HP)
							computerHP = MAX_HP;
						canvas.drawEnemyHP();
					}

					if ((count % computerMPCount) == 0) // 컴퓨터 에너지
														// 회복
					{
						computerMP += 2;
						if (computerMP > MAX_MP)
							computerMP = MAX_MP;
						canvas.drawEnemyMP();
					}

					// Redrawn after hits and regeneration so the frame shows CROUCH or the stepped
					// motion; drawCharacter restores the previous frame's area first.
					drawCharacter();

					// Each spark is drawn for one frame only, then hidden by setting x to -1.
					if (playerEffectX > 0) {
						Drawer.drawImage(canvas.offScreen, playerEffectX, playerEffectY, effectImg);
						playerEffectX = -1;
					}

					if (computerEffectX > 0) {
						Drawer.drawImage(canvas.offScreen, computerEffectX, computerEffectY, effectImg);
						computerEffectX = -1;
					}

					canvas.repaint();
					canvas.pause(100);
					// Time out: the fighter with more HP wins, and a tie goes to the computer.
					if (time == 0) {
						canvas.removeCommand(pauseCommand);

						computerMoveY = 0;
						playerMoveY = 0;

						curAction[PLAYER] = curAction[COMPUTER] = STAND1;

						drawCharacter();

						Drawer.drawClipImage(canvas.offScreen, messageImg, (WIDTH - 76) / 2, 45, 85, 14, 0, 0);
						canvas.repaint();
						canvas.pause(1000);

						// 0: player wins, 1: computer wins
						int idx;
						if (playerHP > computerHP) {
							idx = PLAYER;
						} else {
							idx = COMPUTER;
						}

						// 1 - idx is the loser, shown in LOSE_SIT.
						curAction[1 - idx] = LOSE_SIT;
						drawCharacter();
						Drawer.drawClipImage(canvas.offScreen, bgImg, 18, 40, 85, 14, 16, 16);
						canvas.playEnd(idx);
					}
					// knock out
					else if (computerHP <= 0 || playerHP <= 0) {
						// Knock-out. The player's HP is checked first, so a double knock-out goes
						// to the computer. The loser's knock-down row is replayed one step every
						// 500 ms, and the loser then lies down.
						canvas.removeCommand(pauseCommand);

						computerMoveY = 0;
						playerMoveY = 0;

						canvas.pause(500);
						// 0: player wins, 1: computer wins
						int idx;
						if (playerHP <= 0) {
							idx = COMPUTER;
							curAction[idx] = STAND1;
							curEvent[PLAYER] = CON_ACTION_PLAYER.length - 1;
							for (int i = 0; i < CON_ACTION_PLAYER[curEvent[PLAYER]].length; i++) {
								canvas.movePlayer(((CON_ACTION_PLAYER[curEvent[PLAYER]][i] >> 20 & 0x3) - 1)
										* (CON_ACTION_PLAYER[curEvent[PLAYER]][i] >> 14 & 0x3f));
								playerMoveY = ((CON_ACTION_PLAYER[curEvent[PLAYER]][i] >> 12 & 0x3) - 1)
										* (CON_ACTION_PLAYER[curEvent[PLAYER]][i] >> 6 & 0x3f);
								curAction[PLAYER] = CON_ACTION_PLAYER[curEvent[PLAYER]][i] & 0x3f;

								drawCharacter();
								canvas.repaint();
								canvas.pause(500);
							}
							curEvent[PLAYER] = CON_ACTION_PLAYER.length;
						} else {
							idx = PLAYER;
							curAction[idx] = STAND1;
							curEvent[COMPUTER] = CON_ACTION_COM.length - 1;
							for (int i = 0; i < CON_ACTION_COM[curEvent[COMPUTER]].length; i++) {
								canvas.moveEnemy(((CON_ACTION_COM[curEvent[COMPUTER]][i] >> 20 & 0x3) - 1)
										* (CON_ACTION_COM[curEvent[COMPUTER]][i] >> 14 & 0x3f));
								computerMoveY = ((CON_ACTION_COM[curEvent[COMPUTER]][i] >> 12 & 0x3) - 1)
										* (CON_ACTION_COM[curEvent[COMPUTER]][i] >> 6 & 0x3f);
								curAction[COMPUTER] = CON_ACTION_COM[curEvent[COMPUTER]][i] & 0x3f;

								drawCharacter();
								canvas.repaint();
								canvas.pause(500);
							}
							curEvent[COMPUTER] = CON_ACTION_COM.length;
						}

						// knock out animation
						curAction[1 - idx] = LIE_DOWN;
						drawCharacter();

						canvas.playEnd(idx);
					}
					break;

				// Types "GAME OVER" one letter every 150 ms around x 60. Eight bands of HEIGHT /
				// 16 then close from top and bottom before the title returns at stage 0.
				case VIEW_LOSE2:
					Drawer.clearScreen(canvas.offScreen);
					String gameOver = "GAME OVER";
					for (int i = 0; i <= gameOver.length(); i++) {
						Drawer.drawString(canvas.offScreen, gameOver.substring(0, i), 60
								- canvas.font.stringWidth(gameOver) / 2, 63);
						canvas.repaint();
						canvas.pause(150);
					}

					for (int i = 0; i < 8; i++) {
						Drawer.drawFillRect(canvas.offScreen, 0, i * (HEIGHT / 16), WIDTH,
								HEIGHT / 16, Drawer.BLACK);
						Drawer.drawFillRect(canvas.offScreen, 0, HEIGHT - 10 - (i + 1)
								* (HEIGHT / 16), WIDTH, HEIGHT / 16, Drawer.BLACK);
						canvas.repaint();
						canvas.pause(100);
					}
					curStage = 0;
					canvas.setState(INIT);
					playState = NO_WORK;
					canvas.show();
					break;
				default:
					canvas.pause(200);
				}
			}
		}

		/**
		 * Erases both fighters by copying their last drawn rectangles back from offImage2, then
		 * decodes each current motion into sprite source, size and reach. The player's sprite ends
		 * at x + reach and the computer's starts at x - reach.
		 */
		public void drawCharacter() {
			// 후면 레이어 복원
			Drawer.drawClipImage(canvas.offScreen, canvas.offImage2, playerImgX + playerReach
					- playerImgW, playerImgY, playerImgW + 10, playerImgH, playerImgX + playerReach
					- playerImgW, playerImgY - BG_OFFSET_Y);

			Drawer.drawClipImage(canvas.offScreen, canvas.offImage2, computerImgX - computerReach - 10,
					computerImgY, computerImgW + 10, computerImgH, computerImgX - computerReach - 10,
					computerImgY - BG_OFFSET_Y);

			// These replace the previous values only after the restore above has used them.
			playerImgX = characPosX[PLAYER];
			playerImgY = characPosY + playerMoveY;
			// Example S_PUNCH, 155190785: damage 1, width 32, row 1 (source y 40), source x 0,
			// reach 8, priority 1, height UPPER_ATTACK. STAND1, 384, gives width 24 with zero
			// reach, so standing never hits.
			int tempX = CHARAC_INFO1[curAction[PLAYER]] >> 14 & 255;
			int tempY = (CHARAC_INFO1[curAction[PLAYER]] >> 10 & 15) * 40;
			playerImgW = CHARAC_INFO1[curAction[PLAYER]] >> 4 & 63;
			playerImgH = 40;
			playerReach = 8 * (CHARAC_INFO1[curAction[PLAYER]] >> 22 & 3);

			// == overbound checking..
			if (playerImgX + playerReach - playerImgW < 2) {
				// Left clip example: x 26, reach 8 and width 40 put the left edge at -6, 8 short
				// of 2. So source x moves 8 right, width becomes 32, and the sprite is drawn at 26
				// + 8 - 32 = 2.
				tempX += 2 - (playerImgX + playerReach - playerImgW);
				playerImgW -= 2 - (playerImgX + playerReach - playerImgW);
			}

			Drawer.drawClipImage(canvas.offScreen, characImg, playerImgX + playerReach - playerImgW,
					playerImgY, playerImgW, playerImgH, tempX, tempY);

			computerImgX = characPosX[COMPUTER];
			computerImgY = characPosY + computerMoveY;

			tempX = ENEMY_INFO[curAction[COMPUTER]] >> 14 & 255;
			// Boss rows are computerImgH tall, 40 or 41 depending on the stage.
			tempY = (ENEMY_INFO[curAction[COMPUTER]] >> 10 & 15) * computerImgH;
			computerImgW = ENEMY_INFO[curAction[COMPUTER]] >> 4 & 63;
			computerReach = 8 * (ENEMY_INFO[curAction[COMPUTER]] >> 22 & 3);

			// == overbound checking..
			if (computerImgX - computerReach + computerImgW > WIDTH - 2) {
				// Right clip example: WIDTH 176, x 149, reach 0 and width 40 end at 189, so width
				// drops by 13 to 27 and ends at 176.
				computerImgW -= computerImgX - computerReach + computerImgW - WIDTH;
			}
			Drawer.drawClipImage(canvas.offScreen, computerImg, computerImgX - computerReach,
					computerImgY, computerImgW, computerImgH, tempX, tempY);
		}

		/**
		 * Reactive AI. A first roll below 30 - 10 * curStage percent just stands, which is 30
		 * percent at stage 0 and never at stage 3. Otherwise decision chooses guard, sit-guard,
		 * walk or attack, with thresholds set by the player's previous motion and by whether the
		 * gap is under 16 pixels.
		 */
		public void bossPreAction(int playerAction) {
			int decision = Math.abs(ran.nextInt()) % 100;
			if ((Math.abs(ran.nextInt()) % 100) < 30 - 10 * curStage) {
				actionStand();
			} else {
				// determine distance
				if ((characPosX[COMPUTER] - characPosX[PLAYER]) < 16) {
					// close distance
					switch (playerAction) {
					case WALK1:
					case WALK2:
						// The player walking right is closing in; example decision 60 walks away
						// to the right and 80 attacks.
						if (walkVelo[PLAYER] > 0) { // close
							if (decision < 35) { // guard
								curAction[COMPUTER] = DEFENSE;
							} else if (decision < 50) { // sit
								curAction[COMPUTER] = SIT_DEFENSE;
							} else if (decision < 70) { // move
								curAction[COMPUTER] = WALK1;
								walkVelo[COMPUTER] = WALK_VELO;
							} else { // attack
								adaptAttack();
							}
						} else {
							if (decision < 45) { // move
								curAction[COMPUTER] = WALK1;
								walkVelo[COMPUTER] = -WALK_VELO;
							} else if (decision < 60) { // stand
								actionStand();
							} else { // attack
								adaptAttack();
							}
						}
						break;
					case JEERING1:
					case JEERING2:
					case ENERGY1:
					case ENERGY2:
						if (decision < 25) { // guard
							curAction[COMPUTER] = DEFENSE;
						} else if (decision < 50) { // sit
							curAction[COMPUTER] = SIT_DEFENSE;
						} else if (decision < 70) { // attack
							adaptAttack();
						} else { // move
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = WALK_VELO;
						}
						break;
					case SPIN_KICK:
					case S_PUNCH:
					case UPPER_PUNCH:
					case SIDE_KICK:
					case L_PUNCH:
					case ELBOW:
					case TO_KICK:
					case L_SPIN_KICK:
						if (decision < 35) { // attack
							randomAttack();
						} else if (decision < 70) { // stand
							actionStand();
						} else { // move
							// Only queues the walk; it starts at the next decision instead of
							// replacing the current motion.
							nextComputerAction[0] = WALK1;
							walkVelo[COMPUTER] = WALK_VELO;
						}
						break;
					case SKILL1_1:
					case SKILL1_2:
					case SKILL2_1:
					case SKILL2_2:
						if (decision < 60) { // guard
							curAction[COMPUTER] = DEFENSE;
						} else if (decision < 80) { // move
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = WALK_VELO;
						} else { // attack
							adaptAttack();
						}
						break;
					case SKILL1_3:
					case SKILL2_3:
						// max attack
						if (decision < 60) { // attack
							adaptAttack();
						} else { // stand
							actionStand();
						}
						break;
					default:
						// adapt action
						if (decision < 35) { // guard
							curAction[COMPUTER] = DEFENSE;
						} else if (decision < 50) { // sit
							curAction[COMPUTER] = SIT_DEFENSE;
						} else if (decision < 85) { // move
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = WALK_VELO;
						} else { // attack
							adaptAttack();
						}
						break;
					}
				} else {
					// Far apart: decision 0-44 walks toward the player, 45-54 away, 55-64
					// provokes, 65-69 attacks, 70-84 charges and 85-99 guards.
					if (decision < 55) { // move
						curAction[COMPUTER] = WALK1;
						if (decision < 45) {
							walkVelo[COMPUTER] = -WALK_VELO;
						} else {
							walkVelo[COMPUTER] = WALK_VELO;
						}
					} else if (decision < 65) { // provoke
						curAction[COMPUTER] = JEERING1;
					} else if (decision < 70) { // attack
						randomAttack();
					} else if (decision < 85) { // charge energy
						curAction[COMPUTER] = ENERGY1;
					} else { // guard
						curAction[COMPUTER] = DEFENSE;
					}
				}
			}
		}

		/**
		 * AI for stages 0 to 2. With full MP it closes in, and within 16 pixels it starts scripted
		 * row 0 at once; otherwise it reacts to the player's current motion. aggressive holds
		 * while time is 84 down to 51, and below that only while the player leads on HP.
		 */
		public void boss2Action() {
			int decision;
			int distance = characPosX[COMPUTER] - characPosX[PLAYER];
			boolean aggressive = (time < 85)
					&& ((time > 50) || (playerHP > computerHP));
			// use a skill when fully charged
			if ((computerMP == MAX_MP) && (curAction[PLAYER] != FLY)
					&& (curAction[PLAYER] != LIE_DOWN)) {
				if ((characPosX[COMPUTER] - characPosX[PLAYER]) <= 16) {
					// Starts row 0 and applies step 0 immediately; eventCount 1 makes the thread
					// continue from step 1 on the next tick. The full MP is spent.
					curEvent[COMPUTER] = 0;
					eventCount[COMPUTER] = 0;
					computerMP = 0;
					canvas.drawEnemyMP();
					canvas.moveEnemy(((CON_ACTION_COM[curEvent[COMPUTER]][eventCount[COMPUTER]] >> 20 & 0x3) - 1)
							* (CON_ACTION_COM[curEvent[COMPUTER]][eventCount[COMPUTER]] >> 14 & 0x3f));
					computerMoveY = ((CON_ACTION_COM[curEvent[COMPUTER]][eventCount[COMPUTER]] >> 12 & 0x3) - 1)
							* (CON_ACTION_COM[curEvent[COMPUTER]][eventCount[COMPUTER]] >> 6 & 0x3f);
					curAction[COMPUTER] = CON_ACTION_COM[curEvent[COMPUTER]][eventCount[COMPUTER]] & 0x3f;
					eventCount[COMPUTER]++;
				}
				// close distance
				else {
					// Too far for the skill, so it walks left toward the player.
					curAction[COMPUTER] = WALK1;
					walkVelo[COMPUTER] = -WALK_VELO;
				}
			}
			// do action
			else {
				decision = Math.abs(ran.nextInt()) % 100;
				// close distance
				if ((characPosX[COMPUTER] - characPosX[PLAYER]) < 16) {
					switch (curAction[PLAYER]) {
					case WALK1:
					case WALK2:
						if (walkVelo[PLAYER] > 0) { // close
							// Walks right only when not already at the right limit; otherwise it
							// attacks.
							if (decision >= 40
									&& (characPosX[COMPUTER] + 24 <= WIDTH - 3)) {
								if (decision >= 70 && !aggressive) {
									actionStand();
								} else { // move
									curAction[COMPUTER] = WALK1;
									walkVelo[COMPUTER] = WALK_VELO;
								}
							} else {
								randomAttack();
							}
						} else {
							if (aggressive) {
								if (decision < 30) {
									randomAttack();
								} else if (decision < 80) {
									curAction[COMPUTER] = WALK1;
									walkVelo[COMPUTER] = -WALK_VELO;
								} else {
									actionStand();
								}
							} else if (decision < 50) {
								randomAttack();
							} else if (decision < 75) { // move
								curAction[COMPUTER] = WALK1;
								walkVelo[COMPUTER] = WALK_VELO;
							} else {
								actionStand();
							}
						}
						break;
					case JEERING1:
					case JEERING2:
					case ENERGY1:
					case ENERGY2:
						if ((decision >= 70)
								&& (characPosX[COMPUTER] + 24 <= WIDTH - 3)) { // move
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = -WALK_VELO;
						} else {
							randomAttack();
						}
						break;
					case SPIN_KICK:
					case S_PUNCH:
					case UPPER_PUNCH:
					case SIDE_KICK:
					case L_PUNCH:
					case ELBOW:
					case TO_KICK:
					case L_SPIN_KICK:
						// Half the time a sliding spin kick is met with a sitting guard and a
						// queued counter attack.
						if ((curAction[PLAYER] == L_SPIN_KICK)
								&& (Math.abs(ran.nextInt()) % 100 < 50)) {
							curAction[COMPUTER] = SIT_DEFENSE;
							nextComputerAction[0] = ATTACK_CATALOG[Math
									.abs(ran.nextInt()) % ATTACK_CATALOG.length];
						} else if (decision >= 40
								&& (decision >= 65 || characPosX[COMPUTER] + 24 <= WIDTH - 3)) {
							if (decision < 65) { // move
								nextComputerAction[0] = WALK1;
								walkVelo[COMPUTER] = WALK_VELO;
							} else if (decision < 75) { // attack
								randomAttack();
							} else if ((decision % 2) == 0) { // sit
								curAction[COMPUTER] = SIT;
							} else { // stand
								actionStand();
							}
						} else {
							// Low attacks are guarded sitting and the others standing; below 30 a
							// counter attack is also queued.
							if ((curAction[PLAYER] == TO_KICK)
									|| (curAction[PLAYER] == L_PUNCH)
									|| (curAction[PLAYER] == L_SPIN_KICK)) {
								curAction[COMPUTER] = SIT_DEFENSE;
							} else {
								curAction[COMPUTER] = DEFENSE;
							}

							if (decision < 30) {
								nextComputerAction[0] = ATTACK_CATALOG[Math
										.abs(ran.nextInt())
										% ATTACK_CATALOG.length];
							}
						}
						break;
					case SKILL1_1:
					case SKILL2_1:
						if (decision < 50) { // do attack
							randomAttack();
						} else if (decision < 70) {
							curAction[COMPUTER] = DEFENSE;
						} else {
							actionStand();
						}
						break;
					case DEFENSE:
					case SIT_DEFENSE:
						if (aggressive) {
							if ((decision >= 70)
									&& (characPosX[COMPUTER] + 24 <= WIDTH - 3)) {
								if (decision < 80) { // attack
									randomAttack();
								} else { // move
									curAction[COMPUTER] = WALK1;
									walkVelo[COMPUTER] = WALK_VELO;
								}
							} else {
								adaptAttack();
							}
						} else if (decision >= 40
								&& (characPosX[COMPUTER] + 24 <= WIDTH - 3)) {
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = WALK_VELO;
						} else { // attack
							randomAttack();
						}
						break;
					case FALL:
					case LIE_DOWN:
						if (decision < 20) {
							actionStand();
						} else if (decision < 60) {
							curAction[COMPUTER] = WALK1;
							// (decision % 2) * 2 - 1 gives -1 for even and +1 for odd decisions;
							// example 41 walks right by 3.
							walkVelo[COMPUTER] = ((decision % 2) * 2 - 1)
									* WALK_VELO;
						} else {
							curAction[COMPUTER] = ENERGY1;
						}
						break;
					case SKILL1_2:
					case SKILL1_3:
					case SKILL2_2:
					case SKILL2_3:
						if (decision < 80) {
							curAction[COMPUTER] = DEFENSE;
						} else {
							randomAttack();
						}
						break;
					default:
						if (decision < 70) { // do attack
							randomAttack();
						} else if (decision < 85) { // move
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = WALK_VELO;
						} else {
							actionStand();
						}
						break;
					}
				}
				// far distance
				else {
					switch (curAction[PLAYER]) {
					case WALK1:
					case WALK2:
						if (walkVelo[PLAYER] > 0) { // close
							if (decision < 40) {
								randomAttack();
							} else if (decision < 70) { // move
								curAction[COMPUTER] = WALK1;
								if (aggressive) {
									walkVelo[COMPUTER] = -WALK_VELO;
								} else {
									walkVelo[COMPUTER] = WALK_VELO;
								}
							} else {
								actionStand();
							}
						} else {
							if (aggressive) {
								if (decision < 70) { // move
									curAction[COMPUTER] = WALK1;
									walkVelo[COMPUTER] = WALK_VELO;
								} else {
									curAction[COMPUTER] = JEERING1;
								}
							} else if (decision < 50) { // provoke
								curAction[COMPUTER] = JEERING1;
							} else {
								curAction[COMPUTER] = ENERGY1;
							}
						}
						break;
					case JEERING1:
					case JEERING2:
					case ENERGY1:
					case ENERGY2:
						if (aggressive) {
							// Within 24 pixels it steps in and queues an attack; further out it
							// queues a second step toward the player.
							if (distance < 24) { // move
								curAction[COMPUTER] = WALK1;
								walkVelo[COMPUTER] = -WALK_VELO;
								nextComputerAction[0] = ATTACK_CATALOG[Math
										.abs(ran.nextInt())
										% ATTACK_CATALOG.length];

							} else {
								curAction[COMPUTER] = WALK1;
								walkVelo[COMPUTER] = -WALK_VELO;
								nextComputerAction[0] = WALK1;
							}
						} else if (decision < 20) { // move
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = -WALK_VELO;
							nextComputerAction[0] = ATTACK_CATALOG[Math
									.abs(ran.nextInt()) % ATTACK_CATALOG.length];
						} else if (decision < 60) { // charge energy
							curAction[COMPUTER] = ENERGY1;
						} else {
							curAction[COMPUTER] = JEERING1;
						}
						break;
					case SPIN_KICK:
					case S_PUNCH:
					case UPPER_PUNCH:
					case SIDE_KICK:
					case L_PUNCH:
					case ELBOW:
					case TO_KICK:
					case L_SPIN_KICK:
					case DEFENSE:
					case SIT_DEFENSE:
						if (aggressive) {
							if (decision < 20) {
								randomAttack();
							} else if (decision < 50
									|| ((decision < 80) && (distance > 24))) {
								// move
								curAction[COMPUTER] = WALK1;
								walkVelo[COMPUTER] = -WALK_VELO;
							} else if (decision < 90) { // charge energy
								curAction[COMPUTER] = ENERGY1;
							} else {
								actionStand();
							}
						} else if (decision < 30) {
							curAction[COMPUTER] = JEERING1;
						} else if (decision < 60) {
							curAction[COMPUTER] = ENERGY1;
						} else if (decision < 80) {
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = WALK_VELO;
						} else {
							randomAttack();
						}
						break;
					case FALL:
					case LIE_DOWN:
						if (aggressive) {
							if (decision < 60) { // move
								curAction[COMPUTER] = WALK1;
								walkVelo[COMPUTER] = -WALK_VELO;
							} else {
								// charge energy
								curAction[COMPUTER] = ENERGY1;
							}
						} else if (decision < 50) { // charge energy
							curAction[COMPUTER] = ENERGY1;
						} else {
							actionStand();
						}
						break;
					case SKILL1_1:
					case SKILL2_1:
						if (decision < 30) {
							curAction[COMPUTER] = DEFENSE;
						} else if (decision < 60) {
							actionStand();
						} else {
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = -WALK_VELO;
						}
						break;

					case SKILL1_2:
					case SKILL1_3:
					case SKILL2_2:
					case SKILL2_3:
						if (decision < 80) {
							curAction[COMPUTER] = DEFENSE;
						} else { // do attack
							randomAttack();
						}
						break;
					default:
						if (decision < 60) { // do action
							curAction[COMPUTER] = WALK1;
							if (aggressive) {
								walkVelo[COMPUTER] = -WALK_VELO;
							} else {
								walkVelo[COMPUTER] = WALK_VELO;
							}
						} else if (decision < 90) { // do attack
							randomAttack();
						} else {
							actionStand();
						}
						break;
					}
				}
			}
		}

		/** * boss3 computer's intelligence action */
		public void boss3Action() {
			// Final-stage AI with the same shape as boss2Action. It skips a full-MP skill one time
			// in three and picks one of two scripted rows at random. It counts 16 pixels as close,
			// shifts several thresholds, and meets a guard at range with a random walk.
			int decision;
			int distance = characPosX[COMPUTER] - characPosX[PLAYER];
			boolean aggressive = (time < 85)
					&& ((time > 50) || (playerHP > computerHP));
			// use a skill when fully charged
			if ((computerMP == MAX_MP) && (curAction[PLAYER] != FLY)
					&& (curAction[PLAYER] != LIE_DOWN)
					&& (Math.abs(ran.nextInt()) % 3 != 0)) {

				// Chooses row 0 or 1 of CON_ACTION_COM at random; the last row is kept for the
				// knock-down sequence.
				if ((characPosX[COMPUTER] - characPosX[PLAYER]) <= 16) {
					// start one of the first two combo sequences
					curEvent[COMPUTER] = ((Math.abs(ran.nextInt())) % 2);
					eventCount[COMPUTER] = 0;
					computerMP = 0;
					canvas.drawEnemyMP();
					canvas.moveEnemy(((CON_ACTION_COM[curEvent[COMPUTER]][eventCount[COMPUTER]] >> 20 & 0x3) - 1)
							* (CON_ACTION_COM[curEvent[COMPUTER]][eventCount[COMPUTER]] >> 14 & 0x3f));
					computerMoveY = ((CON_ACTION_COM[curEvent[COMPUTER]][eventCount[COMPUTER]] >> 12 & 0x3) - 1)
							* (CON_ACTION_COM[curEvent[COMPUTER]][eventCount[COMPUTER]] >> 6 & 0x3f);
					curAction[COMPUTER] = CON_ACTION_COM[curEvent[COMPUTER]][eventCount[COMPUTER]] & 0x3f;
					eventCount[COMPUTER]++;
				}
				// close distance
				else {
					curAction[COMPUTER] = WALK1;
					walkVelo[COMPUTER] = -WALK_VELO;
				}
			}
			// do action
			else {
				decision = Math.abs(ran.nextInt()) % 100;
				// close distance
				if ((characPosX[COMPUTER] - characPosX[PLAYER]) <= 16) {
					switch (curAction[PLAYER]) {
					case WALK1:
					case WALK2:
						if (walkVelo[PLAYER] > 0) { // close
							if (decision >= 50
									&& (characPosX[COMPUTER] + 24 <= WIDTH - 3)) {
								if (decision >= 70 && !aggressive) {
									actionStand();
								} else { // move
									curAction[COMPUTER] = WALK1;
									walkVelo[COMPUTER] = WALK_VELO;
								}
							} else {
								// attack
								randomAttack();
							}

						} else {
							if (aggressive) {
								if (decision < 30) {
									randomAttack();
								} else if (decision < 80) {
									curAction[COMPUTER] = WALK1;
									walkVelo[COMPUTER] = -WALK_VELO;
								} else {
									actionStand();
								}
							} else if (decision < 50) {
								randomAttack();
							} else if (decision < 75) { // move
								curAction[COMPUTER] = WALK1;
								walkVelo[COMPUTER] = WALK_VELO;
							} else {
								actionStand();
							}
						}
						break;
					case JEERING1:
					case JEERING2:
					case ENERGY1:
					case ENERGY2:
						if ((decision >= 70)
								&& (characPosX[COMPUTER] + 24 <= WIDTH - 3)) { // move
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = -WALK_VELO;
						} else {
							randomAttack();
						}
						break;
					case SPIN_KICK:
					case S_PUNCH:
					case UPPER_PUNCH:
					case SIDE_KICK:
					case L_PUNCH:
					case ELBOW:
					case TO_KICK:
					case L_SPIN_KICK:
						if ((curAction[PLAYER] == L_SPIN_KICK)
								&& (Math.abs(ran.nextInt()) % 100 < 50)) {
							curAction[COMPUTER] = SIT_DEFENSE;
							nextComputerAction[0] = ATTACK_CATALOG[Math
									.abs(ran.nextInt()) % ATTACK_CATALOG.length];
						} else if (decision >= 40
								&& (characPosX[COMPUTER] + 24 <= WIDTH - 3)) {
							if (decision < 50) { // move
								nextComputerAction[0] = WALK1;
								walkVelo[COMPUTER] = WALK_VELO;
							} else if (decision < 80) { // attack
								randomAttack();
							} else {
								if ((decision % 2) == 0) {
									curAction[COMPUTER] = SIT;
								} else {
									actionStand();
								}
							}
						} else {
							if ((curAction[PLAYER] == TO_KICK)
									|| (curAction[PLAYER] == L_PUNCH)
									|| (curAction[PLAYER] == L_SPIN_KICK)) {
								curAction[COMPUTER] = SIT_DEFENSE;
							} else {
								curAction[COMPUTER] = DEFENSE;
							}

							if (decision < 30) {
								nextComputerAction[0] = ATTACK_CATALOG[Math
										.abs(ran.nextInt())
										% ATTACK_CATALOG.length];
							}
						}
						break;
					case SKILL1_1:
					case SKILL2_1:
						if (decision < 20) { // do attack
							randomAttack();
						} else if (decision < 60) {
							curAction[COMPUTER] = DEFENSE;
						} else if (decision < 80) {
							actionStand();
						} else {
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = WALK_VELO;
						}
						break;
					case DEFENSE:
					case SIT_DEFENSE:
						if (aggressive) {
							if ((decision >= 30)
									&& (characPosX[COMPUTER] + 24 <= WIDTH - 3)) {
								if (decision < 80) { // attack
									randomAttack();
								} else { // move
									curAction[COMPUTER] = WALK1;
									walkVelo[COMPUTER] = WALK_VELO;
								}
							} else {
								adaptAttack();
							}
						} else if (decision >= 40
								&& (characPosX[COMPUTER] + 24 <= WIDTH - 3)) {
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = WALK_VELO;
						} else { // attack
							randomAttack();
						}
						break;
					case FALL:
					case LIE_DOWN:
						if (decision < 20) {
							actionStand();
						} else if (decision < 60) {
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = ((decision % 2) * 2 - 1)
									* WALK_VELO;
						} else {
							curAction[COMPUTER] = ENERGY1;
						}
						break;
					case SKILL1_2:
					case SKILL1_3:
					case SKILL2_2:
					case SKILL2_3:
						if (decision < 90) {
							curAction[COMPUTER] = DEFENSE;
						} else {
							randomAttack();
						}
						break;
					default:
						if (decision < 70) { // do attack
							randomAttack();
						} else if (decision < 85) { // move
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = WALK_VELO;
						} else {
							actionStand();
						}
						break;
					}
				}
				// far distance
				else {
					switch (curAction[PLAYER]) {
					case WALK1:
					case WALK2:
						if (walkVelo[PLAYER] > 0) { // close
							if (decision < 40) {
								randomAttack();
							} else if (decision < 70) { // move
								curAction[COMPUTER] = WALK1;
								if (aggressive) {
									walkVelo[COMPUTER] = -WALK_VELO;
								} else {
									walkVelo[COMPUTER] = WALK_VELO;
								}
							} else {
								actionStand();
							}
						} else {
							if (aggressive) {
								if (decision < 70) { // move
									curAction[COMPUTER] = WALK1;
									walkVelo[COMPUTER] = WALK_VELO;
								} else {
									curAction[COMPUTER] = JEERING1;
								}
							} else if (decision < 50) { // provoke
								curAction[COMPUTER] = JEERING1;
							} else {
								curAction[COMPUTER] = ENERGY1;
							}
						}
						break;
					case JEERING1:
					case JEERING2:
					case ENERGY1:
					case ENERGY2:
						if (aggressive) {
							if (distance < 24) { // move
								curAction[COMPUTER] = WALK1;
								walkVelo[COMPUTER] = -WALK_VELO;
								nextComputerAction[0] = ATTACK_CATALOG[Math
										.abs(ran.nextInt())
										% ATTACK_CATALOG.length];

							} else {
								curAction[COMPUTER] = WALK1;
								walkVelo[COMPUTER] = -WALK_VELO;
								nextComputerAction[0] = WALK1;
							}
						} else if (decision < 20) { // move
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = -WALK_VELO;
							nextComputerAction[0] = ATTACK_CATALOG[Math
									.abs(ran.nextInt()) % ATTACK_CATALOG.length];
						} else if (decision < 60) { // charge energy
							curAction[COMPUTER] = ENERGY1;
						} else {
							curAction[COMPUTER] = JEERING1;
						}
						break;
					case SPIN_KICK:
					case S_PUNCH:
					case UPPER_PUNCH:
					case SIDE_KICK:
					case L_PUNCH:
					case ELBOW:
					case TO_KICK:
					case L_SPIN_KICK:
						if (aggressive) {
							if (decision < 20) {
								randomAttack();
							} else if (decision < 50
									|| ((decision < 80) && (distance > 24))) {
								// move
								curAction[COMPUTER] = WALK1;
								walkVelo[COMPUTER] = -WALK_VELO;
							} else if (decision < 90) { // charge energy
								curAction[COMPUTER] = ENERGY1;
							} else {
								actionStand();
							}
						} else if (decision < 30) {
							curAction[COMPUTER] = JEERING1;
						} else if (decision < 60) {
							curAction[COMPUTER] = ENERGY1;
						} else if (decision < 80) {
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = WALK_VELO;
						} else {
							randomAttack();
						}
						break;
					case DEFENSE: {
						// walk, possibly queueing one more walk step
						curAction[COMPUTER] = WALK1;
						if (decision < 50) {
							walkVelo[COMPUTER] = -WALK_VELO;
						} else {
							walkVelo[COMPUTER] = WALK_VELO;
						}
						// steps is 0 or 1, so at most slot 0 of the queue is filled.
						int steps = Math.abs(ran.nextInt()) % 2;
						for (int i = 0; i < steps; i++) {
							nextComputerAction[i] = WALK1;
						}
						break;
					}
					case FALL:
					case LIE_DOWN:
						if (aggressive) {
							if (decision < 60) { // move
								curAction[COMPUTER] = WALK1;
								walkVelo[COMPUTER] = -WALK_VELO;
							} else {
								// charge energy
								curAction[COMPUTER] = ENERGY1;
							}
						} else if (decision < 50) { // charge energy
							curAction[COMPUTER] = ENERGY1;
						} else {
							actionStand();
						}
						break;
					case SKILL1_1:
					case SKILL2_1:
						if (decision < 40) {
							curAction[COMPUTER] = DEFENSE;
						} else if (decision < 60) {
							actionStand();
						} else {
							curAction[COMPUTER] = WALK1;
							walkVelo[COMPUTER] = -WALK_VELO;
						}
						break;

					case SKILL1_2:
					case SKILL1_3:
					case SKILL2_2:
					case SKILL2_3:
						if (decision < 90) {
							curAction[COMPUTER] = DEFENSE;
						} else { // do attack
							randomAttack();
						}
						break;
					default:
						if (decision < 60) { // do action
							curAction[COMPUTER] = WALK1;
							if (aggressive) {
								walkVelo[COMPUTER] = -WALK_VELO;
							} else {
								walkVelo[COMPUTER] = WALK_VELO;
							}
						} else if (decision < 90) { // do attack
							randomAttack();
						} else {
							actionStand();
						}
						break;
					}
				}
			}
		}

		/**
		 * Alternates the two standing frames, so repeated calls animate the idle pose.
		 */
		public void actionStand() {
			if (curAction[COMPUTER] == STAND1) {
				curAction[COMPUTER] = STAND2;
			} else {
				curAction[COMPUTER] = STAND1;
			}
		}

		/**
		 * Picks a low attack, catalogue index 5 to 7, against a sitting player, or index 0 to 4
		 * against a standing one.
		 */
		public void adaptAttack() {
			if (curSit[PLAYER]) {
				curAction[COMPUTER] = ATTACK_CATALOG[5 + Math.abs(ran.nextInt()) % 3];
			} else {
				curAction[COMPUTER] = ATTACK_CATALOG[Math.abs(ran.nextInt()) % 5];
			}
		}

		/**
		 * Any of the eight catalogue attacks with equal odds.
		 */
		public void randomAttack() {
			curAction[COMPUTER] = ATTACK_CATALOG[Math.abs(ran.nextInt()) % ATTACK_CATALOG.length];
		}

		/**
		 * run finishes its current pass and then leaves the loop.
		 */
		public void setKill() {
			alive = false;
		}
	}

}
