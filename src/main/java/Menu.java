/*
 * Drives the on-screen menus from static parallel arrays indexed by menu id 0 to 12. buildMenus
 * fills titles, items and types, and openMenu or showMenu makes one menu current, sets its cursor
 * and scroll window and switches AppState.nextState to 6. handleInput moves the cursor or, on
 * select, follows selectTargets or runs activateItem, which picks an action by comparing the
 * item's label with text-table entries; cancel follows cancelTargets. render draws rows
 * firstVisible to lastVisible of the current menu with its title, markers, arrows and soft keys.
 */
import javax.microedition.lcdui.Graphics;

public final class Menu {

    public static int menuCount = 13;
    public static String[][] menuItems = new String[menuCount][];
    public static int[] cursors = new int[menuCount];
    public static String[] menuTitles = new String[menuCount];
    /**
     * 0 is a plain list, 1 a list that on cancel returns to the menu it was opened from, and 2 a
     * text page whose cursor is its top visible line and which shows no highlight.
     */
    public static int[] menuTypes = new int[menuCount];
    /**
     * Read only by render, where it shows the right soft key on a text page that has no select
     * target.
     */
    public static boolean[] keepOpen = new boolean[menuCount];
    /**
     * -1 means no target: cancel then does nothing and render hides the left soft key.
     */
    public static int[] cancelTargets = new int[menuCount];
    public static int[] selectTargets = new int[menuCount];
    /**
     * handleInput, activateItem, updateWindow and render all index arrays with this, so none may
     * run before a menu has been shown.
     */
    public static int currentMenu = -1;
    public static int visibleRows;
    public static int panelHeight;
    public static int firstVisible;
    public static int lastVisible;
    /**
     * Set to 4 on each cursor move and lowered by one per handleInput call; render adds it to the
     * marker gap so the markers spring out and then settle back.
     */
    public static int scrollTimer;

    public static final void buildMenus() {
        // Targets are reset first because defineMenu never touches them; only menus 5 and 7 get
        // them again here, and showMenu gives type-1 menus their opener.
        int i = menuCount;
        while (--i >= 0) {
            cancelTargets[i] = -1;
            selectTargets[i] = -1;
        }
        // The yes/no menus 1, 2, 3, 4, 6 and 9 share this one array, with text 20 first and text
        // 21 second; activateItem tells the two apart by comparing labels with those entries.
        String[] yesNo = new String[]{MainMidlet.getText(20), MainMidlet.getText(21)};
        defineMenu(1, MainMidlet.getText(22), yesNo, 1);
        defineMenu(2, MainMidlet.getText(23), yesNo, 1);
        defineMenu(3, MainMidlet.getText(23), yesNo, 1);
        defineMenu(4, MainMidlet.getText(19), yesNo, 1);
        String[] mainItems;
        // Entry 4 is put first only when a save exists and mode is 0, and entry 42 goes before the
        // last item only when extras are on; actions match by label, so these changes shift
        // positions but not behaviour.
        if (AppState.hasSave && AppState.screen.mode == 0) {
            if (AppState.showExtras) {
                mainItems = new String[]{MainMidlet.getText(4), MainMidlet.getText(2), MainMidlet.getText(5), MainMidlet.getText(7), MainMidlet.getText(6), MainMidlet.getText(42), MainMidlet.getText(8)};
            } else {
                mainItems = new String[]{MainMidlet.getText(4), MainMidlet.getText(2), MainMidlet.getText(5), MainMidlet.getText(7), MainMidlet.getText(6), MainMidlet.getText(8)};
            }
        } else if (AppState.showExtras) {
            mainItems = new String[]{MainMidlet.getText(2), MainMidlet.getText(5), MainMidlet.getText(7), MainMidlet.getText(6), MainMidlet.getText(42), MainMidlet.getText(8)};
        } else {
            mainItems = new String[]{MainMidlet.getText(2), MainMidlet.getText(5), MainMidlet.getText(7), MainMidlet.getText(6), MainMidlet.getText(8)};
        }
        defineMenu(0, null, mainItems, 0);
        String[] pauseItems = new String[]{MainMidlet.getText(3), MainMidlet.getText(5), MainMidlet.getText(7), MainMidlet.getText(1), MainMidlet.getText(8)};
        defineMenu(8, null, pauseItems, 0);
        defineMenu(9, MainMidlet.getText(18), yesNo, 1);
        // The chosen position, 0 to 7, becomes Highlighter.index in activateItem.
        String[] cheatItems = new String[]{"Prologue", "Chapter 1", "Chapter 2", "Chapter 3", "Chapter 4", "Chapter 5", "Chapter 6", "Epilogue"};
        defineMenu(11, "Cheat menu", cheatItems, 1);
        buildOptionsMenu();
        if (AppState.showExtras) {
            // Text pages are wrapped to 166 pixels, with null as the font whenever
            // GameScreen.active is set, the same choice render makes when measuring labels.
            defineMenu(5, MainMidlet.getText(42), AppState.wrapText(MainMidlet.getText(43), 166, GameScreen.active ? null : GameScreen.smallFont), 2);
            cancelTargets[5] = 0;
            selectTargets[5] = -1;
            keepOpen[5] = true;
        }
        // Any mode other than 0 adds demo page 7; mode 2 with an ms-demoUrl property also adds
        // yes/no menu 6, which page 7 opens on select, and otherwise select returns to the main
        // menu.
        if (AppState.screen.mode != 0) {
            AppState.screen.demoUrl = AppState.getProperty("ms-demoUrl");
            if (AppState.screen.mode == 2 && AppState.screen.demoUrl != null) {
                defineMenu(6, MainMidlet.getText(41), yesNo, 1);
            }
            String demoMsg;
            // Entry 39 gets the URL in its %U only when the property exists; without one the raw
            // text is shown.
            if (AppState.screen.demoUrl != null) {
                demoMsg = MainMidlet.formatText(39, new String[]{AppState.screen.demoUrl});
            } else {
                demoMsg = MainMidlet.getText(39);
            }
            defineMenu(7, MainMidlet.getText(38), AppState.wrapText(demoMsg, 166, GameScreen.active ? null : GameScreen.smallFont), 2);
            cancelTargets[7] = -1;
            selectTargets[7] = AppState.screen.mode == 2 && AppState.screen.demoUrl != null ? 6 : 0;
            keepOpen[7] = true;
        }
    }

    public static final void defineMenu(int menuId, String title, String[] items, int type) {
        menuTitles[menuId] = title;
        menuItems[menuId] = items;
        menuTypes[menuId] = type;
    }

    public static final void buildOptionsMenu() {
        String[] opts = new String[]{MainMidlet.getText(AppState.soundOn ? 10 : 11)};
        defineMenu(10, MainMidlet.getText(5), opts, 1);
    }

    /**
     * fromTop starts at the first item; otherwise the menu's last cursor position is restored.
     */
    public static final void openMenu(int menuId, boolean fromTop) {
        showMenu(menuId, fromTop ? 0 : cursors[menuId]);
    }

    public static final void showMenu(int menuId, int cursorIdx) {
        // dialogs return to the menu they were opened from
        if (menuTypes[menuId] == 1) {
            cancelTargets[menuId] = currentMenu;
        }
        // cursorIdx is stored as given, with no range check.
        currentMenu = menuId;
        cursors[currentMenu] = cursorIdx;
        // A list shows at most 6 rows at once and a text page 7, and longer ones scroll through
        // updateWindow.
        visibleRows = Math.min(menuItems[currentMenu].length, menuTypes[currentMenu] == 2 ? 7 : 6);
        // Rows are itemHeight tall with 4-pixel gaps and no gap after the last, so 6 rows of
        // height 12 give 6 * 16 - 4 = 92.
        panelHeight = visibleRows * (AppState.itemHeight + 4) - 4;
        scrollTimer = 0;
        updateWindow();
        AppState.refreshMenu();
        // Every open sets nextState to 6, so any code that opens a menu also leaves whatever state
        // it was in.
        AppState.nextState = 6;
    }

    public static final void setItemText(int menuId, int idx, String text) {
        menuItems[menuId][idx] = text;
    }

    /**
     * Shows body as a type-2 page under the shared id 12, so each call replaces the previous page.
     * openMenu then recomputes visibleRows and panelHeight from itemHeight, and the targets are
     * set after it because showMenu leaves a type-2 menu's targets as they were.
     */
    public static final void openTextPage(String title, String body, int cancelTo, int selectTo) {
        String[] lines = AppState.wrapText(body, 166, GameScreen.active ? null : GameScreen.smallFont);
        visibleRows = Math.min(lines.length, 7);
        panelHeight = visibleRows * (GameScreen.smallFontHeight + 4) - 4;
        defineMenu(12, title, lines, 2);
        openMenu(12, true);
        cancelTargets[currentMenu] = cancelTo;
        selectTargets[currentMenu] = selectTo;
        updateWindow();
        AppState.nextState = 6;
    }

    public static final void activateItem() {
        // Actions are chosen by comparing this label with text-table entries rather than by index,
        // so a label equal to entry 42 opens page 5 from any menu.
        String item = menuItems[currentMenu][cursors[currentMenu]];
        if (item.equals(MainMidlet.getText(42))) {
            openMenu(5, true);
            return;
        }
        if (currentMenu == 5) {
            // Without the property the method falls through, and since no later branch matches
            // menu 5, nothing happens.
            String url = AppState.getProperty("ms-upSellUrl");
            if (url != null) {
                try {
                    // exitGame runs whether or not the platform request throws; on failure it runs
                    // twice.
                    GameScreen.handlePlatform(0, url);
                } catch (Exception e) {
                    AppState.screen.exitGame();
                }

                AppState.screen.exitGame();
                return;
            }
        }
        if (currentMenu == 6) {
            if (item.equals(MainMidlet.getText(20))) {
                try {
                    GameScreen.handlePlatform(0, AppState.screen.demoUrl);
                } catch (Exception e) {
                    AppState.screen.exitGame();
                }

                AppState.screen.exitGame();
                return;
            }
            if (item.equals(MainMidlet.getText(21))) {
                openMenu(0, true);
            }
            return;
        }
        if (currentMenu == 11) {
            // The cursor index follows the order of cheatItems, Prologue being 0.
            Highlighter.index = cursors[currentMenu];
            AppState.screen.openScreen(2);
            return;
        }
        if (currentMenu == 0) {
            if (item.equals(MainMidlet.getText(2))) {
                if (AppState.screen.mode == 0 && AppState.hasSave) {
                    openMenu(2, false);
                    // openMenu has already made the dialog current, so this puts the dialog's
                    // cursor on its second item, text 21.
                    cursors[currentMenu] = 1;
                    return;
                }
                if (AppState.canContinue) {
                    openMenu(11, true);
                    return;
                }
                AppState.screen.openScreen(0);
                return;
            }
            if (item.equals(MainMidlet.getText(4))) {
                AppState.screen.openScreen(1);
                return;
            }
            if (item.equals(MainMidlet.getText(5))) {
                openMenu(10, true);
                return;
            }
            if (item.equals(MainMidlet.getText(6))) {
                // A missing MIDlet-Version attribute shows as ?.
                String version = AppState.midlet.getAppProperty("MIDlet-Version");
                if (version != null) {
                    version = version.trim();
                } else {
                    version = "?";
                }

                openTextPage(MainMidlet.getText(6), MainMidlet.formatText(15, new String[]{version}), currentMenu, -1);
                return;
            }
            if (item.equals(MainMidlet.getText(7))) {
                // The eleven labels fill the %U placeholders of entry 95 in order, and the left,
                // right, up and down labels each appear twice.
                String helpText = MainMidlet.formatText(95, new String[]{GameScreen.getUpKeyLabel(), GameScreen.getDownKeyLabel(), GameScreen.getLeftKeyLabel(), GameScreen.getRightKeyLabel(), GameScreen.getSelectKeyLabel(), GameScreen.getCancelKeyLabel(), GameScreen.getFireKeyLabel(), GameScreen.getLeftKeyLabel(), GameScreen.getRightKeyLabel(), GameScreen.getUpKeyLabel(), GameScreen.getDownKeyLabel()});
                openTextPage(MainMidlet.getText(7), helpText, currentMenu, -1);
                return;
            }
            if (item.equals(MainMidlet.getText(8))) {
                openMenu(4, false);
                cursors[currentMenu] = 1;
                return;
            }
        } else if (currentMenu == 10) {
            if (item.equals(MainMidlet.getText(10))) {
                // The label swaps between entries 10 and 11 in place, and dispatch(1) or
                // dispatch(2) passes the new sound setting to the screen.
                AppState.soundOn = false;
                setItemText(10, cursors[currentMenu], MainMidlet.getText(11));
                AppState.screen.dispatch(1);
                return;
            }
            if (item.equals(MainMidlet.getText(11))) {
                AppState.soundOn = true;
                setItemText(10, cursors[currentMenu], MainMidlet.getText(10));
                AppState.screen.dispatch(2);
                return;
            }
            if (item.equals(MainMidlet.getText(12))) {
                AppState.vibrateOn = false;
                setItemText(10, cursors[currentMenu], MainMidlet.getText(13));
                return;
            }
            if (item.equals(MainMidlet.getText(13))) {
                AppState.vibrateOn = true;
                setItemText(10, cursors[currentMenu], MainMidlet.getText(12));
                return;
            }
        } else if (currentMenu == 4) {
            if (item.equals(MainMidlet.getText(20))) {
                AppState.screen.exitGame();
                return;
            }
            if (item.equals(MainMidlet.getText(21))) {
                // With saveData null the second option returns to the main menu; otherwise it
                // returns to pause menu 8.
                if (AppState.screen.saveData == null) {
                    openMenu(0, false);
                } else {
                    openMenu(8, false);
                }
                return;
            }
        } else if (currentMenu == 9) {
            if (item.equals(MainMidlet.getText(20))) {
                // Any other label leaves soundOn unchanged, but the options menu is still rebuilt
                // from it and refreshOptions still runs.
                AppState.soundOn = true;
            } else if (item.equals(MainMidlet.getText(21))) {
                AppState.soundOn = false;
            }
            buildOptionsMenu();
            AppState.screen.refreshOptions();
            return;
        } else if (currentMenu == 8) {
            if (item.equals(MainMidlet.getText(1))) {
                openMenu(1, false);
                cursors[currentMenu] = 1;
                return;
            }
            if (item.equals(MainMidlet.getText(8))) {
                openMenu(4, false);
                cursors[currentMenu] = 1;
                return;
            }
            if (item.equals(MainMidlet.getText(5))) {
                openMenu(10, true);
                return;
            }
            if (item.equals(MainMidlet.getText(3))) {
                if (AppState.hasSave) {
                    openMenu(3, false);
                    cursors[currentMenu] = 1;
                } else {
                    // Without an existing save, saving starts at once: saveData is cleared, saving
                    // is set and the deadline is two seconds ahead; with a save, menu 3 asks first
                    // and its first option does the same.
                    AppState.screen.saveData.clear();
                    AppState.screen.saveWritten = false;
                    AppState.screen.saving = true;
                    AppState.screen.deadline = System.currentTimeMillis() + 2000L;
                    openMenu(8, true);
                }
                return;
            }
            if (item.equals(MainMidlet.getText(7))) {
                String helpText = MainMidlet.formatText(95, new String[]{GameScreen.getUpKeyLabel(), GameScreen.getDownKeyLabel(), GameScreen.getLeftKeyLabel(), GameScreen.getRightKeyLabel(), GameScreen.getSelectKeyLabel(), GameScreen.getCancelKeyLabel(), GameScreen.getFireKeyLabel(), GameScreen.getLeftKeyLabel(), GameScreen.getRightKeyLabel(), GameScreen.getUpKeyLabel(), GameScreen.getDownKeyLabel()});
                openTextPage(MainMidlet.getText(7), helpText, currentMenu, -1);
                return;
            }
        } else {
            if (currentMenu == 1) {
                if (item.equals(MainMidlet.getText(20))) {
                    AppState.screen.quitToMainMenu();
                    return;
                }
                // Any label other than entry 20 returns to the pause menu.
                openMenu(8, false);
                return;
            }
            if (currentMenu == 2) {
                if (item.equals(MainMidlet.getText(20))) {
                    if (AppState.canContinue) {
                        openMenu(11, true);
                    } else {
                        AppState.screen.openScreen(0);
                    }
                    return;
                }
                openMenu(0, false);
                // When the list was built with a save present and mode 0, index 1 is entry 2, the
                // item that opened this dialog.
                cursors[currentMenu] = 1;
                return;
            }
            if (currentMenu == 3) {
                if (item.equals(MainMidlet.getText(20))) {
                    AppState.screen.saveData.clear();
                    AppState.screen.saveWritten = false;
                    AppState.screen.saving = true;
                    AppState.screen.deadline = System.currentTimeMillis() + 2000L;
                }
                // The pause menu reopens at its stored cursor whether or not saving was started.
                openMenu(8, false);
                return;
            }
        }
    }

    public static final void handleInput() {
        boolean changed = false;
        if (scrollTimer > 0) {
            scrollTimer--;
        }
        // Key bit 1 moves the cursor back, 2 moves it forward, 16 or 64 selects and 128 cancels;
        // only the first matching branch in that order runs.
        if (AppState.isKeyDown(1)) {
            if (--cursors[currentMenu] < 0) {
                // Text pages stop at the top without a redraw, while lists wrap to their last
                // item.
                if (menuTypes[currentMenu] == 2) {
                    cursors[currentMenu] = 0;
                    changed = false;
                } else {
                    cursors[currentMenu] = menuItems[currentMenu].length - 1;
                    changed = true;
                }
            } else {
                changed = true;
            }
            scrollTimer = 4;
        } else if (AppState.isKeyDown(2)) {
            int limit = menuItems[currentMenu].length;
            if (menuTypes[currentMenu] == 2) {
                limit -= 6;
            }
            if (++cursors[currentMenu] >= limit) {
                if (menuTypes[currentMenu] == 2) {
                    cursors[currentMenu] = Math.max(0, limit - 1);
                    changed = false;
                } else {
                    cursors[currentMenu] = 0;
                    changed = true;
                }
            } else {
                changed = true;
            }
            scrollTimer = 4;
        } else if (!AppState.isKeyDown(16) && !AppState.isKeyDown(64)) {
            if (AppState.isKeyDown(128)) {
                // On the pause menu with saveData present, cancel resets the cursor, sets
                // nextState 10 and refreshes; it does not return, so a cancel target, if one is
                // set, is still opened afterwards.
                if (currentMenu == 8 && AppState.screen.saveData != null) {
                    cursors[currentMenu] = 0;
                    AppState.nextState = 10;
                    AppState.refreshMenu();
                }
                if (cancelTargets[currentMenu] != -1) {
                    openMenu(cancelTargets[currentMenu], false);
                    scrollTimer = 0;
                }
            }
        } else if (selectTargets[currentMenu] != -1) {
            // A select target opens that menu from its first item instead of running activateItem,
            // which is how page 7 leads to menu 6 or 0.
            openMenu(selectTargets[currentMenu], true);
        } else {
            activateItem();
        }
        // Only cursor moves set changed, because a menu switch has already rebuilt the window
        // inside showMenu.
        if (changed) {
            updateWindow();
        }
    }

    public static final void updateWindow() {
        // text pages scroll from the cursor line; lists keep the cursor centred
        if (menuTypes[currentMenu] == 2) {
            // Text pages show up to 7 lines starting at the cursor.
            firstVisible = cursors[currentMenu];
            lastVisible = Math.min(firstVisible + 7, menuItems[currentMenu].length);
        } else {
            // Lists keep the cursor centred: 10 items, 6 rows and cursor 8 give first 5 and last
            // 11, which the clamp turns into rows 4 to 9; cursor 2 gives rows 0 to 5.
            firstVisible = Math.max(0, cursors[currentMenu] - (visibleRows >> 1));
            lastVisible = firstVisible + visibleRows;
            if (lastVisible >= menuItems[currentMenu].length) {
                lastVisible = menuItems[currentMenu].length;
                firstVisible = Math.max(0, lastVisible - visibleRows);
            }
        }
    }

    public static final void render(Graphics g) {
        // Menu 9 is drawn over screen 0, and every other menu over the background image.
        if (currentMenu == 9) {
            AppState.drawScreen(g, 0);
        } else {
            AppState.background.draw(g, 0, 0);
        }
        if (menuTitles[currentMenu] != null) {
            g.setColor(16777215);
            // x 88 centres on the 176-pixel layout, and the title sits halfway between the top and
            // the panel top: panelHeight 92 gives a panel top of (116 >> 1) + 44 = 102 and a title
            // y of 51.
            AppState.drawText(g, GameScreen.smallFont, menuTitles[currentMenu], 3, 88, (208 - panelHeight >> 1) + 44 >> 1, Graphics.TOP | Graphics.HCENTER);
        }
        int offset = (208 - panelHeight >> 1) + 44;
        for (int i = firstVisible; i < lastVisible; i++) {
            if (menuTypes[currentMenu] != 2 && i == cursors[currentMenu]) {
                // White 0xFFFFFF marks the cursor row and grey 0xA0A0A0 the rest; text pages draw
                // every line grey.
                g.setColor(16777215);
            } else {
                g.setColor(10526880);
            }
            AppState.drawText(g, GameScreen.smallFont, menuItems[currentMenu][i], 3, 88, offset, Graphics.TOP | Graphics.HCENTER);
            if (menuTypes[currentMenu] != 2 && i == cursors[currentMenu]) {
                int h = GameScreen.active ? BitmapFont.lineHeight : GameScreen.smallFontHeight;
                // The markers sit 5 pixels plus scrollTimer beyond half the label width on each
                // side of x 88, so after a move they start 4 pixels further out and close in as
                // the timer runs down.
                int tw = (AppState.measureText(GameScreen.active ? null : GameScreen.smallFont, menuItems[currentMenu][i]) >> 1) + 5 + scrollTimer;
                AppState.markers[0].draw(g, 88 - tw - AppState.markers[0].width, offset + (h - AppState.markers[0].height >> 1));
                AppState.markers[1].draw(g, 88 + tw, offset + (h - AppState.markers[0].height >> 1));
            }
            offset += AppState.itemHeight + 4;
        }
        // Arrows appear only past 6 items. Lists always show both, while a text page hides
        // arrows[3] at cursor 0 and arrows[2] once the cursor reaches max - 1.
        if (6 < menuItems[currentMenu].length) {
            int max = menuItems[currentMenu].length;
            if (menuTypes[currentMenu] == 2) {
                max -= 6;
            }
            if (menuTypes[currentMenu] != 2 || cursors[currentMenu] > 0) {
                AppState.arrows[3].draw(g, 176 - AppState.arrows[0].width >> 1, (208 - panelHeight >> 1) + 44 - AppState.arrows[0].height - 3);
            }
            if (menuTypes[currentMenu] != 2 || cursors[currentMenu] < max - 1) {
                AppState.arrows[2].draw(g, 176 - AppState.arrows[0].width >> 1, offset);
            }
        }
        if (AppState.logo != null) {
            int cx = (176 - AppState.logo.width) >> 1;
            // The logo is centred horizontally and placed as far from the top as from the sides.
            AppState.logo.draw(g, cx, cx);
        }
        if (AppState.screen.mode != 0 && currentMenu == 0) {
            AppState.drawOverlay(g);
        }
        boolean needLeft = false;
        boolean needRight = false;
        // The left soft key shows when a cancel target exists, and always on the pause menu with
        // saveData present, where cancel sets nextState 10.
        if (currentMenu != 8 || AppState.screen.saveData == null) {
            if (cancelTargets[currentMenu] != -1) {
                needLeft = true;
            }
        } else {
            needLeft = true;
        }
        // The right soft key shows on every list, and on a text page only with a select target or
        // keepOpen; drawFrame gets bit 1 for left and bit 2 for right.
        if (selectTargets[currentMenu] != -1 || keepOpen[currentMenu] || menuTypes[currentMenu] != 2) {
            needRight = true;
        }
        AppState.screen.drawFrame(g, (needLeft ? 1 : 0) | (needRight ? 2 : 0));
    }
}
