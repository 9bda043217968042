package com.mivorio.dev706301.app838127;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one file off the main thread and tells the listener, on the main thread, whether the
 * file is gone.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface FileDeleteListener {
        void onFileDeleted(boolean aDeleted);
    }

    private final FileDeleteListener listener;

    public FileDeleteTask(FileDeleteListener aListener) {
        listener = aListener;
    }

    @Override
    protected Boolean doInBackground(String... aPaths) {
        File file = new File(aPaths[0]);
        return file.delete() || !file.exists();
    }

    @Override
    protected void onPostExecute(Boolean aDeleted) {
        if (listener != null) listener.onFileDeleted(aDeleted);
    }
}
