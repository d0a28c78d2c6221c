/*
 * Checks through the Play helpers that the game boots in its host onto stage 1 scene 0 and that
 * walking obeys walls and blocking actors. Each test holds an arrow, waits on game-thread ticks,
 * then reads the static state of GameEngine and Actor, which Play.start resets before every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The game starts in its host, and the player walks, stopped by walls and blocking actors.
 */
public class StartTest {
    @Before
    public void startAtTheFirstScene() {
        Play.start();
        Play.enter(1, 0, 0, 0);
    }

    @Test
    public void startShowsStageOneSceneZeroWithThePlayerAndTheHud() {
        assertSame(Play.screen, Display.getDisplay(GameEngine.midlet).getCurrent());
        assertEquals(1, GameEngine.stage);
        assertEquals(1, GameEngine.stageReached);
        assertEquals(82, Actor.player.x);
        assertEquals(252, Actor.player.y);
        assertTrue(Actor.running);
        // the camera centres the player vertically; the map's left edge keeps it at its own x
        int width = Play.screen.getWidth();
        int[] line = new int[width];
        Image image = Image.createImage(width, Play.screen.getHeight());
        Play.screen.paint(image.getGraphics());
        image.getRGB(line, 0, width, 0, Play.screen.getHeight() / 2, width, 1);
        assertEquals(0x2060ff, line[82] & 0xffffff);
        // the HUD's text
        assertTrue(Play.painted(0xffffff));
    }

    @Test
    public void arrowsWalkSixPixelsATickFromIdleIntoTheWalkingStates() {
        assertEquals(12, Actor.player.state);
        Play.hold(Canvas.RIGHT);
        // Polling up to 3 ticks allows the first step to land on either tick after the press.
        Play.until(3, () -> Actor.player.x > 82);
        assertEquals(3, Actor.player.state);
        assertEquals(6, Actor.player.velX);
        int x = Actor.player.x;
        Play.ticks(2);
        // Steps are 6 pixels, so two ticks add 6 or 12 depending on where the wait began.
        assertEquals(0, (Actor.player.x - x) % 6);
        assertTrue(Actor.player.x > x);
        Play.release(Canvas.RIGHT);
        Play.hold(Canvas.UP);
        // RIGHT is released first, so the UP walk starts with velX back at 0.
        Play.until(3, () -> Actor.player.state == 1);
        Play.release(Canvas.UP);
        assertEquals(0, Actor.player.velX);
        assertEquals(-6, Actor.player.velY);
    }

    @Test
    public void aWallCellStopsThePlayer() {
        Play.hold(Canvas.LEFT);
        // The walk counts as stopped only once velX is 0 after the player has moved left of its
        // start at 82.
        Play.until(20, () -> Actor.player.velX == 0 && Actor.player.x < 82);
        Play.release(Canvas.LEFT);
        int x = Actor.player.x;
        Play.ticks(2);
        assertEquals(x, Actor.player.x);
        // The next 6-pixel step would land on tile 1, while the player stands on tile 2.
        assertEquals(1, GameEngine.tileAt(x - 6, 252));
        assertEquals(2, GameEngine.tileAt(x, 252));
    }

    @Test
    public void theHubsObstacleStopsThePlayer() {
        Actor obstacle = Play.find(0);
        Play.walkUp(obstacle);
        // walkUp starts 24 pixels below, so stopping short of that proves the obstacle blocked the
        // player.
        Play.until(6, () -> Actor.player.velY == 0 && Actor.player.y < obstacle.y + 24);
        Play.release(Canvas.UP);
        int y = Actor.player.y;
        Play.ticks(2);
        assertEquals(y, Actor.player.y);
        assertEquals(0, GameEngine.scene);
        // The player rests below the obstacle's y, within one 6-pixel step of its lower edge at y
        // + 9.
        assertTrue(y > obstacle.y && y - 6 <= obstacle.y + 8 + 1);
    }
}
