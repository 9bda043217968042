package com.mivorio.dev706301.app838127;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/**
 * Track info of a bundled asset. An asset has no stream status, so its result is empty.
 */
public class AssetTrackInfoTask extends TrackInfoTask<AssetFileDescriptor> {

    public AssetTrackInfoTask(Listener listener) {
        super(listener);
    }

    @Override
    protected LoadResult doInBackground(AssetFileDescriptor... files) {
        for (AssetFileDescriptor file : files) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return LoadResult.empty();
    }
}
