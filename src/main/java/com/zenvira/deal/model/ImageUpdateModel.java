/*
 * A Serializable record that pairs an image file with an id and a flag for newly added images. A
 * new instance starts with id -1 and the flag false. Two instances are equal when their files'
 * absolute paths match ignoring case. The id and the flag play no part in equality.
 */
package com.zenvira.deal.model;

import java.io.File;
import java.io.Serializable;

public class ImageUpdateModel implements Serializable {

    private int id;
    private File mFile;
    private boolean isNewAdded;

    public ImageUpdateModel(){
        this.id = -1;
        this.isNewAdded = false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        this.mFile = file;
    }

    public boolean isNewAdded() {
        return isNewAdded;
    }

    public void setNewAdded(boolean newAdded) {
        isNewAdded = newAdded;
    }

    @Override
    public boolean equals(Object obj) {
        boolean same = false;

        if (obj != null && obj.getClass() == getClass()) {
            ImageUpdateModel other = (ImageUpdateModel) obj;

            // Both instances must have a file set: a null file on either side makes this
            // comparison throw rather than return false.
            if (this.mFile.getAbsolutePath().equalsIgnoreCase(other.getFile().getAbsolutePath())) {
                same = true;
            }
        }
        return same;
    }

    /**
     * Follows equals: the file's absolute path, each character folded as equalsIgnoreCase compares.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        for (char c : mFile.getAbsolutePath().toCharArray()) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(c));
        }
        return hash;
    }
}
