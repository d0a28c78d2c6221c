import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The animation of one actor type, read from NAME.bin and drawn from the image NAME.png.
 */
public class SpriteSheet {
    /**
     * Per state, the entries of its animation: the frame in bits 0 to 9 and its duration in ticks
     * in bits 10 to 15.
     */
    public short[][] frameIndices;
    /**
     * Per frame, six shorts per part: the region x, y, width and height in the image, then the
     * part's x and y offsets from the actor's position.
     */
    private short[][] parts;
    private Image image;

    public SpriteSheet(String name) throws IOException {
        this.image = Image.createImage(name + ".png");
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name + ".bin"));
        this.frameIndices = new short[in.readUnsignedByte()][];
        for (int i = 0; i < this.frameIndices.length; i++) {
            this.frameIndices[i] = new short[in.readUnsignedByte()];
            for (int j = 0; j < this.frameIndices[i].length; j++) {
                this.frameIndices[i][j] = in.readShort();
            }
        }
        this.parts = new short[in.readUnsignedByte()][];
        for (int i = 0; i < this.parts.length; i++) {
            this.parts[i] = new short[in.readUnsignedByte() * 6];
            for (int j = 0; j < this.parts[i].length; j++) {
                this.parts[i][j] = in.readShort();
            }
        }
        in.close();
    }

    /**
     * Draws every part of the frame at (x, y), mirrored across that point by flipX and flipY.
     */
    public void drawParts(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame) {
        short[] part = this.parts[frame];
        int transform = Sprite.TRANS_NONE;
        if (flipX && flipY) {
            transform = Sprite.TRANS_ROT180;
        } else if (flipX) {
            transform = Sprite.TRANS_MIRROR;
        } else if (flipY) {
            transform = Sprite.TRANS_MIRROR_ROT180;
        }
        for (int i = 0; i < part.length; i += 6) {
            int dx = flipX ? -part[i + 4] - part[i + 2] : part[i + 4];
            int dy = flipY ? -part[i + 5] - part[i + 3] : part[i + 5];
            g.drawRegion(this.image, part[i], part[i + 1], part[i + 2], part[i + 3], transform, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
        }
    }
}
