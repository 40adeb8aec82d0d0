/*
 * Holds the MIDlet entry point and the shared string table. The constructor publishes the instance
 * and builds the AppState, while pause and destroy set AppState flags and stop sound channel 0.
 * loadTexts fills the static texts array from a resource, and getText and formatText read that
 * array, so loadTexts must run before any text lookup.
 */
import java.io.DataInputStream;

import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

    private AppState game;
    public static MainMidlet instance;
    public static String[] texts;

    public MainMidlet() {
        instance = this;
        game = new AppState(this);
    }

    public final void startApp() {
    }

    public final void pauseApp() {
        if (game != null) {
            AppState.paused = true;
        }
    }

    public final void destroyApp(boolean unconditional) {
        Sound.stop(0);
        AppState.running = false;
    }

    public static final void loadTexts(String path) {
        try {
            DataInputStream in = new DataInputStream(instance.getClass().getResourceAsStream(path));
            int numTexts = in.readInt();
            boolean[] skip = new boolean[numTexts];
            // With no Highlighter.current this is -1, which matches no range, so every index
            // inside any range is skipped.
            int chapter = Highlighter.current == null ? -1 : Highlighter.current.currentId;
            // texts inside a range other than the current one are not kept
            for (int i = 0; i < numTexts; i++) {
                for (int j = 0; j < Highlighter.ranges.length; j++) {
                    // Range 0 is kept when the current chapter is 6, so chapter 6 sees its own
                    // texts and those of range 0; range bounds are inclusive.
                    if (j != 0 || chapter != 6) {
                        short idxStart = Highlighter.ranges[j][0];
                        short idxEnd = Highlighter.ranges[j][1];
                        if (chapter != j && i >= idxStart && i <= idxEnd) {
                            skip[i] = true;
                            break;
                        }
                    }
                }
            }
            MainMidlet.texts = new String[numTexts];
            // Every string is read, even a skipped one, to advance the stream; skipped slots stay
            // null.
            for (int i = 0; i < numTexts; i++) {
                String text = in.readUTF();
                if (!skip[i]) {
                    MainMidlet.texts[i] = text;
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String getText(int idx) {
        // A skipped text comes back as null here; an index past the table gives a marker, so 500
        // yields No text: 500.
        if (idx < texts.length) {
            return texts[idx];
        }
        return new StringBuffer().append("No text: ").append(idx).toString();
    }

    public static final String formatText(int idx, int[] formatParams, String[] formatStr) {
        String s = getText(idx);
        // A non-null int array sets the count; with neither array given the count is -1, the loop
        // never runs and the text comes back unchanged.
        int numParams = formatParams != null ? formatParams.length : formatStr != null ? formatStr.length : -1;
        for (int p = 0; p < numParams; p++) {
            // Each pass replaces the leftmost remaining %U, so parameters fill placeholders in
            // order: Got %U of %U with strings 3 and 5 becomes Got 3 of 5. A string entry wins,
            // and a null one falls back to the text at formatParams[p].
            if (formatStr != null && formatStr[p] != null) {
                s = replaceFirst(s, "%U", formatStr[p]);
            } else {
                s = replaceFirst(s, "%U", getText(formatParams[p]));
            }
        }
        return s;
    }

    public static final String formatText(int idx, int[] params) {
        return formatText(idx, params, null);
    }

    public static final String formatText(int idx, String[] params) {
        return formatText(idx, null, params);
    }

    public static final String replaceFirst(String original, String pattern, String replacement) {
        String result;
        int idx = original.indexOf(pattern);
        if (idx != -1) {
            result = new StringBuffer().append(original.substring(0, idx)).append(replacement).append(original.substring(idx + pattern.length())).toString();
        } else {
            result = original;
        }
        return result;
    }
}
