package game8;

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
        for (int i = 0; i < 12; i++) {
            Play.pressGame(Canvas.DOWN);
        }
        Screen.await(Strings.menuItemNames[10]);
        Play.pressGame(Canvas.FIRE);
        // the chat tab: the hero's own line is headed with the self name and the leader's rank
        Screen.await(Strings.sendLabel);
        Play.pressGame(Canvas.FIRE);
        Play.typeNative("hi oaks");
        Screen.await(Strings.selfName + "\n" + Strings.requestTypeName + "\n");
        // the members tab: a row with the name, level and rank
        Play.pressGame(Canvas.RIGHT);
        Screen.await(Strings.levelPrefix + " 1 " + Strings.requestTypeName);
        // the info tab: the leader, and the member count
        Play.pressGame(Canvas.RIGHT);
        Screen.await(Strings.clanLabels[1] + "\nfern\n");
        Screen.await(Strings.membersLabel + "\n1\n");
    }
}
