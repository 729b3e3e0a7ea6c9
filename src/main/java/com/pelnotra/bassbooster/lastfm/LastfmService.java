package com.pelnotra.bassbooster.lastfm;

/**
 * Declares no methods, so its adapter offers nothing to call.
 */
public interface LastfmService {
}
