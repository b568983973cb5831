package game8;

/**
 * Builds the in-game tab menu (GameState.menuScreen): a TabScreen whose tabs are the bag,
 * equipment, skills, quests and stats panels, plus the main-menu list.
 * Player.handleKey opens it on tabs 0-5.
 */
public final class MenuScreen {

    private MenuScreen() {
    }

    public static TabScreen create() {
        TabScreen menu = new TabScreen(ActionBar.root, (byte) 0);
        ObjectList tabs = new ObjectList("MenuScreen.tabs");
        InventoryTab bag = new InventoryTab(Strings.tabBag, Player.inventory, (byte) 0, ActionBar.root);
        bag.buildButtons();
        // The shop screens put this same bag beside their own tabs (setPanelMode).
        GameState.sidePanel = bag;
        // The add order is the tab order: bag 0, equipment 1, skills 2, tasks 3, attributes 4, and
        // the main-menu list 5.
        tabs.add(bag);
        tabs.add(new ItemSlotScreen2(Strings.tabEquipment));
        tabs.add(new SkillMenu2(Strings.tabSkills));
        tabs.add(new ItemListScreen(Strings.tabTasks));
        tabs.add(new SkillUpgradeScreen2(Strings.tabAttributes));
        // The main-menu list, tab 5 (key 4), whichever way the player logged in; touch mode also has the side menu.
        if (GameState.mainScreen != null) {
            tabs.add(new ListPanel(Strings.menu, GameState.mainScreen.buildMainMenu()));
        }
        menu.setTabs(tabs);
        return menu;
    }
}
