package com.fr.stable.fun;

/**
 * Marks a plugin that shows cell background images inside their parent tag.
 */
public interface BackgroundImageDisplayModeProcessor {

}
