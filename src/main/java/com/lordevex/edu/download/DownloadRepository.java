/*
 * Keeps each downloadable file's record and download state in one SQLite table, keyed by
 * resourcesId. Every call opens its own DbHelper in try-with-resources and closes it before
 * returning, so no connection outlives a call. insert writes a whole FileModel, while saveProgress
 * and updateStatus change a few columns of an existing row. The two list queries rebuild FileModel
 * objects from one user's rows. Most columns, numbers included, are stored as TEXT and come back
 * as strings.
 */
package com.lordevex.edu.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordevex.edu.net.bean.FileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The download store: one SQLite row per downloadable file (a FileModel) of a user, keyed by
 * resourcesId. Status: 0 new, 1 queued, 2 downloading, 3 done, 4 paused, 5 failed.
 */
public class DownloadRepository {

    static final String DB_NAME = "download.db";
    static final String TABLE = "download_file";

    /**
     * The application context, so the repository never holds on to the Activity or Service that
     * created it.
     */
    private final Context context;

    public DownloadRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Schema version 1. A fresh helper is built for every operation and closed with it.
     */
    static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context.getApplicationContext(), DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // resourcesId is INTEGER PRIMARY KEY, so it is also SQLite's rowid. status becomes 0
            // when an insert leaves it out.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "resourcesId INTEGER PRIMARY KEY, id TEXT, userId TEXT, courseId TEXT, courseName TEXT,"
                    + " imgIndex TEXT, chapterId TEXT, lessonId TEXT, lessonName TEXT, plateId TEXT, name TEXT,"
                    + " typeRaw TEXT, url TEXT, remoteURL TEXT, localPath TEXT, resumeDataPath TEXT, fileSize TEXT,"
                    + " downloadProgress TEXT, downloadDate TEXT, updatedAt TEXT, isDownload INTEGER,"
                    + " status INTEGER NOT NULL DEFAULT 0)");
        }

        /**
         * Runs only when the version passed to the constructor is above the stored one, which
         * never happens at version 1.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** Adds a file record, or replaces the one with the same resourcesId. */
    public void insert(FileModel f) {
        // Every column is written from f, so a replaced row takes all of f's values, nulls
        // included, not just the changed ones.
        ContentValues v = new ContentValues();
        v.put("resourcesId", f.getResourcesId());
        v.put("id", f.getId());
        v.put("userId", f.getUserId());
        v.put("courseId", f.getCourseId());
        v.put("courseName", f.getCourseName());
        v.put("imgIndex", f.getImgIndex());
        v.put("chapterId", f.getChapterId());
        v.put("lessonId", f.getLessonId());
        v.put("lessonName", f.getLessonName());
        v.put("plateId", f.getPlateId());
        v.put("name", f.getName());
        v.put("typeRaw", f.getTypeRaw());
        v.put("url", f.getUrl());
        v.put("remoteURL", f.getRemoteURL());
        v.put("localPath", f.getLocalPath());
        v.put("resumeDataPath", f.getResumeDataPath());
        v.put("fileSize", f.getFileSize());
        v.put("downloadProgress", f.getDownloadProgress());
        v.put("downloadDate", f.getDownloadDate());
        v.put("updatedAt", f.getUpdatedAt());
        v.put("isDownload", f.getIsDownload());
        v.put("status", f.getStatus());
        try (DbHelper helper = new DbHelper(context)) {
            // CONFLICT_REPLACE removes the old row with the same resourcesId before inserting, so
            // inserting one file twice leaves a single row.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Persists a file's download state: status, progress, resume file and time. */
    public void saveProgress(int resourcesId, int status, String progress, String resumeDataPath) {
        // Only these four columns change, and updatedAt becomes the current time in milliseconds
        // as text. When there is no row for resourcesId nothing is written, because update never
        // inserts.
        ContentValues v = new ContentValues();
        v.put("status", status);
        v.put("downloadProgress", progress);
        v.put("resumeDataPath", resumeDataPath);
        v.put("updatedAt", String.valueOf(System.currentTimeMillis()));
        update(context, resourcesId, v);
    }

    /**
     * Changes status alone; updatedAt and downloadProgress keep their old values.
     */
    public static void updateStatus(Context context, int resourcesId, int status) {
        ContentValues v = new ContentValues();
        v.put("status", status);
        update(context, resourcesId, v);
    }

    private static void update(Context context, int resourcesId, ContentValues v) {
        try (DbHelper helper = new DbHelper(context)) {
            // The id is bound as text, and SQLite converts it to a number when comparing against
            // the INTEGER column, so "42" matches row 42.
            helper.getWritableDatabase().update(TABLE, v, "resourcesId = ?", new String[]{String.valueOf(resourcesId)});
        }
    }

    public static void deleteByResourcesId(Context context, int resourcesId) {
        try (DbHelper helper = new DbHelper(context)) {
            // Removes the row only; nothing here touches the files at localPath or resumeDataPath.
            helper.getWritableDatabase().delete(TABLE, "resourcesId = ?", new String[]{String.valueOf(resourcesId)});
        }
    }

    /** Files of the user (of one course, or of all when courseId is null) whose status is doneStatus. */
    public static List<FileModel> queryCompletedFiles(Context context, String userId, String courseId, int doneStatus) {
        return query(context, userId, courseId, "status = ?", doneStatus);
    }

    /** Files of the user (of one course, or of all when courseId is null) not yet at doneStatus. */
    public static List<FileModel> queryDownloadingFiles(Context context, String userId, String courseId, int doneStatus) {
        // "status != ?" keeps every other state, so with doneStatus 3 the list holds new, queued,
        // downloading, paused and failed files.
        return query(context, userId, courseId, "status != ?", doneStatus);
    }

    public static String getCourseName(Context context, String userId, String courseId) {
        // LIMIT 1 with no ORDER BY reads the courseName of whichever matching row SQLite finds
        // first. When no row matches, the result is null.
        try (DbHelper helper = new DbHelper(context);
             Cursor c = helper.getReadableDatabase().rawQuery("SELECT courseName FROM " + TABLE
                     + " WHERE userId = ? AND courseId = ? LIMIT 1", new String[]{userId, courseId})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static List<FileModel> query(Context context, String userId, String courseId, String statusClause, int status) {
        // Arguments are added in the order of their placeholders: userId, status, then courseId.
        // Example: userId "u1", courseId null, status 3 and "status = ?" give "userId = ? AND
        // status = ?" with ["u1", "3"].
        List<String> args = new ArrayList<>();
        String where = "userId = ? AND " + statusClause;
        args.add(userId);
        args.add(String.valueOf(status));
        if (courseId != null) {
            where += " AND courseId = ?";
            args.add(courseId);
        }
        List<FileModel> list = new ArrayList<>();
        // Sorting by rowid means sorting by resourcesId, smallest first, not by insertion order.
        try (DbHelper helper = new DbHelper(context);
             Cursor c = helper.getReadableDatabase().query(TABLE, null, where, args.toArray(new String[0]),
                     null, null, "rowid")) {
            while (c.moveToNext()) {
                // The constructor takes these fourteen columns in this order; the remaining
                // columns are set through the setters below.
                FileModel f = new FileModel(str(c, "id"), str(c, "chapterId"), str(c, "courseId"), str(c, "downloadDate"),
                        str(c, "downloadProgress"), str(c, "fileSize"), str(c, "lessonId"), str(c, "localPath"),
                        str(c, "name"), str(c, "remoteURL"), str(c, "resumeDataPath"), str(c, "typeRaw"),
                        str(c, "updatedAt"), str(c, "userId"));
                f.setCourseName(str(c, "courseName"));
                f.setImgIndex(str(c, "imgIndex"));
                f.setLessonName(str(c, "lessonName"));
                f.setPlateId(str(c, "plateId"));
                f.setUrl(str(c, "url"));
                f.setResourcesId(c.getInt(c.getColumnIndexOrThrow("resourcesId")));
                f.setIsDownload(c.getInt(c.getColumnIndexOrThrow("isDownload")));
                f.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
                list.add(f);
            }
        }
        return list;
    }

    private static String str(Cursor c, String column) {
        // Returns null for a NULL column. A column name not in the table makes
        // getColumnIndexOrThrow throw.
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}
