package com.fr.file.filetree;

/**
 * Filter of file nodes
 */
public interface FileNodeFilter {

    /**
     * Whether the node is accepted
     *
     * @param node the file node
     * @return true when accepted
     */
    boolean accept(FileNode node);
}
