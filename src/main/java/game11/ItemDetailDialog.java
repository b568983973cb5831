/*
 * Shows a list panel of entries, each with an icon, a name with an optional level, a subtitle and
 * a status line, and builds a command menu for the selected entry. A refresh button, wired to
 * action 14, sends a list request and marks the panel as loading. Every other action id falls
 * through to ListPanel. The shared GameState.menu receives the built command list, using style 2.
 */
package game11;

public final class ItemDetailDialog extends ListPanel
{
    private Button actionButton;
    public static ItemDetailDialog instance;
    
    /**
     * The panel size is fixed at 200 by 180. The refresh button reports to this panel with id 14,
     * which onAction picks up.
     */
    public ItemDetailDialog(final byte type, final ObjectList list, final String title, final byte option) {
        super(type, list, title, 200, 180);
        actionButton = new Button(Strings.refreshLabel, 14, this);
    }
    
    @Override
    public final void onAction(final int id, final int arg) {
        // Case 14 returns without calling super, so ListPanel never sees the refresh id. The
        // loading flag stays set until other code clears it.
        switch (id) {
            case 14: {
                GameState.controller.listRequest.send();
                loading = true;
                return;
            }
            default: {
                super.onAction(id, arg);
            }
        }
    }
    
    @Override
    public final void handleInput() {
        // An empty list returns here, before entries.get(selectedIndex) is reached.
        if (entries.size() == 0) {
            return;
        }
        // no menu for the player's own entry
        if ((selected = (Item3)entries.get(selectedIndex)) != null && selected.id != ((Enemy)Engine.current).id) {
            // The popup holds extraButton and backButton, titled with the entry's name.
            final ObjectList list = new ObjectList();
            list.add(extraButton);
            list.add(backButton);
            if (list.size() > 0) {
                GameState.menu.show(list, 2, selected.name);
            }
        }
    }
    
    @Override
    public final void updateChildren() {
        // On key devices with a selection, the menu gets extraButton and uses the entry name as
        // its title; otherwise the title stays Strings.defaultTitle. Refresh is always added. Back
        // is added only when there is no touch screen.
        final ObjectList list = new ObjectList();
        String s = Strings.defaultTitle;
        if (entries.size() > 0) {
            if ((selected = (Item3)entries.get(selectedIndex)) != null && !GameState.touchScreen) {
                list.add(extraButton);
                s = selected.name;
            }
        }
        list.add(actionButton);
        if (!GameState.touchScreen) {
            list.add(backButton);
        }
        GameState.menu.show(list, 2, s);
    }
    
    @Override
    public final void drawEntry(final Painter painter, final Item3 entry, int x, int y, final int w, final int h) {
        if (entry == null) {
            return;
        }
        String string = entry.name;
        // A negative level hides the level suffix; level 5 gives "name - <levelLabel> 5".
        if (entry.level >= 0) {
            string = new StringBuffer(String.valueOf(string)).append(" - ").append(Strings.levelLabel).append(" ").append(entry.level).toString();
        }
        BaseHandler.frameSprites.drawFrame(entry.icon, x + 25, y + 5, 0, 3, painter);
        Fonts.titleFont.drawString(painter, string, x + 30, y, 0);
        Fonts.bodyFont.drawString(painter, entry.subtitle, x + 25, y + GameState.lineHeight, 0);
        x += 10;
        // The status line starts 10 px in from the row and half a row plus 32 px below its top.
        y += rowHeight / 2 + 32;
        Enemy.drawStatus(painter, entry.hp, entry.mp, entry.job, x, y, 0);
    }
    
    public static void clears() {
        instance = null;
    }
    
    static {
        // The class registers under id 36, then cinitclone runs; it has nothing to reset.
        Static.regClass(36);
        cinitclone();
    }
    
    public static void cinitclone() {
    }
}
