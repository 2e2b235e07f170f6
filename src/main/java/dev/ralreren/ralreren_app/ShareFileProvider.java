/*
 * Lets other apps read local files through content URIs. The directories it may expose come from
 * the XML resource handed to FileProvider.
 */
package dev.ralreren.ralreren_app;

import androidx.core.content.FileProvider;

/**
 * FileProvider for files shared with other apps, configured by share_file_paths.
 */
public final class ShareFileProvider extends FileProvider {
    public ShareFileProvider() {
        super(R.xml.share_file_paths);
    }
}
