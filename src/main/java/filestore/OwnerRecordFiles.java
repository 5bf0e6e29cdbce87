package filestore;

import android.util.AtomicFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

/**
 * The owner records of the reward keys: one file per binding in the key directory.
 */
public final class OwnerRecordFiles {
    public final File directory;

    public OwnerRecordFiles(File directory) {
        this.directory = directory;
    }

    public AtomicFile ownerFile(UUID bindingId) {
        return new AtomicFile(new File(directory, bindingId + ".owner"));
    }

    /** Returns the stored record, or null when this binding has none. */
    public byte[] readOwnerRecord(UUID bindingId) throws IOException {
        try {
            return ownerFile(bindingId).readFully();
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
