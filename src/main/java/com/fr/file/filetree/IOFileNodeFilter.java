package com.fr.file.filetree;

/**
 * Filters file nodes by extension (case-insensitive), e.g. ".cpt".
 */
public class IOFileNodeFilter implements FileNodeFilter {

    private String[] suffixes;

    public IOFileNodeFilter(String[] suffixes) {
        // Null means no extensions, so every node is rejected.
        this.suffixes = suffixes == null ? new String[0] : suffixes;
    }

    /**
     * Accepts names ending with one of the extensions
     */
    public boolean accept(FileNode node) {
        // Also covers nodes whose path is null.
        if (node == null || node.getName() == null) {
            return false;
        }
        String name = node.getName().toLowerCase();
        for (int i = 0; i < suffixes.length; i++) {
            // Both sides are lower-cased, so ".CPT" matches "report.cpt".
            if (name.endsWith(suffixes[i].toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
