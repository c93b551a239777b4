package com.fr.base.chart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the charts of each session sent to the web client, kept by chart id so later requests of
 * the session can refresh them.
 */
public class ChartWebSource {

    /**
     * Session id to (chart id to source). Both levels are concurrent, and entries stay until clear
     * is called for the session.
     */
    private static final Map<String, Map<String, Object>> SOURCES = new ConcurrentHashMap<String, Map<String, Object>>();

    private ChartWebSource() {
    }

    private static Map<String, Object> sourcesOf(String sessionID, boolean create) {
        // A null session id has no map, so a put under it is dropped.
        if (sessionID == null) {
            return null;
        }
        Map<String, Object> map = SOURCES.get(sessionID);
        if (map == null && create) {
            // Checked again under the lock so two threads putting the first chart of a session
            // share one inner map instead of one replacing the other.
            synchronized (SOURCES) {
                map = SOURCES.get(sessionID);
                if (map == null) {
                    map = new ConcurrentHashMap<String, Object>();
                    SOURCES.put(sessionID, map);
                }
            }
        }
        return map;
    }

    public static void putChartSource(String sessionID, String chartID, Object source) {
        // Null ids and sources are not stored, as ConcurrentHashMap rejects null keys and values.
        if (chartID == null || source == null) {
            return;
        }
        Map<String, Object> map = sourcesOf(sessionID, true);
        if (map != null) {
            map.put(chartID, source);
        }
    }

    public static Object getChartSource(String sessionID, String chartID) {
        Map<String, Object> map = sourcesOf(sessionID, false);
        return map == null || chartID == null ? null : map.get(chartID);
    }

    public static boolean containsChartSource(String sessionID, String chartID) {
        // A chart with nothing stored counts as absent.
        return getChartSource(sessionID, chartID) != null;
    }

    /**
     * The painter kept under the id; null when none or when something else is kept there.
     */
    public static BaseChartPainter getChartPainter(String sessionID, String chartID) {
        Object o = getChartSource(sessionID, chartID);
        return o instanceof BaseChartPainter ? (BaseChartPainter) o : null;
    }

    /**
     * Forgets every chart of the session.
     */
    public static void clear(String sessionID) {
        if (sessionID != null) {
            SOURCES.remove(sessionID);
        }
    }
}
