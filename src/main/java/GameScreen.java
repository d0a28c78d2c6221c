/*
 * Keys, ticks and painting all lock the canvas: the run loop holds the lock for each
 * GameEngine.tick, and the key handlers and paint are synchronized, so keys and drawing never see
 * a tick half done. Key codes become bit masks for GameEngine.keyDown and keyUp, which tick reads
 * and clears. Painting reads the static state of GameEngine and Actor: the tile map scrolled
 * around the player, the solid actors, a HUD of health, lives, items and the chase code, then the
 * dialog box and the end banner on top.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen. Its thread runs a tick about every 66 ms while it is shown, it hands the keys
 * to GameEngine, and it paints the scene, the HUD, the dialog box and the end screens.
 */
public class GameScreen extends Canvas implements Runnable, CommandListener {
    /**
     * Map cell colours by tile value: 1 wall, 3 passage, the others floor.
     */
    private static final int[] TILE_COLOURS = {0x000000, 0x505050, 0x9c8c6c, 0x3c78c8, 0x8c9c6c, 0x6c9c8c, 0x9c6c8c};
    /**
     * Doubles as the run flag: run loops only while this field holds its own thread, stop ends it
     * by setting null, and GameEngine.isPaused reads null as paused.
     */
    public Thread thread;

    public GameScreen() {
        addCommand(new Command("Exit", Command.EXIT, 1));
        setCommandListener(this);
    }

    /**
     * A thread is made only when none is running, so showNotify after startApp does not start a
     * second loop.
     */
    public void start() {
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /**
     * Nothing is interrupted; the loop sees null on its next check, so a tick already under way
     * still finishes.
     */
    public void stop() {
        this.thread = null;
    }

    protected void showNotify() {
        start();
    }

    protected void hideNotify() {
        stop();
    }

    public void run() {
        while (this.thread == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                try {
                    GameEngine.tick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            repaint();
            // A 20 ms tick sleeps 46 ms; an 80 ms tick gives a negative wait, so it sleeps 1 ms
            // and still yields.
            long wait = 66 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Exit is the only command added, so any command ends the MIDlet.
     */
    public void commandAction(Command c, Displayable d) {
        GameEngine.exit();
    }

    protected synchronized void keyPressed(int keyCode) {
        // On the victory or game over screen any key ends the MIDlet.
        if (Actor.victory || Actor.healthCounter <= 0) {
            GameEngine.exit();
            return;
        }
        // A code with mask 0 sets no bit, yet keyDown still passes it on as Actor.nextKey.
        GameEngine.keyDown(keyCode, keyMask(keyCode));
    }

    protected synchronized void keyReleased(int keyCode) {
        // Only the held bit clears; the pressed bit lasts until tick ends, so a press and release
        // between two ticks is still seen once.
        GameEngine.keyUp(keyMask(keyCode));
    }

    /**
     * The arrows move, fire attacks and # is the action key.
     */
    private int keyMask(int keyCode) {
        // # is tested first so it is the action key whatever game action the device gives it.
        if (keyCode == KEY_POUND) {
            return 128;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case RIGHT:
                return 4;
            case DOWN:
                return 16;
            case LEFT:
                return 64;
            case FIRE:
                return 256;
            default:
                // An unlisted game action gives 0, which changes no bits in keyDown or keyUp.
                return 0;
        }
    }

    protected synchronized void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        Actor player = Actor.player;
        // Before a player exists only the black background shows.
        if (player == null) {
            return;
        }
        // The camera centres on the player and stays inside the map.
        int tw = GameEngine.tileWidth;
        int th = GameEngine.tileHeight;
        // Width 240 and a 480 px map: player x 100 gives min(-20, 240), clamped to 0; x 460 gives
        // 240, the right edge. A map narrower than the screen makes the bound negative, so the
        // camera stays at 0.
        int camX = Math.max(0, Math.min(player.x - width / 2, GameEngine.cols * tw - width));
        int camY = Math.max(0, Math.min(player.y - height / 2, GameEngine.rows * th - height));
        // Only visible cells are filled: from the cell under the camera corner to the screen or
        // map edge, whichever comes first.
        for (int row = camY / th; row < GameEngine.rows && row * th < camY + height; row++) {
            for (int col = camX / tw; col < GameEngine.cols && col * tw < camX + width; col++) {
                int value = GameEngine.tiles[row * GameEngine.cols + col];
                // Values outside the table, negative bytes included, are drawn black.
                g.setColor(value >= 0 && value < TILE_COLOURS.length ? TILE_COLOURS[value] : 0);
                g.fillRect(col * tw - camX, row * th - camY, tw, th);
            }
        }
        // Drawn after the map in array order, so later actors cover earlier ones.
        for (int i = 0; i < Actor.actors.length; i++) {
            if (Actor.actors[i].solid) {
                Actor.actors[i].draw(g, camX, camY);
            }
        }

        Font font = g.getFont();
        int line = font.getHeight();
        g.setColor(0xffffff);
        g.drawString("HP " + Actor.healthCounter + "/" + Actor.MAX_HEALTH + "  Lives " + GameEngine.lives, 2, 0, Graphics.TOP | Graphics.LEFT);
        StringBuffer items = new StringBuffer("Items");
        for (int i = 0; i < GameEngine.inventory.length; i++) {
            // Empty slots, -1, are left out; the rest are listed in slot order.
            if (GameEngine.inventory[i] != -1) {
                items.append(' ').append(GameEngine.inventory[i]);
            }
        }
        g.drawString(items.toString(), 2, line, Graphics.TOP | Graphics.LEFT);
        if (Actor.chasing) {
            StringBuffer code = new StringBuffer("Code ");
            for (int i = 0; i < Actor.keySeq.length; i++) {
                // Canvas number keys run from KEY_NUM0, 48, so subtracting 48 shows the digit to
                // type; stepIndex counts those typed.
                code.append(Actor.keyCodes[Actor.keySeq[i]] - 48);
            }
            code.append("  typed ").append(Actor.stepIndex);
            g.setColor(0x00ffff);
            g.drawString(code.toString(), 2, 2 * line, Graphics.TOP | Graphics.LEFT);
        }
        if (GameEngine.dialogText != null) {
            g.setColor(0x000080);
            g.fillRect(4, height - 2 * line - 8, width - 8, 2 * line + 4);
            g.setColor(0xffffff);
            // Drawing the outline one pixel smaller than the fill matches it, as drawRect covers
            // width plus one and height plus one pixels.
            g.drawRect(4, height - 2 * line - 8, width - 9, 2 * line + 3);
            g.drawString(GameEngine.dialogText, 8, height - 2 * line - 6, Graphics.TOP | Graphics.LEFT);
        }
        // Drawn last, covering map, HUD and dialog; tick no longer moves the world here, so the
        // picture holds until a key ends the MIDlet.
        if (Actor.victory || Actor.healthCounter <= 0) {
            g.setColor(0x000000);
            g.fillRect(0, height / 2 - line * 2, width, line * 4);
            g.setColor(Actor.victory ? 0x00ff00 : 0xff0000);
            g.drawString(Actor.victory ? "VICTORY" : "GAME OVER", width / 2, height / 2 - line, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            g.drawString("Press a key", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
