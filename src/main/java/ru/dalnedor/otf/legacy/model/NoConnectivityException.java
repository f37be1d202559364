/*
 * An IOException signalling no connectivity, whose message is always one fixed text.
 */
package ru.dalnedor.otf.legacy.model;

import java.io.IOException;

public class NoConnectivityException extends IOException {
    @Override
    public String getMessage() {
        return "No connectivity exception";
    }
}
