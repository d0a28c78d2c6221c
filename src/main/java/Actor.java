import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Actor {
    /**
     * The type 13 actor of the most recently loaded scene. The behaviour routines of the other
     * actors read its position, state and velocity directly, and blockPlayer, checkDoor and
     * checkExitHit write its velocity. loadActors assigns it only when a type 13 record appears,
     * so a scene without one leaves the previous scene's player object here.
     */
    public static Actor player;
    /**
     * The type 39 actor, set by loadActors. updatePatrol moves it to (120, 160) when a patrol
     * touches the player, and sets its x to 900 while no chase is running. update routes type 39
     * to updateCodeEntry.
     */
    public static Actor goalActor;
    /**
     * Number of actor records in the current scene, read as the first unsigned short of the scene
     * stream. It sizes actors and actorsCopy and bounds the actor loops in updateCodeEntry and
     * updateHostile.
     */
    public static int actorCount;
    /**
     * Type 16 actors of the current scene in file order. It is rebuilt from scratch on each load,
     * with exactly as many slots as type 16 records were counted.
     */
    public static Actor[] spawners;
    /**
     * All actors of the current scene. loadActors stores record i at index i and gives it id i, so
     * actors[n].id equals n throughout the scene.
     */
    public static Actor[] actors;
    public static Actor[] actorSlots;
    public static int spawnerCount;
    public static Actor[] actorsCopy;
    public boolean dirty;
    /**
     * Words that follow the 16 fixed bytes of an actor record. loadActors copies them here and
     * then decodes them into the door, exit or trigger fields according to type. It stays null
     * when the record has no extra words.
     */
    public short[] extraParams;
    public static int spawnSeq;
    public int paramA;
    /**
     * Door fields are decoded from extraParams only for type 12 actors. extraParams[0] to [5] give
     * doorScene, paramA, doorSpawnX, doorSpawnY, doorMode and doorState in that order, and
     * checkDoor reads all of them except paramA.
     */
    public int doorScene;
    public int doorSpawnX;
    public int doorSpawnY;
    /**
     * Behaviour selector for a type 12 actor in checkDoor: 1 passes freely, 0 passes only with the
     * right item, 3 can set victory, and 2 only stops the player. processInput maps the same
     * values to the four door hit flags when key 128 is pressed.
     */
    public int doorMode;
    public boolean pending;
    public int doorState;
    /**
     * triggerX and triggerY take the first two extra words of any type that loadActors does not
     * exclude from that step.
     */
    public int triggerX;
    public int triggerY;
    /**
     * extraParams[0] of a type 33 actor.
     */
    public int triggerId;
    /**
     * Decoded from extraParams[0] to [5] for type 32 actors only. exitScene is the stored value
     * minus one, the same adjustment loadActors applies to doorScene.
     */
    public int exitStage;
    public int exitScene;
    public int exitSpawnX;
    public int exitSpawnY;
    public int exitState;
    public int exitMode;
    public static int powerUpTimer;
    /**
     * Four code digits. Each slot stays at -1, a value randomInt(0, 9) never returns, until the
     * matching pickup in checkTrigger draws a digit from 0 to 9 for it.
     */
    public static int[] codeDigits = {-1, -1, -1, -1};
    /**
     * Key code that updateCodeEntry compares with the expected code at stepIndex. After a match it
     * goes back to -1, so one key press advances the sequence by one step only. -1 equals no entry
     * of keyCodes.
     */
    public static int nextKey = -1;
    /**
     * Number of keySeq steps already matched in the current chase, from 0 to 4 between calls.
     * updateCodeEntry resets it to 0 on timeout and in the same call it reaches 5, so
     * keySeq[stepIndex] stays inside the five-entry array.
     */
    public static int stepIndex;
    /**
     * Five indexes into keyCodes that form the sequence for updateCodeEntry. updatePatrol fills
     * them with GameEngine.randomRange(0, 9) on every call while chasing is set. A value outside 0
     * to 9 would index past keyCodes.
     */
    public static int[] keySeq = {0, 0, 0, 0, 0};
    /**
     * Lookup from a keySeq index to the key code that nextKey must equal. Indexes 0 to 8 hold 49
     * to 57, and index 9 holds 48.
     */
    public static int[] keyCodes = {49, 50, 51, 52, 53, 54, 55, 56, 57, 48};
    /**
     * Gates the key matching in updateCodeEntry. Matching, the timeout and the success handling
     * run only while it is false, and the same pass sets it to true.
     */
    public static boolean stepDone;
    /**
     * Tile value from the most recent GameEngine.tileAt probe made by updateCodeEntry or
     * moveTowardPlayer. It is compared only right where it is written, so it carries nothing
     * between calls.
     */
    private int hitResult = 0;
    /**
     * hasItem5, hasItem2 and hasItem12 start set, so the checkDoor tests on them pass
     * without a pickup.
     */
    public static int hasItem5 = 1;
    /**
     * Each hasItemN flag is set to 1 by the checkTrigger pickup that also calls
     * GameEngine.addItem(N). checkDoor tests these flags before it lets a mode 0 door through.
     * processInput tests hasItem2 and hasItem9, and updateHostile tests hasItem9.
     */
    public static int hasItem4;
    public static int hasItem3;
    public static int hasItem1;
    public static int hasItem0;
    /**
     * Set by the stage 1, scene 12 pickup with id 27. handlePlayerMovement lets the player through
     * tile 3 in that scene only while it is set, and updatePatrol pursues the player only when it
     * or scene18ItemTaken is set.
     */
    public static int passTaken;
    /**
     * Set by the stage 1, scene 18 pickup. updateScripted and processInput read it to choose the
     * scene 18 path, and processInput clears it when scene18Step 3 reloads the stage.
     */
    public static int scene18ItemTaken;
    /**
     * Set by the stage 1, scene 12 pickup with id 56. updateScripted then ends the scene with
     * nextScene 33, which replaces any other value chosen earlier in the same call.
     */
    public static int hiddenItemTaken;
    public static int hiddenItemNoted;
    public static int storyFlag;
    public static int hasItem6;
    public static int eventFlag;
    public static int hasItem7;
    public static int bonusFlag;
    public static int hasItem2 = 1;
    public static int stage2Entered;
    public static int questFlag;
    public static int hasItem8;
    public static int stage2KeyTaken;
    public static int hasItem9;
    public static int hasItem11;
    public static int hasItem10;
    public static int hasItem12 = 1;
    public static int sideFlag;
    /**
     * Set by the stage 3, scene 10 pickup together with running = false. updateScripted then moves
     * the player into scene 14.
     */
    public static int eaten;
    /**
     * Set when hostileHealthStage2 is at 0 or below on stage 2. hostileBeatenStage3 is set in the
     * same way when hostileHealth is at 0 or below on stage 3.
     */
    public static int hostileBeatenStage2;
    public static int hostileBeatenStage3;
    public static int mapFlag;
    /**
     * shooterBeaten and chaserBeaten are set once the defeat animation of a type 20 or a type 21
     * actor has finished.
     */
    public static int shooterBeaten;
    public static int chaserBeaten;
    /**
     * Set by the stage 5, scene 5 pickup. processInput then compares healthCounter with 40 to
     * choose the ending path.
     */
    public static int stage5FinalItem;
    public static int miscFlag;
    public static int hasItem13;
    public static int hasItem14;
    /**
     * Set by the stage 4, scene 7 pickup. processInput then stops the player and loads scene 18 at
     * (68, 171).
     */
    public static int stage4Goal;
    public static int hasItem15;
    public static int hasItem18;
    public static int hasItem17;
    public static int hasItem16;
    /**
     * Where loadActors puts the next player, except in scene 0 of stages 1 to 5, which use fixed
     * points. Scene changes in this class set these together with GameEngine.scene; the
     * scene18Step reload in processInput leaves them as they are.
     */
    public static int spawnX = 0;
    public static int spawnY = 0;
    public static int lastDoorMode = 0;
    /**
     * Set when a mode 3 door with id 53 is touched in stage 1, scene 12.
     */
    public static boolean victory;
    /**
     * hostileHealthStage2 is used on stage 2 and hostileHealth on every other stage, each shared by
     * all type 19 actors.
     */
    public static int hostileHealthStage2 = 130;
    public static int hostileHealth = 130;
    /**
     * hostileDamage, shooterDamage and chaserDamage are the health that types 19, 20 and 21 take
     * from healthCounter per attack.
     */
    public static int hostileDamage = 7;
    /**
     * shooterHealth is the shared health of type 20 actors and chaserHealth that of type 21 actors.
     */
    public static int shooterHealth = 110;
    public static int shooterDamage = 10;
    public static int chaserHealth = 140;
    public static int chaserDamage = 14;
    private final int moveStep;
    /**
     * While true, this type 20 actor is in an attack or hit state, and updateShooter skips
     * moveTowardPlayer so that path planning does not overwrite that state.
     */
    private boolean attacking2;
    /**
     * While true, this type 19 actor is in an attack or hit state, and updateHostile skips
     * moveTowardPlayer so that path planning does not overwrite that state.
     */
    private boolean attacking;
    public static final int CODE_NONE = -1;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static int storyStep = 0;
    public static int storyPhase = 0;
    public static int stage2Progress = 0;
    /**
     * Set by processInput on stage 2. It becomes 1 in scene 9 when hasItem2 is 0 and
     * stage2Progress is 1, and 3 whenever hasItem2 is 1; otherwise it keeps its value. The value 1
     * makes scene 1 end with nextScene 8.
     */
    public static int optionChoice = 0;
    /**
     * Set to 1 by the stage 1, scene 2 pickup. When hasItem2 is also 1, processInput ends stage 2,
     * scene 1 with nextScene 9.
     */
    public static int optionFlag = 0;
    public static int stage3Flag = 0;
    public static int sceneStep = 0;
    public static int stage5Flag = 0;
    /**
     * While 0, stage 5, scene 5 runs the scripted walk in updateScripted, and processInput hands
     * the player back to it there.
     */
    public static int stageFlag = 0;
    public static int dialogState = 0;
    /**
     * Switch for stage 5, scene 5. At 0, updateScripted makes type 21 actors non-solid. At 1,
     * processInput swaps solidity between type 40 and type 21 actors and moves the value to 2, so
     * the swap runs once.
     */
    public static int stageFlag2 = 0;
    /**
     * A non-zero value on stage 3 makes processInput stop the player and mark the scene done on
     * every call.
     */
    public static int stageEnded = 0;
    /**
     * Selects the player's routine in update: true runs processInput with key control, and false
     * runs updateScripted. Types 19 and 20 act only while it is true, type 21 only counts its
     * timer while it is false, and patrols move toward the player only while it is true.
     */
    public static boolean running = false;
    /**
     * Set when the player's next step lands on tile 3 in handlePlayerMovement.
     */
    public static boolean blocked = false;
    /**
     * Raised by processInput when key 128 is pressed while the extended attack box touches a type
     * 12 actor. There is one flag per doorMode value, in field order 2, 0, 1 and 3. processInput
     * only sets them.
     */
    public static boolean shutDoorHit;
    public static boolean lockedDoorHit;
    public static boolean openDoorHit;
    public static boolean endDoorHit;
    public static int lastButton = -1;
    public static boolean stopped;
    public static boolean paused;
    /**
     * True while a patrol in states 0 to 3 is touching the player. It turns false when a patrol
     * updates with no contact and no chase running.
     */
    public static boolean patrolContact;
    /**
     * Chase flag for the whole scene. updatePatrol sets it on contact, and updateCodeEntry runs
     * only while it is set and clears it on timeout or when all five keys are matched. Patrols
     * ignore player attacks while it is set.
     */
    public static boolean chasing = false;
    /**
     * GameEngine.currentTime() from the last time a patrol or fighter saw an attack by the player.
     * updatePatrol clears alerted once GameEngine.now is more than 3000 past it.
     */
    public static long alertTime;
    /**
     * Set by a patrol that sees the player attack. While it is set, moveTowardPlayer returns at
     * once for actors whose type equals catcherType.
     */
    public static boolean alerted;
    /**
     * -1 means no patrol type is marked. Actor types are read as unsigned bytes, so -1 matches no
     * actor.
     */
    private static int catcherType = -1;
    private final int turnLimit;
    /**
     * Call counter for each actor. updateCodeEntry uses it as the key timeout (more than 30 calls)
     * and updateChaser for its hide and show timing; updatePatrol, updateHostile and updateShooter
     * only count it.
     */
    public int stateTimer;
    /**
     * When GameEngine.restartFlag is 1 and spawnFlag is 1, loadActors places the player at
     * (savedStartX, savedStartY) instead of spawnX/spawnY, unless both saved values are 0.
     */
    public static int spawnFlag = 0;
    public static int savedStartX = 0;
    public static int savedStartY = 0;
    /**
     * Each stageNSceneMPicked flag is set to 1 by the checkTrigger branch for that stage and
     * scene. stage1Scene12Picked and stage1Scene12SecondPicked belong to the two scene 12 pickups
     * with ids 27 and 56.
     */
    public static int stage1Scene1Picked = 0;
    public static int stage1Scene2Picked = 0;
    public static int stage1Scene3Picked = 0;
    public static int stage1Scene4Picked = 0;
    public static int stage1Scene6Picked = 0;
    public static int stage1Scene10Picked = 0;
    public static int stage1Scene11Picked = 0;
    public static int stage1Scene12Picked = 0;
    public static int stage1Scene18Picked = 0;
    public static int stage1Scene12SecondPicked = 0;
    public static int stage1Scene15Picked = 0;
    public static int stage2Scene3Picked = 0;
    public static int stage2Scene4Picked = 0;
    public static int stage2Scene5Picked = 0;
    public static int stage2Scene11Picked = 0;
    public static int stage3Scene0Picked = 0;
    public static int stage3Scene3Picked = 0;
    public static int stage3Scene5Picked = 0;
    public static int stage3Scene7Picked = 0;
    public static int stage3Scene10Picked = 0;
    public static int stage3Scene11Picked = 0;
    public static int stage4Scene2Picked = 0;
    public static int stage4Scene4Picked = 0;
    public static int stage4Scene5Picked = 0;
    public static int stage4Scene7Picked = 0;
    public static int stage4Scene12Picked = 0;
    public static int stage4Scene15Picked = 0;
    public static int stage5Scene2Picked = 0;
    public static int stage5Scene3Picked = 0;
    public static int stage5Scene7Picked = 0;
    public static int stage5Scene8Picked = 0;
    public static int stage5Scene5Picked = 0;
    public static int extraPicked = 0;
    public static int stage2Scene9Picked = 0;
    public static int stage4Scene14Picked = 0;
    /**
     * Shared source for randomInt, which updateChaser and checkTrigger call.
     */
    private static Random random = new Random();
    /**
     * Set by checkTrigger when the player is within 39 pixels of a type 33 actor on both axes.
     * checkTrigger never clears it.
     */
    public static boolean nearPlayer;
    /**
     * Direction codes for moveTowardPlayer, where 0 means no direction chosen. They map to walk
     * states 3, 1, 2 and 0 for right, up, left and down.
     */
    public static final int DIR_RIGHT = 1;
    public static final int DIR_UP = 2;
    public static final int DIR_LEFT = 3;
    public static final int DIR_DOWN = 4;
    /**
     * Direction the actor had before its last forced turn. moveTowardPlayer tries to return to it
     * when the straight line to the player would reverse the current direction. It starts at -1,
     * which matches no direction.
     */
    private int lastDir;
    /**
     * Direction the actor is committed to while turnTimer counts down.
     */
    private int curDir;
    /**
     * Calls left before moveTowardPlayer plans a new direction. It is set from the distance to the
     * player divided by the speed, and a value above 20 is cut to 12.
     */
    private int turnTimer;
    /**
     * Tile values 10 pixels above, below, left and right of the actor, refreshed on each
     * moveTowardPlayer call. There, values 2 to 6 count as walkable.
     */
    int[] probeTiles;
    private final int probeRange;
    /**
     * Set when the player spends a life on an attack in handlePlayerMovement.
     */
    public static boolean heldFlag = false;
    /**
     * Upper limit for sightRatio in the four inSight tests; a larger ratio fails the test.
     */
    public static int maxDistance = 413;
    /**
     * Shared by all actors and all four inSight tests. It is the horizontal distance divided by
     * the vertical one in integer arithmetic, times 100 (times 150 in inSightAbove). When either
     * distance is 0 it is not recomputed, so the test uses the value left by the previous call.
     */
    public static int sightRatio;
    /**
     * Step the actor intends to take in this update. The collision tests add it to the position to
     * test where the actor will be, and applyVelocity adds it to x and y.
     */
    public int velX;
    public int velY;
    /**
     * Extra displacement that applyVelocity adds along with velX and velY.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Set by applyVelocity.
     */
    public boolean moved;
    public static int spareCount = 0;
    public static boolean spareFlag = false;
    public static int spareTotal = 0;
    /**
     * World position in pixels; boxes and draw positions are measured from it.
     */
    public int x;
    public int y;
    /**
     * Position read from the scene record. It stays unchanged when x and y move.
     */
    public int startX;
    public int startY;
    public int id;
    /**
     * Collision box edges relative to x and y. loadActors stores them as the absolute corners
     * minus the position, so the box follows the actor when x or y changes.
     */
    public int boxLeft;
    public int boxTop;
    public int boxRight;
    public int boxBottom;
    public int wideBox;
    public int tallBox;
    public int rangeX;
    public int rangeY;
    /**
     * Second box, relative to x and y, used only by overlapsVertically.
     */
    public int hitLeft;
    public int hitTop;
    public int hitRight;
    public int hitBottom;
    /**
     * Player health shared by the whole game. It loses hostileDamage, shooterDamage or
     * chaserDamage per attack, 8 on a failed key sequence and 1 per finished animation of a
     * code-entry actor. Pickups add 20 without capping at MAX_HEALTH.
     */
    public static int healthCounter = 120;
    public static final int MAX_HEALTH = 120;
    /**
     * Damage the player's attack does to types 19 to 21. handlePlayerMovement sets it to 20 while
     * GameEngine.powerTimer runs in fast mode, and back to 15 once powerTimer is 0.
     */
    public static int attackPower = 15;
    public int lastActive;
    public int bounceCount;
    public int hitOffset;
    public int doCount;
    /**
     * Type number from the scene record. update dispatches on it, and many routines find other
     * actors by it.
     */
    public int type;
    /**
     * Animation data. frameIndices[state] is the frame list that setState and nextFrame walk
     * through.
     */
    public SpriteSheet anim;
    /**
     * Current animation state. Its meaning depends on type, and most behaviour routines use it as
     * their state machine.
     */
    protected int state;
    /**
     * When true, an animation starts again after its last frame; when false, it stays on the last
     * frame. In both cases animDone is set at the end.
     */
    protected boolean loopAnim;
    /**
     * Set by nextFrame when the frame list runs past its end, and cleared by setState. Routines
     * that act once per cycle clear it themselves.
     */
    protected boolean animDone;
    protected int frameIndex;
    public int frame;
    protected int frameTick;
    protected boolean flipX;
    protected boolean flipY;
    /**
     * Read from bit 3 (value 8) of the record's flags byte. Pickups, fights and scripted scenes
     * toggle it on themselves and on other actors.
     */
    protected boolean solid;
    /**
     * State before the last change made through setState.
     */
    protected int prevState;
    public static final int CLASS_GROUP = 1;
    public static final int CLASS_0 = 0;
    public static final int CLASS_1 = 1;
    public static final int CLASS_2 = 2;
    public static final int CLASS_3 = 3;
    public static final int CLASS_4 = 4;
    public static final int CLASS_5 = 5;
    public static final int CLASS_6 = 6;
    public static final int CLASS_7 = 7;
    public static final int CLASS_8 = 8;
    public static final int CLASS_9 = 9;
    public static final int CLASS_10 = 10;
    public static final int CLASS_11 = 11;
    public static final int CLASS_12 = 12;
    public static final int CLASS_13 = 13;
    public static final int CLASS_14 = 14;
    public static final int CLASS_15 = 15;
    public static final int CLASS_16 = 16;
    public static final int CLASS_17 = 17;
    public static final int CLASS_18 = 18;
    public static final int CLASS_19 = 19;
    public static final int CLASS_20 = 20;
    public static final int CLASS_21 = 21;
    public static final int CLASS_22 = 22;
    public static final int CLASS_23 = 23;
    public static final int CLASS_24 = 24;
    public static final int CLASS_25 = 25;
    public static final int CLASS_26 = 26;
    public static final int CLASS_27 = 27;
    public static final int CLASS_28 = 28;
    public static final int CLASS_29 = 29;
    public static final int CLASS_30 = 30;
    public static final int CLASS_31 = 31;
    public static final int CLASS_32 = 32;
    public static final int CLASS_33 = 33;
    public static final int CLASS_34 = 34;
    public static final int CLASS_35 = 35;
    public static final int CLASS_36 = 36;
    public static final int CLASS_37 = 37;
    public static final int CLASS_38 = 38;
    public static final int CLASS_39 = 39;
    public static final int CLASS_40 = 40;
    public static final int CLASS_41 = 41;
    public static final int CLASS_42 = 42;
    public static final int CLASS_43 = 43;
    public static final int CLASS_44 = 44;
    public static final int CLASS_45 = 45;
    public static final int CLASS_46 = 46;
    public static final int CLASS_47 = 47;
    public static final int ANIM_0 = 0;
    public static final int ANIM_0_STATE_0 = 0;
    public static final int ANIM_0_STATE_1 = 1;
    public static final int ANIM_0_STATE_2 = 2;
    public static final int ANIM_0_STATE_3 = 3;
    public static final int ANIM_0_STATE_4 = 4;
    public static final int ANIM_0_STATE_5 = 5;
    public static final int ANIM_0_STATE_6 = 6;
    public static final int ANIM_0_STATE_7 = 7;
    public static final int ANIM_0_STATE_8 = 8;
    public static final int ANIM_0_STATE_9 = 9;
    public static final int ANIM_0_STATE_10 = 10;
    public static final int ANIM_0_STATE_11 = 11;
    public static final int ANIM_0_STATE_12 = 12;
    public static final int ANIM_0_STATE_13 = 13;
    public static final int ANIM_0_STATE_14 = 14;
    public static final int ANIM_0_STATE_15 = 15;
    public static final int ANIM_0_STATE_16 = 16;
    public static final int ANIM_0_STATE_17 = 17;
    public static final int ANIM_0_STATE_18 = 18;
    public static final int ANIM_1 = 1;
    public static final int ANIM_1_STATE_0 = 0;
    public static final int ANIM_1_STATE_1 = 1;
    public static final int ANIM_1_STATE_2 = 2;
    public static final int ANIM_1_STATE_3 = 3;
    public static final int ANIM_2 = 2;
    public static final int ANIM_2_STATE_0 = 0;
    public static final int ANIM_2_STATE_1 = 1;
    public static final int ANIM_2_STATE_2 = 2;
    public static final int ANIM_2_STATE_3 = 3;
    public static final int ANIM_3 = 3;
    public static final int ANIM_3_STATE_0 = 0;
    public static final int ANIM_3_STATE_1 = 1;
    public static final int ANIM_3_STATE_2 = 2;
    public static final int ANIM_4 = 4;
    public static final int ANIM_4_STATE_0 = 0;
    public static final int ANIM_4_STATE_1 = 1;
    public static final int ANIM_4_STATE_2 = 2;
    public static final int ANIM_4_STATE_3 = 3;
    public static final int ANIM_4_STATE_4 = 4;
    public static final int ANIM_5 = 5;
    public static final int ANIM_5_STATE_0 = 0;
    public static final int ANIM_5_STATE_1 = 1;
    public static final int ANIM_5_STATE_2 = 2;
    public static final int ANIM_5_STATE_3 = 3;
    public static final int ANIM_5_STATE_4 = 4;
    public static final int ANIM_5_STATE_5 = 5;
    public static final int ANIM_5_STATE_6 = 6;
    public static final int ANIM_5_STATE_7 = 7;
    public static final int ANIM_5_STATE_8 = 8;
    public static final int ANIM_5_STATE_9 = 9;
    public static final int ANIM_5_STATE_10 = 10;
    public static final int ANIM_5_STATE_11 = 11;
    public static final int ANIM_5_STATE_12 = 12;
    public static final int ANIM_5_STATE_13 = 13;
    public static final int ANIM_5_STATE_14 = 14;
    public static final int ANIM_5_STATE_15 = 15;
    public static final int ANIM_5_STATE_16 = 16;
    public static final int ANIM_6 = 6;
    public static final int ANIM_6_STATE_0 = 0;
    public static final int ANIM_6_STATE_1 = 1;
    public static final int ANIM_6_STATE_2 = 2;
    public static final int ANIM_6_STATE_3 = 3;
    public static final int ANIM_7 = 7;
    public static final int ANIM_7_STATE_0 = 0;
    public static final int ANIM_7_STATE_1 = 1;
    public static final int ANIM_7_STATE_2 = 2;
    public static final int ANIM_7_STATE_3 = 3;
    public static final int ANIM_7_STATE_4 = 4;
    public static final int ANIM_7_STATE_5 = 5;
    public static final int ANIM_7_STATE_6 = 6;
    public static final int ANIM_7_STATE_7 = 7;
    public static final int ANIM_7_STATE_8 = 8;
    public static final int ANIM_7_STATE_9 = 9;
    public static final int ANIM_8 = 8;
    public static final int ANIM_8_STATE_0 = 0;
    public static final int ANIM_8_STATE_1 = 1;
    public static final int ANIM_9 = 9;
    public static final int ANIM_9_STATE_0 = 0;
    public static final int ANIM_9_STATE_1 = 1;
    public static final int ANIM_9_STATE_2 = 2;
    public static final int ANIM_9_STATE_3 = 3;
    public static final int ANIM_10 = 10;
    public static final int ANIM_10_STATE_0 = 0;
    public static final int ANIM_10_STATE_1 = 1;
    public static final int ANIM_10_STATE_2 = 2;
    public static final int ANIM_10_STATE_3 = 3;
    public static final int ANIM_10_STATE_4 = 4;
    public static final int ANIM_10_STATE_5 = 5;
    public static final int ANIM_10_STATE_6 = 6;
    public static final int ANIM_10_STATE_7 = 7;
    public static final int ANIM_10_STATE_8 = 8;
    public static final int ANIM_11 = 11;
    public static final int ANIM_11_STATE_0 = 0;
    public static final int ANIM_11_STATE_1 = 1;
    public static final int ANIM_11_STATE_2 = 2;
    public static final int ANIM_11_STATE_3 = 3;
    public static final int ANIM_11_STATE_4 = 4;
    public static final int ANIM_12 = 12;
    public static final int ANIM_12_STATE_0 = 0;
    public static final int ANIM_12_STATE_1 = 1;
    public static final int ANIM_12_STATE_2 = 2;
    public static final int ANIM_12_STATE_3 = 3;
    public static final int ANIM_13 = 13;
    public static final int ANIM_13_STATE_0 = 0;
    public static final int ANIM_13_STATE_1 = 1;
    public static final int ANIM_13_STATE_2 = 2;
    public static final int ANIM_13_STATE_3 = 3;
    public static final int ANIM_13_STATE_4 = 4;
    public static final int ANIM_13_STATE_5 = 5;
    public static final int ANIM_13_STATE_6 = 6;
    public static final int ANIM_13_STATE_7 = 7;
    public static final int ANIM_13_STATE_8 = 8;
    public static final int ANIM_13_STATE_9 = 9;
    public static final int ANIM_13_STATE_10 = 10;
    public static final int ANIM_13_STATE_11 = 11;
    public static final int ANIM_13_STATE_12 = 12;
    public static final int ANIM_13_STATE_13 = 13;
    public static final int ANIM_13_STATE_14 = 14;
    public static final int ANIM_13_STATE_15 = 15;
    public static final int ANIM_14 = 14;
    public static final int ANIM_14_STATE_0 = 0;
    public static final int ANIM_14_STATE_1 = 1;
    public static final int ANIM_14_STATE_2 = 2;
    public static final int ANIM_15 = 15;
    public static final int ANIM_15_STATE_0 = 0;
    public static final int ANIM_15_STATE_1 = 1;
    public static final int ANIM_16 = 16;
    public static final int ANIM_16_STATE_0 = 0;
    public static final int ANIM_16_STATE_1 = 1;
    public static final int ANIM_16_STATE_2 = 2;
    public static final int ANIM_16_STATE_3 = 3;
    public static final int ANIM_16_STATE_4 = 4;
    public static final int ANIM_16_STATE_5 = 5;
    public static final int ANIM_16_STATE_6 = 6;
    public static final int ANIM_16_STATE_7 = 7;
    public static final int ANIM_17 = 17;
    public static final int ANIM_17_STATE_0 = 0;
    public static final int ANIM_17_STATE_1 = 1;
    public static final int ANIM_17_STATE_2 = 2;
    public static final int ANIM_17_STATE_3 = 3;
    public static final int ANIM_17_STATE_4 = 4;
    public static final int ANIM_17_STATE_5 = 5;
    public static final int ANIM_17_STATE_6 = 6;
    public static final int ANIM_17_STATE_7 = 7;
    public static final int ANIM_18 = 18;
    public static final int ANIM_18_STATE_0 = 0;
    public static final int ANIM_18_STATE_1 = 1;
    public static final int ANIM_18_STATE_2 = 2;
    public static final int ANIM_18_STATE_3 = 3;
    public static final int ANIM_18_STATE_4 = 4;
    public static final int ANIM_18_STATE_5 = 5;
    public static final int ANIM_18_STATE_6 = 6;
    public static final int ANIM_18_STATE_7 = 7;
    public static final int ANIM_19 = 19;
    public static final int ANIM_19_STATE_0 = 0;
    public static final int ANIM_19_STATE_1 = 1;
    public static final int ANIM_19_STATE_2 = 2;
    public static final int ANIM_19_STATE_3 = 3;
    public static final int ANIM_19_STATE_4 = 4;
    public static final int ANIM_19_STATE_5 = 5;
    public static final int ANIM_19_STATE_6 = 6;
    public static final int ANIM_19_STATE_7 = 7;
    public static final int ANIM_19_STATE_8 = 8;
    public static final int ANIM_19_STATE_9 = 9;
    public static final int ANIM_19_STATE_10 = 10;
    public static final int ANIM_19_STATE_11 = 11;
    public static final int ANIM_19_STATE_12 = 12;
    public static final int ANIM_19_STATE_13 = 13;
    public static final int ANIM_19_STATE_14 = 14;
    public static final int ANIM_19_STATE_15 = 15;
    public static final int ANIM_20 = 20;
    public static final int ANIM_20_STATE_0 = 0;
    public static final int ANIM_20_STATE_1 = 1;
    public static final int ANIM_20_STATE_2 = 2;
    public static final int ANIM_20_STATE_3 = 3;
    public static final int ANIM_20_STATE_4 = 4;
    public static final int ANIM_20_STATE_5 = 5;
    public static final int ANIM_20_STATE_6 = 6;
    public static final int ANIM_20_STATE_7 = 7;
    public static final int ANIM_20_STATE_8 = 8;
    public static final int ANIM_20_STATE_9 = 9;
    public static final int ANIM_20_STATE_10 = 10;
    public static final int ANIM_20_STATE_11 = 11;
    public static final int ANIM_20_STATE_12 = 12;
    public static final int ANIM_21 = 21;
    public static final int ANIM_21_STATE_0 = 0;
    public static final int ANIM_21_STATE_1 = 1;
    public static final int ANIM_21_STATE_2 = 2;
    public static final int ANIM_21_STATE_3 = 3;
    public static final int ANIM_21_STATE_4 = 4;
    public static final int ANIM_21_STATE_5 = 5;
    public static final int ANIM_22 = 22;
    public static final int ANIM_22_STATE_0 = 0;
    public static final int ANIM_22_STATE_1 = 1;
    public static final int ANIM_22_STATE_2 = 2;
    public static final int ANIM_23 = 23;
    public static final int ANIM_23_STATE_0 = 0;
    public static final int ANIM_23_STATE_1 = 1;
    public static final int ANIM_23_STATE_2 = 2;
    public static final int ANIM_23_STATE_3 = 3;
    public static final int ANIM_23_STATE_4 = 4;
    public static final int ANIM_23_STATE_5 = 5;
    public static final int ANIM_23_STATE_6 = 6;
    public static final int ANIM_23_STATE_7 = 7;
    public static final int ANIM_24 = 24;
    public static final int ANIM_24_STATE_0 = 0;
    public static final int ANIM_24_STATE_1 = 1;
    public static final int ANIM_24_STATE_2 = 2;
    public static final int ANIM_24_STATE_3 = 3;
    public static final int ANIM_24_STATE_4 = 4;
    public static final int ANIM_25 = 25;
    public static final int ANIM_25_STATE_0 = 0;
    public static final int ANIM_25_STATE_1 = 1;
    public static final int ANIM_25_STATE_2 = 2;
    public static final int ANIM_25_STATE_3 = 3;
    public static final int ANIM_26 = 26;
    public static final int ANIM_26_STATE_0 = 0;
    public static final int ANIM_27 = 27;
    public static final int ANIM_27_STATE_0 = 0;
    public static final int ANIM_28 = 28;
    public static final int ANIM_28_STATE_0 = 0;
    public static final int ANIM_28_STATE_1 = 1;
    public static final int ANIM_29 = 29;
    public static final int ANIM_29_STATE_0 = 0;
    public static final int ANIM_30 = 30;
    public static final int ANIM_30_STATE_0 = 0;
    public static final int ANIM_31 = 31;
    public static final int ANIM_31_STATE_0 = 0;
    public static final int ANIM_32 = 32;
    public static final int ANIM_32_STATE_0 = 0;
    public static final int ANIM_32_STATE_1 = 1;
    public static final int ANIM_32_STATE_2 = 2;
    public static final int ANIM_32_STATE_3 = 3;
    public static final int ANIM_33 = 33;
    public static final int ANIM_33_STATE_0 = 0;
    public static final int ANIM_34 = 34;
    public static final int ANIM_34_STATE_0 = 0;
    public static final int ANIM_35 = 35;
    public static final int ANIM_35_STATE_0 = 0;
    public static final int ANIM_36 = 36;
    public static final int ANIM_36_STATE_0 = 0;
    public static final int ANIM_37 = 37;
    public static final int ANIM_37_STATE_0 = 0;
    public static final int ANIM_37_STATE_1 = 1;
    public static final int ANIM_37_STATE_2 = 2;
    public static final int ANIM_37_STATE_3 = 3;
    public static final int ANIM_37_STATE_4 = 4;
    public static final int ANIM_37_STATE_5 = 5;
    public static final int ANIM_37_STATE_6 = 6;
    public static final int ANIM_37_STATE_7 = 7;
    public static final int ANIM_38 = 38;
    public static final int ANIM_38_STATE_0 = 0;
    public static final int ANIM_38_STATE_1 = 1;
    public static final int ANIM_38_STATE_2 = 2;
    public static final int ANIM_38_STATE_3 = 3;
    public static final int ANIM_38_STATE_4 = 4;
    public static final int ANIM_38_STATE_5 = 5;
    public static final int ANIM_38_STATE_6 = 6;
    public static final int ANIM_38_STATE_7 = 7;
    public static final int ANIM_38_STATE_8 = 8;
    public static final int ANIM_38_STATE_9 = 9;
    public static final int ANIM_39 = 39;
    public static final int ANIM_39_STATE_0 = 0;
    public static final int ANIM_39_STATE_1 = 1;
    public static final int ANIM_39_STATE_2 = 2;
    public static final int ANIM_39_STATE_3 = 3;
    public static final int ANIM_40 = 40;
    public static final int ANIM_40_STATE_0 = 0;
    public static final int ANIM_41 = 41;
    public static final int ANIM_41_STATE_0 = 0;
    public static final int ANIM_100 = 100;
    public static final byte ANIM_100_STATE_0 = 0;
    public static final byte ANIM_100_STATE_1 = 1;
    public static final byte ANIM_100_STATE_2 = 2;
    public static final byte ANIM_100_STATE_3 = 3;
    public static final int ANIM_101 = 101;
    public static final byte ANIM_101_STATE_0 = 0;
    public static final int ANIM_102 = 102;
    public static final byte ANIM_102_STATE_0 = 0;
    public static final byte ANIM_102_STATE_1 = 1;
    public static final byte ANIM_102_STATE_2 = 2;
    public static final byte ANIM_102_STATE_3 = 3;
    public static final int ANIM_103 = 103;
    public static final byte ANIM_103_STATE_0 = 0;
    public static final int ANIM_104 = 104;
    public static final byte ANIM_104_STATE_0 = 0;
    public static final int TABLE_SIZE = 2160;
    public static int tableIndex = 0;
    public static final int BAR_WIDTH = 108;
    public static final int BAR_HEIGHT = 36;
    public static final int BOX_WIDTH = 96;
    public static final int BOX_HEIGHT = 120;
    public static final int CELL_SIZE = 12;
    public static final int ICON_SIZE = 48;
    public static final int HALF_ICON = 24;

    /**
     * Sets only per-instance defaults. Position, type, state and boxes stay zero until loadActors
     * fills them from the scene record, and loopAnim starts true so animations repeat unless
     * changed.
     */
    public Actor() {
        this.moveStep = 4;
        this.attacking2 = false;
        this.attacking = false;
        this.turnLimit = 3;
        this.lastDir = -1;
        this.probeTiles = new int[4];
        this.probeRange = 6;
        this.velX = 0;
        this.velY = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.lastActive = -1;
        this.loopAnim = true;
    }

    /**
     * Draws the current frame at the actor's position minus the camera position, using the
     * record's flip flags.
     */
    public void draw(Graphics g, int camX, int camY) {
        int x = this.x - camX;
        int y = this.y - camY;
        // The player is drawn one pixel lower than its position.
        if (this.type == 13) {
            y++;
        }
        this.anim.drawParts(g, x, 0 + y, this.flipX, this.flipY, this.frame);
    }

    /**
     * Returns a value from min to max inclusive. The remainder of nextInt by the range width lies
     * between -(width-1) and width-1, and Math.abs folds it into 0 to width-1.
     */
    private static int randomInt(int min, int max) {
        // Example: randomInt(50, 380) has width 331, a remainder from -330 to 330, an absolute
        // value from 0 to 330 and a result from 50 to 380. A remainder of 0 arises one way, while
        // every other value arises two ways, so min is about half as likely as any other result.
        return Math.abs(random.nextInt() % (max - min + 1)) + min;
    }

    /**
     * Switches to newState and restarts its animation from frame 0 with a fresh tick count.
     */
    public void setState(int newState, boolean restart) {
        // With restart false, a repeated call for the current state changes nothing. This lets
        // behaviours call setState on every update without freezing the animation on its first
        // frame. updateCodeEntry passes true to replay state 2.
        if (!restart && this.state == newState) {
            return;
        }
        this.prevState = this.state;
        this.state = newState;
        this.frameIndex = 0;
        // low 10 bits hold the frame, the bits above hold its duration in ticks
        this.frame = this.anim.frameIndices[this.state][0] & 0x3FF;
        this.frameTick = 0;
        this.animDone = false;
    }

    /**
     * Advances the animation by one call. The frame is held until frameTick reaches its duration,
     * and then the next entry of frameIndices[state] takes over.
     */
    public void nextFrame() {
        this.frameTick++;
        // The duration is bits 10 to 15 of the entry. Example: entry 0x0C05 gives frame 5 and
        // (0x0C05 & 0xFFFF) >> 10 = 3, so with frameTick starting at 0 the frame is held for three
        // calls. A duration of 0 advances on every call.
        if (this.frameTick < (this.anim.frameIndices[this.state][this.frameIndex] & 0xFFFF) >> 10) {
            return;
        }
        this.frameIndex++;

        // Past the last entry, animDone is set. A looping state wraps to entry 0, and a
        // non-looping one steps back and stays on its last frame.
        if (this.frameIndex >= this.anim.frameIndices[this.state].length) {
            this.animDone = true;
            if (this.loopAnim) {
                this.frameIndex = 0;
            } else {
                this.frameIndex--;
            }
        }

        this.frame = this.anim.frameIndices[this.state][this.frameIndex] & 0x3FF;
        this.frameTick = 0;
    }

    /**
     * Reads a scene's actor records, replaces actors, actorsCopy and spawners, and updates player
     * and goalActor. A stream error, or a record with fewer extra words than its type needs, ends
     * the load with an exception.
     */
    public static void loadActors(DataInputStream in) throws Exception {
        actorCount = in.readUnsignedShort();
        System.out.println("s_actorCount=" + actorCount);
        actors = new Actor[actorCount];
        actorsCopy = new Actor[actorCount];
        int spawnerTotal = 0;

        for (int i = 0; i < actorCount; i++) {
            // The record's length word counts the bytes after itself: 16 fixed bytes (type, state,
            // flags, one skipped byte, x, y and four box corners) plus two per extra word.
            // Example: a length of 28 gives (28 - 16) / 2 = 6 extra words, enough for a type 12
            // door or a type 32 exit.
            int extraCount = (in.readShort() - 16) / 2;
            int actorType = in.readUnsignedByte();
            Actor actor = new Actor();
            actors[i] = actor;
            // id is the actor's index in the scene file. checkTrigger, checkExitHit and
            // checkDoor pick actors by these numbers, so reordering a scene file changes
            // which actor they mean.
            actor.id = i;
            actor.type = actorType;

            // Counted here so that spawners can be sized exactly after the loop.
            if (actor.type == 16) {
                spawnerTotal++;
            }

            actor.state = in.readUnsignedByte();

            // Flags byte: bit 0 flips horizontally, bit 1 flips vertically and bit 3 sets solid.
            // Other bits are ignored.
            int flags = in.readUnsignedByte();
            actor.flipX = (flags & 1) != 0;
            actor.flipY = (flags & 2) != 0;
            actor.solid = (flags & 8) != 0;

            in.skipBytes(1);

            actor.x = in.readShort();
            actor.y = in.readShort();
            actor.startX = actor.x;
            actor.startY = actor.y;
            // Box corners arrive as absolute coordinates, and subtracting the position turns them
            // into offsets. Example: x = 100 and a left edge of 92 give boxLeft = -8.
            actor.boxLeft = in.readShort() - actor.x;
            actor.boxTop = in.readShort() - actor.y;
            actor.boxRight = in.readShort() - actor.x;
            actor.boxBottom = in.readShort() - actor.y;
            actor.dirty = false;
            // A record with no extra words keeps extraParams null and skips all the decoding
            // below.
            if (extraCount != 0) {
                actor.extraParams = new short[extraCount];

                for (int j = 0; j < extraCount; j++) {
                    actor.extraParams[j] = in.readShort();
                }

                if (actor.type == 12) {
                    // The file stores the target scene one higher than the value that
                    // checkDoor assigns to GameEngine.scene.
                    actor.doorScene = actor.extraParams[0] - 1;
                    actor.paramA = actor.extraParams[1];
                    actor.doorSpawnX = actor.extraParams[2];
                    actor.doorSpawnY = actor.extraParams[3];
                    actor.doorMode = actor.extraParams[4];
                    actor.doorState = actor.extraParams[5];
                }

                // Type 32 needs at least six extra words. Fewer make this decoding throw and abort
                // the load.
                if (actor.type == 32) {
                    actor.exitStage = actor.extraParams[0];
                    actor.exitScene = actor.extraParams[1] - 1;
                    actor.exitSpawnX = actor.extraParams[2];
                    actor.exitSpawnY = actor.extraParams[3];
                    actor.exitState = actor.extraParams[4];
                    actor.exitMode = actor.extraParams[5];
                }

                // Any type missing from this list copies its first two extra words into triggerX
                // and triggerY, so such a record must carry at least two extra words or the load
                // fails.
                if (actor.type != 12 && actor.type != 13 && actor.type != 16 && actor.type != 17 && actor.type != 18 && actor.type != 33 && actor.type != 5 && actor.type != 6 && actor.type != 7 && actor.type != 8 && actor.type != 23 && actor.type != 26 && actor.type != 32 && actor.type != 36 && actor.type != 39 && actor.type != 38 && actor.type != 28 && actor.type != 33 && actor.type != 22 && actor.type != 9 && actor.type != 14 && actor.type != 15 && actor.type != 10 && actor.type != 40 && actor.type != 19 && actor.type != 20 && actor.type != 21 && actor.type != 2 && actor.type != 41) {
                    actor.triggerX = actor.extraParams[0];
                    actor.triggerY = actor.extraParams[1];
                }

                if (actor.type == 33) {
                    actor.triggerId = actor.extraParams[0];
                }
            }

            // Records the player and the goal actor. A later record of the same type in the scene
            // replaces the earlier one.
            switch (actorType) {
                case 13:
                    player = actor;
                    // Scene 0 of stages 1 to 5 starts at a fixed point: (82, 252) on stages 1 to
                    // 3, (141, 274) on stage 4 and (107, 180) on stage 5, whatever spawnX/spawnY
                    // held. These values also remain in spawnX/spawnY.
                    if ((GameEngine.stage == 1 || GameEngine.stage == 2 || GameEngine.stage == 3) && GameEngine.scene == 0) {
                        spawnX = 82;
                        spawnY = 252;
                    }

                    if (GameEngine.stage == 4 && GameEngine.scene == 0) {
                        spawnX = 141;
                        spawnY = 274;
                    }

                    if (GameEngine.stage == 5 && GameEngine.scene == 0) {
                        spawnX = 107;
                        spawnY = 180;
                    }
                    player.x = spawnX;
                    player.y = spawnY;
                    // A restart puts the player at the saved position and consumes restartFlag. A
                    // saved position of (0, 0) counts as unset, so the spawn point is kept and
                    // restartFlag stays set.
                    if (GameEngine.restartFlag == 1 && spawnFlag == 1 && (savedStartX != 0 || savedStartY != 0)) {
                        player.x = savedStartX;
                        player.y = savedStartY;
                        GameEngine.restartFlag = 0;
                    }
                    break;
                case 39:
                    goalActor = actor;
                    break;
                default:
                    break;
            }
        }

        // Second pass. The inner loop puts each type 16 actor into the first empty slot, so
        // spawners keeps file order and ends up full.
        spawners = new Actor[spawnerTotal];

        for (int actorIx = 0; actorIx < actors.length; actorIx++) {
            if (actors[actorIx].type == 16) {
                for (int i1 = 0; i1 < spawners.length; i1++) {
                    if (spawners[i1] == null) {
                        spawners[i1] = actors[actorIx];
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs one update step of this actor according to its type. Types without a case, such as 14,
     * 40 and 41, do nothing in update; updateScripted and processInput change those three from
     * outside.
     */
    public void update() {
        switch (this.type) {
            // Obstacle types. They only stop the player when its next step would touch them.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
                blockPlayer();
                break;

            case 12:
                checkDoor();
                break;
            // The player switches between scripted and key-driven control through the static
            // running flag.
            case 13:
                if (!running) {
                    updateScripted();
                    break;
                }

                processInput();
                break;

            case 15:
                updateMover();
                break;

            case 16:
            case 17:
            case 18:
                updatePatrol();
                break;

            case 19:
                updateHostile();
                break;

            case 20:
                updateShooter();
                break;

            case 21:
                updateChaser();
                break;

            case 32:
                checkExitHit();
                break;

            case 33:
                checkTrigger();
                break;

            // Types 39 and 100 share the key-sequence routine.
            case 39:
                updateCodeEntry();
                break;

            case 100:
                updateCodeEntry();
                break;

            default:
                break;
        }
    }

    /**
     * Type 15. State 0 slides left 3 pixels per step, state 1 stands still, and any other state
     * keeps the last velocity.
     */
    private void updateMover() {
        switch (this.state) {
            case 0:
                this.velX = -3;
                this.velY = 0;
                break;

            case 1:
                this.velX = 0;
                this.velY = 0;
                break;

            default:
                break;
        }
    }

    /**
     * Drives the key-sequence challenge that starts when a patrol catches the player. While
     * chasing is set, it cycles its animation through states 0, 1, 2 and 3 and then 2 and 3
     * repeatedly, costing 1 health each time an animation finishes. It also matches nextKey
     * against the five keys in keySeq. A timeout costs 8 health, and both outcomes clear chasing
     * and try to move the catching patrol out of the way.
     */
    private void updateCodeEntry() {
        if (!chasing) {
            return;
        }

        this.stateTimer++;

        // Each finished animation advances the cycle and takes 1 health. State 1 restarts state 2
        // explicitly by passing restart true.
        switch (this.state) {
            case 0:
                if (this.animDone) {
                    setState(1, false);
                    healthCounter--;
                }
                break;
            case 1:
                if (this.animDone) {
                    setState(2, true);
                    healthCounter--;
                }
                break;
            case 2:
                if (this.animDone) {
                    setState(3, false);
                    healthCounter--;
                }
                break;
            case 3:
                if (this.animDone) {
                    setState(2, false);
                    this.frameIndex = 0;
                    healthCounter--;
                }
                break;
            default:
                break;
        }
        // One key per call: a match consumes nextKey and advances stepIndex. stateTimer is not
        // reset on a match, so all five keys share one window of 30 calls counted from the last
        // reset.
        if (!stepDone) {
            if (nextKey == keyCodes[keySeq[stepIndex]]) {
                stepIndex++;
                nextKey = -1;
            } else if (this.stateTimer > 30) {
                chasing = false;
                healthCounter -= 8;
                stepIndex = 0;
                this.stateTimer = 0;
                // The break in each candidate leaves this loop. At most one actor of catcherType
                // is moved, and an actor that fits none of the offsets stays where it was.
                for (int reformIdx = 0; reformIdx < actorCount; reformIdx++) {
                    Actor reformActor = actors[reformIdx];
                    // Only actors of the catching type in walking states 0 to 3 are candidates, so
                    // one in an alert state from 4 to 7 stays where it is.
                    if (reformActor.type == catcherType && ((reformActor.state == 0) || (reformActor.state == 1) || (reformActor.state == 2) || (reformActor.state == 3))) {
                        // try fixed offsets up, down, right and left until one lands on a free tile
                        if (!reformActor.isBlockedAt(reformActor.x, reformActor.y - 40)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x, reformActor.y - 40);
                            // A candidate spot must be free of blocking actors and lie on a tile
                            // of value 2 to 6, the same walkable set moveTowardPlayer uses.
                            // Example: a catcher at (100, 200) whose spot 40 pixels up overlaps an
                            // obstacle, but whose spot 60 up is tile 4, ends at (100, 140).
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.y -= 40;
                                // Clearing catcherType ends the search and also releases that
                                // patrol type from the freeze in moveTowardPlayer. When no spot
                                // fits, catcherType keeps its value.
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x, reformActor.y - 60)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x, reformActor.y - 60);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.y -= 60;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x, reformActor.y - 80)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x, reformActor.y - 80);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.y -= 80;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x, reformActor.y - 150)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x, reformActor.y - 150);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.y -= 150;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x, reformActor.y + 40)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x, reformActor.y + 40);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.y += 40;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x, reformActor.y + 60)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x, reformActor.y + 60);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.y += 60;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x, reformActor.y + 80)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x, reformActor.y + 80);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.y += 80;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x, reformActor.y + 150)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x, reformActor.y + 150);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.y += 150;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x + 40, reformActor.y)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x + 40, reformActor.y);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.x += 40;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x + 60, reformActor.y)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x + 60, reformActor.y);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.x += 60;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x + 80, reformActor.y)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x + 80, reformActor.y);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.x += 80;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x + 150, reformActor.y)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x + 150, reformActor.y);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.x += 150;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x - 40, reformActor.y)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x - 40, reformActor.y);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.x -= 40;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x - 60, reformActor.y)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x - 60, reformActor.y);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.x -= 60;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x - 80, reformActor.y)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x - 80, reformActor.y);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.x -= 80;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x - 150, reformActor.y)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x - 150, reformActor.y);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.x -= 150;
                                catcherType = -1;
                                break;
                            }
                        }
                    }
                }
            }

            // All five keys are matched. The sequence resets as it does on a timeout, but without
            // the 8-health penalty.
            if (stepIndex >= 5) {
                chasing = false;
                stepIndex = 0;
                this.stateTimer = 0;
                if (GameEngine.stage == 1 && GameEngine.scene == 18) {
                    // processInput handles scene18Step 3 by reloading stage 1 at scene 16 with
                    // lives and health refilled.
                    GameEngine.scene18Step = 3;
                }
                // Same search as after a timeout: the first candidate that fits moves and clears
                // catcherType.
                for (int reformIdx = 0; reformIdx < actorCount; reformIdx++) {
                    Actor reformActor = actors[reformIdx];
                    if (reformActor.type == catcherType && ((reformActor.state == 0) || (reformActor.state == 1) || (reformActor.state == 2) || (reformActor.state == 3))) {
                        // try fixed offsets up, down, right and left until one lands on a free tile
                        if (!reformActor.isBlockedAt(reformActor.x, reformActor.y - 40)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x, reformActor.y - 40);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.y -= 40;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x, reformActor.y - 60)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x, reformActor.y - 60);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.y -= 60;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x, reformActor.y - 80)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x, reformActor.y - 80);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.y -= 80;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x, reformActor.y - 150)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x, reformActor.y - 150);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.y -= 150;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x, reformActor.y + 40)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x, reformActor.y + 40);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.y += 40;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x, reformActor.y + 60)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x, reformActor.y + 60);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.y += 60;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x, reformActor.y + 80)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x, reformActor.y + 80);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.y += 80;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x, reformActor.y + 150)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x, reformActor.y + 150);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.y += 150;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x + 40, reformActor.y)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x + 40, reformActor.y);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.x += 40;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x + 60, reformActor.y)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x + 60, reformActor.y);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.x += 60;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x + 80, reformActor.y)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x + 80, reformActor.y);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.x += 80;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x + 150, reformActor.y)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x + 150, reformActor.y);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.x += 150;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x - 40, reformActor.y)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x - 40, reformActor.y);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.x -= 40;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x - 60, reformActor.y)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x - 60, reformActor.y);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.x -= 60;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x - 80, reformActor.y)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x - 80, reformActor.y);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.x -= 80;
                                catcherType = -1;
                                break;
                            }
                        }
                        if (!reformActor.isBlockedAt(reformActor.x - 150, reformActor.y)) {
                            this.hitResult = GameEngine.tileAt(reformActor.x - 150, reformActor.y);
                            if ((this.hitResult == 2) || (this.hitResult == 3) || (this.hitResult == 4) || (this.hitResult == 5) || (this.hitResult == 6)) {
                                reformActor.x -= 150;
                                catcherType = -1;
                                break;
                            }
                        }
                    }
                }
            }
            // Set at the end of the matching pass. While it is true, later calls only run the
            // animation cycle and its 1-health cost.
            stepDone = true;
        }
    }

    /**
     * Type 33 pickups and story triggers. In state 0, contact with the player on a listed stage
     * and scene sets the flags for that spot, usually a hasItem flag and an inventory entry, and
     * clears solid. Other states only update the proximity flag, and the whole routine is skipped
     * while paused.
     */
    private void checkTrigger() {
        if (GameEngine.isPaused()) {
            return;
        }
        // Both axes must be under 40 pixels apart, which makes this a square test rather than a
        // distance.
        if ((Math.abs(player.x - this.x) < 40) && (Math.abs(player.y - this.y) < 40)) {
            nearPlayer = true;
        }
        int triggerState = this.state;
        int eventStage = GameEngine.stage;
        switch (triggerState) {
            case 0:
                switch (eventStage) {
                    case 1:
                        // actionDone is overwritten with this actor's contact result on every
                        // call, so it ends up holding the result of the last type 33 actor updated
                        // on this stage.
                        GameEngine.actionDone = collidesWith(player);
                        if (GameEngine.actionDone) {
                            if (GameEngine.scene == 1) {
                                // Records GameEngine.lastTime at the pickup. Every pickup branch
                                // except the stage 3, scene 10 one does the same.
                                GameEngine.lastTime = GameEngine.currentTime();
                                // In each pickup branch the number passed to addItem matches the
                                // hasItem flag being set. checkDoor later clears inventory entries
                                // holding that same number.
                                stage1Scene1Picked = 1;
                                hasItem4 = 1;
                                solid = false;
                                // codeDigits is filled two digits at a time. The scene 4 pickup
                                // fills slots 0 and 1, and this one fills slots 2 and 3.
                                codeDigits[2] = randomInt(0, 9);
                                codeDigits[3] = randomInt(0, 9);
                                GameEngine.addItem(4);
                            }
                            if (GameEngine.scene == 2) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage1Scene2Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem2 = 1;
                                optionFlag = 1;
                                GameEngine.addItem(2);
                            }
                            // Instead of granting an item, this spot switches GameEngine.stage to
                            // 2, requests nextScene 32 and hands the player to updateScripted by
                            // clearing running. No loadScene call is made here.
                            if (GameEngine.scene == 3) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage1Scene3Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                GameEngine.stage = 2;
                                GameEngine.nextScene = 32;
                                running = false;
                                stage2Entered = 1;
                            }
                            if (GameEngine.scene == 4) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage1Scene4Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem3 = 1;
                                codeDigits[0] = randomInt(0, 9);
                                codeDigits[1] = randomInt(0, 9);
                                GameEngine.addItem(3);
                            }
                            if (GameEngine.scene == 6) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage1Scene6Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem5 = 1;
                                GameEngine.addItem(5);
                            }
                            if (GameEngine.scene == 10) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage1Scene10Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem0 = 1;
                                GameEngine.addItem(0);
                            }
                            if (GameEngine.scene == 11) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage1Scene11Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem1 = 1;
                                GameEngine.addItem(1);
                            }
                            // Scene 12 holds two pickups told apart by record index. Id 27 grants
                            // passTaken, and id 56 grants the hidden item and stops key control.
                            if (GameEngine.scene == 12) {
                                if (this.id == 27) {
                                    GameEngine.lastTime = GameEngine.currentTime();
                                    stage1Scene12Picked = 1;
                                    solid = false;
                                    GameEngine.actionDone = true;
                                    passTaken = 1;
                                } else if (this.id == 56) {
                                    GameEngine.lastTime = GameEngine.currentTime();
                                    stage1Scene12SecondPicked = 1;
                                    solid = false;
                                    GameEngine.actionDone = true;
                                    hiddenItemTaken = 1;
                                    hiddenItemNoted = 1;
                                    running = false;
                                }
                            }
                            // Extra lives instead of an item. The same +5 appears in stage 2 scene
                            // 11, stage 3 scene 11 and stage 4 scenes 14 and 15.
                            if (GameEngine.scene == 15) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage1Scene15Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                GameEngine.lives += 5;
                            }
                            if (GameEngine.scene == 18) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage1Scene18Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                scene18ItemTaken = 1;
                            }
                        }
                        return;
                    case 2:
                        // Stage 2 pickups. Scenes 3, 4 and 9 give items 6, 7 and 8, and scene 5
                        // sets stage2KeyTaken, which checkDoor requires for door id 32 in that
                        // scene.
                        GameEngine.actionDone = collidesWith(player);
                        if (GameEngine.actionDone) {
                            if (GameEngine.scene == 3) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage2Scene3Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem6 = 1;
                                GameEngine.addItem(6);
                            }
                            if (GameEngine.scene == 4) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage2Scene4Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem7 = 1;
                                GameEngine.addItem(7);
                            }
                            if (GameEngine.scene == 5) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage2Scene5Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                stage2KeyTaken = 1;
                            }
                            if (GameEngine.scene == 11) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage2Scene11Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                GameEngine.lives += 5;
                            }
                            if (GameEngine.scene == 9) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage2Scene9Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem8 = 1;
                                GameEngine.addItem(8);
                            }
                        }
                        return;
                    case 3:
                        // Stage 3 pickups. Scenes 0, 3, 5 and 7 give items 11, 9, 12 and 10.
                        GameEngine.actionDone = collidesWith(player);
                        if (GameEngine.actionDone) {
                            if (GameEngine.scene == 0) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage3Scene0Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem11 = 1;
                                GameEngine.addItem(11);
                            }
                            if (GameEngine.scene == 3) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage3Scene3Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem9 = 1;
                                GameEngine.addItem(9);
                            }
                            if (GameEngine.scene == 5) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage3Scene5Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem12 = 1;
                                GameEngine.addItem(12);
                            }
                            if (GameEngine.scene == 7) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage3Scene7Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem10 = 1;
                                GameEngine.addItem(10);
                            }
                            // Marks the scene finished and returns control to updateScripted,
                            // whose stage 3 branch then loads scene 14 because eaten is set.
                            if (GameEngine.scene == 10) {
                                System.out.println("\u0421\u044a\u0435\u0441\u0442\u044c");
                                stage3Scene10Picked = 1;
                                eaten = 1;
                                solid = false;
                                GameEngine.sceneDone = true;
                                running = false;
                            }
                            if (GameEngine.scene == 11) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage3Scene11Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                GameEngine.lives += 5;
                            }
                        }
                        return;
                    case 4:
                        // Stage 4: items 13 and 14, two 20-point health refills, two 5-life
                        // bonuses and the stage goal.
                        GameEngine.actionDone = collidesWith(player);
                        if (GameEngine.actionDone) {
                            if (GameEngine.scene == 2) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage4Scene2Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem13 = 1;
                                GameEngine.addItem(13);
                            }
                            if (GameEngine.scene == 4) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage4Scene4Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem14 = 1;
                                GameEngine.addItem(14);
                            }
                            if (GameEngine.scene == 5) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage4Scene5Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                healthCounter += 20;
                            }
                            if (GameEngine.scene == 7) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage4Scene7Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                // stage4Goal makes processInput end the stage on its next call and
                                // load scene 18.
                                stage4Goal = 1;
                            }
                            if (GameEngine.scene == 12) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage4Scene12Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                healthCounter += 20;
                            }
                            if (GameEngine.scene == 14) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage4Scene14Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                GameEngine.lives += 5;
                            }
                            if (GameEngine.scene == 15) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage4Scene15Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                GameEngine.lives += 5;
                            }
                        }
                        return;
                    case 5:
                        // Stage 5: items 18, 15, 16 and 17 in scenes 2, 3, 7 and 8, which are the
                        // four flags the scene 12 door with id 34 checks, plus the scene 5 final
                        // item.
                        GameEngine.actionDone = collidesWith(player);
                        if (GameEngine.actionDone) {
                            if (GameEngine.scene == 2) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage5Scene2Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem18 = 1;
                                GameEngine.addItem(18);
                            }
                            if (GameEngine.scene == 3) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage5Scene3Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem15 = 1;
                                GameEngine.addItem(15);
                            }
                            if (GameEngine.scene == 7) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage5Scene7Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem16 = 1;
                                GameEngine.addItem(16);
                            }
                            if (GameEngine.scene == 8) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage5Scene8Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                hasItem17 = 1;
                                GameEngine.addItem(17);
                            }
                            if (GameEngine.scene == 5) {
                                GameEngine.lastTime = GameEngine.currentTime();
                                stage5Scene5Picked = 1;
                                solid = false;
                                GameEngine.actionDone = true;
                                // On its next call in scene 5, processInput reacts to this by
                                // comparing healthCounter with 40.
                                stage5FinalItem = 1;
                            }
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Obstacle behaviour. If the player's next step would overlap this actor, the player's
     * velocity is zeroed, so a following applyVelocity leaves the player in place. collidesWith
     * cuts the player's box down vertically, so only a band of the player's height counts.
     */
    private void blockPlayer() {
        if (collidesWith(player)) {
            player.velX = 0;
            player.velY = 0;
        }
    }

    /**
     * Type 32 exits. In states 0 to 3, contact with the player either stops it or moves it to
     * exitStage and exitScene at the exit's spawn point. Which one happens depends on
     * GameEngine.stageReached, the current stage and scene, and this actor's id.
     */
    private void checkExitHit() {
        // exitMode selects the behaviour. Mode 0 depends on GameEngine.stageReached and the stage,
        // scene and id, and mode 1 always blocks the player.
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (collidesWith(player)) {
                    if (this.exitMode == 0) {
                        // stageReached 1 makes every mode 0 exit a wall.
                        if (GameEngine.stageReached == 1) {
                            player.velX = 0;
                            player.velY = 0;
                        }
                        // With stageReached 2, stage 2 scene 11 id 30 and stage 1 scene 12 id 4
                        // transfer the player, while stage 2 scene 11 id 49 blocks. With
                        // stageReached 3, the roles of ids 30 and 49 in that scene swap.
                        if (GameEngine.stageReached == 2) {
                            if ((GameEngine.stage == 2) && (GameEngine.scene == 11)) {
                                if (this.id == 30) {
                                    System.out.println("\u041b\u0435\u0441\u0442\u043d\u0438\u0446\u0430");
                                    // exitStage is the target stage, exitScene the scene,
                                    // exitSpawnX and exitSpawnY the spawn point, and exitState the
                                    // player's state after the load.
                                    GameEngine.stage = this.exitStage;
                                    player.velX = 0;
                                    player.velY = 0;
                                    GameEngine.scene = this.exitScene;
                                    spawnX = this.exitSpawnX;
                                    spawnY = this.exitSpawnY;
                                    int targetState = this.exitState;
                                    GameEngine.loadScene(0);
                                    // loadScene only asks for the load. It runs at the next
                                    // tick, and loadActors then builds a new player from the
                                    // scene file, whose player record starts in the state that
                                    // exitState names, so this call reaches the player leaving.
                                    player.setState(targetState, false);
                                } else if (this.id == 49) {
                                    player.velX = 0;
                                    player.velY = 0;
                                }
                            }
                            if ((GameEngine.stage == 1) && (GameEngine.scene == 12) && (this.id == 4)) {
                                GameEngine.stage = this.exitStage;
                                player.velX = 0;
                                player.velY = 0;
                                GameEngine.scene = this.exitScene;
                                spawnX = this.exitSpawnX;
                                spawnY = this.exitSpawnY;
                                int targetState = this.exitState;
                                GameEngine.loadScene(0);
                                player.setState(targetState, false);
                            }
                            break;
                        }
                        // stageReached 3 opens every mode 0 exit in stage 3 scene 11, and id 49 in
                        // stage 2 scene 11. The break after that transfer skips the id 30 test.
                        if (GameEngine.stageReached == 3) {
                            if ((GameEngine.stage == 3) && (GameEngine.scene == 11)) {
                                GameEngine.stage = this.exitStage;
                                player.velX = 0;
                                player.velY = 0;
                                GameEngine.scene = this.exitScene;
                                spawnX = this.exitSpawnX;
                                spawnY = this.exitSpawnY;
                                int targetState = this.exitState;
                                GameEngine.loadScene(0);
                                player.setState(targetState, false);
                            }
                            if ((GameEngine.stage == 2) && (GameEngine.scene == 11)) {
                                if (this.id == 49) {
                                    GameEngine.stage = this.exitStage;
                                    player.velX = 0;
                                    player.velY = 0;
                                    GameEngine.scene = this.exitScene;
                                    spawnX = this.exitSpawnX;
                                    spawnY = this.exitSpawnY;
                                    int targetState = this.exitState;
                                    GameEngine.loadScene(0);
                                    player.setState(targetState, false);
                                    break;
                                }
                                if (this.id == 30) {
                                    player.velX = 0;
                                    player.velY = 0;
                                }
                            }
                            break;
                        }
                        // stageReached 4 opens only the mode 0 exits of stage 2 scene 13. Other
                        // values of stageReached leave the player's velocity untouched.
                        if (GameEngine.stageReached == 4) {
                            if ((GameEngine.stage == 2) && (GameEngine.scene == 13)) {
                                GameEngine.stage = this.exitStage;
                                player.velX = 0;
                                player.velY = 0;
                                GameEngine.scene = this.exitScene;
                                spawnX = this.exitSpawnX;
                                spawnY = this.exitSpawnY;
                                int targetState = this.exitState;
                                GameEngine.loadScene(0);
                                player.setState(targetState, false);
                            }
                            break;
                        }
                        break;
                    }
                    if (this.exitMode == 1) {
                        player.velX = 0;
                        player.velY = 0;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type 12 doors. In states 0 to 3, contact with the player is handled by doorMode. Mode 1
     * loads doorScene at the door's spawn point, mode 0 does the same only for listed stage, scene
     * and id combinations whose required item flag is set, mode 3 can set victory, and mode 2 only
     * stops the player. Each load also puts the player into doorState.
     */
    private void checkDoor() {
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3: {
                // lastDoorMode is static. Each type 12 actor overwrites it with its own doorMode
                // before testing, and the value left afterwards belongs to the last one updated.
                lastDoorMode = this.doorMode;
                int targetState = this.doorState;
                // Mode 1 needs no item. Example: a door whose extraParams start 5, x, 120, 80
                // sends the player to scene 4 with spawnX 120 and spawnY 80.
                if (collidesWith(player) && (lastDoorMode == 1)) {
                    player.velX = 0;
                    player.velY = 0;
                    GameEngine.scene = this.doorScene;
                    spawnX = this.doorSpawnX;
                    spawnY = this.doorSpawnY;
                    GameEngine.loadScene(0);
                    player.setState(targetState, false);
                    break;
                }
                // Mode 0 only lets the player through when the flag for the item that actor
                // requires is set. The item's number is then removed from GameEngine.inventory
                // while the hasItem flag stays set.
                if (collidesWith(player) && (lastDoorMode == 0)) {
                    // Contact with a mode 0 door stops the player before anything else, so without
                    // the item the door acts as a wall.
                    player.velX = 0;
                    player.velY = 0;
                    switch (GameEngine.stage) {
                        case 1:
                            if (GameEngine.scene == 12) {
                                if ((this.id == 3) && (hasItem5 != 0)) {
                                    player.velX = 0;
                                    player.velY = 0;
                                    GameEngine.scene = this.doorScene;
                                    spawnX = this.doorSpawnX;
                                    spawnY = this.doorSpawnY;
                                    // Every inventory slot holding the item number is cleared to
                                    // -1, so duplicates of the item are removed as well.
                                    for (int i1 = 0; i1 < GameEngine.inventory.length; i1++) {
                                        if (GameEngine.inventory[i1] == 5) {
                                            GameEngine.inventory[i1] = -1;
                                        }
                                    }
                                    GameEngine.loadScene(0);
                                    player.setState(targetState, false);
                                    break;
                                }
                                if ((this.id == 2) && (hasItem7 != 0)) {
                                    player.velX = 0;
                                    player.velY = 0;
                                    GameEngine.scene = this.doorScene;
                                    spawnX = this.doorSpawnX;
                                    spawnY = this.doorSpawnY;
                                    for (int i1 = 0; i1 < GameEngine.inventory.length; i1++) {
                                        if (GameEngine.inventory[i1] == 7) {
                                            GameEngine.inventory[i1] = -1;
                                        }
                                    }
                                    GameEngine.loadScene(0);
                                    player.setState(targetState, false);
                                }
                                break;
                            }
                            if (GameEngine.scene == 14) {
                                if ((this.id == 5) && (hasItem0 != 0)) {
                                    player.velX = 0;
                                    player.velY = 0;
                                    GameEngine.scene = this.doorScene;
                                    spawnX = this.doorSpawnX;
                                    spawnY = this.doorSpawnY;
                                    for (int i1 = 0; i1 < GameEngine.inventory.length; i1++) {
                                        if (GameEngine.inventory[i1] == 0) {
                                            GameEngine.inventory[i1] = -1;
                                        }
                                    }
                                    GameEngine.loadScene(0);
                                    player.setState(targetState, false);
                                    break;
                                }
                                if ((this.id == 4) && (hasItem8 != 0)) {
                                    player.velX = 0;
                                    player.velY = 0;
                                    GameEngine.scene = this.doorScene;
                                    spawnX = this.doorSpawnX;
                                    spawnY = this.doorSpawnY;
                                    for (int i1 = 0; i1 < GameEngine.inventory.length; i1++) {
                                        if (GameEngine.inventory[i1] == 8) {
                                            GameEngine.inventory[i1] = -1;
                                        }
                                    }
                                    GameEngine.loadScene(0);
                                    player.setState(targetState, false);
                                }
                                break;
                            }
                            if ((GameEngine.scene == 13) && (this.id == 2) && (hasItem1 != 0)) {
                                player.velX = 0;
                                player.velY = 0;
                                GameEngine.scene = this.doorScene;
                                spawnX = this.doorSpawnX;
                                spawnY = this.doorSpawnY;
                                for (int i1 = 0; i1 < GameEngine.inventory.length; i1++) {
                                    if (GameEngine.inventory[i1] == 1) {
                                        GameEngine.inventory[i1] = -1;
                                    }
                                }
                                GameEngine.loadScene(0);
                                player.setState(targetState, false);
                            }
                            break;
                        case 2:
                            if (GameEngine.scene == 5) {
                                // This door checks stage2KeyTaken, which has no inventory entry,
                                // so nothing is removed from inventory.
                                if ((this.id == 32) && (stage2KeyTaken != 0)) {
                                    System.out.println("222222222222");
                                    player.velX = 0;
                                    player.velY = 0;
                                    GameEngine.scene = this.doorScene;
                                    spawnX = this.doorSpawnX;
                                    spawnY = this.doorSpawnY;
                                    player.setState(targetState, false);
                                    GameEngine.loadScene(0);
                                }
                                break;
                            }
                            if (GameEngine.scene == 9) {
                                if ((this.id == 8) && (hasItem9 != 0)) {
                                    player.velX = 0;
                                    player.velY = 0;
                                    GameEngine.scene = this.doorScene;
                                    spawnX = this.doorSpawnX;
                                    spawnY = this.doorSpawnY;
                                    player.setState(targetState, false);
                                    for (int i1 = 0; i1 < GameEngine.inventory.length; i1++) {
                                        if (GameEngine.inventory[i1] == 9) {
                                            GameEngine.inventory[i1] = -1;
                                        }
                                    }
                                    GameEngine.loadScene(0);
                                } else if ((this.id == 11) && (hasItem6 != 0)) {
                                    player.velX = 0;
                                    player.velY = 0;
                                    GameEngine.scene = this.doorScene;
                                    spawnX = this.doorSpawnX;
                                    spawnY = this.doorSpawnY;
                                    player.setState(targetState, false);
                                    for (int i1 = 0; i1 < GameEngine.inventory.length; i1++) {
                                        if (GameEngine.inventory[i1] == 6) {
                                            GameEngine.inventory[i1] = -1;
                                        }
                                    }
                                    GameEngine.loadScene(0);
                                }
                            }
                            break;
                        case 3:
                            if (GameEngine.scene == 9) {
                                if ((this.id == 20) && (hasItem10 != 0)) {
                                    player.velX = 0;
                                    player.velY = 0;
                                    GameEngine.scene = this.doorScene;
                                    spawnX = this.doorSpawnX;
                                    spawnY = this.doorSpawnY;
                                    player.setState(targetState, false);
                                    for (int i1 = 0; i1 < GameEngine.inventory.length; i1++) {
                                        if (GameEngine.inventory[i1] == 10) {
                                            GameEngine.inventory[i1] = -1;
                                        }
                                    }
                                    GameEngine.loadScene(0);
                                    break;
                                }
                                if ((this.id == 17) && (hasItem11 != 0)) {
                                    player.velX = 0;
                                    player.velY = 0;
                                    GameEngine.scene = this.doorScene;
                                    spawnX = this.doorSpawnX;
                                    spawnY = this.doorSpawnY;
                                    player.setState(targetState, false);
                                    for (int i1 = 0; i1 < GameEngine.inventory.length; i1++) {
                                        if (GameEngine.inventory[i1] == 11) {
                                            GameEngine.inventory[i1] = -1;
                                        }
                                    }
                                    GameEngine.loadScene(0);
                                }
                                break;
                            }
                            if ((GameEngine.scene == 10) && (this.id == 10) && (hasItem12 != 0)) {
                                player.velX = 0;
                                player.velY = 0;
                                GameEngine.scene = this.doorScene;
                                spawnX = this.doorSpawnX;
                                spawnY = this.doorSpawnY;
                                player.setState(targetState, false);
                                for (int i1 = 0; i1 < GameEngine.inventory.length; i1++) {
                                    if (GameEngine.inventory[i1] == 12) {
                                        GameEngine.inventory[i1] = -1;
                                    }
                                }
                                GameEngine.loadScene(0);
                            }
                            break;
                        case 4:
                            if (GameEngine.scene == 9) {
                                if ((this.id == 3) && (hasItem13 != 0)) {
                                    player.velX = 0;
                                    player.velY = 0;
                                    GameEngine.scene = this.doorScene;
                                    spawnX = this.doorSpawnX;
                                    spawnY = this.doorSpawnY;
                                    player.setState(targetState, false);
                                    for (int i1 = 0; i1 < GameEngine.inventory.length; i1++) {
                                        if (GameEngine.inventory[i1] == 13) {
                                            GameEngine.inventory[i1] = -1;
                                        }
                                    }
                                    GameEngine.loadScene(0);
                                }
                                break;
                            }
                            if ((GameEngine.scene == 14) && (this.id == 15) && (hasItem14 != 0)) {
                                player.velX = 0;
                                player.velY = 0;
                                GameEngine.scene = this.doorScene;
                                spawnX = this.doorSpawnX;
                                spawnY = this.doorSpawnY;
                                player.setState(targetState, false);
                                for (int i1 = 0; i1 < GameEngine.inventory.length; i1++) {
                                    if (GameEngine.inventory[i1] == 14) {
                                        GameEngine.inventory[i1] = -1;
                                    }
                                }
                                GameEngine.loadScene(0);
                            }
                            break;
                        case 5:
                            // This exit needs all four of items 15 to 18, and it removes all four
                            // from inventory.
                            if ((GameEngine.scene == 12) && (this.id == 34) && (hasItem16 != 0) && (hasItem15 != 0) && (hasItem18 != 0) && (hasItem17 != 0)) {
                                GameEngine.loadScene(0);
                                player.velX = 0;
                                player.velY = 0;
                                GameEngine.scene = this.doorScene;
                                spawnX = this.doorSpawnX;
                                spawnY = this.doorSpawnY;
                                player.setState(targetState, false);
                                for (int i1 = 0; i1 < GameEngine.inventory.length; i1++) {
                                    if ((GameEngine.inventory[i1] == 18) || (GameEngine.inventory[i1] == 15) || (GameEngine.inventory[i1] == 16) || (GameEngine.inventory[i1] == 17)) {
                                        GameEngine.inventory[i1] = -1;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Mode 3 stops the player. Only id 53 in stage 1 scene 12 goes further and sets
                // victory.
                if (collidesWith(player) && (lastDoorMode == 3)) {
                    player.velX = 0;
                    player.velY = 0;
                    switch (GameEngine.stage) {
                        case 1:
                            if ((GameEngine.scene == 12) && (this.id == 53)) {
                                victory = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Mode 2 only stops the player. processInput reports it through shutDoorHit when
                // key 128 is used next to it.
                if (collidesWith(player) && (lastDoorMode == 2)) {
                    player.velX = 0;
                    player.velY = 0;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Behaviour for type 19. States 0 to 3 walk down, up, left and right at 4 pixels, and contact
     * switches to attack states 4 to 7. The player's attacks put it in states 8 to 11, which take
     * attackPower from the shared hostileHealthStage2 on stage 2 and from hostileHealth on other
     * stages.
     */
    private void updateHostile() {
        // Nothing happens while the player is under scripted control.
        if (running) {
            this.stateTimer++;
            // moveTowardPlayer only picks a walking state. The switch below turns walking states 0
            // to 3 into a 4-pixel velocity down, up, left or right.
            if (!this.attacking) {
                moveTowardPlayer(4);
            }
            // Contact from a walking state starts an attack: down goes to 4, up to 5, left to 7
            // and right to 6.
            switch (this.state) {
                case 0:
                    this.velX = 0;
                    this.velY = 4;
                    if (collidesWith(player)) {
                        this.attacking = true;
                        this.velX = 0;
                        this.velY = 0;
                        setState(4, false);
                    }
                    break;

                case 1:
                    this.velX = 0;
                    this.velY = -4;
                    if (collidesWith(player)) {
                        this.attacking = true;
                        this.velX = 0;
                        this.velY = 0;
                        setState(5, false);
                    }
                    break;

                case 2:
                    this.velX = -4;
                    this.velY = 0;
                    if (collidesWith(player)) {
                        this.attacking = true;
                        this.velX = 0;
                        this.velY = 0;
                        setState(7, false);
                    }
                    break;

                case 3:
                    this.velX = 4;
                    this.velY = 0;
                    if (collidesWith(player)) {
                        this.attacking = true;
                        this.velX = 0;
                        this.velY = 0;
                        setState(6, false);
                    }
                    break;

                // At the end of each attack cycle, the player loses hostileDamage and attacking
                // clears, but the state stays. On the next call moveTowardPlayer can choose a
                // walking state again. If the actor is within 8 pixels of the player on both axes
                // it returns without choosing, so the attack animation loops and does damage once
                // per cycle.
                case 4:
                    if (this.animDone) {
                        healthCounter -= hostileDamage;
                        this.animDone = false;
                        this.attacking = false;
                    }
                    break;
                case 5:
                    if (this.animDone) {
                        healthCounter -= hostileDamage;
                        this.animDone = false;
                        this.attacking = false;
                    }
                    break;
                case 6:
                    if (this.animDone) {
                        healthCounter -= hostileDamage;
                        this.animDone = false;
                        this.attacking = false;
                    }
                    break;

                case 7:
                    if (this.animDone) {
                        healthCounter -= hostileDamage;
                        this.animDone = false;
                        this.attacking = false;
                    }
                    break;

                case 8:
                    if (this.animDone) {
                        // hostileHealthStage2 starts at 130. At an attackPower of 15, eight hits
                        // leave 10 and the ninth reaches -5. At 20, seven hits take it to -10.
                        if (GameEngine.stage == 2) {
                            hostileHealthStage2 -= attackPower;
                        } else {
                            hostileHealth -= attackPower;
                        }

                        this.attacking = false;
                        this.animDone = false;
                        setState(0, false);
                    }
                    break;

                case 9:
                    if (this.animDone) {
                        if (GameEngine.stage == 2) {
                            hostileHealthStage2 -= attackPower;
                        } else {
                            hostileHealth -= attackPower;
                        }
                        this.animDone = false;
                        this.attacking = false;
                        setState(1, false);
                    }
                    break;

                case 10:
                    if (this.animDone) {
                        if (GameEngine.stage == 2) {
                            hostileHealthStage2 -= attackPower;
                        } else {
                            hostileHealth -= attackPower;
                        }

                        this.attacking = false;
                        this.animDone = false;
                        setState(2, false);
                    }
                    break;

                case 11:
                    if (this.animDone) {
                        if (GameEngine.stage == 2) {
                            hostileHealthStage2 -= attackPower;
                        } else {
                            hostileHealth -= attackPower;
                        }

                        this.attacking = false;
                        this.animDone = false;
                        setState(3, false);
                    }
                    break;

                default:
                    break;
            }
            // The player's attack states 6, 7, 4 and 5 each pair with one inSight test. A hit puts
            // this actor into hit state 11, 10, 9 or 8, which after its animation subtracts
            // attackPower and returns to walking state 3, 2, 1 or 0. setState with restart false
            // keeps a held attack from restarting the hit animation.
            if (player.state == 6) {
                if (inSightLeft(player)) {
                    this.attacking = true;
                    this.velX = 0;
                    this.velY = 0;
                    setState(11, false);
                    alertTime = GameEngine.currentTime();
                }
            } else if (player.state == 7) {
                if (inSightRight(player)) {
                    this.attacking = true;
                    this.velX = 0;
                    this.velY = 0;
                    setState(10, false);
                    alertTime = GameEngine.currentTime();
                }
            } else if (player.state == 4) {
                if (inSightAbove(player)) {
                    this.attacking = true;
                    this.velX = 0;
                    this.velY = 0;
                    setState(9, false);
                    alertTime = GameEngine.currentTime();
                }
            } else if ((player.state == 5) && (inSightBelow(player))) {
                this.attacking = true;
                this.velX = 0;
                this.velY = 0;
                setState(8, false);
                alertTime = GameEngine.currentTime();
            }
            // Because the health pool is shared, one type 19 actor reaching 0 marks the stage 2
            // fight won for every type 19 actor, and each of them clears its own solid on its next
            // running update.
            if (GameEngine.stage == 2 && hostileHealthStage2 <= 0) {
                solid = false;
                hostileBeatenStage2 = 1;
            }
            // On stage 3 this actor is solid only while hasItem9 is set. After defeat, every type
            // 33 actor is made solid, and the early return ends the update there.
            if (GameEngine.stage == 3) {
                if (hasItem9 == 0) {
                    solid = false;
                } else {
                    solid = true;
                }
                if (hostileHealth <= 0) {
                    solid = false;
                    hostileBeatenStage3 = 1;
                    for (int actorIx = 0; actorIx < actorCount; actorIx++) {
                        Actor actor = actors[actorIx];
                        if (actor.type == 33) {
                            actor.solid = true;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Behaviour for type 20. It follows the pattern of updateHostile, but it damages the player by
     * shooterDamage and takes damage from shooterHealth. State 12 is its defeat.
     */
    private void updateShooter() {
        if (running) {
            this.stateTimer++;
            // Same split as in updateHostile: moveTowardPlayer picks the walking state, and the
            // switch sets a 4-pixel velocity. Contact maps down to 4, up to 5, left to 6 and right
            // to 7.
            if (!this.attacking2) {
                moveTowardPlayer(4);
            }
            switch (this.state) {
                case 0:
                    this.velX = 0;
                    this.velY = 4;
                    if (collidesWith(player)) {
                        this.attacking2 = true;
                        this.velX = 0;
                        this.velY = 0;
                        setState(4, false);
                    }
                    break;

                case 1:
                    this.velX = 0;
                    this.velY = -4;
                    if (collidesWith(player)) {
                        this.attacking2 = true;
                        this.velX = 0;
                        this.velY = 0;
                        setState(5, false);
                    }
                    break;

                case 2:
                    this.velX = -4;
                    this.velY = 0;
                    if (collidesWith(player)) {
                        this.attacking2 = true;
                        this.velX = 0;
                        this.velY = 0;
                        setState(6, false);
                    }
                    break;

                case 3:
                    this.velX = 4;
                    this.velY = 0;
                    if (collidesWith(player)) {
                        this.attacking2 = true;
                        this.velX = 0;
                        this.velY = 0;
                        setState(7, false);
                    }
                    break;

                case 4:
                    if (this.animDone) {
                        healthCounter -= shooterDamage;
                        this.animDone = false;
                        this.attacking2 = false;
                    }
                    break;

                case 5:
                    if (this.animDone) {
                        healthCounter -= shooterDamage;
                        this.animDone = false;
                        this.attacking2 = false;
                    }
                    break;

                case 6:
                    if (this.animDone) {
                        healthCounter -= shooterDamage;
                        this.animDone = false;
                        this.attacking2 = false;
                    }
                    break;

                case 7:
                    if (this.animDone) {
                        healthCounter -= shooterDamage;
                        this.animDone = false;
                        this.attacking2 = false;
                    }
                    break;

                // Hit states 8 to 11 each take attackPower from shooterHealth once their animation
                // ends, then return to walking states 0 to 3.
                case 8:
                    if (this.animDone) {
                        shooterHealth -= attackPower;
                        this.attacking2 = false;
                        this.animDone = false;
                        setState(0, false);
                    }
                    break;

                case 9:
                    if (this.animDone) {
                        shooterHealth -= attackPower;
                        this.animDone = false;
                        this.attacking2 = false;
                        setState(1, false);
                    }
                    break;

                case 10:
                    if (this.animDone) {
                        shooterHealth -= attackPower;
                        this.attacking2 = false;
                        this.animDone = false;
                        setState(2, false);
                    }
                    break;

                case 11:
                    if (this.animDone) {
                        shooterHealth -= attackPower;
                        this.attacking2 = false;
                        this.animDone = false;
                        setState(3, false);
                    }
                    break;

                // Defeat state. Once its animation ends, the actor stops being solid and
                // shooterBeaten is set.
                case 12:
                    if (this.animDone) {
                        solid = false;
                        shooterBeaten = 1;
                    }
                    break;

                default:
                    break;
            }
            if (player.state == 6) {
                if (inSightLeft(player)) {
                    this.attacking2 = true;
                    this.velX = 0;
                    this.velY = 0;
                    setState(11, false);
                    alertTime = GameEngine.currentTime();
                }
            } else if (player.state == 7) {
                if (inSightRight(player)) {
                    this.attacking2 = true;
                    this.velX = 0;
                    this.velY = 0;
                    setState(10, false);
                    alertTime = GameEngine.currentTime();
                }
            } else if (player.state == 4) {
                if (inSightAbove(player)) {
                    this.attacking2 = true;
                    this.velX = 0;
                    this.velY = 0;
                    setState(9, false);
                    alertTime = GameEngine.currentTime();
                }
            } else if ((player.state == 5) && (inSightBelow(player))) {
                this.attacking2 = true;
                this.velX = 0;
                this.velY = 0;
                setState(8, false);
                alertTime = GameEngine.currentTime();
            }
            // This check runs after the hit checks, so it overrides any hit state chosen above.
            // The test is strictly below 0: from 110, seven hits of 15 leave 5 and the eighth
            // gives -10, while two hits of 15 and four of 20 leave exactly 0, which does not
            // defeat it.
            if (shooterHealth < 0) {
                setState(12, false);
            }
        }
    }

    /**
     * Behaviour for type 21. It waits, reappears at a random spot, attacks the player within 80
     * pixels, and loses attackPower from chaserHealth when hit.
     */
    private void updateChaser() {
        // stateTimer counts even while running is false, so time spent under scripted control
        // still counts toward the next state change.
        this.stateTimer++;
        if (running) {
            switch (this.state) {
                // Visible state. Within 80 pixels on both axes it attacks; otherwise, with
                // stateTimer under 20, it hides again and restarts the timer. The teleport below
                // resets stateTimer to 0, so the actor is usually visible for a single call unless
                // the player is near the new spot.
                case 0:
                    if ((Math.abs(this.x - player.x) < 80) && (Math.abs(this.y - player.y) < 80)) {
                        setState(4, false);
                        break;
                    }
                    if (this.stateTimer < 20) {
                        setState(1, false);
                        this.stateTimer = 0;
                    }
                    break;
                // Hidden state. After more than 40 calls it reappears at a random spot with x from
                // 50 to 380 and y from 48 to 261, in state 0 with stateTimer at 0. dialogText is
                // cleared on every call in this state.
                case 1:
                    if (this.stateTimer > 40) {
                        setState(0, false);
                        this.stateTimer = 0;
                        this.x = randomInt(50, 380);
                        this.y = randomInt(48, 261);
                    }
                    GameEngine.dialogText = null;
                    break;
                // Hit state. After the animation, chaserHealth loses attackPower and the actor
                // hides.
                case 2:
                    if (this.animDone) {
                        chaserHealth -= attackPower;
                        this.animDone = false;
                        setState(1, false);
                    }
                    break;
                case 3:
                    if (this.animDone) {
                        solid = false;
                        chaserBeaten = 1;
                    }
                    break;
                // Attack state. The dialog advances on each call, and once more when dialogText is
                // null. When the animation ends, the player loses chaserDamage and the actor hides
                // with a fresh timer.
                case 4:
                    GameEngine.advanceDialog();
                    if (this.animDone) {
                        healthCounter -= chaserDamage;
                        setState(1, false);
                        this.stateTimer = 0;
                    }
                    if (GameEngine.dialogText == null) {
                        GameEngine.advanceDialog();
                    }
                    break;
                default:
                    break;
            }
            // A player attack that passes the matching inSight test switches this actor to hit
            // state 2. The health check below runs afterwards, so once chaserHealth is 0 or less,
            // state 3 wins.
            if (player.state == 6) {
                if (inSightLeft(player)) {
                    setState(2, false);
                }
            } else if (player.state == 7) {
                if (inSightRight(player)) {
                    setState(2, false);
                }
            } else if (player.state == 4) {
                if (inSightAbove(player)) {
                    setState(2, false);
                }
            } else if ((player.state == 5) && (inSightBelow(player))) {
                setState(2, false);
            }
            // chaserHealth starts at 140. At 15, ten hits reach -10. At 20, seven hits reach
            // exactly 0, which also counts.
            if (chaserHealth <= 0) {
                setState(3, false);
            }
        }
    }

    /**
     * Scripted control of the player while running is false. For each stage and scene it walks the
     * player along fixed paths, places it at fixed points, or sets GameEngine.nextScene and
     * sceneDone to hand over to the next scripted scene. Most branches test !GameEngine.sceneDone,
     * so they act only until the scene is marked finished.
     */
    private void updateScripted() {
        // Tile under the player's next step, read before the running test. Only the stage 1 scene
        // 15 walk uses it.
        int tile = GameEngine.tileAt(this.x + this.velX, this.y + this.velY);
        if (running) {
            return;
        }
        switch (GameEngine.stage) {
            case 1:
                // Scene 16 runs once. It marks the scene done with nextScene 1 and places the
                // player at (158, 81) in state 15.
                if ((GameEngine.scene == 16) && (!GameEngine.sceneDone)) {
                    GameEngine.sceneDone = true;
                    GameEngine.nextScene = 1;
                    this.x = 158;
                    this.y = 81;
                    setState(15, false);
                }

                // Scene 15 walk: 6 pixels left while in state 2 with nextScene still 0, then 6 up
                // once x is below 70. A player with no velocity at this point ends the walk with
                // nextScene 14, and stepping onto tile 3 loads scene 12 at (560, 216) in state 13.
                if ((GameEngine.scene == 15) && (!GameEngine.sceneDone)) {
                    if ((this.state == 2) && (GameEngine.nextScene == 0)) {
                        this.velX = -6;
                        this.velY = 0;
                    }
                    if (this.x < 70) {
                        setState(1, false);
                        this.velX = 0;
                        this.velY = -6;
                    }
                    if ((this.velX == 0) && (this.velY == 0)) {
                        GameEngine.nextScene = 14;
                        GameEngine.sceneDone = true;
                    }
                    if (tile == 3) {
                        GameEngine.scene = 12;
                        GameEngine.loadScene(0);
                        spawnX = 560;
                        spawnY = 216;
                        this.velX = 0;
                        this.velY = 0;
                        setState(13, false);
                    }
                } else if ((GameEngine.scene == 12) && (!GameEngine.sceneDone)) {
                    if ((this.state == 1) && (GameEngine.nextScene == 0)) {
                        this.velY = -6;
                        this.velX = 0;
                    }
                    if ((this.velX == 0) && (this.velY == 0)) {
                        GameEngine.nextScene = 16;
                        GameEngine.sceneDone = true;
                    }
                    if (this.y < 164) {
                        setState(2, false);
                        this.velX = -6;
                        this.velY = 0;
                    }
                    if (this.x < 360) {
                        setState(14, false);
                        this.velX = 0;
                        this.velY = 0;
                        GameEngine.nextScene = 17;
                        GameEngine.sceneDone = true;
                    }
                    if (hiddenItemTaken != 0) {
                        GameEngine.nextScene = 33;
                        GameEngine.sceneDone = true;
                    }
                    // Once the player is left of x 500, each type 14 actor is put in state 0 and
                    // slides left 4 pixels per step until it is left of 258. There it stops and
                    // stops being solid. velX is written on every call, so the stop check must
                    // follow that write.
                    for (int index = 0; index < actors.length; index++) {
                        Actor other = actors[index];
                        if ((other.type == 14) && (this.x < 500)) {
                            other.setState(0, false);
                            other.velX = -4;
                            if (other.x < 258) {
                                other.velX = 0;
                                other.solid = false;
                            }
                        }
                    }
                } else if ((GameEngine.scene == 17) && (!GameEngine.sceneDone)) {
                    this.x = 69;
                    this.y = 174;
                }

                if (GameEngine.stage == 1) {
                    // Scene 18 without the item ends with nextScene 50 while scene18Step is 0.
                    // With the item it ends with nextScene 52, and the player is stopped in the
                    // idle state that matches its movement: right 15, left 14, down 12, up 13.
                    if ((GameEngine.scene == 18) && (!GameEngine.sceneDone) && (GameEngine.scene18Step == 0) && (scene18ItemTaken == 0)) {
                        GameEngine.nextScene = 50;
                        GameEngine.sceneDone = true;
                    }

                    if ((GameEngine.scene == 18) && (!GameEngine.sceneDone) && (scene18ItemTaken != 0)) {
                        GameEngine.nextScene = 52;
                        GameEngine.sceneDone = true;
                        if (player.velX > 0) {
                            player.velX = 0;
                            setState(15, false);
                        }
                        if (player.velX < 0) {
                            player.velX = 0;
                            setState(14, false);
                        }
                        if (player.velY > 0) {
                            player.velY = 0;
                            setState(12, false);
                        }
                        if (player.velY < 0) {
                            player.velY = 0;
                            setState(13, false);
                        }
                    }
                }
                break;
            case 2:
                // Stage 2 scene 8 places the player at (85, 70) in state 12 and ends with
                // nextScene 1.
                if ((GameEngine.scene == 8) && (!GameEngine.sceneDone)) {
                    this.x = 85;
                    this.y = 70;
                    setState(12, false);
                    GameEngine.nextScene = 1;
                    GameEngine.sceneDone = true;
                }
                break;
            case 3:
                // Stage 3. Scene 15 ends with nextScene 30, and after the scene 10 pickup sets
                // eaten, scene 14 is loaded at (68, 174) with nextScene 9.
                if ((GameEngine.scene == 15) && (!GameEngine.sceneDone)) {
                    GameEngine.nextScene = 30;
                    GameEngine.sceneDone = true;
                }
                if ((GameEngine.scene == 10) && (eaten != 0)) {
                    GameEngine.nextScene = 9;
                    GameEngine.scene = 14;
                    spawnX = 68;
                    spawnY = 174;
                    GameEngine.loadScene(0);
                }
                // In scene 15, dialogState 0 makes the player non-solid and skips the step below,
                // and dialogState 1 makes every type 41 actor non-solid.
                if ((GameEngine.scene == 15) && (dialogState == 0)) {
                    player.solid = false;
                    break;
                }
                if ((GameEngine.scene == 15) && (dialogState == 1)) {
                    for (int index = 0; index < actors.length; index++) {
                        Actor other = actors[index];
                        if (other.type == 41) {
                            other.solid = false;
                        }
                    }
                }
                break;
            case 5:
                // Stage 5 scene 5 walk at 3 pixels: left until x is below 215, then up until y is
                // below 108, where the player stops in state 13 with nextScene 2. State 2 is
                // requested first on every call and then replaced once a threshold is passed.
                if ((GameEngine.scene == 5) && (!GameEngine.sceneDone) && (stageFlag == 0)) {
                    setState(2, false);
                    this.velX = -3;
                    this.velY = 0;
                    if (this.x < 215) {
                        setState(1, false);
                        this.velX = 0;
                        this.velY = -3;
                    }
                    if (this.y < 108) {
                        setState(13, false);
                        this.velX = 0;
                        this.velY = 0;
                        GameEngine.sceneDone = true;
                        GameEngine.nextScene = 2;
                    }
                }
                // While stageFlag2 is 0, type 21 actors stay non-solid. processInput reverses this
                // when stageFlag2 becomes 1.
                if ((GameEngine.scene == 5) && (stageFlag2 == 0)) {
                    for (int index = 0; index < actors.length; index++) {
                        Actor other = actors[index];
                        if (other.type == 21) {
                            other.solid = false;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Key-driven control of the player while running is true. It advances the player's state
     * machine, lets handlePlayerMovement read direction and attack keys, and probes doors on key
     * 128. It then applies story rules for each stage that may stop key control, end the scene or
     * load another one.
     */
    private void processInput() {
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 12:
            case 13:
            case 14:
            case 15:
                // Walking and idle states read keys while GameEngine.isPlaying() is true.
                // Otherwise resetDirection stops the player in the idle state for its facing.
                if (GameEngine.isPlaying()) {
                    handlePlayerMovement();
                    break;
                }
                resetDirection();
                break;

            // After its animation, attack state 4, 5, 6 or 7 returns to idle state 12, 13, 14 or
            // 15 with the player stopped.
            case 4:
                if (this.animDone) {
                    setState(12, false);
                    this.velX = 0;
                    this.velY = 0;
                }
                break;

            case 5:
                if (this.animDone) {
                    setState(13, false);
                    this.velX = 0;
                    this.velY = 0;
                }
                break;

            case 6:
                if (this.animDone) {
                    setState(14, false);
                    this.velX = 0;
                    this.velY = 0;
                }
                break;

            case 7:
                if (this.animDone) {
                    setState(15, false);
                    this.velX = 0;
                    this.velY = 0;
                }
                break;

            // States 8 to 11 hold the player still until the animation ends, then go to idle
            // states 12 to 15. Here player is this actor, so player.animDone is its own flag.
            case 8:
                this.velX = 0;
                this.velY = 0;
                if (player.animDone) {
                    setState(12, false);
                }
                break;

            case 9:
                this.velX = 0;
                this.velY = 0;
                if (player.animDone) {
                    setState(13, false);
                }
                break;

            case 10:
                this.velX = 0;
                this.velY = 0;
                if (player.animDone) {
                    setState(14, false);
                }
                break;

            case 11:
                this.velX = 0;
                this.velY = 0;
                if (player.animDone) {
                    setState(15, false);
                }
                break;

            // Any other state also reads keys while playing, so an unlisted state can still turn
            // into a walking state.
            default:
                if (GameEngine.isPlaying()) {
                    handlePlayerMovement();
                }
                break;
        }
        // Key 128 probes type 12 actors with the extended attack box and raises the hit flag that
        // matches the actor's doorMode.
        if (GameEngine.keyPressed(128)) {
            for (int index = 0; index < actors.length; index++) {
                Actor other = actors[index];
                if ((other.type == 12) && collidesWithAttack(other)) {
                    System.out.println("------> " + other.doorMode);
                    if (other.doorMode == 2) {
                        shutDoorHit = true;
                    } else if (other.doorMode == 0) {
                        lockedDoorHit = true;
                    } else if (other.doorMode == 1) {
                        openDoorHit = true;
                    } else if (other.doorMode == 3) {
                        endDoorHit = true;
                    }
                }
            }
        }

        // Stage 2 story. Without item 2 and with stage2Progress 0, scene 1 ends with nextScene 2;
        // with optionChoice 1 it ends with nextScene 8; with item 2 and optionFlag 1 it ends with
        // nextScene 9. Each of these clears running, so updateScripted takes over.
        if (GameEngine.stage == 2) {
            if ((GameEngine.scene == 1) && (!GameEngine.sceneDone) && (stage2Progress == 0) && (hasItem2 == 0)) {
                GameEngine.nextScene = 2;
                GameEngine.sceneDone = true;
                running = false;
            }
            if ((GameEngine.scene == 9) && (hasItem2 == 0) && (stage2Progress == 1)) {
                optionChoice = 1;
            } else if (hasItem2 == 1) {
                optionChoice = 3;
            }
            if ((GameEngine.scene == 1) && (!GameEngine.sceneDone) && (hasItem2 == 0) && (optionChoice == 1)) {
                GameEngine.nextScene = 8;
                GameEngine.sceneDone = true;
                running = false;
            }
            if ((GameEngine.scene == 1) && (!GameEngine.sceneDone) && (hasItem2 == 1) && (optionFlag == 1)) {
                GameEngine.nextScene = 9;
                GameEngine.sceneDone = true;
                running = false;
            }
        }

        // Stage 1 scene 18 hands control to updateScripted while scene18Step is 0, or at 1 once
        // the item is taken.
        if (GameEngine.stage == 1) {
            if ((GameEngine.scene == 18) && (!GameEngine.sceneDone) && (GameEngine.scene18Step == 0)) {
                running = false;
            }
            if ((GameEngine.scene == 18) && (!GameEngine.sceneDone) && (GameEngine.scene18Step == 1) && (scene18ItemTaken != 0)) {
                running = false;
            }
            // Consumes the scene18Step value 3 set by updateCodeEntry. The game returns to stage 1,
            // scene 16 with 20 lives and full health.
            if (GameEngine.scene18Step == 3) {
                running = false;
                GameEngine.stage = 1;
                GameEngine.stageReached = 1;
                GameEngine.scene = 16;
                GameEngine.lives = 20;
                healthCounter = MAX_HEALTH;
                GameEngine.loadScene(0);
                scene18ItemTaken = 0;
                GameEngine.scene18Step = 0;
                GameEngine.reset();
            }
        }
        // Stage 3. A set stageEnded ends the scene on every call, and in scene 10 with item 9 and
        // stage3Flag 0 the scene ends with nextScene 8.
        if (GameEngine.stage == 3) {
            if (stageEnded != 0) {
                running = false;
                GameEngine.sceneDone = true;
            }
            if ((GameEngine.scene == 10) && (hasItem9 != 0) && (stage3Flag == 0)) {
                running = false;
                GameEngine.sceneDone = true;
                GameEngine.nextScene = 8;
            }
        }

        // Clearing running hands the player to updateScripted, so this block runs once per return
        // to key control. stage4Goal itself stays set.
        if ((GameEngine.stage == 4) && (stage4Goal != 0)) {
            running = false;
            GameEngine.sceneDone = true;
            GameEngine.nextScene = 1;
            GameEngine.scene = 18;
            spawnX = 68;
            spawnY = 171;
            GameEngine.loadScene(0);
        }

        // Stage 5. Scene 6 ends with nextScene 1 while stage5Flag is 0, and scene 5 hands control
        // to the scripted walk while stageFlag is 0.
        if (GameEngine.stage == 5) {
            if ((GameEngine.scene == 6) && (stage5Flag == 0)) {
                running = false;
                GameEngine.sceneDone = true;
                GameEngine.nextScene = 1;
            }
            if ((GameEngine.scene == 5) && (stageFlag == 0)) {
                running = false;
            }
            // Ending choice after the final item. Above 40 health, scene 14 is loaded at (160, 74)
            // with nextScene 6; below 40, the scene ends with nextScene 11. At exactly 40 neither
            // branch runs, and the test repeats on the next call.
            if ((GameEngine.scene == 5) && (stage5FinalItem == 1)) {
                if (healthCounter > 40) {
                    running = false;
                    GameEngine.sceneDone = true;
                    GameEngine.nextScene = 6;
                    GameEngine.scene = 14;
                    spawnX = 160;
                    spawnY = 74;
                    GameEngine.loadScene(0);
                } else if (healthCounter < 40) {
                    running = false;
                    GameEngine.sceneDone = true;
                    GameEngine.nextScene = 11;
                }
            }
        }
        // Runs once. Every type 40 actor becomes non-solid, the first type 21 actor in actors
        // becomes solid, and stageFlag2 moves to 2 so the next call skips this block. The break
        // leaves only the inner search.
        if ((GameEngine.stage == 5) && (GameEngine.scene == 5) && (stageFlag2 == 1)) {
            for (int cursorIx = 0; cursorIx < actors.length; cursorIx++) {
                Actor actor = actors[cursorIx];
                if (actor.type == 40) {
                    actor.solid = false;
                    for (int index = 0; index < actors.length; index++) {
                        Actor other = actors[index];
                        if (other.type == 21) {
                            other.solid = true;
                            stageFlag2 = 2;
                            break;
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Behaviour for types 16 to 18. Contact starts the shared chase that updateCodeEntry resolves,
     * and the player's attacks alert the whole type.
     */
    private void updatePatrol() {
        this.stateTimer++;
        // Walking states 0 to 3 move 3 pixels down, up, left and right. A patrol that touches the
        // player starts the chase and moves the goal actor to (120, 160). With no contact and no
        // chase running, it resets patrolContact and parks the goal actor at x 900.
        switch (this.state) {
            case 0:
                this.velX = 0;
                this.velY = 3;
                // Contact sets the static chasing, and only updateCodeEntry clears it, so a patrol
                // that is not touching the player neither ends the chase nor moves the goal away.
                if (collidesWith(player)) {
                    chasing = true;
                    this.velX = 0;
                    this.velY = 0;
                    patrolContact = true;
                    goalActor.x = 120;
                    goalActor.y = 160;
                    // catcherType records which patrol type caught the player. updateCodeEntry
                    // moves an actor of that type, and moveTowardPlayer freezes that type while
                    // alerted.
                    if (this.type == 16) {
                        catcherType = 16;
                    }
                    if (this.type == 17) {
                        catcherType = 17;
                    }
                    if (this.type == 18) {
                        catcherType = 18;
                    }
                } else if (!chasing) {
                    setState(0, false);
                    goalActor.x = 900;
                    patrolContact = false;
                }
                // Every patrol in a walking state draws the whole key sequence again on each call
                // while chasing is set.
                if (chasing) {
                    for (int idx = 0; idx < 5; idx++) {
                        keySeq[idx] = GameEngine.randomRange(0, 9);
                    }
                }
                break;
            case 1:
                this.velX = 0;
                this.velY = -3;
                if (collidesWith(player)) {
                    chasing = true;
                    this.velX = 0;
                    this.velY = 0;
                    patrolContact = true;
                    goalActor.x = 120;
                    goalActor.y = 160;
                    if (this.type == 16) {
                        catcherType = 16;
                    }
                    if (this.type == 17) {
                        catcherType = 17;
                    }
                    if (this.type == 18) {
                        catcherType = 18;
                    }
                } else if (!chasing) {
                    setState(1, false);
                    goalActor.x = 900;
                    patrolContact = false;
                }
                if (chasing) {
                    for (int idx = 0; idx < 5; idx++) {
                        keySeq[idx] = GameEngine.randomRange(0, 9);
                    }
                }
                break;
            case 2:
                this.velX = -3;
                this.velY = 0;
                if (collidesWith(player)) {
                    chasing = true;
                    this.velX = 0;
                    this.velY = 0;
                    patrolContact = true;
                    goalActor.x = 120;
                    goalActor.y = 160;
                    if (this.type == 16) {
                        catcherType = 16;
                    }
                    if (this.type == 17) {
                        catcherType = 17;
                    }
                    if (this.type == 18) {
                        catcherType = 18;
                    }
                } else if (!chasing) {
                    setState(2, false);
                    goalActor.x = 900;
                    patrolContact = false;
                }
                if (chasing) {
                    for (int idx = 0; idx < 5; idx++) {
                        keySeq[idx] = GameEngine.randomRange(0, 9);
                    }
                }
                break;
            case 3:
                this.velX = 3;
                this.velY = 0;
                if (collidesWith(player)) {
                    chasing = true;
                    this.velX = 0;
                    this.velY = 0;
                    patrolContact = true;
                    goalActor.x = 120;
                    goalActor.y = 160;
                    if (this.type == 16) {
                        catcherType = 16;
                    }
                    if (this.type == 17) {
                        catcherType = 17;
                    }
                    if (this.type == 18) {
                        catcherType = 18;
                    }
                } else if (!chasing) {
                    setState(3, false);
                    goalActor.x = 900;
                    patrolContact = false;
                }
                if (chasing) {
                    for (int idx = 0; idx < 5; idx++) {
                        keySeq[idx] = GameEngine.randomRange(0, 9);
                    }
                }
                break;
            default:
                break;
        }
        // The player's attack states 6, 7, 4 and 5 pair with the four inSight tests, as in
        // updateHostile. A patrol that sees the attack outside a chase records its type in
        // catcherType, sets alerted and enters alert state 7, 6, 5 or 4. moveTowardPlayer then
        // returns at once for every patrol of that type until the alert expires.
        if (player.state == 6) {
            if (inSightLeft(player) && !chasing) {
                if (this.type == 16) {
                    catcherType = 16;
                }
                if (this.type == 17) {
                    catcherType = 17;
                }
                if (this.type == 18) {
                    catcherType = 18;
                }
                alerted = true;
                this.velX = 0;
                this.velY = 0;
                setState(7, false);
                alertTime = GameEngine.currentTime();
            }
        } else if (player.state == 7) {
            if (inSightRight(player) && !chasing) {
                if (this.type == 16) {
                    catcherType = 16;
                }
                if (this.type == 17) {
                    catcherType = 17;
                }
                if (this.type == 18) {
                    catcherType = 18;
                }
                alerted = true;
                this.velX = 0;
                this.velY = 0;
                setState(6, false);
                alertTime = GameEngine.currentTime();
            }
        } else if (player.state == 4) {
            if (inSightAbove(player) && !chasing) {
                if (this.type == 16) {
                    catcherType = 16;
                }
                if (this.type == 17) {
                    catcherType = 17;
                }
                if (this.type == 18) {
                    catcherType = 18;
                }
                alerted = true;
                this.velX = 0;
                this.velY = 0;
                setState(5, false);
                alertTime = GameEngine.currentTime();
            }
        } else if ((player.state == 5) && inSightBelow(player) && !chasing) {
            if (this.type == 16) {
                catcherType = 16;
            }
            if (this.type == 17) {
                catcherType = 17;
            }
            if (this.type == 18) {
                catcherType = 18;
            }
            alerted = true;
            this.velX = 0;
            this.velY = 0;
            setState(4, false);
            alertTime = GameEngine.currentTime();
        }
        // Patrols pursue the player only outside a chase, while running, and after passTaken or
        // scene18ItemTaken; otherwise this patrol stops being solid. The state chosen here sets
        // the velocity on the next call, when the switch above runs.
        if ((!chasing) && (running) && (passTaken != 0 || scene18ItemTaken != 0)) {
            moveTowardPlayer(3);
        } else {
            solid = false;
        }
        // The alert lasts until GameEngine.now is more than 3000 past alertTime. With alertTime at
        // 0, the test passes at once and keeps alerted false.
        if (GameEngine.now - alertTime > 3000L) {
            alerted = false;
            alertTime = 0L;
        }
    }

    /**
     * Chooses a walking state that heads toward the player along one axis at a time and steers
     * around obstacles. It sets the state (down 0, up 1, left 2, right 3) and zeroes the velocity
     * on the other axis, and the caller's state switch sets the actual speed. speed only scales
     * how long a chosen direction is kept.
     */
    public void moveTowardPlayer(int speed) {
        if (GameEngine.inCutscene()) {
            return;
        }
        // Frozen while its type is the alerted catcherType.
        if ((this.type == catcherType) && (alerted)) {
            return;
        }
        int myX = this.x;
        int myY = this.y;
        int dx = Math.abs(this.x - player.x);
        int dy = Math.abs(this.y - player.y);
        boolean blockedAhead = false;
        // A distance under 8 pixels counts as aligned on that axis.
        boolean colX = dx < 8;
        boolean colY = dy < 8;
        // tiles above, below, left and right of the actor
        this.probeTiles[0] = GameEngine.tileAt(myX, myY - 10);
        this.probeTiles[1] = GameEngine.tileAt(myX, myY + 10);
        this.probeTiles[2] = GameEngine.tileAt(myX - 10, myY);
        this.probeTiles[3] = GameEngine.tileAt(myX + 10, myY);
        // Within 8 pixels on both axes, the actor keeps its current state.
        if (colX && colY) {
            return;
        }
        // Committed branch. The actor keeps curDir while turnTimer runs, but if the next 10 pixels
        // are blocked by an actor or are not a tile of value 2 to 6, it turns toward the player on
        // the other axis.
        if (this.turnTimer > 0) {
            this.turnTimer--;
            int dirChoice = 0;
            switch (this.curDir) {
                case DIR_RIGHT:
                    blockedAhead = isBlockedAt(myX + 10, myY);
                    this.hitResult = GameEngine.tileAt(this.x + 10, this.y);
                    if ((blockedAhead) || ((this.probeTiles[3] != 2) && (this.probeTiles[3] != 3) && (this.probeTiles[3] != 4) && (this.probeTiles[3] != 5) && (this.probeTiles[3] != 6))) {
                        if (this.y > player.y) {
                            dirChoice = DIR_UP;
                        } else {
                            dirChoice = DIR_DOWN;
                        }
                    }
                    break;
                case DIR_UP:
                    blockedAhead = isBlockedAt(myX, myY - 10);
                    if ((blockedAhead) || ((this.probeTiles[0] != 2) && (this.probeTiles[0] != 3) && (this.probeTiles[0] != 4) && (this.probeTiles[0] != 5) && (this.probeTiles[0] != 6))) {
                        if (this.x > player.x) {
                            dirChoice = DIR_LEFT;
                        } else {
                            dirChoice = DIR_RIGHT;
                        }
                    }
                    break;
                case DIR_LEFT:
                    blockedAhead = isBlockedAt(myX - 10, myY);
                    this.hitResult = GameEngine.tileAt(this.x - 10, this.y);
                    if ((blockedAhead) || ((this.probeTiles[2] != 2) && (this.probeTiles[2] != 3) && (this.probeTiles[2] != 4) && (this.probeTiles[2] != 5) && (this.probeTiles[2] != 6))) {
                        if (this.y > player.y) {
                            dirChoice = DIR_UP;
                        } else {
                            dirChoice = DIR_DOWN;
                        }
                    }
                    break;
                case DIR_DOWN:
                    blockedAhead = isBlockedAt(myX, myY + 10);
                    this.hitResult = GameEngine.tileAt(this.x, this.y + 10);
                    if ((blockedAhead) || ((this.probeTiles[1] != 2) && (this.probeTiles[1] != 3) && (this.probeTiles[1] != 4) && (this.probeTiles[1] != 5) && (this.probeTiles[1] != 6))) {
                        if (this.x > player.x) {
                            dirChoice = DIR_LEFT;
                        } else {
                            dirChoice = DIR_RIGHT;
                        }
                    }
                    break;
                default:
                    break;
            }

            switch (dirChoice) {
                case DIR_RIGHT:
                    setState(3, false);
                    this.velY = 0;
                    break;
                case DIR_UP:
                    setState(1, false);
                    this.velX = 0;
                    break;
                case DIR_LEFT:
                    setState(2, false);
                    this.velY = 0;
                    break;
                case DIR_DOWN:
                    setState(0, false);
                    this.velX = 0;
                    break;
                default:
                    break;
            }
            // Only a block by an actor makes the turn permanent: curDir changes, the old direction
            // goes to lastDir, and turnTimer drops to 0 so the next call plans again. A
            // non-walkable tile alone changes the state for this call but keeps curDir.
            if (blockedAhead) {
                this.lastDir = this.curDir;
                this.curDir = dirChoice;
                this.turnTimer = 0;
            }
        } else {
            int dirChoice = 0;
            int nextDir = 0;
            int switchDir = 0;
            // Example: with the actor at (100, 50) and the player at (40, 52), dx is 60, so the x
            // axis is not aligned and the choice is left. A dy of 2 would not be acted on.
            if (!colX) {
                if (this.x > player.x) {
                    dirChoice = DIR_LEFT;
                } else if (this.x < player.x) {
                    dirChoice = DIR_RIGHT;
                }
            } else if (!colY) {
                if (this.y > player.y) {
                    dirChoice = DIR_UP;
                } else {
                    dirChoice = DIR_DOWN;
                }
            }
            // switchDir is set when the new choice would reverse curDir on the axis across
            // lastDir, for example lastDir right, curDir down and a choice of up. The actor then
            // tries lastDir again if it is free, and otherwise keeps curDir, so it does not swing
            // back and forth.
            switch (this.lastDir) {
                case DIR_RIGHT:
                    if (((dirChoice == DIR_UP) && (this.curDir == DIR_DOWN)) || ((dirChoice == DIR_DOWN) && (this.curDir == DIR_UP))) {
                        switchDir = 1;
                    }
                    break;
                case DIR_UP:
                    if (((dirChoice == DIR_RIGHT) && (this.curDir == DIR_LEFT)) || ((dirChoice == DIR_LEFT) && (this.curDir == DIR_RIGHT))) {
                        switchDir = 1;
                    }
                    break;
                case DIR_LEFT:
                    if (((dirChoice == DIR_UP) && (this.curDir == DIR_DOWN)) || ((dirChoice == DIR_DOWN) && (this.curDir == DIR_UP))) {
                        switchDir = 1;
                    }
                    break;
                case DIR_DOWN:
                    if (((dirChoice == DIR_RIGHT) && (this.curDir == DIR_LEFT)) || ((dirChoice == DIR_LEFT) && (this.curDir == DIR_RIGHT))) {
                        switchDir = 1;
                    }
                    break;
                default:
                    break;
            }

            if (switchDir != 0) {
                switch (this.lastDir) {
                    case DIR_RIGHT:
                        setState(3, false);
                        this.velY = 0;
                        break;
                    case DIR_UP:
                        setState(1, false);
                        this.velX = 0;
                        break;
                    case DIR_LEFT:
                        setState(2, false);
                        this.velY = 0;
                        break;
                    case DIR_DOWN:
                        setState(0, false);
                        this.velX = 0;
                        break;
                    default:
                        break;
                }

                switch (this.lastDir) {
                    case DIR_RIGHT:
                        blockedAhead = isBlockedAt(myX + 10, myY);
                        break;
                    case DIR_UP:
                        blockedAhead = isBlockedAt(myX, myY - 10);
                        break;
                    case DIR_LEFT:
                        blockedAhead = isBlockedAt(myX - 10, myY);
                        break;
                    case DIR_DOWN:
                        blockedAhead = isBlockedAt(myX, myY + 10);
                        break;
                    default:
                        break;
                }

                if (blockedAhead) {
                    dirChoice = this.curDir;
                } else {
                    dirChoice = this.lastDir;
                }
            }

            switch (dirChoice) {
                case DIR_RIGHT:
                    setState(3, false);
                    this.velY = 0;
                    break;
                case DIR_UP:
                    setState(1, false);
                    this.velX = 0;
                    break;
                case DIR_LEFT:
                    setState(2, false);
                    this.velY = 0;
                    break;
                case DIR_DOWN:
                    setState(0, false);
                    this.velX = 0;
                    break;
                default:
                    break;
            }

            // Looks 10 pixels ahead in the chosen direction. If that spot is blocked or not
            // walkable, nextDir turns toward the player on the other axis.
            switch (dirChoice) {
                case DIR_RIGHT:
                    blockedAhead = isBlockedAt(myX + 10, myY);
                    if ((blockedAhead) || ((this.probeTiles[3] != 2) && (this.probeTiles[3] != 3) && (this.probeTiles[3] != 4) && (this.probeTiles[3] != 5) && (this.probeTiles[3] != 6))) {
                        if (this.y > player.y) {
                            nextDir = DIR_UP;
                        } else {
                            nextDir = DIR_DOWN;
                        }
                    }
                    break;
                case DIR_UP:
                    blockedAhead = isBlockedAt(myX, myY - 10);
                    if ((blockedAhead) || ((this.probeTiles[0] != 2) && (this.probeTiles[0] != 3) && (this.probeTiles[0] != 4) && (this.probeTiles[0] != 5) && (this.probeTiles[0] != 6))) {
                        if (this.x > player.x) {
                            nextDir = DIR_LEFT;
                        } else {
                            nextDir = DIR_RIGHT;
                        }
                    }
                    break;
                case DIR_LEFT:
                    blockedAhead = isBlockedAt(myX - 10, myY);
                    if ((blockedAhead) || ((this.probeTiles[2] != 2) && (this.probeTiles[2] != 3) && (this.probeTiles[2] != 4) && (this.probeTiles[2] != 5) && (this.probeTiles[2] != 6))) {
                        if (this.y > player.y) {
                            nextDir = DIR_UP;
                        } else {
                            nextDir = DIR_DOWN;
                        }
                    }
                    break;
                case DIR_DOWN:
                    blockedAhead = isBlockedAt(myX, myY + 10);
                    if ((blockedAhead) || ((this.probeTiles[1] != 2) && (this.probeTiles[1] != 3) && (this.probeTiles[1] != 4) && (this.probeTiles[1] != 5) && (this.probeTiles[1] != 6))) {
                        if (this.x > player.x) {
                            nextDir = DIR_LEFT;
                        } else {
                            nextDir = DIR_RIGHT;
                        }
                    }
                    break;
                default:
                    break;
            }

            // If the way round would be lastDir and the way ahead is blocked, the actor keeps
            // curDir for one more call.
            if ((nextDir == this.lastDir) && (blockedAhead)) {
                this.turnTimer = 1;
                switch (this.curDir) {
                    case DIR_RIGHT:
                        setState(3, false);
                        this.velY = 0;
                        break;
                    case DIR_UP:
                        setState(1, false);
                        this.velX = 0;
                        break;
                    case DIR_LEFT:
                        setState(2, false);
                        this.velY = 0;
                        break;
                    case DIR_DOWN:
                        setState(0, false);
                        this.velX = 0;
                        break;
                    default:
                        break;
                }
                return;
            }
            // Commits to the detour if there is one, and otherwise to the chosen direction.
            if (nextDir != 0) {
                this.curDir = nextDir;
            } else {
                this.curDir = dirChoice;
            }
            switch (this.curDir) {
                case DIR_RIGHT:
                    setState(3, false);
                    this.velY = 0;
                    // Keeps the direction for as many calls as the speed needs to cover the
                    // distance on that axis. Example: dx 60 at speed 3 gives 20 calls.
                    this.turnTimer = (dx / speed);
                    break;
                case DIR_UP:
                    setState(1, false);
                    this.velX = 0;
                    this.turnTimer = (dy / speed);
                    break;
                case DIR_LEFT:
                    setState(2, false);
                    this.velY = 0;
                    this.turnTimer = (dx / speed);
                    break;
                case DIR_DOWN:
                    setState(0, false);
                    this.velX = 0;
                    this.turnTimer = (dy / speed);
                    break;
                default:
                    break;
            }
        }
        // A count above 20 drops to 12. Example: dx 100 at speed 4 gives 25, which is stored as
        // 12.
        if (this.turnTimer > 20) {
            this.turnTimer = 12;
        }
    }

    /**
     * True when this actor's box placed at (px, py) would overlap any actor outside the excluded
     * types. The player, patrols, fighters, doors, triggers and types 5, 8, 14 and 15 never block.
     * The search stops at the first overlap.
     */
    public boolean isBlockedAt(int px, int py) {
        boolean blocked = false;
        for (int index = 0; index < actors.length; index++) {
            Actor other = actors[index];
            if ((other.type != 33) && (other.type != 16) && (other.type != 12) && (other.type != 13) && (other.type != 5) && (other.type != 17) && (other.type != 18) && (other.type != 19) && (other.type != 20) && (other.type != 21) && (other.type != 14) && (other.type != 15) && (other.type != 8)) {
                blocked = overlapsAt(other, px, py);
                if (blocked) {
                    return true;
                }
            }
        }
        return blocked;
    }

    /**
     * Passes the key test through to GameEngine.keyHeld.
     */
    public static boolean isKeyHeld(int key) {
        return GameEngine.keyHeld(key);
    }

    /**
     * Reads keys for the player; this is the player when processInput calls it. The direction keys
     * set a walking state and a 6-pixel velocity, and the attack key sets the attack state for the
     * current facing. The tile under the next step then decides whether the player stops or passes
     * to a neighbouring scene.
     */
    public void handlePlayerMovement() {
        // Facing groups: 0 and 12 are down, 1 and 13 up, 2 and 14 left, and 3 and 15 right. Each
        // group checks the keys in the order up (1), down (16), left (64) and right (4), so when
        // two keys are held the earlier one wins.
        switch (player.state) {
            case 0:
            case 12:
                if ((GameEngine.keyPressed(1)) || (GameEngine.keyHeld(1))) {
                    setState(1, false);
                    player.velX = 0;
                    player.velY = -6;
                } else if ((GameEngine.keyPressed(16)) || (GameEngine.keyHeld(16))) {
                    setState(0, false);
                    player.velX = 0;
                    player.velY = 6;
                } else if ((GameEngine.keyPressed(64)) || (GameEngine.keyHeld(64))) {
                    setState(2, false);
                    player.velX = -6;
                    player.velY = 0;
                } else if ((GameEngine.keyPressed(4)) || (GameEngine.keyHeld(4))) {
                    setState(3, false);
                    player.velX = 6;
                    player.velY = 0;
                }
                // Key 256 attacks only when a life is left, and it spends one. The attack state 4,
                // 5, 6 or 7 follows the facing. The attackPower update below runs even with no
                // lives left.
                if (GameEngine.keyPressed(256)) {
                    if (GameEngine.lives > 0) {
                        setState(4, false);
                        player.velY = 0;
                        player.velX = 0;
                        GameEngine.lives--;
                        heldFlag = true;
                    }
                    // A non-zero powerTimer in fast mode gives 20 and counts powerTimer down once
                    // per attack press. A non-zero powerTimer outside fast mode leaves attackPower
                    // as it was, and 0 sets it to 15.
                    if (GameEngine.powerTimer != 0) {
                        if (GameEngine.fastMode) {
                            attackPower = 20;
                            GameEngine.powerTimer--;
                        }
                        break;
                    }
                    attackPower = 15;
                }
                break;
            case 1:
            case 13:
                if ((GameEngine.keyPressed(1)) || (GameEngine.keyHeld(1))) {
                    setState(1, false);
                    this.velX = 0;
                    this.velY = -6;
                } else if ((GameEngine.keyPressed(16)) || (GameEngine.keyHeld(16))) {
                    setState(0, false);
                    this.velX = 0;
                    this.velY = 6;
                } else if ((GameEngine.keyPressed(64)) || (GameEngine.keyHeld(64))) {
                    setState(2, false);
                    this.velX = -6;
                    this.velY = 0;
                } else if ((GameEngine.keyPressed(4)) || (GameEngine.keyHeld(4))) {
                    setState(3, false);
                    this.velX = 6;
                    this.velY = 0;
                }
                if (GameEngine.keyPressed(256)) {
                    if (GameEngine.lives > 0) {
                        setState(5, false);
                        this.velY = 0;
                        this.velX = 0;
                        GameEngine.lives--;
                        heldFlag = true;
                    }
                    if (GameEngine.powerTimer != 0) {
                        if (GameEngine.fastMode) {
                            attackPower = 20;
                            GameEngine.powerTimer--;
                        }
                        break;
                    }
                    attackPower = 15;
                }
                break;

            case 2:
            case 14:
                if ((GameEngine.keyPressed(1)) || (GameEngine.keyHeld(1))) {
                    setState(1, false);
                    player.velX = 0;
                    player.velY = -6;
                } else if ((GameEngine.keyPressed(16)) || (GameEngine.keyHeld(16))) {
                    setState(0, false);
                    player.velX = 0;
                    player.velY = 6;
                } else if ((GameEngine.keyPressed(64)) || (GameEngine.keyHeld(64))) {
                    setState(2, false);
                    player.velX = -6;
                    player.velY = 0;
                } else if ((GameEngine.keyPressed(4)) || (GameEngine.keyHeld(4))) {
                    setState(3, false);
                    player.velX = 6;
                    player.velY = 0;
                }
                if (GameEngine.keyPressed(256)) {
                    if (GameEngine.lives > 0) {
                        setState(6, false);
                        player.velY = 0;
                        player.velX = 0;
                        GameEngine.lives--;
                        heldFlag = true;
                    }
                    if (GameEngine.powerTimer != 0) {
                        if (GameEngine.fastMode) {
                            attackPower = 20;
                            GameEngine.powerTimer--;
                        }
                        break;
                    }
                    attackPower = 15;
                }
                break;

            case 3:
            case 15:
                if ((GameEngine.keyPressed(1)) || (GameEngine.keyHeld(1))) {
                    setState(1, false);
                    player.velX = 0;
                    player.velY = -6;
                } else if ((GameEngine.keyPressed(16)) || (GameEngine.keyHeld(16))) {
                    setState(0, false);
                    player.velX = 0;
                    player.velY = 6;
                } else if ((GameEngine.keyPressed(64)) || (GameEngine.keyHeld(64))) {
                    setState(2, false);
                    player.velX = -6;
                    player.velY = 0;
                } else if ((GameEngine.keyPressed(4)) || (GameEngine.keyHeld(4))) {
                    setState(3, false);
                    player.velX = 6;
                    player.velY = 0;
                }
                if (GameEngine.keyPressed(256)) {
                    if (GameEngine.lives > 0) {
                        setState(7, false);
                        player.velY = 0;
                        player.velX = 0;
                        GameEngine.lives--;
                        heldFlag = true;
                    }
                    if (GameEngine.powerTimer != 0) {
                        if (GameEngine.fastMode) {
                            attackPower = 20;
                            GameEngine.powerTimer--;
                        }
                        break;
                    }
                    attackPower = 15;
                }
                break;

            case 8:
                if (player.animDone) {
                    setState(12, false);
                }
                break;

            case 9:
                if (player.animDone) {
                    setState(13, false);
                }
                break;

            case 10:
                if (player.animDone) {
                    setState(14, false);
                }
                break;

            case 11:
                if (player.animDone) {
                    setState(15, false);
                }
                break;

            default:
                break;
        }

        // Tile under the next step: -1 leaves the velocity as it is, 1 stops the player, 3 is a
        // passage handled by stage and scene, and any other value changes nothing.
        int newCell = GameEngine.tileAt(this.x + this.velX, this.y + this.velY);
        if (newCell == -1) {
            return;
        }
        if (newCell == 1) {
            this.velX = 0;
            this.velY = 0;
        } else if (newCell == 3) {
            blocked = true;
            if (GameEngine.stage == 1) {
                // Example: in stage 1 scene 12 with passTaken, a player at x 250 loads scene 14 at
                // (196, 86), and one at x 300 loads scene 15 at (58, 42). Without passTaken, the
                // player stops and the scene ends with nextScene 30.
                if (GameEngine.scene == 12) {
                    if (passTaken != 0) {
                        if (player.x < 300) {
                            GameEngine.scene = 14;
                            GameEngine.loadScene(0);
                            spawnX = 196;
                            spawnY = 86;
                        } else {
                            GameEngine.scene = 15;
                            GameEngine.loadScene(0);
                            spawnX = 58;
                            spawnY = 42;
                        }
                    } else {
                        this.velX = 0;
                        this.velY = 0;
                        GameEngine.nextScene = 30;
                        GameEngine.sceneDone = true;
                    }
                } else if (GameEngine.scene == 13) {
                    if (player.x < 359) {
                        GameEngine.scene = 14;
                        GameEngine.loadScene(0);
                        spawnX = 200;
                        spawnY = 300;
                    } else {
                        GameEngine.scene = 15;
                        GameEngine.loadScene(0);
                        spawnX = 40;
                        spawnY = 400;
                    }
                } else if (GameEngine.scene == 14) {
                    if (player.y > 205) {
                        GameEngine.scene = 13;
                        GameEngine.loadScene(0);
                        spawnX = 112;
                        spawnY = 178;
                    } else {
                        GameEngine.scene = 12;
                        GameEngine.loadScene(0);
                        spawnX = 110;
                        spawnY = 175;
                    }
                } else if (GameEngine.scene == 15) {
                    if (player.y < 230) {
                        GameEngine.scene = 12;
                        GameEngine.loadScene(0);
                        spawnX = 560;
                        spawnY = 216;
                    } else {
                        GameEngine.scene = 13;
                        GameEngine.loadScene(0);
                        spawnX = 626;
                        spawnY = 172;
                    }
                }
            } else if (GameEngine.stage == 2) {
                if (GameEngine.scene == 9) {
                    if (player.x < 300) {
                        GameEngine.scene = 11;
                        GameEngine.loadScene(0);
                        spawnX = 196;
                        spawnY = 189;
                    }
                } else if (GameEngine.scene == 10) {
                    if (player.x > 400) {
                        GameEngine.scene = 11;
                        GameEngine.loadScene(0);
                        spawnX = 43;
                        spawnY = 196;
                    }
                } else if (GameEngine.scene == 11) {
                    if (player.x > 130) {
                        GameEngine.scene = 9;
                        GameEngine.loadScene(0);
                        spawnX = 46;
                        spawnY = 180;
                    } else {
                        GameEngine.scene = 10;
                        GameEngine.loadScene(0);
                        spawnX = 620;
                        spawnY = 220;
                    }
                }
            } else if (GameEngine.stage == 3) {
                if (GameEngine.scene == 9) {
                    if (player.y < 150) {
                        GameEngine.scene = 11;
                        GameEngine.loadScene(0);
                        spawnX = 195;
                        spawnY = 235;
                    } else {
                        GameEngine.scene = 12;
                        GameEngine.loadScene(0);
                        spawnX = 194;
                        spawnY = 126;
                    }
                } else if (GameEngine.scene == 10) {
                    if (player.y > 123) {
                        GameEngine.scene = 12;
                        GameEngine.loadScene(0);
                        spawnX = 43;
                        spawnY = 132;
                    } else {
                        GameEngine.scene = 11;
                        GameEngine.loadScene(0);
                        spawnX = 40;
                        spawnY = 232;
                    }
                } else if (GameEngine.scene == 11) {
                    if (player.x < 125) {
                        GameEngine.scene = 10;
                        GameEngine.loadScene(0);
                        spawnX = 555;
                        spawnY = 53;
                    } else {
                        GameEngine.scene = 9;
                        GameEngine.loadScene(0);
                        spawnX = 71;
                        spawnY = 80;
                    }
                } else if (GameEngine.scene == 12) {
                    if (player.x < 125) {
                        GameEngine.scene = 10;
                        GameEngine.loadScene(0);
                        spawnX = 555;
                        spawnY = 53;
                    } else {
                        GameEngine.scene = 9;
                        GameEngine.loadScene(0);
                        spawnX = 71;
                        spawnY = 75;
                    }
                }
            } else if (GameEngine.stage == 4) {
                if (GameEngine.scene == 8) {
                    if (player.x < 150) {
                        GameEngine.scene = 16;
                        GameEngine.loadScene(0);
                        spawnX = 140;
                        spawnY = 120;
                    } else {
                        GameEngine.scene = 13;
                        GameEngine.loadScene(0);
                        spawnX = 120;
                        spawnY = 348;
                    }
                } else if (GameEngine.scene == 9) {
                    if (player.x < 300) {
                        GameEngine.scene = 11;
                        GameEngine.loadScene(0);
                        spawnX = 195;
                        spawnY = 280;
                    } else {
                        GameEngine.scene = 16;
                        GameEngine.loadScene(0);
                        spawnX = 43;
                        spawnY = 120;
                    }
                } else if (GameEngine.scene == 10) {
                    GameEngine.scene = 12;
                    GameEngine.loadScene(0);
                    spawnX = 115;
                    spawnY = 340;
                } else if (GameEngine.scene == 11) {
                    GameEngine.scene = 9;
                    GameEngine.loadScene(0);
                    spawnX = 50;
                    spawnY = 163;
                } else if (GameEngine.scene == 12) {
                    if (player.y > 280) {
                        GameEngine.scene = 10;
                        GameEngine.loadScene(0);
                        spawnX = 577;
                        spawnY = 222;
                    } else {
                        GameEngine.scene = 15;
                        GameEngine.loadScene(0);
                        spawnX = 47;
                        spawnY = 93;
                    }
                } else if (GameEngine.scene == 13) {
                    if (player.y < 200) {
                        GameEngine.scene = 14;
                        GameEngine.loadScene(0);
                        spawnX = 345;
                        spawnY = 90;
                    } else {
                        GameEngine.scene = 8;
                        GameEngine.loadScene(0);
                        spawnX = 315;
                        spawnY = 70;
                    }
                } else if (GameEngine.scene == 14) {
                    GameEngine.scene = 13;
                    GameEngine.loadScene(0);
                    spawnX = 120;
                    spawnY = 53;
                } else if (GameEngine.scene == 15) {
                    GameEngine.scene = 12;
                    GameEngine.loadScene(0);
                    spawnX = 120;
                    spawnY = 200;
                } else if (GameEngine.scene == 16) {
                    if (player.y < 200) {
                        if (player.x < 140) {
                            GameEngine.scene = 9;
                            GameEngine.loadScene(0);
                            spawnX = 576;
                            spawnY = 182;
                        } else {
                            GameEngine.scene = 8;
                            GameEngine.loadScene(0);
                            spawnX = 46;
                            spawnY = 179;
                        }
                    } else {
                        GameEngine.scene = 12;
                        GameEngine.loadScene(0);
                        spawnX = 118;
                        spawnY = 47;
                    }
                }
            } else if (GameEngine.stage == 5) {
                if (GameEngine.scene == 9) {
                    if (player.x < 300) {
                        GameEngine.scene = 11;
                        GameEngine.loadScene(0);
                        spawnX = 196;
                        spawnY = 92;
                    } else {
                        GameEngine.scene = 12;
                        GameEngine.loadScene(0);
                        spawnX = 44;
                        spawnY = 213;
                    }
                } else if (GameEngine.scene == 10) {
                    if (player.x > 250) {
                        GameEngine.scene = 13;
                        GameEngine.loadScene(0);
                        spawnX = 120;
                        spawnY = 55;
                    } else {
                        GameEngine.scene = 11;
                        GameEngine.loadScene(0);
                        spawnX = 193;
                        spawnY = 310;
                    }
                } else if (GameEngine.scene == 11) {
                    if (player.y > 200) {
                        System.out.println("3333333333333");
                        GameEngine.scene = 10;
                        GameEngine.loadScene(0);
                        spawnX = 46;
                        spawnY = 180;
                    } else {
                        System.out.println("111111111111");
                        GameEngine.scene = 9;
                        GameEngine.loadScene(0);
                        spawnX = 58;
                        spawnY = 160;
                    }
                } else if (GameEngine.scene == 12) {
                    if (player.y > 350) {
                        GameEngine.scene = 13;
                        GameEngine.loadScene(0);
                        spawnX = 479;
                        spawnY = 53;
                    } else {
                        GameEngine.scene = 9;
                        GameEngine.loadScene(0);
                        spawnX = 572;
                        spawnY = 187;
                    }
                } else if (GameEngine.scene == 13) {
                    if (player.x < 300) {
                        GameEngine.scene = 10;
                        GameEngine.loadScene(0);
                        spawnX = 476;
                        spawnY = 296;
                    } else {
                        GameEngine.scene = 12;
                        GameEngine.loadScene(0);
                        spawnX = 112;
                        spawnY = 488;
                    }
                }
            }
        }
    }

    /**
     * Stops the player and turns walking state 0, 1, 2 or 3 into idle state 12, 13, 14 or 15 with
     * the same facing. Other states keep their value.
     */
    private void resetDirection() {
        switch (this.state) {
            case 0:
                setState(12, false);
                break;
            case 1:
                setState(13, false);
                break;
            case 2:
                setState(14, false);
                break;
            case 3:
                setState(15, false);
                break;
            default:
                break;
        }
        this.velX = 0;
        this.velY = 0;
    }

    /**
     * Moves the actor to the centre of the tile it is on. Nothing changes while the game is
     * paused.
     */
    public void snapToGrid() {
        if (GameEngine.isPaused()) {
            return;
        }
        // Example: tileWidth 24 and x 50 give 50 - 2 + 12 = 60. Java's % keeps the sign, so x = -5
        // gives -5 + 5 + 12 = 12.
        int snappedX = this.x - this.x % GameEngine.tileWidth + GameEngine.tileWidth / 2;
        int snappedY = this.y - this.y % GameEngine.tileHeight + GameEngine.tileHeight / 2;
        this.x = snappedX;
        this.y = snappedY;
    }

    /**
     * Overlap of both full boxes at their current positions, ignoring velocity.
     */
    public boolean overlapsBox(int px, int py, Actor other) {
        int dx1 = this.x + this.boxLeft;
        int dx2 = this.x + this.boxRight;
        int dy1 = this.y + this.boxTop;
        int dy2 = this.y + this.boxBottom;
        int ox1 = other.x + other.boxLeft;
        int ox2 = other.x + other.boxRight;
        return rectIntersects(dx1, dy1, dx2, dy2, ox1, other.y + other.boxTop, ox2, other.y + other.boxBottom);
    }

    /**
     * True when the player is at or above this actor (player.y <= y), within 50 pixels on both
     * axes, and sightRatio is at most maxDistance. Example: dx 20 and dy 10 give 2 * 150 = 300,
     * which passes; dx 30 and dy 10 give 450, which fails.
     */
    public boolean inSightAbove(Actor p) {
        int xa = Math.abs(player.x - this.x);
        int ya = Math.abs(player.y - this.y);
        if ((xa != 0) && (ya != 0)) {
            sightRatio = (xa / ya * 150);
        }
        if ((player.x > this.x) && (player.x < this.x)) {
            return false;
        }
        if (player.y > this.y) {
            return false;
        }
        if ((Math.abs(player.x - this.x) > 50) || (Math.abs(player.y - this.y) > 50)) {
            return false;
        }
        if (sightRatio > maxDistance) {
            return false;
        }
        return true;
    }

    /**
     * True when the player is at or below this actor, within 50 pixels on both axes, and
     * sightRatio is at most 413, using a factor of 100 here. Example: dx 40 and dy 10 give 400 and
     * pass; dx 50 and dy 10 give 500 and fail.
     */
    public boolean inSightBelow(Actor p) {
        int xa = Math.abs(player.x - this.x);
        int ya = Math.abs(player.y - this.y);
        if ((xa != 0) && (ya != 0)) {
            sightRatio = (xa / ya * 100);
        }
        if ((player.x > this.x) && (player.x < this.x)) {
            return false;
        }
        if (player.y < this.y) {
            return false;
        }
        if ((Math.abs(player.x - this.x) > 50) || (Math.abs(player.y - this.y) > 50)) {
            return false;
        }
        if (sightRatio > maxDistance) {
            return false;
        }
        return true;
    }

    /**
     * True when the player is at or left of this actor, within 50 pixels on both axes, and
     * sightRatio is no more than maxDistance. Integer division truncates first, so dx 45 and dy 10
     * give 4 * 100 = 400.
     */
    public boolean inSightRight(Actor p) {
        int xa = Math.abs(player.x - this.x);
        int ya = Math.abs(player.y - this.y);
        if ((xa != 0) && (ya != 0)) {
            sightRatio = (xa / ya * 100);
        }
        if ((player.y > this.y) && (player.y < this.y)) {
            return false;
        }
        if (player.x > this.x) {
            return false;
        }
        if ((Math.abs(player.x - this.x) > 50) || (Math.abs(player.y - this.y) > 50)) {
            return false;
        }
        if (sightRatio > maxDistance) {
            return false;
        }
        return true;
    }

    /**
     * Mirror of inSightRight for a player at or right of this actor.
     */
    public boolean inSightLeft(Actor p) {
        int xa = Math.abs(player.x - this.x);
        int ya = Math.abs(player.y - this.y);
        if ((xa != 0) && (ya != 0)) {
            sightRatio = (xa / ya * 100);
        }
        if ((player.y > this.y) && (player.y < this.y)) {
            return false;
        }
        if (player.x < this.x) {
            return false;
        }
        if ((Math.abs(player.x - this.x) > 50) || (Math.abs(player.y - this.y) > 50)) {
            return false;
        }
        if (sightRatio > maxDistance) {
            return false;
        }
        return true;
    }

    /**
     * Tests this actor's box against the other's, both moved by their velocities. The other box is
     * cut down vertically, with its top divided by 6 and its bottom by 3. Example: an other box
     * from -30 to 30 becomes -5 to 10 around its y. So a.collidesWith(b) can differ from
     * b.collidesWith(a).
     */
    public boolean collidesWith(Actor other) {
        int dx1 = this.x + this.boxLeft + this.velX;
        int dx2 = this.x + this.boxRight + this.velX;
        int dy1 = this.y + this.boxTop + this.velY;
        int dy2 = this.y + this.boxBottom + this.velY;
        int ox1 = other.x + other.boxLeft + other.velX;
        int ox2 = other.x + other.boxRight + other.velX;
        return rectIntersects(
                ox1,
                other.y + other.boxTop / 6 + other.velY,
                ox2,
                other.y + other.boxBottom / 3 + other.velY, dx1, dy1, dx2, dy2);
    }

    /**
     * The reach is taken from player.state even when this is called on another actor. This actor's
     * top edge is divided by 6, while the other's box is used in full. Only idle states 12 to 15
     * add reach.
     */
    public boolean collidesWithAttack(Actor other) {
        int extraX = 0;
        int extraY = 0;
        // reach 20 pixels further in the direction the player faces
        switch (player.state) {
            case 12:
                extraY = 20;
                break;
            case 13:
                extraY = -20;
                break;
            case 14:
                extraX = -20;
                break;
            case 15:
                extraX = 20;
                break;
            default:
                break;
        }
        int ax1 = this.x + this.boxLeft + this.velX + extraX;
        int ax2 = this.x + this.boxRight + this.velX + extraX;
        int ay1 = this.y + this.boxTop / 6 + this.velY + extraY;
        int ay2 = this.y + this.boxBottom + this.velY + extraY;
        int ox1 = other.x + other.boxLeft + other.velX;
        int ox2 = other.x + other.boxRight + other.velX;
        return rectIntersects(
                ox1,
                other.y + other.boxTop + other.velY,
                ox2,
                other.y + other.boxBottom + other.velY, ax1, ay1, ax2, ay2);
    }

    /**
     * This actor's box placed at (px, py) without velocity, tested against the other's box moved
     * by its velocity with its top divided by 6. isBlockedAt uses it to test a spot before moving
     * there.
     */
    public boolean overlapsAt(Actor other, int px, int py) {
        int dx1 = px + this.boxLeft;
        int dx2 = px + this.boxRight;
        int dy1 = py + this.boxTop;
        int dy2 = py + this.boxBottom;
        int ox1 = other.x + other.boxLeft + other.velX;
        int ox2 = other.x + other.boxRight + other.velX;
        return rectIntersects(
                ox1,
                other.y + other.boxTop / 6 + other.velY,
                ox2,
                other.y + other.boxBottom + other.velY, dx1, dy1, dx2, dy2);
    }

    /**
     * Like overlapsAt, but this actor's velocity is added to (px, py) as well.
     */
    public boolean overlapsAtOffset(Actor other, int px, int py) {
        int dx1 = px + this.boxLeft + this.velX;
        int dx2 = px + this.boxRight + this.velX;
        int dy1 = py + this.boxTop + this.velY;
        int dy2 = py + this.boxBottom + this.velY;
        int ox1 = other.x + other.boxLeft + other.velX;
        int ox2 = other.x + other.boxRight + other.velX;
        return rectIntersects(
                ox1,
                other.y + other.boxTop / 6 + other.velY,
                ox2,
                other.y + other.boxBottom + other.velY, dx1, dy1, dx2, dy2);
    }

    /**
     * Same test as overlapsAtOffset.
     */
    public boolean overlapsAtOffsetB(Actor other, int px, int py) {
        int dx1 = px + this.boxLeft + this.velX;
        int dx2 = px + this.boxRight + this.velX;
        int dy1 = py + this.boxTop + this.velY;
        int dy2 = py + this.boxBottom + this.velY;
        int ox1 = other.x + other.boxLeft + other.velX;
        int ox2 = other.x + other.boxRight + other.velX;
        return rectIntersects(
                ox1,
                other.y + other.boxTop / 6 + other.velY,
                ox2,
                other.y + other.boxBottom + other.velY, dx1, dy1, dx2, dy2);
    }

    /**
     * overlapsAtOffset that reports no overlap while the game is paused.
     */
    public boolean overlapsAtChecked(Actor other, int px, int py) {
        if (GameEngine.isPaused()) {
            return false;
        }
        int dx1 = px + this.boxLeft + this.velX;
        int dx2 = px + this.boxRight + this.velX;
        int dy1 = py + this.boxTop + this.velY;
        int dy2 = py + this.boxBottom + this.velY;
        int ox1 = other.x + other.boxLeft + other.velX;
        int ox2 = other.x + other.boxRight + other.velX;
        return rectIntersects(
                ox1,
                other.y + other.boxTop / 6 + other.velY,
                ox2,
                other.y + other.boxBottom + other.velY, dx1, dy1, dx2, dy2);
    }

    /**
     * True when (px, py) lies inside a's box, edges included.
     */
    public boolean overlapsRect(int px, int py, Actor a) {
        return pointInRect(px, py, a.x + a.boxLeft, a.x + a.boxRight, a.y + a.boxTop, a.y + a.boxBottom);
    }

    /**
     * True when (px, py) lies inside this actor's box, edges included.
     */
    public boolean overlapsLine(int px, int py) {
        int dx1 = this.x + this.boxLeft;
        int dx2 = this.x + this.boxRight;
        int dy1 = this.y + this.boxTop;
        return pointInRect(px, py, dx1, dx2, dy1, this.y + this.boxBottom);
    }

    /**
     * Rejects anything more than 20 pixels away vertically, then tests this actor's hit box
     * against the other's full box.
     */
    public boolean overlapsVertically(Actor other) {
        if (Math.abs(other.y - this.y) > 20) {
            return false;
        }
        int dx1 = this.x + this.hitLeft;
        int dx2 = this.x + this.hitRight;
        int dy1 = this.y + this.hitTop;
        int dy2 = this.y + this.hitBottom;
        int ox1 = other.x + other.boxLeft;
        int ox2 = other.x + other.boxRight;
        return rectIntersects(
                ox1,
                other.y + other.boxTop,
                ox2,
                other.y + other.boxBottom, dx1, dy1, dx2, dy2);
    }

    /**
     * Inclusive test. The argument order is x1, x2, y1, y2, unlike rectIntersects.
     */
    public static boolean pointInRect(int px, int py, int x1, int x2, int y1, int y2) {
        if (px >= x1 && px <= x2 && py >= y1 && py <= y2) {
            return true;
        }
        return false;
    }

    /**
     * True when x lies in [min, max] and x2 in [min2, max2], or likewise for y and y2. Both ranges
     * are inclusive.
     */
    public static boolean rectsOverlap(int x, int y, int x2, int y2, int max, int min, int max2, int min2) {
        // The upper bound is passed before the lower one: max, min, max2, min2.
        if (x >= min && x <= max && x2 >= min2 && x2 <= max2) {
            return true;
        }
        if (y >= min && y <= max && y2 >= min2 && y2 <= max2) {
            return true;
        }
        return false;
    }

    /**
     * Strict test on two boxes, each given as left, top, right, bottom. Touching edges do not
     * overlap: a box from 0 to 10 and one from 10 to 20 on x give false.
     */
    public static boolean rectIntersects(int ax1, int ay1, int ax2, int ay2,
                                         int bx1, int by1, int bx2, int by2) {
        return bx1 < ax2 && bx2 > ax1 && by1 < ay2 && by2 > ay1;
    }

    /**
     * Moves the actor by its velocity plus offset and marks it moved. The next-step tests add
     * velX/velY because they test the position this call produces.
     */
    public void applyVelocity() {
        this.x += this.velX + this.offsetX;
        this.y += this.velY + this.offsetY;
        this.moved = true;
    }
}
