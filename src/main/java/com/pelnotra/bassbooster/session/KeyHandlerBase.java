package com.pelnotra.bassbooster.session;

/**
 * Base class for media key handlers.
 */
public abstract class KeyHandlerBase {

}
