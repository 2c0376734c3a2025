package cn.welnetor.jraf.impl;

import java.util.List;

import org.apache.commons.fileupload.FileUploadException;

/**
 * FileItemListException
 */
public final class FileItemListException extends FileUploadException {
    private static final long serialVersionUID = 5458085280561303071l;

    private List items;

    /**
     * Constructor for FileItemListException.
     *
     * @param uploadRequest owning upload request
     * @param items - Collection of items
     */
    public FileItemListException(final FileUploadRequest uploadRequest, final List items) {
        super();
        owner = uploadRequest;
        this.items = items;
    }

    /**
     * Constructor for FileItemListException.
     *
     * @param uploadRequest owning upload request
     * @param message
     * @param items - Collection of items
     */
    public FileItemListException(final FileUploadRequest uploadRequest, final String message, final List items) {
        super(message);
        owner = uploadRequest;
        this.items = items;
    }

    final FileUploadRequest owner;

    /**
     * Getter for property items.
     *
     * @return Collection of items
     */
    public java.util.List getItems() {
        return items;
    }
}
