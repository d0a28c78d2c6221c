/*
 * Runs the real MIDlet through the Play helper and checks cutscenes: each test sets the story
 * flags in Actor and GameEngine that it depends on, enters a scene, then waits for the text
 * advanceDialog builds from stage and cutscene number. The watch helper is the shared step that
 * checks the dialog box is painted, ends the cutscene with fire and expects play to resume. The
 * tests follow endCutscene's rules: scene18Step advancing, cutscenes not replaying, stage 4's
 * return to stage 2, and both endings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Cutscenes, the story steps they end, and the two ends of the game.
 */
public class CutsceneTest {
    @Before
    public void startTheGame() {
        Play.start();
    }

    /** Waits for the cutscene's text, checks it, and ends it with fire. */
    static void watch(String text) {
        // The text is the stage, a dash and the cutscene number; 0x000080 is the dialog box fill.
        Play.until(40, () -> GameEngine.dialogText != null);
        assertEquals(text, GameEngine.dialogText);
        assertTrue(Play.painted(0x000080));
        assertFalse(GameEngine.isPlaying());
        // Fire makes tick call endCutscene, which clears the text, sceneDone and nextScene, so
        // isPlaying turns true.
        Play.fire();
        assertEquals(null, GameEngine.dialogText);
        assertTrue(GameEngine.isPlaying());
    }

    static void pickIn(int stage, int scene) {
        Play.enter(stage, scene, 336, 264);
        // Type 33 actors are items; a picked one turns non-solid, which is what the wait checks.
        Actor item = Play.find(33);
        Play.place(item.x, item.y);
        Play.until(3, () -> !item.solid);
    }

    @Test
    public void aCutsceneHoldsTheGameUntilFireAndDoesNotRepeat() {
        // The stage 1 scene 2 item is taken before stage 2 scene 1, whose cutscene 9 is watched
        // below.
        pickIn(1, 2);
        Play.enter(2, 1, 336, 264);
        Play.until(3, () -> GameEngine.dialogText != null);
        Play.hold(Canvas.RIGHT);
        Play.ticks(3);
        Play.release(Canvas.RIGHT);
        // Right held while the text shows must leave the player at the entry x of 336.
        assertEquals(336, Actor.player.x);
        watch("2-9");
        // Endcutscene's rule for 209 clears Actor.optionFlag, so three more ticks bring no new
        // cutscene.
        Play.ticks(3);
        assertFalse(GameEngine.inCutscene());
    }

    @Test
    public void winningTheSceneEighteenChaseRestartsAtSceneSixteen() {
        // Both at 0 put scene 18 before cutscene 50, so it plays on entry and its end sets
        // scene18Step 1.
        Actor.passTaken = 0;
        GameEngine.scene18Step = 0;
        Play.enter(1, 18, 336, 264);
        watch("1-50");
        assertEquals(1, GameEngine.scene18Step);
        Actor item = Play.find(33);
        Play.place(item.x, item.y);
        watch("1-52");
        assertEquals(2, GameEngine.scene18Step);

        // back in scene 18 the patrols pursue; one catches the player, who types the code
        Play.enter(1, 18, 336, 264);
        Actor patrol = Play.find(17);
        Play.ticks(1);
        Play.place(patrol.x, patrol.y);
        Play.until(3, () -> Actor.chasing);
        // the digits settle once every patrol has stepped aside
        Play.ticks(2);
        // Lowered first so the checks below show the code restores lives to 20 and health to
        // MAX_HEALTH.
        GameEngine.lives = 3;
        Actor.healthCounter = 50;
        for (int i = 0; i < 5; i++) {
            Play.type(Actor.keyCodes[Actor.keySeq[i]]);
        }
        // Typing the code sends the player to scene 16 at (158, 81), stageReached stays 1, and
        // cutscene 1 follows.
        Play.until(3, () -> GameEngine.scene == 16 && Actor.player.x == 158);
        assertEquals(81, Actor.player.y);
        assertEquals(20, GameEngine.lives);
        assertEquals(Actor.MAX_HEALTH, Actor.healthCounter);
        assertEquals(1, GameEngine.stageReached);
        watch("1-1");
    }

    @Test
    public void stageThreeSceneTenPlaysCutsceneEightOnceAndItsItemLeadsToSceneFourteen() {
        // Item 9 with stage3Flag 0 lets cutscene 8 play; its end sets stage3Flag 1, which keeps it
        // from replaying.
        Actor.hasItem9 = 1;
        Actor.stage3Flag = 0;
        Play.enter(3, 10, 336, 264);
        watch("3-8");
        Play.ticks(3);
        assertFalse(GameEngine.inCutscene());
        pickIn(3, 10);
        watch("3-9");
        Play.until(2, () -> GameEngine.scene == 14 && Actor.player.x == 68);
        assertEquals(174, Actor.player.y);
    }

    @Test
    public void stageFoursGoalLeadsBackToStageTwoWhereSceneThirteenLeadsToStageFive() {
        // Cutscene 1 of stage 4 sets stage to 2 without a load, and tick turns that into a load of
        // scene 0.
        pickIn(4, 7);
        Play.until(3, () -> GameEngine.scene == 18 && Actor.player.x == 68);
        watch("4-1");
        Play.until(3, () -> GameEngine.stage == 2 && Actor.player.x == 82);
        assertEquals(0, GameEngine.scene);
        // Load only raises stageReached, so it stays 4 back in stage 2, which is what lets scene
        // 13's exit lead to stage 5.
        assertEquals(4, GameEngine.stageReached);
        Play.enter(2, 13, 336, 264);
        Play.walkUp(Play.find(32));
        Play.until(6, () -> GameEngine.stage == 5 && Actor.player.x == 107);
        Play.release(Canvas.UP);
    }

    @Test
    public void stageFiveWalksThePlayerAndBringsOutTheChaser() {
        // Cutscene 1's end sets stage5Flag 1, so it does not replay.
        Actor.stage5Flag = 0;
        Play.enter(5, 6, 336, 264);
        watch("5-1");
        Play.ticks(3);
        assertFalse(GameEngine.inCutscene());

        Actor.stageFlag = 0;
        Actor.stageFlag2 = 0;
        Play.enter(5, 5, 336, 264);
        Actor chaser = Play.find(21);
        // Both flags at 0 keep the chaser hidden while the player is walked; ending cutscene 2
        // sets both to 1 and it turns solid.
        Play.until(120, () -> Actor.player.x < 215 && Actor.player.y < 108);
        assertFalse(chaser.solid);
        watch("5-2");
        Play.until(2, () -> chaser.solid);
    }

    /** Takes stage 5 scene 5's final item with that health, the chaser out or not. */
    static void takeTheFinalItem(int health, int stageFlag2) {
        Actor.stageFlag = 1;
        Actor.stageFlag2 = stageFlag2;
        // Clearing the pickup keeps load from hiding the item, so it can be taken again.
        Actor.stage5FinalItem = 0;
        Actor.stage5Scene5Picked = 0;
        Actor.healthCounter = health;
        pickIn(5, 5);
    }

    @Test
    public void theFinalItemAboveFortyHealthWins() {
        takeTheFinalItem(41, 0);
        // Health 41 leads to scene 14 and cutscene 6, whose end sets Actor.victory.
        Play.until(3, () -> GameEngine.scene == 14);
        watch("5-6");
        assertTrue(Actor.victory);
    }

    @Test
    public void theFinalItemBelowFortyHealthLosesWhileTheChaserStandsStill() {
        // Health 39 with the chaser out gives cutscene 11, whose end sets health to 0 while the
        // scene stays 5.
        takeTheFinalItem(39, 1);
        Play.until(2, () -> GameEngine.dialogText != null);
        Actor chaser = Play.find(21);
        assertTrue(chaser.solid);
        int x = chaser.x;
        int y = chaser.y;
        // its wait is over, yet it does not jump while the cutscene shows
        chaser.stateTimer = 41;
        Play.ticks(3);
        assertEquals(x, chaser.x);
        assertEquals(y, chaser.y);
        watch("5-11");
        assertEquals(5, GameEngine.scene);
        assertTrue(Actor.healthCounter <= 0);
    }

    @Test
    public void doorFiftyThreeWinsAndAKeyEndsTheMidlet() {
        Play.enter(1, 12, 336, 264);
        // Actor 53 in stage 1 scene 12 is the winning door; once victory is set tick stops moving
        // the world.
        Play.walkUp(Actor.actors[53]);
        Play.until(6, () -> Actor.victory);
        Play.release(Canvas.UP);
        assertTrue(Play.painted(0x00ff00));
        Play.sleep(200);
        // On the end screen keyPressed calls GameEngine.exit for any key; the sleeps let the
        // screen thread paint first and then stop.
        Play.screen.keyPressed(Canvas.KEY_NUM5);
        Play.sleep(300);
        assertTrue(GameEngine.isPaused());
        assertNotSame(GameEngine.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
