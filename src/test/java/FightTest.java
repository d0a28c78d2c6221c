/*
 * Plays fights against the running MIDlet through the Play helper and checks their numbers: the
 * fire attack's state and cost in lives, the patrol chase that the typed code or a timeout ends,
 * each enemy type's damage dealt and taken, and game over. The fight helper takes an enemy with a
 * getter and setter for the static health field its type uses, so one routine checks approach, two
 * contact hits, one attack's harm and the finishing blow at 10 hp. Tests set Actor and GameEngine
 * fields directly, then wait on conditions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The player's attack, the three enemies, the patrols' chase and game over.
 */
public class FightTest {
    @Before
    public void startTheGame() {
        Play.start();
        // Lives are attack charges, so each test starts from the full 20.
        GameEngine.lives = 20;
    }

    @Test
    public void fireAttacksTheWayThePlayerFacesForOneLife() {
        Play.enter(1, 0, 0, 0);
        Play.fire();
        // Fire puts the player in state 4 at once and spends one charge, 20 to 19.
        assertEquals(4, Actor.player.state);
        assertEquals(19, GameEngine.lives);
        Play.until(12, () -> Actor.player.state == 12);
        // With no charges left fire does nothing, so the state stays 12 and lives stay 0.
        GameEngine.lives = 0;
        Play.fire();
        Play.ticks(1);
        assertEquals(12, Actor.player.state);
        assertEquals(0, GameEngine.lives);
    }

    @Test
    public void patrolContactStartsTheChaseAndTheCodeEndsIt() {
        // without the pass the patrols keep away
        Actor.passTaken = 0;
        Play.enter(1, 14, 196, 86);
        Play.ticks(1);
        // Without the pass, patrol 18 is not solid one tick after entry.
        assertFalse(Play.find(18).solid);
        Actor.passTaken = 1;
        Play.enter(1, 14, 196, 86);
        Actor patrol = Play.find(18);
        Play.place(patrol.x, patrol.y);
        Play.until(3, () -> Actor.chasing);
        Play.ticks(2);
        assertTrue(Actor.chasing);
        // Two ticks into the chase the goal actor stands at (120, 160).
        assertEquals(120, Actor.goalActor.x);
        assertEquals(160, Actor.goalActor.y);
        // the HUD shows the digits to type
        assertTrue(Play.painted(0x00ffff));
        int health = Actor.healthCounter;
        // Each of the five steps types keyCodes at the index keySeq gives; finishing in time costs
        // under the 8 health a timed out chase takes.
        for (int i = 0; i < 5; i++) {
            Play.type(Actor.keyCodes[Actor.keySeq[i]]);
        }
        Play.ticks(1);
        assertFalse(Actor.chasing);
        assertTrue(health - Actor.healthCounter < 8);
    }

    @Test
    public void aChaseRunOutCostsEightHealthAndMovesThePatrolAway() {
        Actor.passTaken = 1;
        Play.enter(1, 14, 196, 86);
        Actor patrol = Play.find(16);
        Play.place(patrol.x, patrol.y);
        Play.until(3, () -> Actor.chasing);
        int health = Actor.healthCounter;
        int x = patrol.x;
        int y = patrol.y;
        // Left alone the chase runs out, costing at least 8 health and moving the patrol 40 pixels
        // or more by Manhattan distance.
        Play.until(40, () -> !Actor.chasing);
        assertTrue(health - Actor.healthCounter >= 8);
        assertTrue(Math.abs(patrol.x - x) + Math.abs(patrol.y - y) >= 40);
    }

    /**
     * The enemy walks toward the player and, on contact, hurts it by damage once per attack cycle;
     * attacked from above it loses attackPower, and with hp 10 left one more attack beats it.
     */
    static void fight(Actor enemy, int damage, IntSupplier hp, IntConsumer setHp) {
        // Manhattan distance before and after four ticks must shrink, showing the enemy closes in.
        int distance = Math.abs(enemy.x - Actor.player.x) + Math.abs(enemy.y - Actor.player.y);
        Play.ticks(4);
        assertTrue(Math.abs(enemy.x - Actor.player.x) + Math.abs(enemy.y - Actor.player.y) < distance);

        Play.place(enemy.x, enemy.y);
        int health = Actor.healthCounter;
        // Two hits of exactly damage each, waited for one after the other, show contact hurts once
        // per attack cycle, not every tick.
        Play.until(30, () -> Actor.healthCounter < health);
        assertEquals(damage, health - Actor.healthCounter);
        int hurt = Actor.healthCounter;
        Play.until(30, () -> Actor.healthCounter < hurt);
        assertEquals(damage, hurt - Actor.healthCounter);

        // Health is refilled so the attack phase cannot end in game over; from enemy hp 100 the
        // loss must equal attackPower.
        Actor.healthCounter = Actor.MAX_HEALTH;
        setHp.accept(100);
        attackFromAbove(enemy);
        Play.until(20, () -> hp.getAsInt() < 100);
        assertEquals(Actor.attackPower, 100 - hp.getAsInt());
        setHp.accept(10);
        // The wait for state 12 lets the first attack finish before the finishing one.
        Play.until(12, () -> Actor.player.state == 12);
        attackFromAbove(enemy);
        Play.until(30, () -> !enemy.solid);
    }

    static void attackFromAbove(Actor enemy) {
        // The screen's lock is the one each tick holds, so no tick runs between setting x and y;
        // the player ends 4 px right of and 20 px above the enemy.
        synchronized (Play.screen) {
            Actor.player.x = enemy.x + 4;
            Actor.player.y = enemy.y - 20;
        }
        Play.fire();
    }

    @Test
    public void theStageTwoHostileHurtsSevenAndIsBeaten() {
        Play.enter(2, 10, 336, 264);
        // The stage 2 hostile, type 19 in scene 10, hurts 7 per hit.
        fight(Play.find(19), 7, () -> Actor.hostileHealthStage2, (hp) -> Actor.hostileHealthStage2 = hp);
    }

    @Test
    public void theShooterHurtsTenAndIsBeaten() {
        Play.enter(4, 10, 336, 264);
        // The shooter, type 20 in stage 4 scene 10, hurts 10 per hit.
        fight(Play.find(20), 10, () -> Actor.shooterHealth, (hp) -> Actor.shooterHealth = hp);
    }

    @Test
    public void theStageThreeHostileComesWithItemNineAndBeatenShowsTheItem() {
        Actor.hasItem9 = 0;
        Actor.stage3Scene7Picked = 0;
        Play.enter(3, 7, 336, 264);
        Play.ticks(1);
        // Without item 9 the hostile is absent; with it, the hostile shows and the item stays
        // hidden until the hostile is beaten.
        assertFalse(Play.find(19).solid);
        Actor.hasItem9 = 1;
        Play.enter(3, 7, 336, 264);
        Actor hostile = Play.find(19);
        Actor item = Play.find(33);
        Play.ticks(1);
        assertTrue(hostile.solid);
        assertFalse(item.solid);
        Actor.hostileHealth = 10;
        attackFromAbove(hostile);
        Play.until(20, () -> !hostile.solid);
        assertTrue(item.solid);
    }

    @Test
    public void theChaserAttacksWithTheDialogJumpsAndIsBeaten() {
        Actor.stageFlag = 1;
        Actor.stageFlag2 = 0;
        Play.enter(5, 5, 336, 264);
        Actor chaser = Play.find(21);
        Play.ticks(2);
        assertFalse(chaser.solid);
        Actor.stageFlag2 = 1;
        // Setting stageFlag2 brings the chaser out within two ticks, and the type 40 actor is then
        // not solid.
        Play.until(2, () -> chaser.solid);
        assertFalse(Play.find(40).solid);

        // it waits, reappears at a random spot, and attacks a player within 80 pixels
        int health = Actor.healthCounter;
        Play.until(60, () -> {
            // While the chaser waits in state 0 the player is kept 30 px below it, inside its
            // reach, until it attacks in state 4.
            if (chaser.state == 0) {
                Actor.player.x = chaser.x;
                Actor.player.y = chaser.y + 30;
            }
            return chaser.state == 4;
        });
        // The random spot stays inside x 50 to 380 and y 48 to 261.
        assertTrue(chaser.x >= 50 && chaser.x <= 380 && chaser.y >= 48 && chaser.y <= 261);
        Play.until(2, () -> GameEngine.dialogText != null);
        assertEquals(4, chaser.state);
        Play.until(12, () -> chaser.state == 1);
        // The attack shows dialog while in state 4 and has taken 14 health by the time the chaser
        // is back in state 1.
        assertEquals(14, health - Actor.healthCounter);
        Play.until(2, () -> GameEngine.dialogText == null);

        Actor.chaserHealth = 100;
        attackFromAbove(chaser);
        Play.until(20, () -> Actor.chaserHealth < 100);
        assertEquals(Actor.attackPower, 100 - Actor.chaserHealth);
        Actor.chaserHealth = 10;
        Play.until(12, () -> Actor.player.state == 12);
        attackFromAbove(chaser);
        Play.until(30, () -> !chaser.solid);
    }

    @Test
    public void healthAtZeroShowsGameOverAndAKeyEndsTheMidlet() {
        // Health 7 against a hit of 7 reaches 0; the hostile's raised hp keeps it alive until
        // then.
        Actor.hostileHealthStage2 = 130;
        Play.enter(2, 10, 336, 264);
        Actor.healthCounter = 7;
        Play.place(Play.find(19).x, Play.find(19).y);
        Play.until(30, () -> Actor.healthCounter <= 0);
        assertTrue(Play.painted(0xff0000));
        long now = Play.now();
        Play.sleep(300);
        // On game over tick returns before it sets GameEngine.now, so the time read is expected
        // not to move in 300 ms.
        assertEquals(now, Play.now());
        // Left is a key like any other here, and on this screen it ends the MIDlet.
        Play.hold(Canvas.LEFT);
        Play.sleep(300);
        assertTrue(GameEngine.isPaused());
        assertNotSame(GameEngine.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
