/*
 * Static, shared list of Song objects kept in order of last addition, without duplicates.
 */
package com.lordevex.edu.net.bean;

import java.util.ArrayList;
import java.util.List;

public class PlayHistory {
    private static List<Song> songs = new ArrayList<>();

    public static void addSong(Song song) {
        // An equal song is removed first, so replaying it moves it to the end.
        if (songs.contains(song)) {
            songs.remove(song);
        }
        songs.add(song);
    }

    public static void removeAll() {
        // iterate over a copy so removing does not disturb the iteration
        for (Song song : new ArrayList<>(songs)) {
            removeSong(song);
        }

    }

    /**
     * Returns the live list, so changes made by callers alter the history itself.
     */
    public static List<Song> getSongs() {
        return songs;
    }

    public static void removeSong(Song song) {
        songs.remove(song);


    }
}
