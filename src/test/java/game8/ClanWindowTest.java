package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The clan window's tabs as drawn (a class of its own: ClanTest's clan would stay in this JVM's statics). */
public class ClanWindowTest {

    @Test
    public void withAClanTheSideMenuOpensItsWindowWithMembersRanksAndInfo() throws Exception {
        Play.enterWorld("fern");
        Play.talkTo("Clan");
        Screen.await("Clan name");
        Play.pressGame(Canvas.FIRE);
        Play.typeNative("Oaks");
        Screen.await(Strings.okLabel);
        Play.press(Play.SOFT_LEFT);
        Screen.await("The clan Oaks is founded.");
        Play.pressGame(Canvas.FIRE);
        // as a touch player: the side menu lists Clan for a hero in a clan (the keys scroll down to it)
        Play.tapAt(GameCanvas.centerX, GameCanvas.centerY);
        Screen.tap(Strings.menu);
        // Twelve Downs are enough to reach entry 10; the await checks that it is drawn.
        for (int i = 0; i < 12; i++) {
            Play.pressGame(Canvas.DOWN);
        }
        Screen.await(Strings.menuItemNames[10]);
        Play.pressGame(Canvas.FIRE);
        // the chat tab: the hero's own line is headed with the self name and the leader's rank
        Screen.await(Strings.sendLabel);
        Play.pressGame(Canvas.FIRE);
        Play.typeNative("hi oaks");
        // The line's header is the self name, then the rank, each on its own line.
        Screen.await(Strings.selfName + "\n" + Strings.requestTypeName + "\n");
        // the members tab: a row with the name, level and rank
        Play.pressGame(Canvas.RIGHT);
        Screen.await(Strings.levelPrefix + " 1 " + Strings.requestTypeName);
        // the info tab: the leader, and the member count
        Play.pressGame(Canvas.RIGHT);
        Screen.await(Strings.clanLabels[1] + "\nfern\n");
        Screen.await(Strings.membersLabel + "\n1\n");
        // the window's Close soft key is drawn whole screen, not under the tab's clip
        Screen.await(Strings.close);
        // An x past centerX puts Close on the right half of the screen, over the right soft key.
        assertTrue("drawn over the right soft key, which closes it", Screen.find(Strings.close)[0] > GameCanvas.centerX);
        // Down scrolls the tab row by row; Points is the clan's score (the stand-in's 10 a member)
        Play.pressGame(Canvas.DOWN);
        Screen.await(Strings.pointsLabel + "\n10\n");
        Play.pressGame(Canvas.DOWN);
        Screen.await(Strings.contributionLabel + ": \n0\n");
        // a touch player drags it back down to the level row
        int[] at = Screen.find(Strings.contributionLabel);
        Play.canvas.pointerPressed(at[0], at[1]);
        // Eleven drags of 10 px, one frame apart, cover 100 px as one continuous drag, not a jump.
        for (int y = at[1]; y <= at[1] + 100; y += 10) {
            Play.frames(1);
            Play.canvas.pointerDragged(at[0], y);
        }
        // The frames before the release let the drag register before the pointer lifts.
        Play.frames(4);
        Play.canvas.pointerReleased(at[0], at[1] + 100);
        Screen.await(Strings.clanLabels[3]);
    }
}
