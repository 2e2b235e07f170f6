/*
 * Hands downloaded update files to other apps as content URIs. Only directories listed in the
 * resource passed to the superclass are reachable.
 */
package dev.ralreren.ralreren_app;

import androidx.core.content.FileProvider;

/**
 * FileProvider for downloaded update files, configured by update_file_paths.
 */
public final class UpdateFileProvider extends FileProvider {
    public UpdateFileProvider() {
        super(R.xml.update_file_paths);
    }
}
