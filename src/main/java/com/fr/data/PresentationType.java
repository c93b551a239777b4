package com.fr.data;

/**
 * Where a value is shown: it decides how large objects (images, files) are resolved.
 */
public enum PresentationType {
    /**
     * VIEW shows on the page; EXPORT writes to an exported file.
     */
    VIEW, EXPORT
}
