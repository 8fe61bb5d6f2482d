/*
 * Keeps per-key view and click counts with a payload, held in a static list and persisted as one
 * string in the default SharedPreferences. Every constructor reloads the list from storage, and
 * every change is saved at once. Callers walk pending entries by index through findNextPending,
 * then read and reset the counts. Entries whose counts are both zero stay in memory but are left
 * out when saving, so they disappear at the next load.
 */
package com.prirovio.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prirovio.ads.AppState;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OfflineViewReportStore {
    final String prefsKey = "Offline_View_Report_Store";

    /**
     * AppState.appContext must be set before an instance is created, since these fields are
     * initialized at construction.
     */
    Context             context = AppState.appContext;
    SharedPreferences   prefs   = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor  = prefs.edit();

    /**
     * Static, so all instances share one list, and creating a new instance clears it and reloads
     * it from storage.
     */
    static ArrayList<ReportEntry> entries = new ArrayList<ReportEntry>();

    public class ReportEntry {
        public ReportEntry(String key,
        int    viewCount,
        int    clickCount,
        String payload) {
            this.key = key;
            this.viewCount = viewCount;
            this.clickCount = clickCount;
            this.payload = payload;

        }
        String key = "";
        int    viewCount   = 0;
        int    clickCount  = 0;
        String payload     = "";
    }

    public OfflineViewReportStore() {
        load();
    }

    /**
     * Creates an entry with zero counts for an unseen key and keeps the payload given then; later
     * calls for the same key leave the stored payload as it is. Always returns true.
     */
    public Boolean recordClick(String key, String payload) {

        int ix = findEntryIndex(key);
      if (ix == -1) {
          entries.add(new ReportEntry(key, 0, 0, payload));
          ix = entries.size() - 1;
      }
      entries.get(ix).clickCount++;
      save();

      return true;
    }

    public Boolean recordView(String key, String payload) {

        int ix = findEntryIndex(key);
        if (ix == -1) {
            entries.add(new ReportEntry(key, 0, 0, payload));
            ix = entries.size() - 1;
        }
        entries.get(ix).viewCount++;
        save();
        return true;
    }

    /**
     * An index at or past the end gives 0; a negative index still reaches get and throws.
     */
    public int getViewCount(int ix) {
        if (entries.size() > ix)
        return entries.get(ix).viewCount;
        else
        return 0;
    }

    public int getClickCount(int ix) {
        if (entries.size() > ix)
        return entries.get(ix).clickCount;
        else
        return 0;
    }

    /**
     * Zeroing both counts makes the entry drop out at the next save, but its index stays valid
     * until the list is reloaded.
     */
    public void resetViewCount(int ix) {
        if (entries.size() > ix)
        entries.get(ix).viewCount = 0;
        save();
    }

    public void resetClickCount(int ix) {
        if (entries.size() > ix)
            entries.get(ix).clickCount = 0;
        save();

    }


    public int findNextPending() {
        // Scanning starts at the first entry each time, so the same entry comes back until both its
        // counts are zero, and an entry that got counts or moved since the last call is found.
        for(int i=0; i<entries.size(); i++) {
            if (entries.get(i).viewCount !=0 || entries.get(i).clickCount !=0 ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike the count getters, this has no range check, so the -1 from findNextPending throws
     * here.
     */
    public String getKey(int ix) {
        return entries.get(ix).key;
    }

    public String getPayload(int ix) {
        return entries.get(ix).payload;
    }
    // records are stored as "key,views,clicks,payload" separated by "---"; the counts are the last
    // pair of number fields, so a key or payload may hold commas and a payload may be empty
    private static final Pattern recordPattern = Pattern.compile("(.*),(-?\\d+),(-?\\d+),(.*)", Pattern.DOTALL);

    /**
     * Parses the stored string into the shared list, replacing whatever it held. Keys and payloads
     * must not contain "---", since that splits the records. A count outside int range makes
     * parseInt throw out of the constructor.
     */
    private void load() {
        String rawStore = prefs.getString(prefsKey, "");
        String[] contents = rawStore.split("---");
        entries.clear();
        for(int i=0; i<contents.length; i++) {
            // Skips the empty piece of an empty store.
            Matcher fields = recordPattern.matcher(contents[i]);
            if (fields.matches()) {
                ReportEntry entry = new ReportEntry(fields.group(1), Integer.parseInt(fields.group(2)), Integer.parseInt(fields.group(3)), fields.group(4));
                entries.add(entry);
            }
        }
    }
    /**
     * Rebuilds the whole stored string on each call, so an entry with key "a", 2 views, 0 clicks
     * and payload "p" is written as "a,2,0,p---". commit writes synchronously before returning.
     */
    public void save() {
        String toRecord = "";

        for(int i=0; i<entries.size(); i++) {

            if (entries.get(i).clickCount != 0 || entries.get(i).viewCount != 0) {
                toRecord += entries.get(i).key + "," + entries.get(i).viewCount + "," + entries.get(i).clickCount + "," + entries.get(i).payload + "---";
            }
        }
        editor.putString(prefsKey, toRecord);
        editor.commit();
    }

    /**
     * Compares keys exactly and returns the first match, so each key maps to at most one entry.
     */
    private int findEntryIndex(String key) {
        for(int i=0; i<entries.size(); i++){
            if (entries.get(i).key.equals(key))
                return i;
        }
        return -1;
    }
}
