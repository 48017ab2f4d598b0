package com.quarario;

import android.os.Environment;

import com.quarario.activities.MainActivity;
import com.quarario.util.Constants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

// The status folder as the messenger leaves it, and the app's static state reset between tests.
public class Statuses {

    public static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    public static void reset() {
        MainActivity.filesListForImage.clear();
        MainActivity.filesListForVideo.clear();
        Constants.IS_BACK = true;
        folder().mkdirs();
    }

    // Writes a status file whose content is its name, modified at the given second.
    public static File write(String name, long second) throws IOException {
        File file = new File(folder(), name);
        Files.write(file.toPath(), name.getBytes());
        file.setLastModified(second * 1000);
        return file;
    }
}
