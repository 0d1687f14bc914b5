/*
 * Keeps a list of open SDK windows in the order they were added, and finds them by identifier or
 * group. Single lookups scan from the end so the newest match wins, while the group methods act on
 * every match.
 */
package com.lorlabex.tools;

import android.view.View;

import com.lorlabex.tools.widget.INativeWindow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's windows that are on screen, oldest first. A window is found by its identifier (by
 * default its class name) and grouped by its group; where several match, the newest is taken.
 */
public final class KGWindowManager {
    /**
     * A copy-on-write list: each loop runs over a snapshot, so a window that leaves the list while
     * being closed doesn't disturb the loop or throw.
     */
    private static final List<INativeWindow> windows = new CopyOnWriteArrayList<>();

    public static void add(INativeWindow window) {
        // Adding the same window twice keeps one entry.
        if (window != null && !windows.contains(window)) {
            windows.add(window);
        }
    }

    public static void remove(INativeWindow window) {
        windows.remove(window);
    }

    public static int getNativeWindowCount() {
        return windows.size();
    }

    public static INativeWindow getNativeWindow(String identifier) {
        // Scans newest first: with A and then B both named "x", getNativeWindow("x") returns B.
        for (int i = windows.size() - 1; i >= 0; i--) {
            INativeWindow window = windows.get(i);
            if (identifier != null && identifier.equals(window.getWindowIdentifier())) {
                return window;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends INativeWindow> T getNativeWindow(Class<T> type) {
        // Matches only windows whose identifier is the class's full name.
        return (T) getNativeWindow(type.getName());
    }

    public static void closeWindow(String identifier) {
        INativeWindow window = getNativeWindow(identifier);
        if (window != null) {
            window.closeCurrentWindow();
        }
    }

    public static void closeWindow(Class<?> type) {
        closeWindow(type.getName());
    }

    public static void closeWindow(String group, String identifier) {
        for (INativeWindow window : windows) {
            // Closes every window that matches both values, unlike closeWindow(identifier), which
            // closes just the newest.
            if (group.equals(window.getWindowGroup()) && identifier.equals(window.getWindowIdentifier())) {
                window.closeCurrentWindow();
            }
        }
    }

    public static void closeWindowsByGroup(String group) {
        for (INativeWindow window : windows) {
            if (group.equals(window.getWindowGroup())) {
                window.closeCurrentWindow();
            }
        }
    }

    public static void hideWindowByGroup(String group) {
        setVisibility(group, View.GONE);
    }

    public static void showWindowByGroup(String group) {
        setVisibility(group, View.VISIBLE);
    }

    public static boolean isContainsGroup(String group) {
        for (INativeWindow window : windows) {
            if (group.equals(window.getWindowGroup())) {
                return true;
            }
        }
        return false;
    }

    private static void setVisibility(String group, int visibility) {
        for (INativeWindow window : windows) {
            // Windows with no view yet are skipped; GONE also frees their layout space, unlike
            // INVISIBLE.
            if (group.equals(window.getWindowGroup()) && window.getRealView() != null) {
                window.getRealView().setVisibility(visibility);
            }
        }
    }
}
