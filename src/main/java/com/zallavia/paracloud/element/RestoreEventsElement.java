/*
 * Describes one restore event: a BSON ObjectId, the file or folder it names in a nested holder,
 * and whether the restore goes in place. All three are set and read through plain accessors with
 * no checks.
 */
package com.zallavia.paracloud.element;

import org.bson.types.ObjectId;

public class RestoreEventsElement {
    private ObjectId id;
    private FileElement fileElement;
    /**
     * Primitive, so an event never given a value reads false.
     */
    private boolean inPlaceRestore;

    public ObjectId getId() {
        return id;
    }

    public void setId(ObjectId id) {
        this.id = id;
    }

    public FileElement getFileElement() {
        return fileElement;
    }

    public void setFileElement(FileElement fileElement) {
        this.fileElement = fileElement;
    }

    public boolean isInPlaceRestore() {
        return inPlaceRestore;
    }

    public void setInPlaceRestore(boolean inPlaceRestore) {
        this.inPlaceRestore = inPlaceRestore;
    }

    /**
     * The file or folder that the restore event names.
     */
    public static class FileElement {
        private String fileCompletePath;

        public String getFileCompletePath() {
            return fileCompletePath;
        }

        public void setFileCompletePath(String fileCompletePath) {
            this.fileCompletePath = fileCompletePath;
        }
    }
}
