/*
 * DOWN and FIRE pick the second main-menu item, which hands a link to the platform, seen through
 * the host's message listener. The MIDlet then closes, and the menu music is no longer started.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesTest extends GameDriver {
    @Test
    public void moreGamesOpensThePortalAndClosesTheGame() throws Exception {
        startToMainMenu();
        waitFor("menu music", () -> game.player != null);
        javax.microedition.media.Player music = game.player;
        key(DOWN);
        key(FIRE);
        waitFor("portal link sent to the platform", () -> messages.toString().contains("http://games.portal.example/gamecms/go/jpgd"));
        assertTrue(closed());
        assertNotEquals(javax.microedition.media.Player.STARTED, music.getState());
    }
}
