import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts, and the game's shared state: the loaded scene and its tile map, the
 * keys, the cutscenes, and one tick of the game.
 */
public class GameEngine extends MIDlet {
    public static GameEngine midlet;
    public static GameScreen screen;
    public static int stage;
    public static int scene;
    public static final int tileWidth = 16;
    public static final int tileHeight = 16;
    /**
     * The size of the loaded map in cells, and its cells row by row.
     */
    public static int cols;
    public static int rows;
    public static byte[] tiles;
    public static long now;
    public static long lastTime;
    /**
     * Attack charges. The bonus restart gives 20 again.
     */
    public static int lives = 20;
    public static int powerTimer;
    public static boolean fastMode;
    public static int restartFlag;
    /**
     * Stage 1 scene 18: 0 before cutscene 50, 1 after it, 2 after cutscene 52, 3 once the code is
     * typed there.
     */
    public static int scene18Step;
    /**
     * The highest stage entered. Exits open by it.
     */
    public static int stageReached = 1;
    /**
     * The inventory: item numbers, -1 for an empty slot.
     */
    public static int[] inventory = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static boolean actionDone;
    public static boolean sceneDone;
    public static int nextScene;
    public static String dialogText;
    private static boolean loadPending;
    private static int loadedStage;
    /**
     * Key masks: 1 up, 4 right, 16 down, 64 left, 128 the action key, 256 fire.
     */
    private static int keysHeld;
    private static int keysPressed;
    private static SpriteSheet[] sheets = new SpriteSheet[105];
    private static Random random = new Random();

    public GameEngine() {
        midlet = this;
        screen = new GameScreen();
        stage = 1;
        stageReached = 1;
        scene = 0;
        loadScene(0);
        Actor.running = true;
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(screen);
        screen.start();
    }

    protected void pauseApp() {
        screen.stop();
    }

    protected void destroyApp(boolean unconditional) {
        screen.stop();
    }

    public static void exit() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Asks for stage and scene to be loaded at the start of the next tick, so that the caller can
     * still set scene, spawnX and spawnY after the call.
     */
    public static void loadScene(int unused) {
        loadPending = true;
    }

    /**
     * The tile value of the map cell under world pixel (x, y), -1 outside the map.
     */
    public static int tileAt(int x, int y) {
        if (x < 0 || y < 0 || x / tileWidth >= cols || y / tileHeight >= rows) {
            return -1;
        }
        return tiles[(y / tileHeight) * cols + x / tileWidth];
    }

    public static boolean keyPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    public static boolean keyHeld(int mask) {
        return (keysHeld & mask) != 0;
    }

    public static void keyDown(int keyCode, int mask) {
        keysHeld |= mask;
        keysPressed |= mask;
        Actor.nextKey = keyCode;
    }

    public static void keyUp(int mask) {
        keysHeld &= ~mask;
    }

    public static int randomRange(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public static boolean isPaused() {
        return screen.thread == null;
    }

    /**
     * A cutscene shows while sceneDone is set, or while the player is scripted and nextScene names
     * one.
     */
    public static boolean inCutscene() {
        return sceneDone || (!Actor.running && nextScene != 0);
    }

    public static boolean isPlaying() {
        return !inCutscene();
    }

    public static void advanceDialog() {
        if (dialogText == null) {
            dialogText = stage + "-" + nextScene;
        } else {
            dialogText = null;
        }
    }

    public static void reset() {
        keysHeld = 0;
        keysPressed = 0;
        dialogText = null;
    }

    /**
     * Puts an item number in the first free inventory slot.
     */
    public static void addItem(int item) {
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i] == -1) {
                inventory[i] = item;
                return;
            }
        }
    }

    public static void tick() throws Exception {
        // On the victory or game over screen the world stands still.
        if (Actor.victory || Actor.healthCounter <= 0) {
            return;
        }
        // A stage set without a load (the stage 1 scene 3 pickup, the stage 4 goal) is entered at
        // its scene 0.
        if (!loadPending && stage != loadedStage) {
            scene = 0;
            loadPending = true;
        }
        if (loadPending) {
            load();
        }
        now = currentTime();
        Actor.stepDone = false;
        Actor player = Actor.player;
        Actor[] actors = Actor.actors;
        player.update();
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != player && actors[i].solid) {
                actors[i].update();
            }
        }
        player.applyVelocity();
        player.nextFrame();
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != player && actors[i].solid) {
                actors[i].applyVelocity();
                actors[i].nextFrame();
            }
        }
        // A cutscene starts by showing its text once Actor names it. Fire, pressed while the text
        // shows, ends it.
        if (inCutscene() && nextScene != 0) {
            if (dialogText == null) {
                advanceDialog();
            } else if (keyPressed(256)) {
                endCutscene();
            }
        }
        keysPressed = 0;
    }

    /**
     * Each rule keeps Actor from showing the same cutscene again at once.
     */
    private static void endCutscene() {
        advanceDialog();
        switch (stage * 100 + nextScene) {
            case 150:
                scene18Step = 1;
                break;
            case 152:
                scene18Step = 2;
                break;
            case 209:
                Actor.optionFlag = 0;
                break;
            case 308:
                Actor.stage3Flag = 1;
                break;
            case 401:
                // Back to stage 2, where scene 13's exit opens at stageReached 4.
                Actor.stage4Goal = 0;
                stage = 2;
                break;
            case 501:
                Actor.stage5Flag = 1;
                break;
            case 502:
                // The chaser appears.
                Actor.stageFlag = 1;
                Actor.stageFlag2 = 1;
                break;
            case 506:
                Actor.victory = true;
                break;
            case 511:
                Actor.healthCounter = 0;
                break;
            default:
                break;
        }
        sceneDone = false;
        nextScene = 0;
        Actor.running = true;
    }

    /**
     * Reads /scene/STAGE_SCENE.bin: short cols, short rows, one byte per cell row by row, then the
     * actor block that Actor.loadActors reads.
     */
    private static void load() throws Exception {
        loadPending = false;
        DataInputStream in = new DataInputStream(GameEngine.class.getResourceAsStream("/scene/" + stage + "_" + scene + ".bin"));
        cols = in.readShort();
        rows = in.readShort();
        tiles = new byte[cols * rows];
        in.readFully(tiles);
        Actor.loadActors(in);
        in.close();
        loadedStage = stage;
        if (stage > stageReached) {
            stageReached = stage;
        }
        for (int i = 0; i < Actor.actorCount; i++) {
            Actor actor = Actor.actors[i];
            if (sheets[actor.type] == null) {
                sheets[actor.type] = new SpriteSheet("/sprite/" + actor.type);
            }
            actor.anim = sheets[actor.type];
            // An item once picked does not come back.
            if (actor.type == 33 && picked(actor.id) != 0) {
                actor.solid = false;
            }
        }
    }

    private static int picked(int id) {
        switch (stage * 100 + scene) {
            case 101:
                return Actor.stage1Scene1Picked;
            case 102:
                return Actor.stage1Scene2Picked;
            case 103:
                return Actor.stage1Scene3Picked;
            case 104:
                return Actor.stage1Scene4Picked;
            case 106:
                return Actor.stage1Scene6Picked;
            case 110:
                return Actor.stage1Scene10Picked;
            case 111:
                return Actor.stage1Scene11Picked;
            case 112:
                return id == 56 ? Actor.stage1Scene12SecondPicked : Actor.stage1Scene12Picked;
            case 115:
                return Actor.stage1Scene15Picked;
            case 118:
                return Actor.stage1Scene18Picked;
            case 203:
                return Actor.stage2Scene3Picked;
            case 204:
                return Actor.stage2Scene4Picked;
            case 205:
                return Actor.stage2Scene5Picked;
            case 209:
                return Actor.stage2Scene9Picked;
            case 211:
                return Actor.stage2Scene11Picked;
            case 300:
                return Actor.stage3Scene0Picked;
            case 303:
                return Actor.stage3Scene3Picked;
            case 305:
                return Actor.stage3Scene5Picked;
            case 307:
                return Actor.stage3Scene7Picked;
            case 310:
                return Actor.stage3Scene10Picked;
            case 311:
                return Actor.stage3Scene11Picked;
            case 402:
                return Actor.stage4Scene2Picked;
            case 404:
                return Actor.stage4Scene4Picked;
            case 405:
                return Actor.stage4Scene5Picked;
            case 407:
                return Actor.stage4Scene7Picked;
            case 412:
                return Actor.stage4Scene12Picked;
            case 414:
                return Actor.stage4Scene14Picked;
            case 415:
                return Actor.stage4Scene15Picked;
            case 502:
                return Actor.stage5Scene2Picked;
            case 503:
                return Actor.stage5Scene3Picked;
            case 505:
                return Actor.stage5Scene5Picked;
            case 507:
                return Actor.stage5Scene7Picked;
            case 508:
                return Actor.stage5Scene8Picked;
            default:
                return 0;
        }
    }
}
