/*
 * Checks that loadSelected on a SpriteSheet loads only the frames listed, each equal in size and
 * top-left pixel to the same frame from loadOne, with every other slot left null. A sheet in
 * another palette gives a different pixel.
 */
package Elvetec.Basket;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Loading only the frames that a dunk needs, in a team's colours. */
public class SpriteSheetTest {

    /**
     * The sheet is set up the way a game would set it: the shared resource, 27 frames and the team
     * as palette index.
     */
    private static SpriteSheet sheet(int team) {
        SpriteSheet sheet = new SpriteSheet();
        sheet.resourcePath = "/sprites_mates.tar.png";
        sheet.frameCount = 27;
        sheet.paletteIndex = (byte) team;
        return sheet;
    }

    /**
     * Reads the top-left ARGB pixel of the image.
     */
    private static int pixel(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }

    @Test
    public void selectedFramesMatchTheWholeSheetInTheTeamPalette() throws Exception {
        // menu() starts the emulator that Image loading needs.
        Phone.menu();
        SpriteSheet whole = sheet(2);
        whole.loadOne((byte) 1);
        SpriteSheet selected = sheet(2);
        selected.loadSelected(new byte[] {4, 3, 4, 4, 26});
        for (int frame = 0; frame < 27; frame++) {
            Image image = selected.images[frame];
            if (frame == 3 || frame == 4 || frame == 26) {
                assertEquals(whole.images[frame].getWidth(), image.getWidth());
                assertEquals(whole.images[frame].getHeight(), image.getHeight());
                assertEquals(pixel(whole.images[frame]), pixel(image));
            } else {
                assertNull(image);
            }
        }
        SpriteSheet otherTeam = sheet(0);
        otherTeam.loadSelected(new byte[] {1, 3});
        assertNotEquals(pixel(whole.images[3]), pixel(otherTeam.images[3]));
    }
}
