/*
 * Stand-in for the device's calendar provider (authority com.android.calendar, CalendarContract),
 * which Robolectric does not have. It keeps the calendars, events and reminders tables in memory
 * and answers insert, query, update and delete on them and on their rows (.../events/<id>); a
 * selection may join "column = ?", "column >= ?" and "column <= ?" with AND. As on a device, only a
 * sync adapter (caller_is_syncadapter=true) inserts a calendar, and deleting a calendar or an event
 * deletes its events or reminders. A test or the example host registers it with Robolectric.
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each table as an in-memory list of rows with its own _id counter, so the data lasts only
 * as long as this provider instance.
 */
public class CalendarProvider2 extends ContentProvider {
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Long> lastIds = new HashMap<>();

    @Override
    public boolean onCreate() {
        for (String table : new String[]{"calendars", "events", "reminders"}) {
            tables.put(table, new ArrayList<>());
        }
        return true;
    }

    private List<Map<String, Object>> table(Uri uri) {
        List<Map<String, Object>> table = tables.get(uri.getPathSegments().get(0));
        if (table == null) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return table;
    }

    /** The rows of the URI (one where it names a row) that the selection takes. */
    private List<Map<String, Object>> rows(Uri uri, String selection, String[] args) {
        String id = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(uri)) {
            if ((id == null || id.equals(String.valueOf(row.get("_id")))) && matches(row, selection, args)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        int arg = 0;
        for (String term : selection.split("(?i)\\s+AND\\s+")) {
            String[] parts = term.trim().split("\\s+");
            if (parts.length != 3 || !parts[2].equals("?")) {
                throw new IllegalArgumentException("Unsupported selection " + selection);
            }
            Object value = row.get(parts[0]);
            String wanted = args[arg++];
            int order;
            try {
                order = Long.compare(Long.parseLong(String.valueOf(value)), Long.parseLong(wanted));
            } catch (NumberFormatException e) {
                order = String.valueOf(value).equals(wanted) ? 0 : 1;
            }
            boolean ok = parts[1].equals("=") ? order == 0 : parts[1].equals(">=") ? order >= 0
                    : parts[1].equals("<=") ? order <= 0 : false;
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<Map<String, Object>> table = table(uri);
        if (uri.getPathSegments().get(0).equals("calendars")
                && !"true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER))) {
            throw new IllegalArgumentException("Only sync adapters may insert calendars");
        }
        long id = lastIds.merge(uri.getPathSegments().get(0), 1L, Long::sum);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("_id", id);
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        table.add(row);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<Map<String, Object>> rows = rows(uri, selection, args);
        String[] columns = projection;
        if (columns == null) {
            columns = rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<Map<String, Object>> rows = rows(uri, selection, args);
        for (Map<String, Object> row : rows) {
            for (String key : values.keySet()) {
                row.put(key, values.get(key));
            }
        }
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        List<Map<String, Object>> rows = rows(uri, selection, args);
        String table = uri.getPathSegments().get(0);
        for (Map<String, Object> row : rows) {
            table(uri).remove(row);
            String id = String.valueOf(row.get("_id"));
            if (table.equals("calendars")) {
                delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.CALENDAR_ID + " = ?", new String[]{id});
            } else if (table.equals("events")) {
                delete(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID + " = ?", new String[]{id});
            }
        }
        return rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
