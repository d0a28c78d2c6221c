import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The shipped scenes and moving through them by passages, doors, pickups and exits.
 */
public class WorldTest {
    @Before
    public void startTheGame() {
        Play.start();
    }

    static boolean exists(int stage, int scene) {
        return WorldTest.class.getResourceAsStream("/scene/" + stage + "_" + scene + ".bin") != null;
    }

    static boolean clear(int x, int y) {
        for (int dx = -23; dx <= 23; dx++) {
            for (int dy = -23; dy <= 23; dy++) {
                int tile = GameEngine.tileAt(x + dx, y + dy);
                if (tile == 1 || tile == 3) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Marks the story's cutscenes and scripted walks as seen, so that none stops the player. */
    static void storySeen() {
        Actor.stageFlag = 1;
        Actor.stage3Flag = 1;
        Actor.stage5Flag = 1;
        GameEngine.scene18Step = 2;
    }

    /** An arrow and where to stand to walk with it into a passage block from its top left cell. */
    static final int[][] WAYS = {{Canvas.UP, 24, 53}, {Canvas.DOWN, 24, -6}, {Canvas.LEFT, 53, 24}, {Canvas.RIGHT, -6, 24}};

    @Test
    public void everyPassageLeadsToAnotherSceneOntoClearFloorWhereTheWalkEnds() {
        Actor.passTaken = 1;
        storySeen();
        int passages = 0;
        for (int stage = 1; stage <= 5; stage++) {
            for (int scene = 0; scene <= 18; scene++) {
                if (!exists(stage, scene)) {
                    continue;
                }
                // arrived by a door or at scene 0's fixed point and walking on, the player stays
                Play.enter(stage, scene, 336, 264);
                Play.hold(Canvas.UP);
                Play.slide(Canvas.UP);
                assertEquals(stage + "-" + scene, scene, GameEngine.scene);
                int cols = GameEngine.cols;
                byte[] tiles = GameEngine.tiles;
                for (int cell = cols; cell < tiles.length; cell++) {
                    // the top left cell of a passage block
                    if (tiles[cell] != 3 || tiles[cell - 1] == 3 || tiles[cell - cols] == 3) {
                        continue;
                    }
                    passages++;
                    for (int way = 0; way < WAYS.length; way++) {
                        Play.enter(stage, scene, 336, 264);
                        Actor[] before = Actor.actors;
                        int x = cell % cols * 16 + WAYS[way][1];
                        Play.place(x, cell / cols * 16 + WAYS[way][2]);
                        Play.hold(WAYS[way][0]);
                        Play.until(5, () -> Actor.actors != before);
                        int arrived = GameEngine.scene;
                        String where = stage + "-" + scene + " x " + x + " way " + way + " to " + arrived;
                        assertEquals(where, stage, GameEngine.stage);
                        assertTrue(where, arrived != scene);
                        assertTrue(where, clear(Actor.spawnX, Actor.spawnY));
                        if (stage == 1 && scene == 12 && x < 300) {
                            assertEquals(14, arrived);
                            assertEquals(196, Actor.spawnX);
                            assertEquals(86, Actor.spawnY);
                        }
                        // still moving the way it walked in, the player comes to rest there
                        Play.slide(WAYS[way][0]);
                        assertEquals(where, arrived, GameEngine.scene);
                    }
                }
            }
        }
        assertTrue(passages >= 40);
    }

    @Test
    public void withoutThePassStageOneSceneTwelvesPassagePlaysCutsceneThirty() {
        Actor.passTaken = 0;
        Play.enter(1, 12, 336, 264);
        Play.place(72, 24 * 16 + 53);
        Play.hold(Canvas.UP);
        Play.until(5, () -> GameEngine.sceneDone);
        Play.release(Canvas.UP);
        assertEquals(30, GameEngine.nextScene);
        assertEquals(12, GameEngine.scene);
        assertEquals(2, GameEngine.tileAt(Actor.player.x, Actor.player.y));
    }

    @Test
    public void doorsOpenByTheirMode() {
        // mode 1: a door of scene 0 leads to its scene
        Play.enter(1, 0, 0, 0);
        Actor toFour = null;
        for (int i = 0; i < Actor.actors.length; i++) {
            if (Actor.actors[i].type == 12 && Actor.actors[i].doorScene == 4) {
                toFour = Actor.actors[i];
            }
        }
        assertNotNull(toFour);
        Play.walkUp(toFour);
        Play.until(6, () -> GameEngine.scene == 4 && Actor.player.x == 336);
        Play.release(Canvas.UP);

        // mode 0 stays shut without its item; the action key against it raises lockedDoorHit
        Actor.hasItem7 = 0;
        Actor.lockedDoorHit = false;
        Play.enter(1, 12, 336, 264);
        Actor door = Actor.actors[2];
        Play.walkUp(door);
        Play.ticks(5);
        Play.release(Canvas.UP);
        assertEquals(12, GameEngine.scene);
        assertEquals(0, Actor.player.velY);
        assertTrue(Actor.player.y > door.y);
        // an attack up leaves the player idle, facing the door, where the probe reaches it
        Play.fire();
        Play.until(12, () -> Actor.player.state == 13);
        Play.type(Canvas.KEY_POUND);
        assertTrue(Actor.lockedDoorHit);

        // with the item it leads on and takes the item's number out of the inventory
        Actor.hasItem7 = 1;
        GameEngine.addItem(7);
        Play.hold(Canvas.UP);
        Play.until(3, () -> GameEngine.scene == 17);
        Play.release(Canvas.UP);
        for (int i = 0; i < GameEngine.inventory.length; i++) {
            assertTrue(GameEngine.inventory[i] != 7);
        }

        // mode 2 only blocks: the hub's last actor
        Play.enter(1, 0, 0, 0);
        Actor blocking = Actor.actors[Actor.actors.length - 1];
        assertEquals(2, blocking.doorMode);
        Play.walkUp(blocking);
        Play.ticks(5);
        Play.release(Canvas.UP);
        assertEquals(0, GameEngine.scene);
        assertTrue(Actor.player.y > blocking.y && Actor.player.y < blocking.y + 24);
    }

    /** Picks every present item of a scene, then lets the game go on where the pickup left it. */
    static void pick(int stage, int scene) {
        Play.enter(stage, scene, 336, 264);
        for (int i = 0; i < Actor.actors.length; i++) {
            Actor item = Actor.actors[i];
            if (item.type == 33 && item.solid) {
                Play.place(item.x, item.y);
                Play.until(3, () -> !item.solid);
            }
        }
        synchronized (Play.screen) {
            Actor.running = true;
            GameEngine.sceneDone = false;
            GameEngine.nextScene = 0;
            Actor.stage4Goal = 0;
            Actor.stage5FinalItem = 0;
        }
    }

    @Test
    public void everyPickupHasItsEffectOnce() {
        storySeen();

        pick(1, 4);
        assertEquals(1, Actor.hasItem3);
        boolean inInventory = false;
        for (int i = 0; i < GameEngine.inventory.length; i++) {
            inInventory |= GameEngine.inventory[i] == 3;
        }
        assertTrue(inInventory);
        int lives = GameEngine.lives;
        pick(1, 15);
        assertEquals(lives + 5, GameEngine.lives);
        int health = Actor.healthCounter;
        pick(4, 5);
        assertEquals(health + 20, Actor.healthCounter);
        pick(1, 12);
        assertEquals(1, Actor.passTaken);

        for (int stage = 1; stage <= 5; stage++) {
            for (int scene = 0; scene <= 18; scene++) {
                if (exists(stage, scene)) {
                    pick(stage, scene);
                    Play.enter(stage, scene, 336, 264);
                    Play.ticks(1);
                    for (int i = 0; i < Actor.actors.length; i++) {
                        assertFalse(stage + "-" + scene, Actor.actors[i].type == 33 && Actor.actors[i].solid);
                    }
                }
            }
        }
    }

    @Test
    public void exitsOpenAtTheirMenuStepAlongTheStagePath() {
        GameEngine.stageReached = 1;
        // stage 1 scene 3's pickup moves the game to stage 2
        Actor.stage1Scene3Picked = 0;
        Play.enter(1, 3, 336, 264);
        Play.place(Play.find(33).x, Play.find(33).y);
        Play.until(3, () -> GameEngine.stage == 2 && Actor.player.x == 82);
        assertEquals(2, GameEngine.stageReached);
        Play.until(3, () -> GameEngine.dialogText != null);
        Play.fire();

        // stage 2 scene 11: exit 49 waits for stageReached 3, exit 30 leads back to
        // stage 1 scene 12
        Play.enter(2, 11, 336, 264);
        Play.walkUp(Actor.actors[49]);
        Play.ticks(5);
        Play.release(Canvas.UP);
        assertEquals(11, GameEngine.scene);
        Play.walkUp(Actor.actors[30]);
        Play.until(6, () -> GameEngine.stage == 1 && GameEngine.scene == 12 && Actor.actors.length > 56);
        Play.release(Canvas.UP);

        Play.walkUp(Actor.actors[4]);
        Play.until(6, () -> GameEngine.stage == 3 && Actor.player.x == 82);
        Play.release(Canvas.UP);
        assertEquals(3, GameEngine.stageReached);

        Play.enter(3, 11, 336, 264);
        Play.walkUp(Play.find(32));
        Play.until(6, () -> GameEngine.stage == 2 && GameEngine.scene == 11 && Actor.actors.length > 49);
        Play.release(Canvas.UP);

        Play.walkUp(Actor.actors[49]);
        Play.until(6, () -> GameEngine.stage == 4 && Actor.player.x == 141);
        Play.release(Canvas.UP);
        assertEquals(4, GameEngine.stageReached);
    }
}
