package game8;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class ScratchTest {
    @Test
    public void look() throws Exception {
        Play.enterWorld("tess");
        System.out.println("WORLD:\n" + Screen.text());
        Play.say("hello there");
        Thread.sleep(1500);
        System.out.println("SAID:\n" + Screen.text());
        Play.talkTo("Trainer");
        Play.awaitScreen("the skill upgrade screen", SkillUpgradeScreen.class);
        final SkillUpgradeScreen screen = (SkillUpgradeScreen) GameState.currentScreen;
        System.out.println("UPG:\n" + Screen.text());
        Play.press(Play.SOFT_LEFT);
        Thread.sleep(1000);
        System.out.println("SLOT:\n" + Screen.text());
        Play.pressGame(Canvas.FIRE);
        Thread.sleep(1500);
        System.out.println("RESULT " + screen.resultText + ":\n" + Screen.text());
    }
}
