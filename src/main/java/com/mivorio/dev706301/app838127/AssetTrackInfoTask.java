package com.mivorio.dev706301.app838127;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/**
 * The tags of a bundled asset, read through MediaMetadataRetriever from its file descriptor, which
 * the task closes. An asset that can't be read fails the look-up.
 */
public class AssetTrackInfoTask extends TrackInfoTask.TagsTask<AssetFileDescriptor> {

    public AssetTrackInfoTask(TrackInfoListener listener, Runnable failed) {
        super(listener, failed);
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... files) {
        try {
            return readTags(null, files[0]);
        } finally {
            try {
                files[0].close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
