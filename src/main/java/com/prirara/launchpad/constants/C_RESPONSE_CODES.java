package com.prirara.launchpad.constants;

/**
 * Marks the classes that handle the web services' responses. The response codes themselves are
 * read from each reply where it is handled.
 */
public interface C_RESPONSE_CODES {
}
