package com.ralvavan.utils.zave;

import java.io.File;
import java.util.Date;

/**
 * A downloaded zave file (or unpacked folder). The natural order puts the best one to delete first:
 * the oldest, then the largest.
 */
public interface ZaveFileDescriptionInterface extends Comparable<ZaveFileDescriptionInterface> {

    String getFileName();

    File getFile();

    /**
     * Bytes on disk, a folder counting everything under it; 0 when missing.
     */
    long getFileSize();

    Date getDownloadedDate();

    /**
     * Turns each description of a listed folder into the caller's own type.
     */
    interface ZaveDescTransformerInterface<T> {
        T transformZaveDataDescription(ZaveMemoryService.ZaveFileDescription description);
    }
}
