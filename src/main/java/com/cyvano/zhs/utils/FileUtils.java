/*
 * Saves objects to app-private files with Java serialization and reads them back, using
 * ZhsApplication as the context. Writes run on a new thread for each call while reads are
 * synchronous, so a read made straight after a write may still see the old file or none at all.
 */
package com.cyvano.zhs.utils;

import android.content.Context;

import com.cyvano.zhs.ZhsApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {

    public static Object readObjectFile(String fileName) {
        Object object = null;
        try (FileInputStream in = ZhsApplication.getInstance().openFileInput(fileName);
             ObjectInputStream objectin = new ObjectInputStream(in)) {
            // Returns null when the file is missing or unreadable or a class can't be resolved,
            // since these exceptions are only logged.
            object = objectin.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static void writeObjectFile(final String fileName, final Object object) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // MODE_PRIVATE replaces any existing file of this name. The object must be
                // Serializable, or the write fails and is only logged.
                try (FileOutputStream out = ZhsApplication.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
                     ObjectOutputStream objOut = new ObjectOutputStream(out)) {
                    objOut.writeObject(object);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
