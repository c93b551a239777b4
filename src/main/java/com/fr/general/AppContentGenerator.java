package com.fr.general;

import com.fr.base.Env;
import com.fr.base.FRContext;

import java.io.File;
import java.util.Arrays;

/**
 * Describes the content of the project: the files of the current environment.
 */
public class AppContentGenerator {

    private AppContentGenerator() {
    }

    /**
     * One line a file of the environment folder: its path (with "/"), its size in bytes and its
     * time of change in milliseconds, separated by tabs; folders first by name.
     */
    public static String generateAppContent() {
        Env env = FRContext.getCurrentEnv();
        StringBuilder sb = new StringBuilder();
        // With no environment, no path, or a path that is not a folder, the text is empty.
        if (env != null && env.getPath() != null) {
            File root = new File(env.getPath());
            if (root.isDirectory()) {
                list(root, "", sb);
            }
        }
        return sb.toString();
    }

    private static void list(File dir, String prefix, StringBuilder sb) {
        File[] files = dir.listFiles();
        // listFiles gives null when the folder cannot be read. Such a folder adds no lines.
        if (files == null) {
            return;
        }
        // Files sort by their path names, folders and files mixed, so the order is the same from
        // run to run.
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            String path = prefix + files[i].getName();
            if (files[i].isDirectory()) {
                // Each level adds "/" to the prefix, so paths are relative to the root, like
                // a/b.txt.
                list(files[i], path + "/", sb);
            } else {
                sb.append(path).append('\t').append(files[i].length()).append('\t').append(files[i].lastModified()).append('\n');
            }
        }
    }
}
