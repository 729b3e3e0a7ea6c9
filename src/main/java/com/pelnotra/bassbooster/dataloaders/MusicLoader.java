package com.pelnotra.bassbooster.dataloaders;

/**
 * Named by MusicPlayerApp only through its class name.
 */
public class MusicLoader {
}
