import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's Headless host, once per test JVM, and plays it through the
 * canvas: keys go in as the phone hands them over and the game thread runs the ticks.
 */
public class Play {
    static GameScreen screen;

    static void start() {
        if (screen == null || GameEngine.isPaused()) {
            // a test before ended the MIDlet: the phone starts it again
            GameEngine.screen = null;
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameEngine"});
            long end = System.currentTimeMillis() + 20000;
            while (GameEngine.screen == null || GameEngine.isPaused()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the MIDlet did not start");
                }
                sleep(10);
            }
            screen = GameEngine.screen;
        }
        synchronized (screen) {
            // no end screen, cutscene or key left over from a test before
            Actor.victory = false;
            Actor.healthCounter = Actor.MAX_HEALTH;
            Actor.running = true;
            GameEngine.sceneDone = false;
            GameEngine.nextScene = 0;
            GameEngine.reset();
        }
        enter(1, 0, 0, 0);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static long now() {
        synchronized (screen) {
            return GameEngine.now;
        }
    }

    /** Waits for n ticks of the game thread. */
    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            long t = now();
            long end = System.currentTimeMillis() + 5000;
            while (now() == t) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no tick ran");
                }
                sleep(5);
            }
        }
    }

    /** Waits, at most maxTicks ticks, until the condition holds. */
    static void until(int maxTicks, BooleanSupplier condition) {
        for (int i = 0; i < maxTicks; i++) {
            synchronized (screen) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            ticks(1);
        }
        throw new AssertionError("not reached in " + maxTicks + " ticks");
    }

    /** Sends the player to a scene, at (x, y) unless it is a scene 0, as a door does. */
    static void enter(int stage, int scene, int x, int y) {
        Actor[] before;
        synchronized (screen) {
            before = Actor.actors;
            GameEngine.stage = stage;
            GameEngine.scene = scene;
            Actor.spawnX = x;
            Actor.spawnY = y;
            GameEngine.loadScene(0);
        }
        until(5, () -> Actor.actors != before);
    }

    /** Puts the player at (x, y), standing. */
    static void place(int x, int y) {
        synchronized (screen) {
            Actor.player.x = x;
            Actor.player.y = y;
            Actor.player.velX = 0;
            Actor.player.velY = 0;
        }
    }

    /** Puts the player 24 pixels below the actor and walks it up into it. */
    static void walkUp(Actor actor) {
        place(actor.x, actor.y + 24);
        hold(Canvas.UP);
    }

    static Actor find(int type) {
        for (int i = 0; i < Actor.actors.length; i++) {
            if (Actor.actors[i].type == type) {
                return Actor.actors[i];
            }
        }
        throw new AssertionError("no actor of type " + type);
    }

    /** Paints the screen as the phone does and tells whether any pixel has the colour. */
    static boolean painted(int rgb) {
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        screen.paint(image.getGraphics());
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) == rgb) {
                return true;
            }
        }
        return false;
    }

    /** Presses and holds a game action (Canvas.UP, Canvas.FIRE, ...). */
    static void hold(int action) {
        screen.keyPressed(screen.getKeyCode(action));
    }

    static void release(int action) {
        screen.keyReleased(screen.getKeyCode(action));
    }

    /** Presses and releases a key and lets the next tick take it. */
    static void type(int keyCode) {
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        ticks(1);
    }

    /**
     * Walks one tick more, lets go of the arrow and runs the ticks at once until the player stands
     * or another scene is loaded.
     */
    static void slide(int action) {
        Actor[] here = Actor.actors;
        ticks(1);
        release(action);
        synchronized (screen) {
            for (int i = 0; i < 200 && Actor.actors == here; i++) {
                if (Actor.player.velX == 0 && Actor.player.velY == 0) {
                    return;
                }
                try {
                    GameEngine.tick();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    static void fire() {
        type(screen.getKeyCode(Canvas.FIRE));
    }
}
