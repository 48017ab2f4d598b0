/*
 * Scans the status folder into MainActivity's two shared static lists, and saves or shares their
 * files. The grids pass positions that index into those lists, so saving or sharing by position is
 * only right after getListFiles has filled them in the order the grid shows. Saving copies files
 * into one folder on external storage and ends in a snackbar on the given view. Sharing hands file
 * URIs to a system chooser.
 */
package com.quarario.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.quarario.R;
import com.quarario.activities.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Functions {
    // The one folder that downloads go to.
    public static final String SAVE_FOLDER = "StatusSaver";

    // Fills both lists from the status folder, newest first, as the grids' refresh does.
    public static void getListFiles(File parentDir) {
        // Both lists are cleared before listing, so a missing or unreadable folder, where
        // listFiles gives null, leaves them empty rather than stale.
        MainActivity.filesListForImage.clear();
        MainActivity.filesListForVideo.clear();
        File[] files = parentDir.listFiles();
        if (files == null) {
            return;
        }
        // Sorts oldest first by modification time. Reversing the Arrays.asList view then flips the
        // backing array itself, giving newest first: times 100, 300, 200 become 300, 200, 100.
        Arrays.sort(files, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));
        Collections.reverse(Arrays.asList(files));
        for (File file : files) {
            String name = file.getName();
            // The suffix test is case-sensitive, so upper.JPG joins neither list. Files with other
            // suffixes, such as note.txt, are skipped too.
            if (name.endsWith(".jpg") || name.endsWith(".png")) {
                MainActivity.filesListForImage.add(file);
            } else if (name.endsWith(".mp4") || name.endsWith(".gif")) {
                MainActivity.filesListForVideo.add(file);
            }
        }
    }

    private static ArrayList<File> getList(String type) {
        // Any type other than exactly "image" selects the video list.
        return type.equals("image") ? MainActivity.filesListForImage : MainActivity.filesListForVideo;
    }

    private static File getSaveFolder() {
        return new File(Environment.getExternalStorageDirectory(), SAVE_FOLDER);
    }

    // Copies the files, byte for byte, into the save folder and tells the user how it went.
    private static void saveFiles(Context context, View view, List<File> files) {
        File folder = getSaveFolder();
        // The success message is prepared up front and is replaced only when an IOException
        // escapes the copy.
        String message = context.getString(R.string.saved_msg, folder.getPath());
        try {
            // A plain file already at the folder's path fails both isDirectory and mkdirs, so the
            // IOException carries that path and the user sees save_failed_msg with it.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException(folder.getPath());
            }
            for (File file : files) {
                // Each copy is written under the source file's name and overwrites any earlier
                // save of that name. Files copied before a failure stay in the folder.
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = new FileOutputStream(new File(folder, file.getName()))) {
                    byte[] buffer = new byte[8192];
                    int length;
                    // read gives -1 at end of file, which stops the loop, and each chunk of up to
                    // 8192 bytes is written as it is read.
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                }
            }
        } catch (IOException e) {
            // Because the catch sits outside the loop, one failure skips all remaining copies.
            message = context.getString(R.string.save_failed_msg, e.getMessage());
        }
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public static void downloadStatus(Context context, View view, File file, String type) {
        saveFiles(context, view, Collections.singletonList(file));
    }

    public static void downloadMultipleStatus(Context context, View view, ArrayList<Integer> positions, String type) {
        ArrayList<File> files = new ArrayList<>();
        for (int position : positions) {
            // Positions are looked up in the list the type names, in the caller's order. A
            // position past the end throws IndexOutOfBoundsException before anything is copied.
            files.add(getList(type).get(position));
        }
        saveFiles(context, view, files);
    }

    public static void shareFile(Context context, String path, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type + "/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // The send intent is wrapped in a chooser, so the started activity carries it as
        // EXTRA_INTENT, which is where GridTest reads it.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    public static void shareMultipleFile(Context context, ArrayList<Integer> positions, String type) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int position : positions) {
            // URIs keep the order of the positions, so a selection made as 2 then 0 shares those
            // two files in that order.
            uris.add(Uri.fromFile(getList(type).get(position)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(type + "/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }
}
